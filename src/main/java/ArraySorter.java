/*
 * Sorts a slice of the shared PacketHandler.objectNodes array in place with a quicksort. Entries
 * are ordered by a primary key and, on ties, an optional secondary key, both compared through
 * Config.compare.
 */
import java.io.File;

public final class ArraySorter {

    public static File dataFile;

    static char[] emptyChars = {};

    /**
     * Sorts indexes start to end inclusive, and a range of zero or one entry returns at once. The
     * left part recurses while the loop handles the right part.
     */
    static void sortRange(int start, int end, int sortKey, boolean descending, int secondaryKey, boolean secondaryDescending) {
        while (start < end) {
            int mid = (end + start) / 2;
            int storeIndex = start;
            // The middle entry is the pivot, parked at end during partitioning; for start 0 and
            // end 4 it is index 2.
            SortEntry pivot = PacketHandler.objectNodes[mid];
            PacketHandler.objectNodes[mid] = PacketHandler.objectNodes[end];
            PacketHandler.objectNodes[end] = pivot;

            for(int j = start; j < end; ++j) {
                int order;
                SortEntry	current;
                int cmp;

                if ((cmp = Config.compare(current = PacketHandler.objectNodes[j], pivot, sortKey, descending)) != 0) {
                    if (descending) {
                        order = -cmp;
                    } else {
                        order = cmp;
                    }
                } else if (secondaryKey == -1) {
                    order = 0;
                } else {
                    cmp = Config.compare(current, pivot, secondaryKey, secondaryDescending);
                    if (secondaryDescending) {
                        order = -cmp;
                    } else {
                        order = cmp;
                    }
                }

                // Entries ordering at or before the pivot are swapped to the front, so storeIndex
                // ends as the pivot's final place.
                if (order <= 0) {
                    SortEntry temp = PacketHandler.objectNodes[j];
                    PacketHandler.objectNodes[j] = PacketHandler.objectNodes[storeIndex];
                    PacketHandler.objectNodes[storeIndex++] = temp;
                }
            }

            PacketHandler.objectNodes[end] = PacketHandler.objectNodes[storeIndex];
            PacketHandler.objectNodes[storeIndex] = pivot;
            sortRange(start, storeIndex - 1, sortKey, descending, secondaryKey, secondaryDescending);
            start = storeIndex + 1;
        }

    }

}
