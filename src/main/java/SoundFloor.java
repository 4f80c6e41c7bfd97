/**
 * A Vorbis floor (type 1) read from the shared setup header: the partition classes and their
 * books, the point x list, and the work arrays SoundLoader decodes a block's points into.
 */
public final class SoundFloor {

    /**
     * The y range of each multiplier, indexed by multiplier - 1.
     */
    static final int[] order = {256, 128, 86, 64};

    /**
     * Amplitude of each floor value: 1.0649863e-07 at 0 rising geometrically to 1.0 at 255.
     */
    static final float[] amplitudes = new float[256];

    /**
     * sortedX, yValues and active are shared static work arrays that computeCurve and swap reorder
     * together, so only one floor can use them at a time.
     */
    static int[] sortedX = new int[256];

    static int[] yValues = new int[256];

    static boolean[] active = new boolean[256];

    static {
        for (int i = 0; i < 256; ++i) {
            amplitudes[i] = (float) Math.pow(1.0649863E-7D, (255 - i) / 255.0D);
        }
    }

    int[] classes;

    int[] classDims;

    int[] subBits;

    int[] classBooks;

    int[][] subBooks;

    /**
     * The multiplier, 1 to 4.
     */
    int pointCount;

    int[] xList;

    SoundFloor() {
        // These 16 bits are read and not kept.
        VorbisSetup.readBits(16);
        this.classes = new int[VorbisSetup.readBits(5)];
        int classCount = 0;
        for (int p = 0; p < this.classes.length; ++p) {
            this.classes[p] = VorbisSetup.readBits(4);
            // classCount ends one above the largest class number used: classes 0, 2, 2 give 3.
            if (this.classes[p] >= classCount) {
                classCount = this.classes[p] + 1;
            }
        }

        this.classDims = new int[classCount];
        this.subBits = new int[classCount];
        this.classBooks = new int[classCount];
        this.subBooks = new int[classCount][];
        for (int c = 0; c < classCount; ++c) {
            this.classDims[c] = VorbisSetup.readBits(3) + 1;
            this.subBits[c] = VorbisSetup.readBits(2);
            // A class book is read only when the class has subclass bits; otherwise classBooks
            // keeps 0.
            if (this.subBits[c] != 0) {
                this.classBooks[c] = VorbisSetup.readBits(8);
            }

            this.subBooks[c] = new int[1 << this.subBits[c]];
            for (int k = 0; k < this.subBooks[c].length; ++k) {
                // Sub book numbers are stored minus one, so -1 marks a subclass with no book.
                this.subBooks[c][k] = VorbisSetup.readBits(8) - 1;
            }
        }

        this.pointCount = VorbisSetup.readBits(2) + 1;
        int rangeBits = VorbisSetup.readBits(4);
        // Starts at 2 for the two fixed points x = 0 and x = 1 << rangeBits; each partition adds
        // its class's dimensions, so classes 0 and 1 with 3 and 2 dimensions give 7 points.
        int count = 2;
        for (int p = 0; p < this.classes.length; ++p) {
            count += this.classDims[this.classes[p]];
        }

        this.xList = new int[count];
        // xList[0] keeps the array's default 0, so the first point is at x = 0.
        this.xList[1] = 1 << rangeBits;
        int index = 2;
        for (int p = 0; p < this.classes.length; ++p) {
            for (int d = 0; d < this.classDims[this.classes[p]]; ++d) {
                this.xList[index++] = VorbisSetup.readBits(rangeBits);
            }
        }
    }

    /**
     * Sorts the points from first to last by x, keeping each y value and active flag with its x.
     */
    final void computeCurve(int first, int last) {
        if (first >= last) {
            return;
        }

        // The unsigned shift halves the sum without sign trouble; equal keys may be swapped, which
        // leaves the order of equal x values open.
        int pivot = sortedX[first + last >>> 1];
        int low = first;
        int high = last;
        while (low <= high) {
            while (sortedX[low] < pivot) {
                ++low;
            }

            while (sortedX[high] > pivot) {
                --high;
            }

            if (low <= high) {
                // swap moves x, y and the active flag as one, so each point keeps its values.
                swap(low++, high--);
            }
        }

        this.computeCurve(first, high);
        this.computeCurve(low, last);
    }

    private static void swap(int a, int b) {
        int x = sortedX[a];
        sortedX[a] = sortedX[b];
        sortedX[b] = x;
        int y = yValues[a];
        yValues[a] = yValues[b];
        yValues[b] = y;
        boolean flag = active[a];
        active[a] = active[b];
        active[b] = flag;
    }
}
