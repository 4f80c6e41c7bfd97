/**
 * Parses a region's byte table. It reads a count byte, then that many key bytes, then that many
 * list lengths, and finally the bytes of each list in order.
 */
public final class MapRegionData extends LinkNode {

    static byte[][][] overlayRotations;

    static int[] regionIds;

    int regionId;

    private int count;

    int[] keys;

    int[][] values;

    MapRegionData(int regionId, byte[] data) {
        this.regionId = regionId * 1057589195;
        PacketBuffer buffer = new PacketBuffer(data);
        this.count = buffer.readUnsignedByte() * -170105547;
        this.keys = new int[this.count * 35947805];
        this.values = new int[this.count * 35947805][];

        int i;
        int j;
        for (i = 0; i < this.count * 35947805; ++i) {
            this.keys[i] = buffer.readUnsignedByte();
        }

        // All lengths are read before any list contents. For a count of 2 with lengths 1 and 3,
        // the stream then holds 1 value byte for the first list and 3 for the second.
        for (i = 0; i < this.count * 35947805; ++i) {
            this.values[i] = new int[buffer.readUnsignedByte()];
        }

        for (i = 0; i < this.count * 35947805; ++i) {
            for (j = 0; j < this.values[i].length; ++j) {
                this.values[i][j] = buffer.readUnsignedByte();
            }
        }

    }
}
