/** The ids of the items that the last item name search matched, sorted by name; null after too many matches. */
class ItemSearch {
    /**
     * Each matched id is held as a 16-bit short, in name order.
     */
    static short[] dataTable;
    /** The next result that the search's result script op returns. */
    static int cursor;
}
