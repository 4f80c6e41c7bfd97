/**
 * Statics of the software 3D rasterizer: fixed-point sine and cosine tables, the HSL colour
 * palette, the projection centre and the triangle filler that draws into Rasterizer.pixels.
 */
public class Geometry {

    /** Sine and cosine of 2048 steps per turn, scaled by 65536. */
    public static final int[] sinTable = new int[2048];
    /**
     * Same scale as sinTable: cosTable[0] is 65536.
     */
    public static final int[] cosTable = new int[2048];
    // The same tables under the names other files read them by.
    public static final int[] sineTable = sinTable;
    /**
     * The alias fields point to these same array objects, so a write through any name changes
     * every one of them.
     */
    public static final int[] xTable = sinTable;
    public static final int[] yTable = cosTable;
    public static final int[] x = sinTable;
    public static final int[] y = cosTable;

    /** RGB for each 16-bit HSL value (6 bits hue, 3 bits saturation, 7 bits lightness). */
    public static int[] colorPalette = new int[65536];
    public static ResourceIndex textureLoader;
    /**
     * Screen point where the projection is centred; drawModel moves it for a model component and
     * then restores it.
     */
    public static int centerX;
    public static int centerY;
    /** When false the triangle filler ignores the clip rectangle and fills up to the raster edges. */
    public static boolean perspectiveDepth = true;
    /** 0 draws opaque; 1..255 blends that much of the background through. */
    public static int alpha;

    static {
        // 0.0030679615 is about 2π/2048, so 2048 steps make a full turn; index 512 is close to a
        // quarter turn, where sine is close to 65536.
        for (int i = 0; i < 2048; i++) {
            sinTable[i] = (int) (65536.0 * Math.sin(i * 0.0030679615));
            cosTable[i] = (int) (65536.0 * Math.cos(i * 0.0030679615));
        }
        // The palette is ready as soon as the class loads, built with brightness 0.8.
        setBrightness(0.8);
    }

    public static void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    /** Centres the projection on the bound raster. */
    public static void resetTransform() {
        setCenter(Rasterizer.width / 2, Rasterizer.height / 2);
    }

    public static void setTextureLoader(ResourceIndex loader) {
        textureLoader = loader;
    }

    /** Rebuilds the palette; a lower brightness gives a brighter picture. */
    public static void setBrightness(double brightness) {
        // Entries are written in order h * 128 + l, so a 16-bit colour is (hue << 10 | saturation
        // << 7 | lightness).
        int index = 0;
        for (int h = 0; h < 512; h++) {
            // Half a step is added to each bucket: 1/128 is half of a 1/64 hue step and 0.0625 is
            // half of a 1/8 saturation step, so each value stands for the middle of its range.
            double hue = (h >> 3) / 64.0 + 0.0078125;
            double saturation = (h & 7) / 8.0 + 0.0625;
            for (int l = 0; l < 128; l++) {
                double lightness = l / 128.0;
                double r = lightness, g = lightness, b = lightness;
                if (saturation != 0.0) {
                    // The usual HSL-to-RGB conversion: q and p are the highest and lowest channel
                    // levels for this lightness and saturation.
                    double q = lightness < 0.5 ? lightness * (1.0 + saturation) : lightness + saturation - lightness * saturation;
                    double p = 2.0 * lightness - q;
                    r = hueToChannel(p, q, hue + 1.0 / 3.0);
                    g = hueToChannel(p, q, hue);
                    b = hueToChannel(p, q, hue - 1.0 / 3.0);
                }
                int rgb = (int) (r * 256.0) << 16 | (int) (g * 256.0) << 8 | (int) (b * 256.0);
                colorPalette[index++] = shade(rgb, brightness);
            }
        }
    }

