/** A loc or entity placed in the scene over one or more tiles. */
public final class SceneObject {

    /** The title screen's first flame palette: red, yellow, then white. */
    static int[] gradientPalette;

    /** The tag: tile x and y, id and kind (bits 29-30). */
    int flags;
    /** The loc's type and rotation, bit 8 set when it can be clicked through. */
    int config;
    /**
     * The plane the object is placed on; x and y to endX and endY give the tiles it covers.
     */
    int plane;
    int x;
    int y;
    int endX;
    int endY;
    int height;
    int centerX;
    int centerY;
    int orientation;
    /**
     * The drawable shown for this object; there is one SceneObject per placement, even when it
     * spans several tiles.
     */
    Renderable renderable;
    int lastDrawn;
}
