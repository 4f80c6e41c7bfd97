/**
 * Holds a width, height, coordinate arrays and a layer. The constructor stores the arrays by
 * reference.
 */
public final class TerrainPatch extends LinkedNode {

    static FileStore sharedCache;
    public int width;
    public int height;
    public int[] xs;
    public int[] ys;
    int layer;

    TerrainPatch(int width, int height, int[] xs, int[] ys, int layer) {
        this.width = width * -92682441;
        this.height = height * -1917268247;
        this.xs = xs;
        this.ys = ys;
        this.layer = layer * 808490715;
    }
}
