/*
 * Holds two separate pieces. One is a cached loader that decodes a WidgetUtil definition from
 * archive group 5 on first use. The other is a comparator that orders Frames ascending by
 * time.valueB.
 */
import java.util.Comparator;

final class PriorityComparator implements Comparator {
    public static WidgetUtil loadDefinition(int id) {
        WidgetUtil cached;
        if ((cached = (WidgetUtil) WidgetUtil.cache.get(id)) != null) {
            return cached;
        } else {
            Archive archive = WidgetUtil.cacheRef;
            byte[] data = archive.getFile(5, id, null);
            // A missing file still yields a default definition, and that definition is cached too,
            // so later calls for this id return it from the cache.
            WidgetUtil definition = new WidgetUtil();
            if (data != null) {
                int opcode;
                PacketBuffer buffer = new PacketBuffer(data);

                // Opcodes are read until a zero byte, and opcode 2 carries an unsigned short that
                // is stored in slot.
                while ((opcode = buffer.readUnsignedByte()) != 0) {
                    if (opcode == 2) {
                        definition.slot = buffer.readUnsignedShort() * 714845219;
                    }
                }
            }

            WidgetUtil.cache.put(definition, id);
            return definition;
        }
    }

    @Override
    public final boolean equals(Object other) {
        return super.equals(other);
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Frames frames1 = (Frames) o1;
        Frames frames2 = (Frames) o2;
        Frames first = frames1;
        // Gives -1, 0 or 1 by comparing the two scaled time values.
        return (frames1.time.valueB * 1903220993 < frames2.time.valueB * 1903220993) ? -1 : (first.time.valueB * 1903220993 == frames2.time.valueB * 1903220993) ? 0 : 1;
    }
}
