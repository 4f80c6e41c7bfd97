/** The start-up archive loader under its other name: one class with {@link FileRequest}. */
class BuildStage extends FileRequest {

    BuildStage(FileStore primaryStore, FileStore secondaryStore, int key, boolean releaseGroups, boolean releaseFiles, boolean requeue) {
        super(primaryStore, secondaryStore, key, releaseGroups, releaseFiles, requeue);
    }

    /** The same as {@link StageLoader#advanceStage}. */
    static void clearPending() { StageLoader.advanceStage(); }
}
