/**
 * Decodes a fixed-layout header from a PacketBuffer. It reads a start index, a stereo flag and
 * then one to four entries, described by parallel arrays of short values, per-gap byte deltas and
 * ints, followed by two trailing size bytes.
 */
public final class FrameHeader extends LinkNode {

    int[] offsets;

    boolean enabled = false;

    int startIndex;

    boolean isStereo;

    int[] primaryValues;

    int[] primaryDeltas;

    private int[] secondaryDeltas;

    int[] secondaryValues;

    int firstSize;

    int secondSize;

    static int[] defaults;

    FrameHeader(PacketBuffer buffer) {
        this.startIndex = buffer.readUnsignedShort();
        this.isStereo = buffer.readUnsignedByte() == 1;
        int valueCount = buffer.readUnsignedByte();
        // A count of zero or above four throws a RuntimeException, so every header that is
        // constructed has one to four entries.
        if (valueCount > 0 && valueCount <= 4) {
            this.primaryValues = new int[valueCount];

            for (int i = 0; i < valueCount; ++i) {
                this.primaryValues[i] = buffer.readUnsignedShort();
            }

            // Each delta array holds one entry per gap between values, so a count of 1 leaves both
            // null. A count of 3 reads 3 shorts, 2 bytes, 2 more bytes and then 3 ints.
            if (valueCount > 1) {
                this.primaryDeltas = new int[valueCount - 1];

                for (int i = 0; i < valueCount - 1; ++i) {
                    this.primaryDeltas[i] = buffer.readUnsignedByte();
                }
            }

            if (valueCount > 1) {
                this.secondaryDeltas = new int[valueCount - 1];

                for (int i = 0; i < valueCount - 1; ++i) {
                    this.secondaryDeltas[i] = buffer.readUnsignedByte();
                }
            }

            this.secondaryValues = new int[valueCount];

            for (int i = 0; i < valueCount; ++i) {
                this.secondaryValues[i] = buffer.readInt();
            }

            this.firstSize = buffer.readUnsignedByte();
            this.secondSize = buffer.readUnsignedByte();
            this.offsets = null;
        } else {
            throw new RuntimeException();
        }
    }

}
