/*
 * Builds prefix codes from a table of per-symbol bit lengths, then packs bytes into a bit stream
 * and unpacks them again. The constructor gives every symbol with a nonzero length a code held
 * left-aligned in an int, and stores the same codes in a flat tree array. In that tree a 1 bit
 * follows a stored child index, a 0 bit moves to the next slot, and a leaf holds the complement of
 * its symbol. encode reads codeValues and codeLengths, while decode walks only the tree, so both
 * depend on the constructor having run over the whole length table.
 */
import java.awt.Canvas;

public final class HuffmanCodec {

    private int[] codeValues;
    private byte[] codeLengths;
    private int[] tree;

    /**
     * The length array is stored, not copied, as codeLengths, so encode sees any later change to
     * it. A length of 0 leaves the symbol without a code. Lengths above 32 would index past
     * nextCodes.
     */
    public HuffmanCodec(byte[] array) {
        int length = array.length;
        this.codeValues = new int[length];
        this.codeLengths = array;

        // next unused code for every bit length
        int[] nextCodes = new int[33];
        this.tree = new int[8];
        int nextNode = 0;

        for (int symbol = 0; symbol < length; symbol++) {
            byte bitLength = this.codeLengths[symbol];
            if (bitLength != 0) {
                // Codes sit in the top bits of the int. A 3-bit code occupies bits 31..29, so its
                // lowest bit is 1 << 29.
                int lowestBit = 1 << 32 - bitLength;
                int code = nextCodes[bitLength];
                this.codeValues[symbol] = code;
                int following;
                // If this code ends in 0, the next code of the same length is the same prefix
                // ending in 1. Shorter lengths whose next code equals this code are also moved
                // past it.
                if ((code & lowestBit) == 0) {
                    following = code | lowestBit;
                    int shorterCode;
                    for (int shorter = bitLength - 1; shorter > 0 && (shorterCode = nextCodes[shorter]) == code; shorter--) {
                        int shorterBit = 1 << 32 - shorter;
                        if ((shorterCode & shorterBit) != 0) {
                            nextCodes[shorter] = nextCodes[shorter - 1];
                            break;
                        }
                        nextCodes[shorter] = shorterCode | shorterBit;
                    }
                } else {
                    // If the code ends in 1, the next free code of this length continues from the
                    // next code of the length one shorter.
                    following = nextCodes[bitLength - 1];
                }

                nextCodes[bitLength] = following;
                // Longer lengths whose next code began with this code are moved on, so no later
                // code can have this one as a prefix.
                for (int longer = bitLength + 1; longer <= 32; longer++) {
                    if (nextCodes[longer] == code) {
                        nextCodes[longer] = following;
                    }
                }

                // Walks from the root along the code's bits, most significant first. A 1 follows a
                // child index, allocating it at nextNode the first time; a 0 steps to the adjacent
                // slot.
                int node = 0;

                for (int bit = 0; bit < bitLength; bit++) {
                    if ((code & Integer.MIN_VALUE >>> bit) != 0) {
                        if (this.tree[node] == 0) {
                            this.tree[node] = nextNode;
                        }

                        node = this.tree[node];
                    } else {
                        node++;
                    }

                    // Doubles the tree whenever the walk reaches past its end; for example, 8
                    // slots grow to 16.
                    if (node >= this.tree.length) {
                        final int[] grown = new int[this.tree.length << 1];

                        for (int copy = 0; copy < this.tree.length; copy++) {
                            grown[copy] = this.tree[copy];
                        }

                        this.tree = grown;
                    }
                }

                // ~symbol is negative for every symbol, which is how decode tells a leaf from a
                // child index. Symbol 0 is stored as -1.
                this.tree[node] = ~symbol;
                if (node >= nextNode) {
                    nextNode = node + 1;
                }
            }
        }
    }

