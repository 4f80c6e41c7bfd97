/** One tile of the scene: its ground paint, wall, wall decoration, floor decoration and objects. */
public final class Tile extends LinkNode {

    int plane;
    int x;
    int y;
    int renderLevel;
    UrlEncoder wall;
    RegionLoader decoration;
    NameFormatter floorDecoration;
    SceneHelper itemPile;
    SceneObject[] objects = new SceneObject[5];
    int objectCount;
    /** The ground tile kept under a bridge that was moved down a plane. */
    Tile bridge;
    /** Ground paint: shape (0 plain, above 0 overlay), corner heights and corner HSL colours. */
    int shape = -1;
    int rotation;
    int texture;
    /**
     * These arrays have no initializer, so heights and both colour arrays stay null until ground
     * paint is assigned.
     */
    int[] heights;
    int[] underlayColors;
    int[] overlayColors;
    int minimapUnderlay;
    int minimapOverlay;

    Tile(int plane, int x, int y) {
        // Only plane is stored multiplied by a constant; x and y are kept as given, and plane 0
        // stays 0.
        this.plane = plane * -2030123745;
        this.x = x;
        this.y = y;
    }
}
