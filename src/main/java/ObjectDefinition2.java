/** The NPC definition under its other name: one class with {@link NpcDefinition}. */
class ObjectDefinition2 extends NpcDefinition {

    /** Clears the large model cache of the loc definitions, as {@link ObjectDefinition3#largeModelCache} does. */
    static void clearCaches() { ObjectDefinition3.largeModelCache.clear(); }

    /** The same as {@link TileHeights#getHeight}. */
    static int sampleHeight(int x, int y, int plane) { return TileHeights.getHeight(x, y, plane); }
}