    /**
     * Packs src from srcOffset up to srcEnd into dest starting at byte destOffset, most
     * significant bit first. Returns the number of bytes touched, including a final partly filled
     * byte. Throws RuntimeException on a byte whose length is 0, and dest must have room for every
     * byte the codes reach.
     */
    public final int encode(byte[] src, int srcOffset, int srcEnd, byte[] dest, int destOffset) {
        int current = 0;
        int bitPos = destOffset << 3;

        for (int i = srcOffset; i < srcEnd; ++i) {
            int symbol = 255 & src[i];
            int code = this.codeValues[symbol];
            byte bitLength = this.codeLengths[symbol];
            if (bitLength == 0) {
                throw new RuntimeException("");
            }

            int bytePos = bitPos >> 3;
            int bitOffset = bitPos & 7;
            // keep the bits already written to a partly filled byte
            int kept = current & -bitOffset >> 31;
            // endByte is the last byte this code reaches. For example, a 10-bit code starting at
            // bit offset 3 covers bits 3..12, which touches bytePos and bytePos + 1.
            int endByte = bytePos + (bitOffset + bitLength - 1 >> 3);
            // With 24 added, code >>> bitOffset places the code's top bits at the current offset
            // in the low byte. Each later byte shifts 8 less. A fifth byte is needed only for long
            // codes, and by then the offset is negative, so that byte shifts left.
            bitOffset += 24;
            dest[bytePos] = (byte) (current = kept | code >>> bitOffset);
            if (bytePos < endByte) {
                bytePos++;
                bitOffset -= 8;
                dest[bytePos] = (byte) (current = code >>> bitOffset);
                if (bytePos < endByte) {
                    bytePos++;
                    bitOffset -= 8;
                    dest[bytePos] = (byte) (current = code >>> bitOffset);
                    if (bytePos < endByte) {
                        bytePos++;
                        bitOffset -= 8;
                        dest[bytePos] = (byte) (current = code >>> bitOffset);
                        if (bytePos < endByte) {
                            bytePos++;
                            bitOffset -= 8;
                            dest[bytePos] = (byte) (current = code << -bitOffset);
                        }
                    }
                }
            }

            bitPos += bitLength;
        }

        // Rounds the end bit up to whole bytes; for example, ending at bit 19 from destOffset 0
        // returns 3.
        return (7 + bitPos >> 3) - destOffset;
    }

    /**
     * Decoding stops once the write position reaches destLength, so destLength is compared with
     * the index into destBuf. The return value counts the source bytes used, including a partly
     * used last byte.
     */
    public final int decode(byte[] srcBuf, int srcOffset, byte[] destBuf, int destOffset, int destLength) {
        if (destLength == 0)
            return 0;

        int treeOffset = 0;
        int n = destLength;
        int srcOffsetOld = srcOffset;

        // Each source byte is read one bit at a time from bit 7 down (b < 0 tests bit 7).
        // treeOffset carries over between bytes, so a code may cross a byte boundary; reaching a
        // leaf restarts at the root.
        while (true) {
            int value;

            byte b = srcBuf[srcOffset];

            if (b < 0)
                treeOffset = tree[treeOffset];
            else
                treeOffset++;

            if ((value = tree[treeOffset]) < 0) {
                destBuf[destOffset++] = (byte) ~value;

                if (destOffset >= n)
                    break;

                treeOffset = 0;
            }

            if ((b & 0x40) != 0)
                treeOffset = tree[treeOffset];
            else
                treeOffset++;

            if ((value = tree[treeOffset]) < 0) {
                destBuf[destOffset++] = (byte) ~value;

                if (destOffset >= n)
                    break;

                treeOffset = 0;
            }

            if ((b & 0x20) != 0)
                treeOffset = tree[treeOffset];
            else
                treeOffset++;

            if ((value = tree[treeOffset]) < 0) {
                destBuf[destOffset++] = (byte) ~value;

                if (destOffset >= n)
                    break;

                treeOffset = 0;
            }

            if ((b & 0x10) != 0)
                treeOffset = tree[treeOffset];
            else
                treeOffset++;

            if ((value = tree[treeOffset]) < 0) {
                destBuf[destOffset++] = (byte) ~value;

                if (destOffset >= n)
                    break;

                treeOffset = 0;
            }

            if ((b & 8) != 0)
                treeOffset = tree[treeOffset];
            else
                treeOffset++;

            if ((value = tree[treeOffset]) < 0) {
                destBuf[destOffset++] = (byte) ~value;

                if (destOffset >= n)
                    break;

                treeOffset = 0;
            }

            if ((b & 4) != 0)
                treeOffset = tree[treeOffset];
            else
                treeOffset++;

            if ((value = tree[treeOffset]) < 0) {
                destBuf[destOffset++] = (byte) ~value;

                if (destOffset >= n)
                    break;

                treeOffset = 0;
            }

            if ((b & 2) != 0)
                treeOffset = tree[treeOffset];
            else
                treeOffset++;

            if ((value = tree[treeOffset]) < 0) {
                destBuf[destOffset++] = (byte) ~value;

                if (destOffset >= n)
                    break;

                treeOffset = 0;
            }

            if ((b & 1) != 0)
                treeOffset = tree[treeOffset];
            else
                treeOffset++;

            if ((value = tree[treeOffset]) < 0) {
                destBuf[destOffset++] = (byte) ~value;

                if (destOffset >= n)
                    break;

                treeOffset = 0;
            }

            srcOffset++;
        }

        // srcOffset still points at the byte holding the last bit used, so +1 counts that byte; a
        // decode that ends inside the first byte returns 1.
        return srcOffset + 1 - srcOffsetOld;
    }

    static int[] scratchBuffer;
    public static int activeCount = 0;

    public static Canvas canvas;

    /** The component that the sound players attach to. */
    static java.awt.Component display;

    static final void releaseVoice(int voice) {
        if (!CachedSprite.ensureLoaded(voice)) {
            return;
        }
        GameLoop.updateEntities(ObjectDefinition.definitionCache[voice], -1);
    }

}
