/**
 * Loads and holds an encoded sound. A shared setup header is decoded once into static tables:
 * block sizes, trig and bit-reverse tables for both block sizes, codebooks, floors, residues,
 * mappings and mode values. Each sound's own file is then parsed into header fields and packets.
 * load decodes the setup from group 0, file 0 on its first successful call and then reads the
 * requested file. readBit and readBits share one static cursor that setBuffer resets, so only one
 * bitstream can be read at a time.
 */
public final class VorbisSetup extends LinkNode {

    int bitIndex2;

    static int blockSizeShort;

    static int blockSizeLong;

    static float[] twiddleTable;

    static SoundCodebook[] codebooks;

    static SoundFloor[] floors;

    static CodebookHeader[] residues;

    static ModeHeader[] mappings;

    static boolean[] modeFlags;

    static int[] modeWindowTypes;

    static float[] shortCosTable;

    static float[] shortSinTable;

    static float[] shortRotTable;

    static int[] shortBitReverse;

    static float[] longCosTable;

    static float[] longSinTable;

    static float[] longRotTable;

    static int[] longBitReverse;

    /**
     * Bits are taken least significant first; after bit 7 the byte index advances and bitIndex
     * wraps to 0.
     */
    static int readBit() {
        int bit = setupBytes[byteIndex] >> bitIndex & 1;
        ++bitIndex;
        byteIndex += bitIndex >> 3;
        bitIndex &= 7;
        return bit;
    }

    /**
     * Returns bitCount bits, least significant first, taking each byte's remaining bits and then a
     * partial byte. With bitIndex 5, readBits(6) takes 3 bits from the current byte as bits 0 to 2
     * and 3 bits from the next byte as bits 3 to 5.
     */
    static int readBits(int bitCount) {
        int value = 0;
        int outShift = 0;

        while (bitCount >= 8 - bitIndex) {
            int chunkBits = 8 - bitIndex;
            int chunkMask = (1 << chunkBits) - 1;
            value += (setupBytes[byteIndex] >> bitIndex & chunkMask) << outShift;
            bitIndex = 0;
            byteIndex++;
            outShift += chunkBits;
            bitCount -= chunkBits;
        }

        if (bitCount > 0) {
            int remainingMask = (1 << bitCount) - 1;
            value += (setupBytes[byteIndex] >> bitIndex & remainingMask) << outShift;
            bitIndex += bitCount;
        }

        return value;
    }

    static VorbisSetup load(Archive store, int groupId, int fileId) {
        boolean ready;
        if (!initialized) {
            // The shared setup header lives in group 0, file 0 and is decoded only once.
            byte[] setup;
            if ((setup = store.getFile(0, 0)) == null) {
                ready = false;
            } else {
                setBuffer(setup, 0);
                // Each block size is stored as a 4-bit exponent, so a stored 8 gives 256.
                blockSizeShort = 1 << readBits(4);
                twiddleTable = new float[blockSizeLong = 1 << readBits(4)];

                // Pass 0 builds the tables for the short block and pass 1 for the long block. For
                // size 256, the cos and sin tables hold 128 floats, the rotation table 64 and the
                // bit-reverse table 32.
                for (int pass = 0; pass < 2; ++pass) {
                    int blockSize = pass != 0 ? blockSizeLong : blockSizeShort;
                    int half = blockSize >> 1;
                    int quarter = blockSize >> 2;
                    int eighth = blockSize >> 3;

                    // The table interleaves cos and negated sin of 4k·π/N for k below N/4.
                    float[] cosTable = new float[half];
                    for (int k = 0; k < quarter; ++k) {
                        cosTable[k << 1] = (float) Math.cos((k << 2) * Math.PI / blockSize);
                        cosTable[(k << 1) + 1] = -(float) Math.sin((k << 2) * Math.PI / blockSize);
                    }

                    float[] sinTable = new float[half];
                    for (int k = 0; k < quarter; ++k) {
                        // The table interleaves cos and sin of (2k+1)·π/(2N).
                        sinTable[k << 1] = (float) Math.cos(((k << 1) + 1) * Math.PI / (blockSize << 1));
                        sinTable[(k << 1) + 1] = (float) Math.sin(((k << 1) + 1) * Math.PI / (blockSize << 1));
                    }

                    float[] rotTable = new float[quarter];
                    for (int k = 0; k < eighth; ++k) {
                        // The table interleaves cos and negated sin of (4k+2)·π/N for k below N/8.
                        rotTable[k << 1] = (float) Math.cos(((k << 2) + 2) * Math.PI / blockSize);
                        rotTable[(k << 1) + 1] = -(float) Math.sin(((k << 2) + 2) * Math.PI / blockSize);
                    }

                    int[] bitReverse = new int[eighth];
                    int bits = ObjectDefinition3.floorLog2(eighth - 1);
                    for (int k = 0; k < eighth; ++k) {
                        int value = k;
                        int reversed = 0;
                        // Each index has its low bits reversed; with bits equal to 5, index 1 maps
                        // to 16.
                        for (int b = bits; b > 0; --b) {
                            reversed = reversed << 1 | value & 1;
                            value >>>= 1;
                        }
                        bitReverse[k] = reversed;
                    }

                    if (pass != 0) {
                        longCosTable = cosTable;
                        longSinTable = sinTable;
                        longRotTable = rotTable;
                        longBitReverse = bitReverse;
                    } else {
                        shortCosTable = cosTable;
                        shortSinTable = sinTable;
                        shortRotTable = rotTable;
                        shortBitReverse = bitReverse;
                    }
                }

                int codebookCount;
                // Counts are stored minus one, so a 6-bit field allows 1 to 64 entries and an
                // 8-bit field 1 to 256.
                codebooks = new SoundCodebook[codebookCount = readBits(8) + 1];
                for (int k = 0; k < codebookCount; ++k) {
                    codebooks[k] = new SoundCodebook();
                }

                // These entries are read as 16 bits each and discarded.
                int timeCount = readBits(6) + 1;
                for (int k = 0; k < timeCount; ++k) {
                    readBits(16);
                }

                int floorCount;
                floors = new SoundFloor[floorCount = readBits(6) + 1];
                for (int k = 0; k < floorCount; ++k) {
                    floors[k] = new SoundFloor();
                }

                int residueCount;
                residues = new CodebookHeader[residueCount = readBits(6) + 1];
                for (int k = 0; k < residueCount; ++k) {
                    residues[k] = new CodebookHeader();
                }

                int mappingCount;
                mappings = new ModeHeader[mappingCount = readBits(6) + 1];
                for (int k = 0; k < mappingCount; ++k) {
                    mappings[k] = new ModeHeader();
                }

                int modeCount;
                modeFlags = new boolean[modeCount = readBits(6) + 1];
                modeWindowTypes = new int[modeCount];
                // Each mode reads a 1-bit flag, skips two 16-bit fields and keeps an 8-bit value.
                for (int k = 0; k < modeCount; ++k) {
                    modeFlags[k] = readBit() != 0;
                    readBits(16);
                    readBits(16);
                    modeWindowTypes[k] = readBits(8);
                }

                // The flag is set only after the whole header has parsed, so a missing setup file
                // leaves it false and decoding is tried again on the next call.
                initialized = true;
                ready = true;
            }
        } else {
            ready = true;
        }

        // When the setup file is unavailable, isFileReady is called for the requested file and
        // null is returned.
        if (!ready) {
            store.isFileReady(groupId, fileId);
            return null;
        }

        byte[] data;
        if ((data = store.getFile(groupId, fileId)) == null) {
            return null;
        }
        return new VorbisSetup(data);
    }

