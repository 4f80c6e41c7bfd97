/**
 * The scene graph: tiles of every plane with their ground, walls, decorations, objects and
 * entities, and the software renderer that draws them far to near around the camera.
 */
public class ScaleRenderer {

    /** The same as {@link #getLayer0Tag}. */
    final int getLocInfo(int plane, int x, int y) { return this.getLayer0Tag(plane, x, y); }

    /**
     * Scene size in planes and tiles; the constructor allocates the tiles array to exactly these
     * bounds, and every plane, x and y index passed to the methods below must fall inside them.
     */
    int planeCount;
    int sizeX;
    int sizeY;
    /**
     * Ground heights at tile corners, indexed [plane][x][y]; shareModelNormals reads x + 1 and y +
     * 1, so each plane needs sizeX + 1 by sizeY + 1 entries for footprints that reach the far
     * edge.
     */
    int[][][] heights;
    /**
     * A slot stays null until something is put on that tile; tile() and setMinimumLevel create
     * them on demand.
     */
    Tile[][][] tiles;
    /**
     * The lowest level that draw renders; levels below it are never drawn.
     */
    int minimumLevel;
    /**
     * Objects added for one frame only; draw takes them off their tiles after drawing and empties
     * this list.
     */
    private final java.util.List<SceneObject> temporary = new java.util.ArrayList<>();
    /**
     * Incremented once per draw and stamped on each object as it is drawn, so an object covering
     * several tiles is drawn only once per frame.
     */
    private int drawCycle;
    /**
     * The answer to a click query from render: -1 until a ground tile of the requested plane is
     * found under the point.
     */
    static int selectedTileX = -1;
    static int selectedTileY = -1;
    /**
     * Set by render and cleared at the end of the next draw, so each query is answered by exactly
     * one frame.
     */
    private static boolean clickPending;
    /**
     * The plane to test and the click point, relative to the viewport origin; drawTile adds
     * originX and originY before testing.
     */
    private static int clickPlane;
    private static int clickX;
    private static int clickY;
    /** The game cycle of the last viewport frame, from which moving things advance. */
    private static int lastFrameCycle;
    /** The top left of the viewport that click points are relative to. */
    private static int originX;
    /**
     * Set by drawViewport before each draw.
     */
    private static int originY;
    /** The viewport size last given to setup. */
    static int viewportWidth = 512;
    /**
     * Kept from the last setup call; nothing else in this class reads them.
     */
    static int viewportHeight = 334;
    /**
     * Occluders the region builder found per top plane (type, min x, max x, min z, max z, min y,
     * max y); the renderer draws every tile and does not cull with them.
     */
    static int[][][] occluders = new int[4][500][];
    /**
     * The number of used slots per plane in occluders; clear resets it for each plane of the
     * scene.
     */
    static int[] occluderCounts = new int[4];
    /**
     * Rotation factors for the current draw, read from the Geometry tables and applied with a
     * 16-bit shift; project and drawRenderable share them.
     */
    private static int pitchSin;
    private static int pitchCos;
    private static int yawSin;
    private static int yawCos;
    /**
     * The camera position for the current draw, subtracted from every point to make it
     * camera-relative.
     */
    private static int cameraX;
    private static int cameraY;
    private static int cameraZ;
    /**
     * Screen positions of the four ground corners of the tile being drawn; project fills them and
     * drawTile reads them straight away, so they only hold for one tile.
     */
    private static final int[] screenX = new int[4];
    private static final int[] screenY = new int[4];

    /**
     * The given heights array is kept as it is, and every tile starts out null.
     */
    ScaleRenderer(int planeCount, int sizeX, int sizeY, int[][][] heights) {
        this.planeCount = planeCount;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.heights = heights;
        this.tiles = new Tile[planeCount][sizeX][sizeY];
    }

    /** Empties every tile and forgets the occluders. */
    final void clear() {
        // Frees every tile on every plane, so the next addTile or addObject starts from empty
        // tiles.
        for (int plane = 0; plane < this.planeCount; plane++) {
            for (int x = 0; x < this.sizeX; x++) {
                for (int y = 0; y < this.sizeY; y++) {
                    this.tiles[plane][x][y] = null;
                }
            }
            // occluderCounts has four entries, so this loop needs planeCount to be at most 4.
            occluderCounts[plane] = 0;
        }
        // Pending one-frame objects are forgotten as well, so a later draw does not try to take
        // them off tiles that no longer hold them.
        this.temporary.clear();
    }

    /**
     * Creates a Tile in every empty slot of that level, so the level draw starts from has no null
     * holes; level must be below planeCount.
     */
    final void setMinimumLevel(int level) {
        this.minimumLevel = level;
        for (int x = 0; x < this.sizeX; x++) {
            for (int y = 0; y < this.sizeY; y++) {
                if (this.tiles[level][x][y] == null) {
                    this.tiles[level][x][y] = new Tile(level, x, y);
                }
            }
        }
    }

    /** Remembers the viewport the scene is drawn into. */
    static void setup(int[] depths, int minDepth, int maxDepth, int width, int height) {
        // Only the width and height are kept; the depth table and its limits are not stored.
        viewportWidth = width;
        viewportHeight = height;
    }

    /** The same as setup, called while the client loads. */
    static void loadIfComplete(int[] depths, int minDepth, int maxDepth, int width, int height) {
        // Passes every argument through to setup unchanged.
        setup(depths, minDepth, maxDepth, width, height);
    }

