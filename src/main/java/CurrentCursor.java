/** Collision flags of one plane: walls, blocking locs and floor decorations per tile. */
public final class CurrentCursor {

    /** The reverse lookup of an address that "%dns" in widget text shows. */
    static WorldUtil dnsRequest;
    /** The sub-interface that server opcode 5 names by its parent component uid; nothing reads it yet. */
    static LinkNode selected;

    public int width;
    public int height;
    /**
     * One int of flag bits per tile, indexed [x][y].
     */
    public int[][] flags;

    CurrentCursor(int width, int height) {
        this.width = width * -654084033;
        this.height = height * -1511065507;
        this.flags = new int[width][height];
        this.reset();
    }

    /**
     * Blocks the outer ring of tiles (0xffffff) so nothing walks off the map, and marks every
     * other tile with bit 24 until its terrain is loaded.
     */
    public final void reset() {
        for (int x = 0; x < this.width * 92043199; x++) {
            for (int y = 0; y < this.height * 987536373; y++) {
                // Tiles at index 0 or at the last index of either axis get all 24 low bits,
                // 16777215. Inner tiles get only 16777216, bit 24.
                if (x != 0 && y != 0 && x < this.width * 92043199 - 1 && y < this.height * 987536373 - 1) {
                    this.flags[x][y] = 16777216;
                } else {
                    this.flags[x][y] = 16777215;
                }
            }
        }
    }

    /** Clears flag bits on a tile; loc removal in SceneTile.placeLoc calls it by this name. */
    final void addFlag(int x, int y, int flag) {
        // Clears by AND with the inverse, so only the given bits drop and the others on the tile,
        // such as wall bits, stay.
        this.flags[x][y] &= ~flag;
    }

    private void mark(int x, int y, int flag) {
        this.flags[x][y] |= flag;
    }

    /** Marks a floor decoration that blocks its tile. */
    final void setHover(int x, int y) {
        // 262144 is bit 18.
        this.flags[x][y] |= 262144;
    }

    /** Blocks the footprint of a loc (256), and its line of sight too when shadowed (131072). */
    final void setHoverArea(int x, int y, int sizeX, int sizeY, boolean shadowed) {
        // 131328 is 256 plus 131072, so a shadowed loc sets both bits at once.
        int flag = shadowed ? 131328 : 256;
        for (int tileX = x; tileX < x + sizeX; tileX++) {
            // Tiles outside the grid are skipped, so a loc at the map edge marks only the part
            // that lies inside.
            if (tileX >= 0 && tileX < this.width * 92043199) {
                for (int tileY = y; tileY < y + sizeY; tileY++) {
                    if (tileY >= 0 && tileY < this.height * 987536373) {
                        this.mark(tileX, tileY, flag);
                    }
                }
            }
        }
    }

    /**
     * Marks a wall of the given type (0 straight, 1 and 3 corner, 2 L-shaped) and rotation on its
     * tile and the neighbour it faces; shadowed walls also get the same flags shifted left by 9.
     */
    final void setHoverType(int x, int y, int type, int rotation, boolean shadowed) {
        // The loop runs once at shift 0, and for shadowed walls a second time at shift 9.
        for (int shift = 0; shift <= (shadowed ? 9 : 0); shift += 9) {
            if (type == 0 || type == 2) {
                this.markStraight(x, y, rotation, shift);
                if (type == 2) {
                    // An L-shaped wall also marks the next edge clockwise. With rotation 3, the &
                    // 3 wraps it round to edge 0.
                    this.markStraight(x, y, rotation + 1 & 3, shift);
                }
            } else if (type == 1 || type == 3) {
                int[] dx = {-1, 1, 1, -1};
                int[] dy = {1, 1, -1, -1};
                // A corner sets bit rotation * 2 on its own tile: rotation 0 sets 1, and rotation
                // 3 sets 64.
                this.mark(x, y, 1 << rotation * 2 << shift);
                // The diagonal neighbour gets the opposite corner bit. 16 << rotation * 2 gives 16
                // or 64 for rotations 0 and 1; for 2 and 3 the shift right by 8 turns 256 and 1024
                // into 1 and 4.
                this.mark(x + dx[rotation], y + dy[rotation], 16 << rotation * 2 >> (rotation >= 2 ? 8 : 0) << shift);
            }
        }
    }

    // Rotation 0 is the west edge (128 here, 8 on the west neighbour), then north, east, south.
    private void markStraight(int x, int y, int rotation, int shift) {
        // Example: rotation 1, north, sets 2 on the tile and 32 on the tile at y + 1.
        int[] own = {128, 2, 8, 32};
        int[] other = {8, 32, 128, 2};
        int[] dx = {-1, 0, 1, 0};
        int[] dy = {0, 1, 0, -1};
        this.mark(x, y, own[rotation] << shift);
        this.mark(x + dx[rotation], y + dy[rotation], other[rotation] << shift);
    }
}