    /**
     * Piecewise level of one channel at hue position t, wrapped into 0..1: it rises from p to q
     * over the first sixth, stays at q up to one half, falls back by two thirds and stays at p
     * after that.
     */
    private static double hueToChannel(double p, double q, double t) {
        if (t < 0.0) t += 1.0;
        if (t > 1.0) t -= 1.0;
        if (6.0 * t < 1.0) return p + (q - p) * 6.0 * t;
        if (2.0 * t < 1.0) return q;
        if (3.0 * t < 2.0) return p + (q - p) * (2.0 / 3.0 - t) * 6.0;
        return p;
    }

    /** Raises each channel of an RGB colour to the given power. */
    public static int shade(int rgb, double brightness) {
        // Each channel is taken to the power brightness in the range 0..1, so an exponent below 1
        // raises it: channel 128 at 0.8 gives 0.5^0.8 ≈ 0.574, which becomes 147.
        int r = (int) (Math.pow((rgb >> 16 & 255) / 256.0, brightness) * 256.0);
        int g = (int) (Math.pow((rgb >> 8 & 255) / 256.0, brightness) * 256.0);
        int b = (int) (Math.pow((rgb & 255) / 256.0, brightness) * 256.0);
        // Each channel is clamped to 255 before it is packed.
        return Math.min(r, 255) << 16 | Math.min(g, 255) << 8 | Math.min(b, 255);
    }

