/** Corner lighting of overlay colours. */
public final class OverlayColors {

    /** The same as {@link ModelCache#adjustBrightness}: hidden (-2) gives the marker 12345678. */
    static int applyLightness(int hsl, int light) { return ModelCache.adjustBrightness(hsl, light); }
}