    /** Asks the next draw to find the tile of the given plane under a point of the viewport. */
    static void render(int plane, int x, int y) {
        // The query is only recorded here; the next draw answers it while drawing the ground of
        // clickPlane.
        clickPending = true;
        clickPlane = plane;
        clickX = x;
        clickY = y;
        // Cleared at once, so if the next frame hits no tile the result stays -1 rather than an
        // old tile.
        selectedTileX = -1;
        selectedTileY = -1;
    }

    /**
     * Holds up to 500 occluders per plane; once a plane is full, further ones are dropped
     * silently. plane must be 0 to 3.
     */
    static void addOccluder(int plane, int type, int minX, int maxX, int minZ, int maxZ, int minY, int maxY) {
        if (occluderCounts[plane] < occluders[plane].length) {
            occluders[plane][occluderCounts[plane]++] = new int[]{type, minX, maxX, minZ, maxZ, minY, maxY};
        }
    }

    /**
     * Returns the tile at the position, creating and storing it first if the slot is empty.
     */
    private Tile tile(int plane, int x, int y) {
        Tile tile = this.tiles[plane][x][y];
        if (tile == null) {
            tile = this.tiles[plane][x][y] = new Tile(plane, x, y);
        }
        return tile;
    }

    /** Sets the ground paint; shape 0 has no overlay, and colours are HSL per corner. */
    final void addTile(int plane, int x, int y, int shape, int rotation, int texture, int heightSw, int heightSe,
                       int heightNe, int heightNw, int underSw, int underSe, int underNe, int underNw, int overSw,
                       int overSe, int overNe, int overNw, int underlayRgb, int overlayRgb) {
        // Overwrites any earlier ground paint on the tile but keeps its walls, decorations and
        // objects.
        Tile tile = this.tile(plane, x, y);
        tile.shape = shape;
        tile.rotation = rotation;
        tile.texture = texture;
        // Corners run SW, SE, NE, NW, the same order as drawTile's cornerX and cornerZ arrays,
        // which turn this into two triangles.
        tile.heights = new int[]{heightSw, heightSe, heightNe, heightNw};
        tile.underlayColors = new int[]{underSw, underSe, underNe, underNw};
        // A textured overlay's corner values are brightnesses for its texture.
        tile.overlayColors = new int[]{overSw, overSe, overNe, overNw};
        // Kept only for drawMinimapTile, which prefers the overlay colour on shaped tiles.
        tile.minimapUnderlay = underlayRgb;
        tile.minimapOverlay = overlayRgb;
        // Every plane from this one down to 0 gets a Tile at (x, y), so lookups on the lower
        // planes of a painted column find a tile rather than null.
        for (int level = plane; level >= 0; level--) {
            this.tile(level, x, y);
        }
    }

    /** Adds a floor decoration. */
    final void addRenderable(int plane, int x, int y, int height, Renderable renderable, int tag, int config) {
        // With no renderable nothing happens and any earlier floor decoration stays.
        if (renderable != null) {
            NameFormatter decoration = new NameFormatter();
            decoration.font = renderable;
            // Tiles are 128 units wide and the decoration stands at the tile centre; tile 3 gives
            // 3 * 128 + 64 = 448.
            decoration.originX = x * 128 + 64;
            decoration.originY = y * 128 + 64;
            decoration.lineHeight = height;
            // The tag is kept in the form that getLayer3Tag and getTagConfig read back.
            decoration.spacing = tag * 1874525795;
            decoration.colorIndex = config;
            // Replaces any earlier floor decoration; a tile holds only one.
            this.tile(plane, x, y).floorDecoration = decoration;
        }
    }

    /** Adds a wall of one or two halves, facing the given direction bits. */
    final void addPaired(int plane, int x, int y, int height, Renderable primary, Renderable secondary, int orientation,
                         int secondOrientation, int tag, int config) {
        // The wall is added when either half exists, and it replaces any earlier wall on the tile.
        if (primary != null || secondary != null) {
            UrlEncoder wall = new UrlEncoder();
            wall.cursor = tag * -289909937;
            wall.paused = config;
            wall.tileX = x * 128 + 64;
            wall.tileY = y * 128 + 64;
            wall.tileZ = height;
            wall.leftHandler = primary;
            wall.rightHandler = secondary;
            // The direction bits are kept with the wall; drawTile draws both halves with
            // orientation 0.
            wall.sizeX = orientation;
            wall.sizeY = secondOrientation;
            this.tile(plane, x, y).wall = wall;
        }
    }

    /** Adds a wall decoration, shifted by (offsetX, offsetY) from the tile centre. */
    final void addRenderableWide(int plane, int x, int y, int height, Renderable primary, Renderable secondary,
                                 int orientation, int secondOrientation, int offsetX, int offsetY, int tag, int config) {
        // Only the primary half is required; a missing secondary half is skipped when drawn.
        if (primary != null) {
            RegionLoader decoration = new RegionLoader();
            decoration.loadCount = tag * -1713765193;
            decoration.lastCount = config;
            decoration.baseX = x * 128 + 64;
            decoration.baseY = y * 128 + 64;
            decoration.plane = height;
            decoration.leftSlot = primary;
            decoration.rightSlot = secondary;
            decoration.sizeX = orientation;
            decoration.sizeY = secondOrientation;
            // The offset is added to the tile centre when drawn, and setOverlayId can scale it
            // later.
            decoration.heightIndex = offsetX;
            decoration.sceneFlags = offsetY;
            this.tile(plane, x, y).decoration = decoration;
        }
    }

    /** Scales the offset of the tile's wall decoration to value sixteenths. */
    final void setOverlayId(int plane, int x, int y, int value) {
        // Does nothing unless the tile exists and has a wall decoration.
        Tile tile = this.tiles[plane][x][y];
        if (tile != null && tile.decoration != null) {
            // The division truncates toward zero, so an offset of 24 at value 8 becomes 12, and -5
            // becomes -2. Each call scales the current offset, so repeated calls compound.
            tile.decoration.heightIndex = tile.decoration.heightIndex * value / 16;
            tile.decoration.sceneFlags = tile.decoration.sceneFlags * value / 16;
        }
    }

