/** The floor overlay helpers under another name: {@link FloorOverlay} holds them. */
final class OverlayDefinition {

    /** The same as {@link FloorOverlay#interpolateHeight}. */
    static int noise(int x, int y, int scale) { return FloorOverlay.interpolateHeight(x, y, scale); }
}
