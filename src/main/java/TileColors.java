/** Terrain colour helpers: HSL packing, corner lighting of underlays, and the hue blend sums. */
public final class TileColors {

    /** Per row, the hue sums of the underlays inside the blend window. */
    static int[] blendHues;

    /** Packs 0..255 hue, saturation and lightness into 6, 3 and 7 bits. */
    static int packHsl(int hue, int saturation, int lightness) {
        return (hue >> 2 << 10) + (saturation >> 5 << 7) + (lightness >> 1);
    }

    /** Scales the lightness of an underlay colour by light / 128 within 2..126; -1 stays -1. */
    static int applyLightness(int hsl, int light) {
        if (hsl == -1) {
            return -1;
        }
        return Model.applyLightness(hsl, light);
    }
}
