/** The pending-request handling under another name: {@link StageLoader} runs it. */
final class GeneralPlaceholder {

    /** The same as {@link StageLoader#handlePendingRequest}. */
    static void resetSelection() { StageLoader.handlePendingRequest(); }
}
