/**
 * Linked-list node that holds a source definition, position and bound fields, and values copied
 * from the definition's current child. update re-reads that child definition, or falls back to
 * defaults when there is none, and releases the cached view whenever the resulting mode differs
 * from the one before. resolveObject is a separate static lookup into PacketProcessor's object
 * cache.
 */
public final class CameraState extends LinkNode {

    ObjectDefinition3 source;

    int baseX;

    int baseY;

    int targetX;

    int targetY;

    int zoom;

    SoundCursor view;

    int offsetX;

    int mode;

    int scrollX;

    int scrollY;

    int scrollZ;

    int[] bounds;

    SoundCursor cachedView;

    static LinkQueue pool;

    /** Plane and scene bounds of the loc the sound comes from. */
    int plane;
    int minX;
    int minY;
    int maxX;
    int maxY;


    /**
     * Returns -1 when the id is absent from the object cache or when the entry's queueNext is the
     * definition pool's head; otherwise it returns the uid of the entry that queueNext points at.
     */
    static int resolveObject(int objectId) {
        SceneTile scene = (SceneTile) PacketProcessor.objectCache.get(objectId);
        if (scene != null && scene.queueNext != PacketProcessor.definitionPool.head) {
            return ((SceneTile) scene.queueNext).uid * 870241633;
        } else {
            return -1;
        }
    }

    final void update() {
        // The mode is captured before anything is refreshed, so a change can be detected once the
        // new values are in place.
        int previousMode = this.mode * -1608116241;
        ObjectDefinition3 definition = this.source.getChildDefinition();
        if (definition != null) {
            this.mode = definition.mapFunctionId * 136265569;
            this.scrollX = definition.clipX * 948119936;
            this.scrollY = definition.clipZ * 1077586367;
            this.scrollZ = definition.clipOffsetX * -1990256399;
            this.bounds = definition.originalColors;
        } else {
            // With no child definition, every copied field goes back to its default and bounds
            // becomes null; this also counts as a mode change if the old mode differed.
            this.mode = 651954417;
            this.scrollX = 0;
            this.scrollY = 0;
            this.scrollZ = 0;
            this.bounds = null;
        }

        // The cached view belongs to the previous mode, so it is handed back to the shared scene's
        // release and the field is left null.
        if (previousMode != this.mode * -1608116241 && this.cachedView != null) {
            MouseSampler.scene.release(this.cachedView);
            this.cachedView = null;
        }

    }

    static {
        pool = new LinkQueue();
    }
}
