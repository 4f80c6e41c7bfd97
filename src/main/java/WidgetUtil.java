/**
 * Inventory definition from config group 5: opcode 2 gives its slot count. Loaded and cached by
 * PriorityComparator.loadDefinition.
 */
final class WidgetUtil extends LinkedNode {

    static ObjectCache cache = new ObjectCache(64);

    /**
     * The archive that definitions are read from; null until assigned.
     */
    static Archive cacheRef;

    int slot;
}