    int bitrate;

    /**
     * Reads four ints, then a packet count, then that many packets whose lengths are stored as
     * runs of bytes.
     */
    private VorbisSetup(byte[] data) {
        PacketBuffer buffer = new PacketBuffer(data);
        this.bitIndex2 = buffer.readInt();
        this.channelCount = buffer.readInt();
        this.sampleRate = buffer.readInt();
        this.bitrate = buffer.readInt();
        // A negative bitrate is replaced by its ones' complement and negatedBitrate is set, so -5
        // becomes 4.
        if (this.bitrate < 0) {
            this.bitrate ^= 4294967295L;
            this.negatedBitrate = true;
        }

        int packetCount = buffer.readInt();
        this.packets = new byte[packetCount][];

        for (int i = 0; i < packetCount; ++i) {
            int packetLen = 0;

            int value;
            // Length bytes are summed until one is below 255, so 255, 255, 10 gives 520.
            do {
                value = buffer.readUnsignedByte();
                packetLen += value;
            } while (value >= 255);

            byte[] packet = new byte[packetLen];
            buffer.readBytes(packet, 0, packetLen);
            this.packets[i] = packet;
        }

    }

    int channelCount;

    int sampleRate;

    boolean negatedBitrate;

    byte[][] packets;

    float[] samples;

    int sampleOffset;

    int sampleLength;

    boolean playing;

    private static boolean initialized = false;

    byte[] rawBytes;

    int readOffset;

    int writeOffset;

    private static byte[] setupBytes;

    private static int bitIndex;

    private static int byteIndex;

    /**
     * Called once every packet is decoded: the setup leaves the loader's cache, since only the
     * decoded sound is kept.
     */
    final void finish() {
        this.unlink();
        this.packets = null;
    }

    /**
     * Resets the shared cursor to bit 0 of byte 0; size is not read.
     */
    static void setBuffer(byte[] buffer, int size) {
        setupBytes = buffer;
        byteIndex = 0;
        bitIndex = 0;
    }

    /**
     * Takes a 21-bit mantissa, sign bit 31 and a 10-bit exponent in bits 21 to 30, giving
     * ±mantissa × 2^(exponent − 788); mantissa 1 with exponent 788 gives 1.0.
     */
    static float unpackFloat(int packed) {
        int mantissa = packed & 2097151;
        int sign = packed & -2147483648;
        int exponent = (packed & 2145386496) >> 21;
        if (sign != 0) {
            mantissa = -mantissa;
        }

        return (float) ((double) mantissa * Math.pow(2, exponent - 788));
    }

}
