/** The start-up archive loader under its other name: one class with {@link FileRequest}. */
class BuildStage extends FileRequest {

    /**
     * Adds nothing: every argument goes unchanged to the FileRequest constructor, so both class
     * names build the same request.
     */
    BuildStage(FileStore primaryStore, FileStore secondaryStore, int key, boolean releaseGroups, boolean releaseFiles, boolean requeue) {
        super(primaryStore, secondaryStore, key, releaseGroups, releaseFiles, requeue);
    }

    /** The same as {@link StageLoader#advanceStage}. */
    static void clearPending() { StageLoader.advanceStage(); }

    /** The same as {@link StageLoader#propagateTileFlags}. */
    static void propagateTileFlags(int plane, int x, int y) { StageLoader.propagateTileFlags(plane, x, y); }
}
