/** Ground height lookups on the loaded map region. */
public final class TileHeights {

    /**
     * The ground height at scene point (x, y) of a plane, blended between the four corners of
     * its tile. A bridged column is sampled one plane up; points off the map give 0.
     */
    static int getHeight(int x, int y, int plane) {
        // A tile spans 128 scene units, so the shift gives the tile and the low 7 bits taken below
        // give the position inside it.
        int tileX = x >> 7;
        int tileY = y >> 7;
        // The upper limit 103 keeps the tileX + 1 and tileY + 1 corner reads at index 104 at most.
        if (tileX < 0 || tileY < 0 || tileX > 103 || tileY > 103) {
            return 0;
        }
        int level = plane;
        // Bit 2 of plane 1's flags marks the column; plane 3 is never raised, having no plane
        // above.
        if (plane < 3 && (MapRegion.tileFlags[1][tileX][tileY] & 2) == 2) {
            level = plane + 1;
        }
        int fracX = x & 127;
        int fracY = y & 127;
        int[][] heights = MapRegion.heightMap[level];
        // Blends along x on the south and north edges, then the return blends those along y;
        // corners 0 and 128 with fracX 32 give (0 * 96 + 128 * 32) >> 7 = 32.
        int south = heights[tileX][tileY] * (128 - fracX) + heights[tileX + 1][tileY] * fracX >> 7;
        int north = heights[tileX][tileY + 1] * (128 - fracX) + heights[tileX + 1][tileY + 1] * fracX >> 7;
        return south * (128 - fracY) + north * fracY >> 7;
    }
}
