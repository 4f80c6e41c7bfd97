/*
 * Reads a list of Frames from a PacketBuffer and sorts that list on demand with a supplied
 * comparator. The constructor reads a 16-bit key, then a flag byte where only the value 1 counts
 * as set, then a 16-bit count. It then builds count Frames from the same buffer, passing each one
 * the flag and the key. sortElements reorders the list in place.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A sortable list of Frames read from a buffer
 */

public final class ElementList {

    static IndexedSprite[] entries;

    public static Comparator defaultOrder = new PriorityComparator2();
    public static Comparator firstOrder;
    public static Comparator secondOrder;
    public static Comparator thirdOrder;

    static {
        new OrderComparator();
        firstOrder = new PriorityComparator();
        secondOrder = new SecondOrderComparator();
        thirdOrder = new ThirdOrderComparator();
    }

    public List elements;

    public final void sortElements(Comparator comparator, boolean ascending) {
        if (!ascending) {
            // Descending order reverses the given comparator, so each comparator only has to
            // define one direction.
            Collections.sort(this.elements, Collections.reverseOrder(comparator));
        } else {
            Collections.sort(this.elements, comparator);
        }

    }

    public ElementList(PacketBuffer buffer) {
        int key = buffer.readUnsignedShort();
        int flag = buffer.readUnsignedByte() == 1 ? 1 : 0;
        int flagByte = flag != 0 ? 1 : 0;
        int count = buffer.readUnsignedShort();
        this.elements = new ArrayList(count);

        for (int index = 0; index < count; ++index) {
            this.elements.add(new Frames(buffer, (byte) flagByte, key));
        }

    }

}
