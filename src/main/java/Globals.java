/*
 * Holds static state shared across the program: node hash tables of fixed sizes, counters, a
 * CRC32, 256 file request slots and network buffers. Its methods are independent helpers. One
 * hands out random bytes from a lazily created SecureRandom, and one opens a URL through the
 * desktop browser or an OS-specific fallback. The other two copy setup values into GameState and
 * flatten a rectangle of ground tiles.
 */
import java.awt.Desktop;
import java.net.URI;
import java.util.zip.CRC32;

public class Globals {

    static NodeHashTable nodeTable;
    static SocketStream socketStream;
    static int counterA = 0;
    static NodeHashTable buffer = new NodeHashTable(4096);
    public static int counterB = 0;
    static NodeHashTable bufferSmall = new NodeHashTable(32);
    public static int counterC = 0;
    static LinkedNodes queue = new LinkedNodes();
    static NodeHashTable bufferLarge = new NodeHashTable(4096);
    public static int counterD = 0;
    static NodeHashTable bufferMedium = new NodeHashTable(4096);
    public static int counterE = 0;
    static NodeHashTable smallNodeTable = new NodeHashTable(8);
    static int counterF = 0;
    static CRC32 crc = new CRC32();
    static FileRequest[] fileRequests = new FileRequest[256];
    static byte flagByte = 0;
    static PacketBuffer headerBuffer = new PacketBuffer(8);
    static PacketBuffer downloadBuffer;
    static boolean urgent;
    static long lastCycleTime;
    public static int counterG = 0;
    public static int counterH = 0;

    static java.security.SecureRandom secureRandom;

    /**
     * Random bytes for the login block. The generator is set up on the first call, which is slow,
     * so init calls this once ahead of the login; newGenerator sets up a fresh one.
     */
    static byte[] configure(int length, int seedLength, boolean newGenerator) {
        // The generator is built once and reused; newGenerator forces a fresh one, seeded with
        // seedLength bytes from generateSeed.
        if (secureRandom == null || newGenerator) {
            secureRandom = new java.security.SecureRandom();
            secureRandom.setSeed(secureRandom.generateSeed(seedLength));
        }

        byte[] bytes = new byte[length];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    static void openUrl(String url, boolean useBrowser, String label, boolean skipDesktop) {
        // With useBrowser false the URL goes straight to Browser.launch with mode 3.
        if (useBrowser) {
            // The desktop browser is tried first unless skipDesktop is set; a malformed URI or a
            // failed launch falls through to the checks below.
            if (!skipDesktop && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                      Desktop.getDesktop().browse(new URI(url));
                      return;
                } catch (Exception e) {
                    ;
                }
            }
            if (OsInfo.osNameLower.startsWith("win") && !skipDesktop) {
                Browser.launch(url, 0);
                return;
            }

            // This branch runs even when skipDesktop is set, unlike the Windows one above.
            if (OsInfo.osNameLower.startsWith("mac")) {
                Clock2.openCommand(url, 1);
                return;
            }

            Browser.launch(url, 2);
            return;
        }

        Browser.launch(url, 3);
    }

    public static void configureState(Archive fontArchive, int maxCount, int loadedCount, int cycleCount, boolean enabled) {
        // Counts are stored multiplied by fixed constants, so these GameState fields do not hold
        // the raw arguments.
        GameState.sequence = -438370161;
        GameState.fontArchive = fontArchive;
        GameState.maxCount = maxCount * -534518349;
        GameState.loadedCount = loadedCount * 387363359;
        GameState.cycleCount = cycleCount * 1862121751;
        SoundResampler.enabled = enabled;
        Frame2.instanceCount = 539316016;
    }

    /**
     * Bounds are inclusive, so startX 10 and sizeX 2 cover x 10 to 12; tiles outside the 104 by
     * 104 grid are skipped and only level 0 changes.
     */
    static final void flattenTiles(int startX, int startY, int sizeX, int sizeY) {
        for (int y = startY; y <= sizeY + startY; ++y) {
            for (int x = startX; x <= startX + sizeX; ++x) {
                if (x >= 0 && x < 104 && y >= 0 && y < 104) {
                    MapRegion.tileOverlays[0][x][y] = 127;

                    // Border tiles copy the height of the neighbour just outside the rectangle,
                    // and the x > 0 and x < 103 guards keep that neighbour on the grid. At corners
                    // the y checks run last, so their value wins.
                    if (x == startX && x > 0) {
                        MapRegion.heightMap[0][x][y] = MapRegion.heightMap[0][x - 1][y];
                    }

                    if (startX + sizeX == x && x < 103) {
                        MapRegion.heightMap[0][x][y] = MapRegion.heightMap[0][x + 1][y];
                    }

                    if (startY == y && y > 0) {
                        MapRegion.heightMap[0][x][y] = MapRegion.heightMap[0][x][y - 1];
                    }

                    if (y == sizeY + startY && y < 103) {
                        MapRegion.heightMap[0][x][y] = MapRegion.heightMap[0][x][y + 1];
                    }
                }
            }
        }

    }

}
