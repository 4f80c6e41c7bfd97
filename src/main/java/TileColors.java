/** Terrain colour helpers: corner lighting of underlays, and the hue blend sums. */
public final class TileColors {

    /** Per row, the hue sums of the underlays inside the blend window. */
    static int[] blendHues;

    /** Scales the lightness of an underlay colour by light / 128 within 2..126; -1 stays -1. */
    static int applyLightness(int hsl, int light) {
        if (hsl == -1) {
            return -1;
        }
        return Model.applyLightness(hsl, light);
    }
}
