/** Terrain colour helpers: corner lighting of underlays, and the hue blend sums. */
public final class TileColors {

    /** Per row, the hue sums of the underlays inside the blend window. */
    static int[] blendHues;

    /** The same as {@link ClientUtils#scaleSize}: no underlay (-1) gives the hidden marker 12345678. */
    static int applyLightness(int hsl, int light) { return ClientUtils.scaleSize(hsl, light); }
}