    /** Adds a loc covering sizeX by sizeY tiles; false when a tile has no room left. */
    final boolean addRenderableSized(int plane, int x, int y, int height, int sizeX, int sizeY, Renderable renderable,
                                     int orientation, int tag, int config) {
        // A null renderable counts as success and adds nothing.
        if (renderable == null) {
            return true;
        }
        // The centre is the middle of the footprint: a 2 by 2 loc at tile 10 gets 10 * 128 + 2 *
        // 64 = 1408, the line between its two tiles.
        return this.addObject(plane, x, y, sizeX, sizeY, x * 128 + sizeX * 64, y * 128 + sizeY * 64, height, renderable,
                orientation, false, tag, config);
    }

    /** Adds an entity for this frame only, centred at scene coordinates (x, y). */
    final boolean addEntity(int plane, int x, int y, int height, int size, Renderable renderable, int orientation,
                            int tag, boolean firstDraw) {
        // A null renderable counts as success and adds nothing.
        if (renderable == null) {
            return true;
        }
        // The footprint is every tile touched by the square from centre - size to centre + size; x
        // = 1000 and size 60 span 940 to 1060, so tiles 7 and 8, a width of 2. The object is
        // marked for this frame only, with config 0.
        return this.addObject(plane, (x - size) >> 7, (y - size) >> 7, ((x + size) >> 7) - ((x - size) >> 7) + 1,
                ((y + size) >> 7) - ((y - size) >> 7) + 1, x, y, height, renderable, orientation, true, tag, 0);
    }

    /** Adds an entity for this frame only over the given tile rectangle. */
    final boolean addEntityBounded(int plane, int minX, int minY, int sizeX, int sizeY, int x, int y, int height,
                                   Renderable renderable, int orientation, boolean temporary, int tag, int config) {
        // The null check short-circuits, so a null renderable returns true without adding
        // anything.
        return renderable == null || this.addObject(plane, minX, minY, sizeX, sizeY, x, y, height, renderable,
                orientation, temporary, tag, config);
    }

    /**
     * Checks the whole footprint before changing anything, so a false result leaves every tile as
     * it was; a footprint past the scene edge or onto a tile already holding 5 objects is refused.
     */
    private boolean addObject(int plane, int x, int y, int sizeX, int sizeY, int centerX, int centerY, int height,
                              Renderable renderable, int orientation, boolean temporary, int tag, int config) {
        for (int tx = x; tx < x + sizeX; tx++) {
            for (int ty = y; ty < y + sizeY; ty++) {
                if (tx < 0 || ty < 0 || tx >= this.sizeX || ty >= this.sizeY) {
                    return false;
                }
                Tile tile = this.tiles[plane][tx][ty];
                // A tile that does not exist yet counts as empty.
                if (tile != null && tile.objectCount * -1988543331 >= 5) {
                    return false;
                }
            }
        }
        // endX and endY are inclusive, so a 1 by 1 object has end equal to start; removeObject
        // walks exactly this range.
        SceneObject object = new SceneObject();
        object.flags = tag * -1618158179;
        object.config = config * -1343918289;
        object.plane = plane * 1554205931;
        object.x = x * 538230333;
        object.y = y * 1497824987;
        object.endX = (x + sizeX - 1) * -997233943;
        object.endY = (y + sizeY - 1) * 212312201;
        object.centerX = centerX;
        object.centerY = centerY;
        object.height = height;
        object.orientation = orientation;
        object.renderable = renderable;
        // The second pass creates missing tiles and appends the same object to each, so every
        // covered tile holds a reference to it.
        for (int tx = x; tx < x + sizeX; tx++) {
            for (int ty = y; ty < y + sizeY; ty++) {
                Tile tile = this.tile(plane, tx, ty);
                tile.objects[tile.objectCount * -1988543331] = object;
                tile.objectCount += 1022306741;
            }
        }
        // One-frame objects are recorded so that the end of draw takes them off every tile again.
        if (temporary) {
            this.temporary.add(object);
        }
        return true;
    }

