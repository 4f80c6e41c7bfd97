/** A varbit definition: the varp index and the bit range within it that the varbit covers. */
public final class CursorTile extends LinkedNode {

    static Archive configArchive;
    /**
     * Decoded definitions are kept by id in a cache sized 64.
     */
    static ObjectCache cache = new ObjectCache(64);
    int index;
    int lowBit;
    int highBit;

    /** The definition from group 14 of the config archive; opcode 1 holds a u16 varp and two bit bytes. */
    static CursorTile get(int id) {
        CursorTile definition = (CursorTile) cache.get(id);
        if (definition == null) {
            definition = new CursorTile();
            // A missing archive or file still yields a definition, with all its fields at 0, and
            // it is cached like any other.
            byte[] data = configArchive == null ? null : configArchive.getFile(14, id);
            if (data != null) {
                PacketBuffer buffer = new PacketBuffer(data);
                int opcode;
                // Opcode 0 ends the data. Any opcode other than 1 reads nothing more, so the next
                // byte is taken as the next opcode.
                while ((opcode = buffer.readUnsignedByte()) != 0) {
                    if (opcode == 1) {
                        definition.index = buffer.readUnsignedShort() * 321564611;
                        definition.lowBit = buffer.readUnsignedByte() * 1683949293;
                        definition.highBit = buffer.readUnsignedByte() * 199447123;
                    }
                }
            }
            // Cached under id, so later calls skip the decode.
            cache.put(definition, id);
        }
        return definition;
    }
}
