/*
 * Holds static per-plane tile arrays and direction tables for map regions, plus three helpers.
 * rotateCoord turns a coordinate inside an 8-cell block by a count of quarter turns.
 * drawViewportBars paints black margins around the viewport through AWT. resolveCacheFile finds a
 * file under ResourceLoader's directory, checks that it can be written, and remembers it in
 * ResourceLoader.cache.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.File;
import java.io.RandomAccessFile;

public class MapRegion {

    /** The same as {@link #resolveCacheFile}. */
    public static File getCacheFile(String fileName) { return resolveCacheFile(fileName); }
    static byte[][][] tileUnderlays;
    static byte[][][] tileOverlays;
    static int[][] tileHeights;
    static int[] xCoords;
    static int[] yCoords;
    static byte[][][] tileShapes;
    static int plane;
    static int[][][] heightMap = new int[4][105][105];
    static byte[][][] tileFlags = new byte[4][104][104];
    static byte[][][] underlayIds;
    static byte[][][] overlayIds;
    static int[][] lightIntensity;
    static int[] blendSaturation;
    static int[] blendLightness;
    static int hashSalt = -1368485481;
    static int[] dirMaskBits = { 1, 2, 4, 8 };
    static int[] dirMaskHigh = { 16, 32, 64, 128 };
    /**
     * The four direction tables share one index order: dirDx and dirDy give index 0 as +x, 1 as
     * -y, 2 as -x and 3 as +y, while diagDx and diagDy give the four diagonal steps.
     */
    static int[] dirDx = { 1, 0, -1, 0 };
    static int[] dirDy = { 0, -1, 0, 1 };
    static int[] diagDx = { 1, -1, -1, 1 };
    static int[] diagDy = { -1, -1, 1, 1 };
    /**
     * Math.random() * 17 truncates to 0 through 16, so the base offset is -8 to 8; the next line
     * does the same for -16 to 16.
     */
    static int jitterX = ((int) (Math.random() * 17.0) - 8) * 1624995311;
    static int jitterY = ((int) (Math.random() * 33.0) - 16) * -1659611771;

    public static int rotateCoord(int x, int y, int rotation) {
        // Masking with 3 wraps any rotation into 0 to 3, so 5 acts as 1 and -1 acts as 3. For x =
        // 2 and rotation 2 the result is 7 - 2 = 5.
        rotation = rotation & 3;
        if (0 == rotation) {
            return x;
        } else if (1 == rotation) {
            return y;
        } else if (2 == rotation) {
            return 7 - x;
        } else {
            return 7 - y;
        }
    }

    // Fills the canvas area left, right and below the viewport with black.
    static void drawViewportBars() {
        int leftWidth = GameApplet.canvasOffsetX * -467838879;
        int rightWidth = Config.windowWidth * 1822130227 - WidgetLayout.clickCount * 2104430923 - leftWidth;
        int bottomHeight = SceneObject4.windowHeight * -733282123 - HuffmanCodec.activeCount * -1064642111;

        // The three margins are the space left of the viewport, right of it and below it. Nothing
        // is drawn when none of them is positive, and any exception during drawing ends the method
        // quietly.
        if (leftWidth > 0 || rightWidth > 0 || bottomHeight > 0) {
            try {
                GameApplet canvas = GameApplet.instance;
                int offsetX = 0;
                int offsetY = 0;

                if (canvas == null) {
                    Frame frame = null;
                    Insets insets = frame.getInsets();
                    offsetX = insets.left;
                    offsetY = insets.top;
                }

                Graphics graphics = canvas.getGraphics();
                graphics.setColor(Color.black);

                if (leftWidth > 0) {
                    graphics.fillRect(offsetX, offsetY, leftWidth, SceneObject4.windowHeight * -733282123);
                }

                if (rightWidth > 0) {
                    graphics.fillRect(offsetX + Config.windowWidth * 1822130227 - rightWidth, offsetY, rightWidth, SceneObject4.windowHeight * -733282123);
                }

                if (bottomHeight > 0) {
                    graphics.fillRect(offsetX, SceneObject4.windowHeight * -733282123 + offsetY - bottomHeight, Config.windowWidth * 1822130227, bottomHeight);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    public static File resolveCacheFile(String fileName) {
        if (!ResourceLoader.ready) {
            throw new RuntimeException("");
        } else {
            File file = (File) ResourceLoader.cache.get(fileName);
            // A name that has already been checked is returned straight from the cache, so the
            // disk check runs once per name.
            if (file != null) {
                return file;
            } else {
                file = new File(ResourceLoader.file, fileName);
                RandomAccessFile raf = null;

                try {
                    File parentDir = new File(file.getParent());
                    // A missing parent directory is not created but fails the lookup. Every
                    // failure here ends in a RuntimeException after any open handle is closed.
                    if (!parentDir.exists()) {
                        throw new RuntimeException("");
                    }
                    // Opening for writing and rewriting the first byte checks that the file is writable.
                    raf = new RandomAccessFile(file, "rw");
                    int firstByte = raf.read();
                    raf.seek(0L);
                    raf.write(firstByte);
                    raf.seek(0L);
                    raf.close();
                    ResourceLoader.cache.put(fileName, file);
                    return file;
                } catch (Exception e) {
                    try {
                        if (raf != null) {
                            raf.close();
                        }
                    } catch (Exception closeError) {
                        ;
                    }

                    throw new RuntimeException();
                }
            }
        }
    }
}