    /** Takes an object off every tile it covers. */
    final void removeObject(SceneObject object) {
        // Walks the object's stored footprint, start and end both inclusive, on its own plane.
        for (int tx = object.x * 974211349; tx <= object.endX * 910560601; tx++) {
            for (int ty = object.y * 26398035; ty <= object.endY * 1865668025; ty++) {
                Tile tile = this.tiles[object.plane * 1696005059][tx][ty];
                // Tiles that were never created are skipped.
                if (tile == null) {
                    continue;
                }
                int count = tile.objectCount * -1988543331;
                for (int i = 0; i < count; i++) {
                    if (tile.objects[i] == object) {
                        // Shifts the later entries down to keep the draw order: removing index 0
                        // of 3 moves entries 1 and 2 to 0 and 1 and clears slot 2.
                        System.arraycopy(tile.objects, i + 1, tile.objects, i, count - i - 1);
                        tile.objects[count - 1] = null;
                        tile.objectCount -= 1022306741;
                        // Only the first matching entry on each tile is removed.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Drops the item pile from the tile if the tile exists; the other elements stay.
     */
    final void removeItemPile(int plane, int x, int y) {
        Tile tile = this.tiles[plane][x][y];
        if (tile != null) {
            tile.itemPile = null;
        }
    }

    /**
     * Returns 0 when the tile or its wall is missing, otherwise the wall's tag.
     */
    final int getLayer0Tag(int plane, int x, int y) {
        Tile tile = this.tiles[plane][x][y];
        return tile == null || tile.wall == null ? 0 : tile.wall.cursor * -1209998417;
    }

    /**
     * Returns 0 when the tile or its wall decoration is missing, otherwise that decoration's tag.
     */
    final int getLayer1Tag(int plane, int x, int y) {
        Tile tile = this.tiles[plane][x][y];
        return tile == null || tile.decoration == null ? 0 : tile.decoration.loadCount * -133424889;
    }

    /** The tag of the first loc (kind 2) whose origin is this tile, or 0. */
    final int getLayer2Tag(int plane, int x, int y) {
        // Bits 29 and 30 of the tag give the kind, and only the object's origin tile matches, so a
        // loc covering several tiles is reported at just one position.
        Tile tile = this.tiles[plane][x][y];
        if (tile != null) {
            for (int i = 0; i < tile.objectCount * -1988543331; i++) {
                SceneObject object = tile.objects[i];
                if ((object.flags * 2064355509 >> 29 & 3) == 2 && object.x * 974211349 == x && object.y * 26398035 == y) {
                    return object.flags * 2064355509;
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 when the tile or its floor decoration is missing, otherwise that decoration's tag.
     */
    final int getLayer3Tag(int plane, int x, int y) {
        Tile tile = this.tiles[plane][x][y];
        return tile == null || tile.floorDecoration == null ? 0 : tile.floorDecoration.spacing * 714830667;
    }

    /** The config (type and rotation) of whichever element on the tile carries the tag, or -1. */
    final int getTagConfig(int plane, int x, int y, int tag) {
        // Searches the wall, the wall decoration, the floor decoration, then the objects in order,
        // and the first match wins. Only the low byte of the config is returned, which holds the
        // type in bits 0 to 4 and the rotation in bits 6 and 7.
        Tile tile = this.tiles[plane][x][y];
        if (tile == null) {
            return -1;
        }
        if (tile.wall != null && tile.wall.cursor * -1209998417 == tag) {
            return tile.wall.paused & 255;
        }
        if (tile.decoration != null && tile.decoration.loadCount * -133424889 == tag) {
            return tile.decoration.lastCount & 255;
        }
        if (tile.floorDecoration != null && tile.floorDecoration.spacing * 714830667 == tag) {
            return tile.floorDecoration.colorIndex & 255;
        }
        for (int i = 0; i < tile.objectCount * -1988543331; i++) {
            if (tile.objects[i].flags * 2064355509 == tag) {
                return tile.objects[i].config * -924305457 & 255;
            }
        }
        return -1;
    }

    /**
     * Merges the normals of a model with those of the walls, floor decorations and locs on the
     * tiles around its footprint, so neighbouring surfaces are lit as one.
     */
    final void shareModelNormals(Model model, int plane, int x, int y, int sizeX, int sizeY) {
        // Visits the ring of tiles one step outside the footprint, skipping tiles outside the
        // scene and tiles inside the footprint.
        for (int tx = x - 1; tx <= x + sizeX; tx++) {
            for (int ty = y - 1; ty <= y + sizeY; ty++) {
                if (tx < 0 || ty < 0 || tx >= this.sizeX || ty >= this.sizeY || (tx >= x && tx < x + sizeX && ty >= y && ty < y + sizeY)) {
                    continue;
                }
                Tile tile = this.tiles[plane][tx][ty];
                if (tile == null) {
                    continue;
                }
                // The offset from the model's centre to the neighbour's centre: a model at x 5 of
                // width 2 and a neighbour at 7 give 2 * 128 - 64 = 192, which is 960 - 768.
                int dx = (tx - x) * 128 + (1 - sizeX) * 64;
                int dz = (ty - y) * 128 + (1 - sizeY) * 64;
                // The height offset is the average corner height of the neighbour minus that of
                // the model's origin tile, not of its whole footprint.
                int dy = (this.heights[plane][tx][ty] + this.heights[plane][tx + 1][ty] + this.heights[plane][tx][ty + 1]
                        + this.heights[plane][tx + 1][ty + 1]) / 4 - (this.heights[plane][x][y] + this.heights[plane][x + 1][y]
                        + this.heights[plane][x][y + 1] + this.heights[plane][x + 1][y + 1]) / 4;
                // Only wall halves that are Models are merged; other Renderables are skipped.
                if (tile.wall != null) {
                    if (tile.wall.leftHandler instanceof Model) Model.mergeNormals(model, (Model) tile.wall.leftHandler, dx, dy, dz, false);
                    if (tile.wall.rightHandler instanceof Model) Model.mergeNormals(model, (Model) tile.wall.rightHandler, dx, dy, dz, false);
                }
                // Only objects whose origin is this tile are merged, so a neighbouring loc
                // covering several ring tiles is merged once.
                for (int i = 0; i < tile.objectCount * -1988543331; i++) {
                    SceneObject object = tile.objects[i];
                    if (object.renderable instanceof Model && object.x * 974211349 == tx && object.y * 26398035 == ty) {
                        Model.mergeNormals(model, (Model) object.renderable, dx, dy, dz, false);
                    }
                }
            }
        }
    }

    /** Draws a 4x4 minimap tile from its ground colours into an image at the given offset. */
    final void drawMinimapTile(int[] pixels, int offset, int width, int plane, int x, int y) {
        // Missing tiles and negative shapes leave the pixels untouched.
        Tile tile = this.tiles[plane][x][y];
        if (tile == null || tile.shape < 0) {
            return;
        }
        // Shaped tiles use the overlay colour unless it is 0; then, and on shape 0, the underlay
        // is used.
        int color = tile.shape > 0 && tile.minimapOverlay != 0 ? tile.minimapOverlay : tile.minimapUnderlay;
        // A colour of 0 draws nothing, so the pixels under the tile keep their earlier values.
        if (color == 0) {
            return;
        }
        // offset is the top-left pixel of the tile; each row moves down by the image width.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                pixels[offset + col] = color;
            }
            offset += width;
        }
    }

    /**
     * Draws the tile's wall onto the minimap bound to Rasterizer, along the edges of the tile's
     * 4x4 pixels (north up): straight walls as an edge, L walls as two, corners as one pixel and
     * diagonal walls as a diagonal. Walls that can be interacted with use the door colour.
     */
    final void drawMinimapWalls(int plane, int x, int y, int wallColor, int doorColor) {
        // A missing tile draws nothing.
        Tile tile = this.tiles[plane][x][y];
        if (tile == null) {
            return;
        }
        // The wall's tag and config are used when there is one; otherwise the tile is searched for
        // a type 9 loc.
        int tag = 0;
        int config = 0;
        if (tile.wall != null) {
            tag = tile.wall.cursor * -1209998417;
            config = tile.wall.paused;
        } else {
            // A diagonal wall is a loc of type 9 rather than a wall.
            for (int i = 0; i < tile.objectCount * -1988543331; i++) {
                // The loop does not stop at a match, so the last type 9 loc on the tile wins.
                if ((tile.objects[i].config * -924305457 & 31) == 9) {
                    tag = tile.objects[i].flags * 2064355509;
                    config = tile.objects[i].config * -924305457;
                }
            }
            // Without a wall or a type 9 loc there is nothing to draw.
            if (tag == 0) {
                return;
            }
        }
        // A non-negative tag draws in the door colour and a negative one in the wall colour.
        int color = tag >= 0 ? doorColor : wallColor;
        // Same config layout as getTagConfig: type in bits 0 to 4, rotation in bits 6 and 7.
        int type = config & 31;
        int rotation = config >> 6 & 3;
        // The map starts 48 pixels in from the top left, 4 pixels per tile, and rows run opposite
        // to y so north is up: x = 0 and y = 103 start at row 48, column 48.
        int base = (48 + (103 - y) * 4) * Rasterizer.width + 48 + x * 4;
        // i walks the four pixels along an edge, and type 9 draws its diagonal one pixel per step.
        for (int i = 0; i < 4; i++) {
            if (type == 0 || type == 2) {
                // Type 0 draws the edge given by the rotation; type 2 also draws the next edge,
                // wrapped by the & 3, so rotation 3 draws edges 3 and 0.
                for (int side = rotation; side <= (type == 2 ? rotation + 1 : rotation); side++) {
                    int edge = side & 3;
                    // Edge 0 is the left column, 1 the top row, 2 the right column and 3 the
                    // bottom row; rotation 1 of type 0 fills (i, 0) for i from 0 to 3.
                    int px = edge == 0 ? 0 : edge == 2 ? 3 : i;
                    int py = edge == 1 ? 0 : edge == 3 ? 3 : i;
                    Rasterizer.pixels[base + py * Rasterizer.width + px] = color;
                }
            } else if (type == 3 && i == 0) {
                // A corner is one pixel: rotation 0 is top left, 1 top right, 2 bottom right and 3
                // bottom left.
                int px = rotation == 1 || rotation == 2 ? 3 : 0;
                int py = rotation >= 2 ? 3 : 0;
                Rasterizer.pixels[base + py * Rasterizer.width + px] = color;
            } else if (type == 9) {
                // Even rotations run from the bottom-left pixel to the top-right one; odd
                // rotations run from the bottom right to the top left.
                int px = (rotation & 1) == 0 ? i : 3 - i;
                Rasterizer.pixels[base + (3 - i) * Rasterizer.width + px] = color;
            }
        }
    }

    /**
     * Draws the world into a viewport rectangle. Unless the server moves the camera, it circles
     * the focus point at 600 + 3 * pitch units (the distance the depth table is built for), its
     * pitch raised to the altitude limit. Players, NPCs, projectiles and spot graphics are added
     * for this frame, faces under the mouse are collected for the menu, and planes are drawn up
     * to the one the camera allows.
     */
    static void drawViewport(int x, int y, int width, int height) {
        // Nothing is drawn until a scene has been set as the owner.
        ScaleRenderer scene = ObjectState.owner;
        if (scene == null) {
            return;
        }
        int plane = DataLoader.currentLevel * -1093536619;
        // When the camera is not locked, its position is worked out here from the focus point,
        // pitch and yaw.
        if (!GameApplet.cameraLocked) {
            int focusX = WrappedException.focusX * 1220633301;
            int focusY = StreamMixer.counter * -307703921;
            int focusHeight = TileHeights.getHeight(focusX, focusY, plane);
            // The pitch is raised to at least the altitude limit divided by 256.
            int pitch = Math.max(GameApplet.cameraPitch * 1608861963, GameApplet.cameraAltitudeLimit * 1355677181 / 256);
            // Yaw is kept in 0 to 2047 to index the 2048-entry tables.
            int yaw = GameApplet.cameraYaw * -1072839225 & 2047;
            // The distance grows with pitch; pitch 128 gives 600 + 384 = 984.
            int distance = 600 + pitch * 3;
            // The horizontal part of the distance places the camera behind the focus along the
            // yaw, and the vertical part is subtracted from the focus height.
            int horizontal = distance * Geometry.cosTable[pitch] >> 16;
            GameApplet.cameraX = (focusX + (horizontal * Geometry.sinTable[yaw] >> 16)) * 1074536299;
            GameApplet.cameraY = (focusY - (horizontal * Geometry.cosTable[yaw] >> 16)) * -1774627817;
            GameApplet.cameraZ = (focusHeight - (distance * Geometry.sinTable[pitch] >> 16)) * 653219559;
            GameApplet.cameraPitchTarget = pitch * 34393649;
            GameApplet.cameraYawTarget = yaw * -112245797;
        }
        // A new render cycle, so that each centred tile takes one entity again this frame.
        GameApplet.renderCycle += 126184707;
        // Entities go in this order: the local player, the focused player if any, the other
        // players, then the two SceneKey passes; each is only added for this frame.
        WorldUtil.drawEntities(PlayerDrawMode.LOCAL);
        if (GameApplet.focusedPlayerIndex * -208567815 >= 0) {
            WorldUtil.drawEntities(PlayerDrawMode.FOCUSED);
        }
        WorldUtil.drawEntities(PlayerDrawMode.OTHERS);
        SceneKey.renderEntities(true);
        SceneKey.renderEntities(false);
        // elapsed is 0 on the first frame, so nothing jumps forward by the whole cycle count.
        int cycle = GameApplet.tickCount * 1026470457;
        int elapsed = lastFrameCycle == 0 ? 0 : cycle - lastFrameCycle;
        lastFrameCycle = cycle;
        // Projectiles and spot graphics are added as one-frame entities before the scene is drawn.
        addProjectiles(scene, plane, cycle, elapsed);
        addGraphics(scene, plane, cycle, elapsed);
        // Animated textures drawn since the last frame move on by the cycles that have passed.
        if (Geometry.textureLoader != null) {
            ((PixelAnimation) Geometry.textureLoader).scroll(elapsed);
        }
        // Screen positions from project are offset from the centre of this rectangle.
        Rasterizer.setClipRect(x, y, x + width, y + height);
        Geometry.setCenter(x + width / 2, y + height / 2);
        // Kept so drawTile can turn render's viewport-relative click point into screen space.
        originX = x;
        originY = y;
        int mouseX = MouseState.lastClickX * -1031552075;
        int mouseY = MouseState.lastClickY * 1941423145;
        // Hits are collected afresh each frame, and only when the last click lies inside the
        // viewport.
        SceneHits.count = 0;
        Model2.picking = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        Model2.pickX = mouseX;
        Model2.pickY = mouseY;
        // The arguments go in the order x, height, y, matching draw's parameters (x, height y, z).
        scene.draw(GameApplet.cameraX * -1967123133, GameApplet.cameraZ * 113597655, GameApplet.cameraY * 681386919,
                GameApplet.cameraPitchTarget * -1557542191, GameApplet.cameraYawTarget * 167182419, PixelAnimation.getPlane());
        // Picking is switched off before the overlays, so only scene models are collected.
        Model2.picking = false;
        // Head icons, hint arrows, health bars and hit marks over the local player (-1), the
        // players, then the NPCs, numbered on from the player count.
        ObjectDefinition3.drawEntityOverlay(Player.localPlayer, -1, x, y);
        // The local player is numbered -1, players 0 upward, and NPCs continue from the player
        // count.
        for (int index = 0; index < GameApplet.playerCount * -796710281; ++index) {
            ObjectDefinition3.drawEntityOverlay(GameApplet.players[GameApplet.playerIndices[index]], index, x, y);
        }
        for (int index = 0; index < GameApplet.npcCount * 1974577941; ++index) {
            ObjectDefinition3.drawEntityOverlay(GameApplet.npcs[GameApplet.npcIndices[index]], index + GameApplet.playerCount * -796710281, x, y);
        }
    }

    /**
     * Moves each projectile of this plane that has started, homing on its target player or NPC,
     * and adds it for this frame; projectiles past their end cycle are dropped.
     */
    private static void addProjectiles(ScaleRenderer scene, int plane, int cycle, int elapsed) {
        for (Projectile projectile = (Projectile) GameApplet.projectiles.first(); projectile != null;
             projectile = (Projectile) GameApplet.projectiles.next()) {
            // A projectile is dropped when it is on another plane or its end cycle has passed; one
            // that has not started is kept but not drawn.
            if (projectile.startFrame * -435574017 != plane || cycle > projectile.delay * -588609769) {
                projectile.unlink();
            } else if (cycle >= projectile.spinSpeed * -122170489) {
                // A positive target is an NPC index + 1, a negative one a player index + 1.
                int target = projectile.lifeTime * 1237058141;
                Character follow = null;
                if (target > 0) {
                    follow = GameApplet.npcs[target - 1];
                } else if (target < 0) {
                    // For example, a target of -3 is player index 2, or the local player when that
                    // is the local index.
                    int index = -target - 1;
                    follow = index == GameApplet.localPlayerIndex * -1731449945 ? Player.localPlayer : GameApplet.players[index];
                }
                // With no target, or an empty slot, the projectile keeps its current trajectory.
                if (follow != null) {
                    int x = follow.screenX * -1051150961;
                    int y = follow.screenY * -844883935;
                    // Aims at the ground height under the target, lowered by the projectile's
                    // flags value.
                    projectile.computeTrajectory(x, y, TileHeights.getHeight(x, y, plane) - projectile.flags * 585463173, cycle);
                }
                projectile.advance(elapsed);
                // Added with a size of 60 units, tag -1 and config 0; like every addEntity call it
                // is removed after this draw.
                scene.addEntity(plane, (int) projectile.posX, (int) projectile.posY, (int) projectile.height, 60, projectile,
                        projectile.facing * -516374917, -1, false);
            }
        }
    }

    /** Animates the spot graphics of this plane that have started and adds them; finished ones are dropped. */
    private static void addGraphics(ScaleRenderer scene, int plane, int cycle, int elapsed) {
        for (SceneObject4 graphic = (SceneObject4) GameApplet.graphicsObjects.first(); graphic != null;
             graphic = (SceneObject4) GameApplet.graphicsObjects.next()) {
            // A graphic on another plane or already finished is dropped.
            if (graphic.tileX * 233138673 != plane || graphic.finished) {
                graphic.unlink();
            } else if (cycle >= graphic.extent * -1358136719) {
                // After advancing, a graphic that has just finished is dropped instead of drawn.
                graphic.advanceTime(elapsed);
                if (graphic.finished) {
                    graphic.unlink();
                } else {
                    // Added for this frame at the graphic's stored position and height, with size
                    // 60 and tag -1.
                    scene.addEntity(plane, graphic.tileY * 1696877937, graphic.plane * -1385315685,
                            graphic.orientation * -1261559767, 60, graphic, 0, -1, false);
                }
            }
        }
    }

    /**
     * Draws the planes from the lowest level up to the given plane, as seen from the camera at
     * (x, height y, z) with pitch and yaw in 2048ths of a turn. Tiles go far to near; each draws
     * its ground, floor decoration, walls, wall decorations and then the objects it holds.
     */
    final void draw(int x, int y, int z, int pitch, int yaw, int plane) {
        // The camera position and rotation are kept in static fields shared with project and
        // drawRenderable.
        cameraX = x;
        cameraY = y;
        cameraZ = z;
        // Angles are masked to 0 to 2047 before the table lookups.
        pitchSin = Geometry.sinTable[pitch & 2047];
        pitchCos = Geometry.cosTable[pitch & 2047];
        yawSin = Geometry.sinTable[yaw & 2047];
        yawCos = Geometry.cosTable[yaw & 2047];
        // A new cycle number, so every object may be drawn once again.
        this.drawCycle++;
        // Tiles are ordered by their distance (in tile steps) from the camera's tile, far first.
        int tileX = x >> 7;
        // The camera's tile, from position divided by 128.
        int tileZ = z >> 7;
        int maxDistance = 0;
        // Distances are bucketed by a counting sort; any distance beyond the last bucket is
        // clamped into it.
        int[] counts = new int[this.sizeX + this.sizeY + 256];
        for (int i = 0; i < this.sizeX * this.sizeY; i++) {
            int distance = Math.min(this.distance(i, tileX, tileZ), counts.length - 1);
            counts[distance]++;
            maxDistance = Math.max(maxDistance, distance);
        }
        int[] starts = new int[counts.length];
        // Buckets are laid out farthest first: counts of 1, 2 and 3 at distances 0, 1 and 2 give
        // starts of 5, 3 and 0.
        for (int d = maxDistance - 1; d >= 0; d--) {
            starts[d] = starts[d + 1] + counts[d + 1];
        }
        // The counting sort keeps index order within each distance, so equal-distance tiles are
        // drawn the same way every frame.
        int[] order = new int[this.sizeX * this.sizeY];
        for (int i = 0; i < order.length; i++) {
            order[starts[Math.min(this.distance(i, tileX, tileZ), counts.length - 1)]++] = i;
        }
        // Each level is drawn completely before the next one up, so higher planes paint over lower
        // ones.
        for (int level = this.minimumLevel; level <= plane && level < this.planeCount; level++) {
            for (int index : order) {
                // A tile index is x * sizeY + y, the same split distance() uses.
                Tile tile = this.tiles[level][index / this.sizeY][index % this.sizeY];
                if (tile != null) {
                    // A tile's bridge is drawn before the tile itself.
                    if (tile.bridge != null) {
                        this.drawTile(tile.bridge, level);
                    }
                    this.drawTile(tile, level);
                }
            }
        }
        // Once the click query has been answered by this frame, the one-frame objects are taken
        // off their tiles.
        clickPending = false;
        for (SceneObject object : this.temporary) {
            this.removeObject(object);
        }
        this.temporary.clear();
    }

    /**
     * Manhattan distance in tiles between the indexed tile and the camera's tile.
     */
    private int distance(int index, int tileX, int tileZ) {
        return Math.abs(index / this.sizeY - tileX) + Math.abs(index % this.sizeY - tileZ);
    }

    /**
     * Draws one tile: its ground, floor decoration, wall, wall decoration, objects and item pile
     * in that order, each later one over the earlier.
     */
    private void drawTile(Tile tile, int level) {
        int x = tile.x;
        int y = tile.y;
        // Only tiles painted by addTile have ground.
        if (tile.heights != null) {
            int[] colors = tile.underlayColors;
            // Shaped tiles use the overlay colours unless the first overlay corner holds 12345678,
            // in which case the underlay is used.
            if (tile.shape > 0 && tile.overlayColors[0] != 12345678) {
                // Shaped overlays are drawn over the whole tile in the overlay's colours.
                colors = tile.overlayColors;
            }
            // Corners in the order SW, SE, NE, NW, matching the heights and colour arrays.
            int[] cornerX = {x, x + 1, x + 1, x};
            int[] cornerZ = {y, y, y + 1, y + 1};
            // If any one corner is behind the near plane, the whole ground is skipped, and so is
            // the click test.
            boolean visible = true;
            for (int c = 0; c < 4; c++) {
                visible &= project(c, (cornerX[c] << 7) - cameraX, tile.heights[c] - cameraY, (cornerZ[c] << 7) - cameraZ);
            }
            int[] texels = null;
            if (colors == tile.overlayColors && tile.texture >= 0 && Geometry.textureLoader != null) {
                texels = Geometry.textureLoader.getChildIds(tile.texture);
                // Without texels the overlay is drawn flat, in the texture's average colour lit by
                // twice each corner's value.
                if (texels == null) {
                    int average = Geometry.textureLoader.getSize(tile.texture);
                    colors = new int[4];
                    for (int c = 0; c < 4; c++) {
                        colors[c] = Model.applyLightness(average, tile.overlayColors[c] * 2);
                    }
                }
            }
            if (visible && texels != null) {
                // The texture spans the tile once, its top row to the north.
                int size = texels.length == 4096 ? 64 : 128;
                // The quad is split into triangles 0-1-2 and 0-2-3, the same split the click test
                // uses.
                Geometry.fillTexturedTriangle(screenY[0], screenY[1], screenY[2], screenX[0], screenX[1], screenX[2], colors[0], colors[1], colors[2],
                        0, size, size, size, size, 0, texels);
                Geometry.fillTexturedTriangle(screenY[0], screenY[2], screenY[3], screenX[0], screenX[2], screenX[3], colors[0], colors[2], colors[3],
                        0, size, 0, size, 0, 0, texels);
            } else if (visible && colors[0] != 12345678) {
                Geometry.fillTriangle(screenY[0], screenY[1], screenY[2], screenX[0], screenX[1], screenX[2], colors[0], colors[1], colors[2]);
                Geometry.fillTriangle(screenY[0], screenY[2], screenY[3], screenX[0], screenX[2], screenX[3], colors[0], colors[2], colors[3]);
            }
            // Tiles drawn later overwrite the result, so the nearest tile under the point wins.
            if (visible && clickPending && level == clickPlane
                    && (Model2.inside(originX + clickX, originY + clickY, screenX[0], screenY[0], screenX[1], screenY[1], screenX[2], screenY[2])
                    || Model2.inside(originX + clickX, originY + clickY, screenX[0], screenY[0], screenX[2], screenY[2], screenX[3], screenY[3]))) {
                selectedTileX = x;
                selectedTileY = y;
            }
        }
        // Floor decorations, walls and wall decorations are always drawn with orientation 0.
        if (tile.floorDecoration != null) {
            NameFormatter decoration = tile.floorDecoration;
            this.drawRenderable(decoration.font, 0, decoration.originX, decoration.lineHeight, decoration.originY, decoration.spacing * 714830667);
        }
        if (tile.wall != null) {
            UrlEncoder wall = tile.wall;
            this.drawRenderable(wall.leftHandler, 0, wall.tileX, wall.tileZ, wall.tileY, wall.cursor * -1209998417);
            this.drawRenderable(wall.rightHandler, 0, wall.tileX, wall.tileZ, wall.tileY, wall.cursor * -1209998417);
        }
        if (tile.decoration != null) {
            RegionLoader decoration = tile.decoration;
            // The decoration is drawn at the tile centre shifted by its offset, which setOverlayId
            // may have scaled.
            int cx = decoration.baseX + decoration.heightIndex;
            int cz = decoration.baseY + decoration.sceneFlags;
            this.drawRenderable(decoration.leftSlot, 0, cx, decoration.plane, cz, decoration.loadCount * -133424889);
            this.drawRenderable(decoration.rightSlot, 0, cx, decoration.plane, cz, decoration.loadCount * -133424889);
        }
        // Objects are drawn in the order they were added to the tile.
        for (int i = 0; i < tile.objectCount * -1988543331; i++) {
            SceneObject object = tile.objects[i];
            // An object spanning several tiles is drawn once per frame.
            if (object.lastDrawn != this.drawCycle) {
                object.lastDrawn = this.drawCycle;
                this.drawRenderable(object.renderable, object.orientation, object.centerX, object.height, object.centerY, object.flags * 2064355509);
            }
        }
        // The three parts of a pile share one position and tag; the top part is drawn with its
        // height lowered by the pile's scale value.
        if (tile.itemPile != null) {
            SceneHelper pile = tile.itemPile;
            int px = pile.mapX * -484493505;
            int pz = pile.mapY * -906332303;
            int height = pile.width * 1665861609;
            int tag = pile.frame * 1241408197;
            this.drawRenderable(pile.sidePanel, 0, px, height, pz, tag);
            this.drawRenderable(pile.bottomPanel, 0, px, height, pz, tag);
            this.drawRenderable(pile.topPanel, 0, px, height - pile.scale * -941232345, pz, tag);
        }
    }

    /**
     * Null renderables are skipped, so a wall half or pile part may be missing.
     */
    private void drawRenderable(Renderable renderable, int orientation, int x, int y, int z, int tag) {
        if (renderable != null) {
            renderable.renderFrame(orientation, pitchSin, pitchCos, yawSin, yawCos, x - cameraX, y - cameraY, z - cameraZ, tag);
        }
    }

    /** Projects a camera-relative point into slot i; false when it lies behind the near plane. */
    private static boolean project(int i, int x, int y, int z) {
        // Rotates by yaw about the vertical axis, then by pitch, using the 16-bit fixed-point
        // factors set by draw.
        int t = z * yawSin + x * yawCos >> 16;
        z = z * yawCos - x * yawSin >> 16;
        x = t;
        t = y * pitchCos - z * pitchSin >> 16;
        z = y * pitchSin + z * pitchCos >> 16;
        y = t;
        // Points nearer than 50 units in depth are rejected to avoid dividing by very small
        // depths.
        if (z < 50) {
            return false;
        }
        // Perspective divide with a factor of 512: x = 100 at depth 512 lands 100 pixels right of
        // the centre.
        screenX[i] = Geometry.centerX + (x << 9) / z;
        screenY[i] = Geometry.centerY + (y << 9) / z;
        return true;
    }
}
