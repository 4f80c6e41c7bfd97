/**
 * Parses a byte array into parallel per-entry arrays using two cursors over the same data. One
 * cursor reads a leading group count and then one flag byte per group. The other cursor starts
 * just past those flag bytes and reads up to three values for each group whose flag byte is
 * nonzero. Before a group whose owner key is nonzero, the constructor may insert an entry for the
 * nearest earlier group with key 0. Entries collect in static scratch arrays and are copied into
 * instance arrays sized to the entry count, and the value cursor must end exactly at the end of
 * the data.
 */
public final class FrameSequenceReader {
    /**
     * Scratch storage shared by every construction; more than 500 entries would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] sortedIndices = new int[500];
    private static int[] flagsA = new int[500];
    private static int[] flagsB = new int[500];
    private static int[] flagsC = new int[500];
    MapRegionData owner = null;
    /**
     * Stays -1 unless parsing reaches the final length check successfully.
     */
    int count = -1;
    /**
     * Set when any emitted group has owner key 5.
     */
    boolean hasTrack = false;
    int[] indices;
    int[] valuesA;
    int[] valuesB;
    int[] valuesC;
    
    FrameSequenceReader(byte[] data, MapRegionData owner) {
        this.owner = owner;
        PacketBuffer header = new PacketBuffer(data);
        PacketBuffer values = new PacketBuffer(data);
        header.offset = -1687040350;
        int groupCount = header.readUnsignedByte();
        int lastGroup = -1;
        int entries = 0;
        // value data starts right after the per-group flag bytes
        values.offset = (header.offset * 1736753585 + groupCount) * 1303963473;

        int flags;
        for (int group = 0; group < groupCount; ++group) {
            // A flag byte of 0 produces no entry and leaves lastGroup unchanged.
            if ((flags = header.readUnsignedByte()) > 0) {
                if (this.owner.keys[group] != 0) {
                    // Scans down from group-1 to just above the last emitted group and inserts
                    // zeros for the first key-0 group found; e.g. lastGroup=1, group=5, keys[4]=2,
                    // keys[3]=0 gives an entry for 3, then 5.
                    for (int previous = group - 1; previous > lastGroup; --previous) {
                        if (this.owner.keys[previous] == 0) {
                            FrameSequenceReader.sortedIndices[entries] = previous;
                            FrameSequenceReader.flagsA[entries] = 0;
                            flagsB[entries] = 0;
                            flagsC[entries] = 0;
                            ++entries;
                            break;
                        }
                    }
                }

                FrameSequenceReader.sortedIndices[entries] = group;
                int defaultValue = 0;
                // Absent values default to 128 for key-3 groups, otherwise 0.
                if (this.owner.keys[group] == 3) {
                    defaultValue = 128;
                }

                // Bits 1, 2 and 4 mark which values are present, and present ones are read in A,
                // B, C order.
                if ((flags & 1) != 0) {
                    FrameSequenceReader.flagsA[entries] = values.readSmartSigned();
                } else {
                    FrameSequenceReader.flagsA[entries] = defaultValue;
                }

                if ((flags & 2) != 0) {
                    flagsB[entries] = values.readSmartSigned();
                } else {
                    flagsB[entries] = defaultValue;
                }

                if ((flags & 4) != 0) {
                    flagsC[entries] = values.readSmartSigned();
                } else {
                    flagsC[entries] = defaultValue;
                }

                lastGroup = group;
                ++entries;
                if (this.owner.keys[group] == 5) {
                    this.hasTrack = true;
                }
            }
        }

        // A cursor that stops short of or past the data length throws a message-less
        // RuntimeException.
        if (values.offset * 1736753585 != data.length) {
            throw new RuntimeException();
        } else {
            this.count = entries;
            this.indices = new int[entries];
            this.valuesA = new int[entries];
            this.valuesB = new int[entries];
            this.valuesC = new int[entries];

            // Copies out of the shared scratch so the next construction cannot overwrite this
            // instance's data.
            for (int index = 0; index < entries; ++index) {
                this.indices[index] = FrameSequenceReader.sortedIndices[index];
                this.valuesA[index] = FrameSequenceReader.flagsA[index];
                this.valuesB[index] = flagsB[index];
                this.valuesC[index] = flagsC[index];
            }

        }
    }

}