    /**
     * Fills a triangle with HSL colours interpolated between its corners; equal colours give a
     * flat face. Rows and columns outside the raster's clip are skipped.
     */
    static void fillTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int c1, int c2, int c3) {
        // With no texels, draw reads the colour through the palette, so the u and v passed as zero
        // play no part.
        draw(y1, y2, y3, x1, x2, x3, c1, c2, c3, 0, 0, 0, 0, 0, 0, null);
    }

    /**
     * Fills a triangle with a square texture: u and v are texel coordinates at the corners
     * (wrapping), and the brightness 0..127 at each corner scales the texel, 64 leaving it as is.
     */
    static void fillTexturedTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int b1, int b2, int b3,
                                     int u1, int u2, int u3, int v1, int v2, int v3, int[] texels) {
        draw(y1, y2, y3, x1, x2, x3, b1, b2, b3, u1, u2, u3, v1, v2, v3, texels);
    }

    /**
     * Scratch arrays shared by every call, so two triangles must not be drawn at the same time.
     */
    private static final int[][] corners = new int[3][5];
    private static final long[][] edges = new long[4][4];

    private static void draw(int y1, int y2, int y3, int x1, int x2, int x3, int c1, int c2, int c3,
                             int u1, int u2, int u3, int v1, int v2, int v3, int[] texels) {
        int[] a = set(corners[0], y1, x1, c1, u1, v1);
        int[] b = set(corners[1], y2, x2, c2, u2, v2);
        int[] c = set(corners[2], y3, x3, c3, u3, v3);
        int[] t;
        // Three compare-and-swaps order the corners so that a is the top, b the middle and c the
        // bottom row.
        if (b[0] < a[0]) { t = a; a = b; b = t; }
        if (c[0] < a[0]) { t = a; a = c; c = t; }
        if (c[0] < b[0]) { t = b; b = c; c = t; }
        // A triangle with no height draws nothing.
        if (a[0] == c[0]) {
            return;
        }
        // The row range is clipped and the bottom row is exclusive, so the row of c itself is
        // never filled.
        int top = Math.max(a[0], perspectiveDepth ? Rasterizer.clipTop : 0);
        int bottom = Math.min(c[0], perspectiveDepth ? Rasterizer.clipBottom : Rasterizer.height);
        for (int row = top; row < bottom; row++) {
            long[] left = edges[0];
            long[] right = edges[1];
            // The long edge runs a..c; the short one a..b, then b..c.
            along(a, c, row, left);
            if (row < b[0]) {
                along(a, b, row, right);
            } else if (c[0] != b[0]) {
                along(b, c, row, right);
            } else {
                along(b, b, row, right);
            }
            // After this swap, left always holds the smaller x, so fillRow walks the columns
            // upward.
            if (right[0] < left[0]) {
                long[] swap = left;
                left = right;
                right = swap;
            }
            fillRow(row, (int) left[0], (int) right[0], left, right, texels);
        }
    }

    private static int[] set(int[] corner, int y, int x, int color, int u, int v) {
        corner[0] = y;
        corner[1] = x;
        corner[2] = color;
        corner[3] = u;
        corner[4] = v;
        return corner;
    }

    // The edge point of row between corners p and q: x, then colour, u and v in 16.16.
    private static void along(int[] p, int[] q, int row, long[] out) {
        // How far row lies from p to q, in 16.16: p at row 0, q at row 10 and row 5 give 32768, so
        // an x running from 0 to 20 gives 10.
        long fraction = q[0] == p[0] ? 0 : ((long) (row - p[0]) << 16) / (q[0] - p[0]);
        out[0] = p[1] + ((q[1] - p[1]) * fraction >> 16);
        for (int k = 1; k < 4; k++) {
            // Colour, u and v are kept in 16.16 so that their steps across the span keep their
            // fraction.
            out[k] = ((long) p[k + 1] << 16) + (q[k + 1] - p[k + 1]) * fraction;
        }
    }

    private static void fillRow(int row, int xa, int xb, long[] left, long[] right, int[] texels) {
        // The span uses the truncated edge x values, and a span of zero gives zero steps.
        int span = xb - xa;
        int start = Math.max(xa, perspectiveDepth ? Rasterizer.clipLeft : 0);
        int end = Math.min(xb, perspectiveDepth ? Rasterizer.clipRight : Rasterizer.width);
        int offset = row * Rasterizer.width;
        long[] step = edges[2];
        long[] value = edges[3];
        for (int k = 1; k < 4; k++) {
            step[k] = span == 0 ? 0 : (right[k] - left[k]) / span;
            // When the left edge is clipped, the values are advanced to the first drawn column, so
            // clipping does not shift the colours or the texture.
            value[k] = left[k] + step[k] * (start - xa);
        }
        // 4096 texels mean a 64 × 64 texture (mask 63, shift 6); any other length is treated as
        // 128 × 128 (mask 127, shift 7).
        int mask = texels == null ? 0 : (texels.length == 4096 ? 64 : 128) - 1;
        int shift = mask == 63 ? 6 : 7;
        for (int col = start; col < end; col++) {
            int rgb;
            if (texels == null) {
                // The 16-bit HSL value is interpolated as one integer, not channel by channel, and
                // masked to a palette index.
                rgb = colorPalette[(int) (value[1] >> 16) & 0xffff];
            } else {
                // The texel index is v * size + u, each wrapped by the mask, so coordinates past
                // the edge repeat the texture.
                int texel = texels[((int) (value[3] >> 16) & mask) << shift | (int) (value[2] >> 16) & mask];
                int brightness = (int) (value[1] >> 16);
                // Brightness 64 leaves a channel unchanged (x * 64 >> 6 = x), and 128 doubles it,
                // clamped to 255.
                rgb = Math.min(255, (texel >> 16 & 255) * brightness >> 6) << 16
                        | Math.min(255, (texel >> 8 & 255) * brightness >> 6) << 8
                        | Math.min(255, (texel & 255) * brightness >> 6);
            }
            if (alpha != 0) {
                int back = Rasterizer.pixels[offset + col];
                // Red and blue are blended together in the 0xff00ff lanes and green separately,
                // each weighted by 256 - alpha and alpha and then shifted down 8 bits; alpha 128
                // averages the new pixel with the background.
                rgb = ((rgb & 0xff00ff) * (256 - alpha) + (back & 0xff00ff) * alpha & 0xff00ff00)
                        + ((rgb & 0xff00) * (256 - alpha) + (back & 0xff00) * alpha & 0xff0000) >>> 8;
            }
            Rasterizer.pixels[offset + col] = rgb;
            for (int k = 1; k < 4; k++) {
                value[k] += step[k];
            }
        }
    }
}
