import java.awt.Desktop;
import java.net.URI;
import java.util.zip.CRC32;

public final class Globals {

    static NodeTable nodeTable;
    static SocketStream socketStream;
    static int counterA = 0;
    static Buffer buffer = new Buffer(4096);
    public static int counterB = 0;
    static Buffer bufferSmall = new Buffer(32);
    public static int counterC = 0;
    static NodeQueue queue = new NodeQueue();
    static Buffer bufferLarge = new Buffer(4096);
    public static int counterD = 0;
    static Buffer bufferMedium = new Buffer(4096);
    public static int counterE = 0;
    static NodeTable smallNodeTable = new NodeTable(8);
    static int counterF = 0;
    static CRC32 crc = new CRC32();
    static FileRequest[] fileRequests = new FileRequest[256];
    static byte flagByte = 0;
    public static int counterG = 0;
    public static int counterH = 0;

    static void openUrl(String url, boolean useBrowser, String label, boolean skipDesktop) {
        if (useBrowser) {
            if (!skipDesktop && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                      Desktop.getDesktop().browse(new URI(url));
                      return;
                } catch (Exception e) {
                    ;
                }
            }
            if (Clock2.osName.startsWith("win") && !skipDesktop) {
                Browser.launch(url, 0);
                return;
            }

            if (Clock2.osName.startsWith("mac")) {
                Clock2.openCommand(url, 1);
                return;
            }

            Browser.launch(url, 2);
            return;
        }

        Browser.launch(url, 3);
    }

    public static void configureState(Archive fontArchive, int maxCount, int loadedCount, int cycleCount, boolean enabled) {
        GameState.sequence = -438370161;
        GameState.fontArchive = fontArchive;
        GameState.maxCount = maxCount * -534518349;
        GameState.loadedCount = loadedCount * 387363359;
        GameState.cycleCount = cycleCount * 1862121751;
        SoundResampler.enabled = enabled;
        Frame2.instanceCount = 539316016;
    }

    static final void flattenTiles(int startX, int startY, int sizeX, int sizeY) {
        for (int y = startY; y <= sizeY + startY; ++y) {
            for (int x = startX; x <= startX + sizeX; ++x) {
                if (x >= 0 && x < 104 && y >= 0 && y < 104) {
                    MapRegion.tileOverlays[0][x][y] = 127;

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
