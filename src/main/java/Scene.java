/** The scene graph under its other name: one class with {@link ScaleRenderer}. */
class Scene extends ScaleRenderer {

    /**
     * Passes the plane count, map size and heights straight to ScaleRenderer and adds no state of
     * its own.
     */
    Scene(int planeCount, int sizeX, int sizeY, int[][][] heights) {
        super(planeCount, sizeX, sizeY, heights);
    }
}
