/** Corner lighting of overlay colours. */
public final class OverlayColors {

    /**
     * Scales the lightness of an overlay colour by light / 128 within 2..126. A textured overlay
     * (-1) gets the light itself, kept within 2..126, as its brightness; hidden (-2) stays -2.
     */
    static int applyLightness(int hsl, int light) {
        if (hsl == -2) {
            return -2;
        }
        if (hsl == -1) {
            return light < 2 ? 2 : light > 126 ? 126 : light;
        }
        return Model.applyLightness(hsl, light);
    }
}
