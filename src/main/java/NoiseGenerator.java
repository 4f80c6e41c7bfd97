/** Lattice noise for generated terrain heights, and the varp values that varbits read from. */
public class NoiseGenerator {

    static int[] values = new int[2000];
    /**
     * Both names refer to the same array, so a write through either shows through the other.
     */
    static int[] varpValues = values;
    /** bitMasks[n] has the low n + 1 bits set. */
    static final int[] bitMasks = new int[32];

    static {
        for (int i = 0; i < 32; i++) {
            // Shifting a long lets i = 31 give 2^32 - 1, which is all 32 bits (-1 as an int).
            bitMasks[i] = (int) ((1L << i + 1) - 1);
        }
    }

    /** A repeatable pseudo-random value 0..255 for a lattice point. */
    static int noise(int x, int y) {
        int n = x + y * 57;
        n = n << 13 ^ n;
        int hash = n * (n * n * 15731 + 789221) + 1376312589 & Integer.MAX_VALUE;
        // After the sign bit is cleared, bits 19 to 26 are kept, giving 0..255.
        return hash >> 19 & 255;
    }
}
