/**
 * A Vorbis codebook read from the shared setup header: Huffman codes for the entries and, when it
 * has a lookup table, the vector of each entry.
 */
public final class SoundCodebook {

    int dimensions;

    /**
     * The code tree: entry 2n + bit is the child of node n, a positive node index or the complement
     * of an entry number; 0 is no child.
     */
    private int[] tree = new int[16];

    private float[][] vectors;

    SoundCodebook() {
        // Skips the 24-bit sync pattern without checking it.
        VorbisSetup.readBits(24);
        this.dimensions = VorbisSetup.readBits(16);
        int entries = VorbisSetup.readBits(24);
        int[] lengths = new int[entries];
        if (VorbisSetup.readBit() != 0) {
            // Ordered lengths: from the starting length, each run count gives how many entries
            // have the current length, and the length then grows by one, so 8 entries with start 2
            // and runs 2 and 6 give 2, 2, 3, 3, 3, 3, 3, 3.
            int length = VorbisSetup.readBits(5) + 1;
            for (int entry = 0; entry < entries; ++length) {
                int count = VorbisSetup.readBits(ObjectDefinition3.floorLog2(entries - entry));
                for (int i = 0; i < count; ++i) {
                    lengths[entry++] = length;
                }
            }
        } else {
            boolean sparse = VorbisSetup.readBit() != 0;
            for (int entry = 0; entry < entries; ++entry) {
                // In a sparse book an entry whose flag bit is 0 gets length 0, which buildTree
                // skips, so that entry gets no code.
                lengths[entry] = sparse && VorbisSetup.readBit() == 0 ? 0 : VorbisSetup.readBits(5) + 1;
            }
        }

        this.buildTree(lengths);
        int lookupType = VorbisSetup.readBits(4);
        // Lookup type 0 leaves vectors null, so only decodeScalar can be used with such a book.
        if (lookupType > 0) {
            float minimum = VorbisSetup.unpackFloat(VorbisSetup.readBits(32));
            float delta = VorbisSetup.unpackFloat(VorbisSetup.readBits(32));
            int valueBits = VorbisSetup.readBits(4) + 1;
            boolean sequential = VorbisSetup.readBit() != 0;
            int values;
            if (lookupType == 1) {
                values = 0;
                // Finds the largest count whose power to the dimensions stays within entries: 100
                // entries in 2 dimensions give 10.
                while (pow(values + 1, this.dimensions) <= entries) {
                    ++values;
                }
            } else {
                // Type 2 stores one multiplicand per entry and dimension, with no sharing.
                values = entries * this.dimensions;
            }

            int[] multiplicands = new int[values];
            for (int i = 0; i < values; ++i) {
                multiplicands[i] = VorbisSetup.readBits(valueBits);
            }

            this.vectors = new float[entries][this.dimensions];
            for (int entry = 0; entry < entries; ++entry) {
                float last = 0.0F;
                int divisor = 1;
                for (int d = 0; d < this.dimensions; ++d) {
                    // Type 1 takes digit d of the entry in base values: with values 10, entry 37
                    // uses multiplicand 7 for d 0 and 3 for d 1.
                    int index = lookupType == 1 ? entry / divisor % values : entry * this.dimensions + d;
                    // In a sequential book each value adds the previous dimension's value, so the
                    // vector accumulates.
                    float value = multiplicands[index] * delta + minimum + last;
                    this.vectors[entry][d] = value;
                    if (sequential) {
                        last = value;
                    }

                    divisor *= values;
                }
            }
        }
    }

    private static long pow(int base, int exponent) {
        long result = 1L;
        // Multiplying stops once the result passes Integer.MAX_VALUE, so a large base or dimension
        // ends the lookup1 loop instead of wrapping.
        for (int i = 0; i < exponent && result <= Integer.MAX_VALUE; ++i) {
            result *= base;
        }

        return result;
    }

    /**
     * Gives the entries, in order, the first free code of their length, as Vorbis requires.
     */
    private void buildTree(int[] lengths) {
        // marker[n] is the next free code of length n; the root's array index is 0 and new inner
        // nodes take the numbers from 1 up.
        int[] marker = new int[33];
        int nodes = 1;

        for (int entry = 0; entry < lengths.length; ++entry) {
            int length = lengths[entry];
            if (length == 0) {
                continue;
            }

            int code = marker[length];
            // Moves marker for this length and the shorter ones on to their next free code,
            // carrying upwards when a code ends in 1.
            for (int j = length; j > 0; --j) {
                if ((marker[j] & 1) != 0) {
                    marker[j] = j == 1 ? marker[1] + 1 : marker[j - 1] << 1;
                    break;
                }

                ++marker[j];
            }

            // Longer lengths whose next free code began with the code just taken move to the new
            // prefix extended with zeros; lengths 1, 2, 2 thus get the codes 0, 10 and 11.
            for (int j = length + 1, taken = code; j < 33 && marker[j] >>> 1 == taken; ++j) {
                taken = marker[j];
                marker[j] = marker[j - 1] << 1;
            }

            int node = 0;
            for (int bit = length - 1; bit >= 0; --bit) {
                // Codes are walked from their top bit, and slot n * 2 + bit holds node n's child
                // for that bit.
                int slot = node << 1 | code >>> bit & 1;
                // Doubles the tree before any slot past its end is written.
                if (slot >= this.tree.length - 1) {
                    this.tree = java.util.Arrays.copyOf(this.tree, this.tree.length << 1);
                }

                if (bit == 0) {
                    // A leaf stores ~entry, which is negative, so entry 0 (stored as -1) stays
                    // distinct from 0, the empty value.
                    this.tree[slot] = ~entry;
                } else {
                    // An inner node already made by an earlier code with the same prefix is
                    // reused; a new one is only numbered when the slot is empty.
                    if (this.tree[slot] <= 0) {
                        this.tree[slot] = nodes++;
                    }

                    node = this.tree[slot];
                }
            }
        }
    }

    /**
     * Reads one code and returns its entry number.
     */
    final int decodeScalar() {
        int node = 0;
        while (true) {
            int child = this.tree[node << 1 | VorbisSetup.readBit()];
            if (child <= 0) {
                // Walks from the root one bit per level; an empty child gives entry 0.
                return child == 0 ? 0 : ~child;
            }

            node = child;
        }
    }

    final float[] decodeVector() {
        // Returns the codebook's own row, not a copy, so a caller that changes it changes the
        // book.
        return this.vectors[this.decodeScalar()];
    }
}
