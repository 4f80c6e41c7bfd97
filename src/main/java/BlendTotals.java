/** Per row, the number of underlay tiles inside the terrain colour blend window. */
public final class BlendTotals {

    /**
     * Indexed by row; null until something assigns it.
     */
    static int[] tileCounts;
}
