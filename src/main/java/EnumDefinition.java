/** An enum from config group 8: a key type, a value type, a default and a key-to-value table. */
class EnumDefinition extends LinkedNode {
    /**
     * Definitions already built, keyed by id; getDefinition looks here first, so every caller of
     * one id gets the same shared instance.
     */
    static ObjectCache cache = new ObjectCache(64);
    char openChar;
    char closeChar;
    /**
     * Keeps the string "null" unless opcode 3 is present.
     */
    String label = "null";
    int flags;
    int level;
    /**
     * Keys from opcode 5 or 6. Opcode 5 fills names and opcode 6 fills values, leaving the other
     * array null; if both opcodes appear, the later one replaces indices and level.
     */
    int[] indices;
    int[] values;
    String[] names;

    /**
     * Opcodes until 0: 1 u8 key type, 2 u8 value type, 3 default string, 4 default int, 5 u16
     * count then count pairs of int key and string, 6 u16 count then count pairs of int key and int.
     */
    static EnumDefinition getDefinition(int id) {
        EnumDefinition definition;
        if ((definition = (EnumDefinition) cache.get(id)) != null) {
            return definition;
        }
        definition = new EnumDefinition();
        // Group 8 of the config archive, file id. When no data comes back, a definition with only
        // the field defaults is built and still cached.
        byte[] data = ComponentConfig.configArchive.getFile(8, id, null);
        if (data != null) {
            PacketBuffer buffer = new PacketBuffer(data);
            int opcode;
            // Opcode 0 ends the list, so fields set by earlier opcodes stay as read.
            while ((opcode = buffer.readUnsignedByte()) != 0) {
                if (opcode == 1) {
                    definition.openChar = (char) buffer.readUnsignedByte();
                } else if (opcode == 2) {
                    definition.closeChar = (char) buffer.readUnsignedByte();
                } else if (opcode == 3) {
                    definition.label = buffer.readString();
                } else if (opcode == 4) {
                    // Stored multiplied by 643544055, not as read.
                    definition.flags = buffer.readInt() * 643544055;
                } else if (opcode == 5 || opcode == 6) {
                    int count = buffer.readUnsignedShort();
                    // level holds the count multiplied by a constant, while the arrays get the
                    // plain count as their length.
                    definition.level = count * 504895135;
                    definition.indices = new int[count];
                    if (opcode == 5) {
                        definition.names = new String[count];
                    } else {
                        definition.values = new int[count];
                    }
                    // Keys and entries alternate in the data: for opcode 6 with count 2 the reads
                    // are key, value, key, value.
                    for (int i = 0; i < count; ++i) {
                        definition.indices[i] = buffer.readInt();
                        if (opcode == 5) {
                            definition.names[i] = buffer.readString();
                        } else {
                            definition.values[i] = buffer.readInt();
                        }
                    }
                }
            }
        }
        // Empty definitions are cached too, so a missing file is not fetched again for the same
        // id.
        cache.put(definition, id);
        return definition;
    }
}
