/** Queries on the item containers that PacketProcessor keeps in CachedSprite.pool. */
final class Inventory {

    /** Forgets every item container, as a new login starts with none. */
    static void clear() {
        for (LinkNode container = CachedSprite.pool.startIteration(); container != null; container = CachedSprite.pool.nextInIteration()) {
            container.unlink();
        }
    }

    /** The item id in a slot of a container; -1 for an empty slot or an unknown container. */
    static int itemAt(int containerId, int slot) {
        // pool is looked up by container id; an id never stored, or one that clear() unlinked,
        // gives null here.
        CachedSprite container = (CachedSprite) CachedSprite.pool.get(containerId);
        // Slots run from 0 to xOffsets.length - 1; with a length of 28, slot 28 or slot -1 gives
        // -1.
        if (container == null || slot < 0 || slot >= container.xOffsets.length) {
            return -1;
        }
        // The container keeps its item ids in xOffsets, one per slot.
        return container.xOffsets[slot];
    }

    /** The same as {@link SceneRenderer#countItem}. */
    static int sumMatchingCounts(int containerId, int itemId) { return SceneRenderer.countItem(containerId, itemId); }
}
