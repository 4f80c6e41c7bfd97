/**
 * One entry of a trade history list (ElementList): the world, when it ended, the offer and the two
 * names shown with it.
 */
public final class Frames {

    int id;

    long endTime;

    Container2 time;

    String text;

    String label;

    /**
     * Reads the names, the world, the end time, the price and the quantity. The state flags and the
     * item id are shared by the whole list.
     */
    Frames(PacketBuffer buffer, byte state, int itemId) {
        // Two strings, an unsigned short, a long and two ints are read in this order, which must
        // match the order of the bytes in the buffer.
        this.text = buffer.readString();
        this.label = buffer.readString();
        // World and end time are stored multiplied by constants, not as read.
        this.id = buffer.readUnsignedShort() * -531126497;
        this.endTime = buffer.readLong() * 2250881020653705313L;
        this.time = new Container2();
        // The flags and the item id come from the caller, so every entry of one list shares them;
        // only the price and the quantity are read per entry.
        this.time.flags = state;
        this.time.valueA = itemId * -19469067;
        this.time.valueB = buffer.readInt() * -578803967;
        this.time.valueC = buffer.readInt() * -1248938609;
    }

    final String getText() {
        return this.text;
    }

    final String getLabel() {
        return this.label;
    }
}
