/**
 * Places a loc that changes after the region was built. Unlike the build-time placement it
 * leaves the build-only shadow and occlusion arrays alone: it adds the loc's renderables to the
 * scene on drawPlane and marks collision on the given map.
 */
public final class LocPlacement {

    /**
     * Branches are tried in order: type 22; then 9, 10, 11 and 12 or above; then 3 or below; the
     * rest, 4 to 8, are wall decorations. A null collision map means nothing is marked.
     */
    static void addLoc(int plane, int drawPlane, int x, int y, int id, int rotation, int type, ScaleRenderer scene, CurrentCursor collision) {
        ObjectDefinition3 loc = LocTypeLoader.get(id);
        int sizeX = loc.width * 1832905927;
        int sizeY = loc.length * 1221908201;
        // Rotations 1 and 3 swap the footprint, so a 2 by 3 loc covers 3 by 2 tiles.
        if (rotation == 1 || rotation == 3) {
            sizeX = loc.length * 1221908201;
            sizeY = loc.width * 1832905927;
        }
        // As at build time, each axis past tile 104 samples the origin tile and its neighbour.
        int xLow = x + sizeX > 104 ? x : x + (sizeX >> 1);
        // Within 104, x 10 with sizeX 3 samples xLow 11 and xHigh 12, while sizeX 1 samples 10 and
        // 11.
        int xHigh = x + sizeX > 104 ? x + 1 : x + (sizeX + 1 >> 1);
        int yLow = y + sizeY > 104 ? y : y + (sizeY >> 1);
        int yHigh = y + sizeY > 104 ? y + 1 : y + (sizeY + 1 >> 1);
        int[][] heights = MapRegion.heightMap[drawPlane];
        // The four corner heights are averaged by a shift of 2; for example, 100, 104, 96 and 101
        // sum to 401 and give 100.
        int height = heights[xHigh][yHigh] + heights[xHigh][yLow] + heights[xLow][yLow] + heights[xLow][yHigh] >> 2;
        // This is the footprint centre at 128 world units per tile; x 10 with sizeX 2 gives 1280 +
        // 128 = 1408.
        int worldX = (x << 7) + (sizeX << 6);
        int worldY = (y << 7) + (sizeY << 6);
        // For x and y under 128, the tag packs x into bits 0 to 6, y from bit 7 and id from bit
        // 14, and sets bit 30; the decoration branch reads the id back with >> 14 & 32767.
        int tag = x + (y << 7) + (id << 14) + 1073741824;
        // A loc whose translucency LocTypeLoader left at 0 also gets bit 31 set, so its tag is
        // negative.
        if (loc.translucency * -1087968583 == 0) {
            tag -= Integer.MIN_VALUE;
        }
        // The type sits in the low 6 bits with rotation above it; type 10 at rotation 2 gives 138,
        // plus 256 when mapId is 1.
        int config = type + (rotation << 6);
        if (loc.mapId * 1493581111 == 1) {
            config += 256;
        }
        // Collision is marked only for a non-zero height, and type 22 marks it only when height is
        // exactly 1.
        boolean blocks = loc.height * 445231797 != 0 && collision != null;
        if (type == 22) {
            scene.addRenderable(drawPlane, x, y, height, model(loc, id, 22, rotation, drawPlane, x, y, heights, worldX, height, worldY), tag, config);
            if (loc.height * 445231797 == 1 && collision != null) {
                collision.setHover(x, y);
            }
        } else if (type == 10 || type == 11 || type >= 12 || type == 9) {
            // Types 9 and 12 or above take one tile in the scene; types 10 and 11 take the whole
            // footprint, and type 11 is modelled as type 10.
            boolean single = type >= 12 || type == 9;
            scene.addRenderableSized(drawPlane, x, y, height, single ? 1 : sizeX, single ? 1 : sizeY,
                    model(loc, id, type == 11 ? 10 : type, rotation, drawPlane, x, y, heights, worldX, height, worldY),
                    type == 11 ? 256 : 0, tag, config);
            if (blocks) {
                collision.setHoverArea(x, y, sizeX, sizeY, loc.shadowed);
            }
            // Only a scaleZ other than 16 is written to the tile.
            if (type == 9 && loc.scaleZ * 1661784949 != 16) {
                scene.setOverlayId(drawPlane, x, y, loc.scaleZ * 1661784949);
            }
        } else if (type <= 3) {
            Renderable first;
            Renderable second = null;
            // Types 0 and 2 take their mask from dirMaskBits, and types 1 and 3 from dirMaskHigh.
            int orientation = type == 0 || type == 2 ? MapRegion.dirMaskBits[rotation] : MapRegion.dirMaskHigh[rotation];
            int secondOrientation = 0;
            if (type == 2) {
                // The second piece of a type 2 loc uses the next rotation, wrapping 3 to 0, and
                // its own mask; the first piece uses rotation + 4.
                int next = rotation + 1 & 3;
                first = model(loc, id, 2, rotation + 4, drawPlane, x, y, heights, worldX, height, worldY);
                second = model(loc, id, 2, next, drawPlane, x, y, heights, worldX, height, worldY);
                secondOrientation = MapRegion.dirMaskBits[next];
            } else {
                first = model(loc, id, type, rotation, drawPlane, x, y, heights, worldX, height, worldY);
            }
            scene.addPaired(drawPlane, x, y, height, first, second, orientation, secondOrientation, tag, config);
            if ((type == 0 || type == 2) && loc.scaleZ * 1661784949 != 16) {
                scene.setOverlayId(drawPlane, x, y, loc.scaleZ * 1661784949);
            }
            if (blocks) {
                collision.setHoverType(x, y, type, rotation, loc.shadowed);
            }
        } else {
            // Wall decorations (4 to 8) are pushed off the wall by the wall's own offset.
            int wall = scene.getLayer0Tag(drawPlane, x, y);
            // With no wall on the tile, the offset defaults to 16.
            int offset = wall != 0 ? LocTypeLoader.get(wall >> 14 & 32767).scaleZ * 1661784949 : 16;
            // This is the opposite side: rotation 1 gives 3, and rotation 3 gives 1.
            int opposite = rotation + 2 & 3;
            if (type == 4) {
                scene.addRenderableWide(drawPlane, x, y, height, model(loc, id, 4, rotation, drawPlane, x, y, heights, worldX, height, worldY),
                        null, MapRegion.dirMaskBits[rotation], 0, 0, 0, tag, config);
            } else if (type == 5) {
                // Type 5 is shifted by the full offset along the wall direction; types 6 and 8 are
                // shifted by half the offset along the diagonal.
                scene.addRenderableWide(drawPlane, x, y, height, model(loc, id, 4, rotation, drawPlane, x, y, heights, worldX, height, worldY),
                        null, MapRegion.dirMaskBits[rotation], 0, offset * MapRegion.dirDx[rotation], offset * MapRegion.dirDy[rotation], tag, config);
            } else if (type == 6) {
                scene.addRenderableWide(drawPlane, x, y, height, model(loc, id, 4, rotation + 4, drawPlane, x, y, heights, worldX, height, worldY),
                        null, 256, rotation, offset / 2 * MapRegion.diagDx[rotation], offset / 2 * MapRegion.diagDy[rotation], tag, config);
            } else if (type == 7) {
                // Type 7 faces the opposite corner and is not shifted.
                scene.addRenderableWide(drawPlane, x, y, height, model(loc, id, 4, opposite + 4, drawPlane, x, y, heights, worldX, height, worldY),
                        null, 256, opposite, 0, 0, tag, config);
            } else if (type == 8) {
                // Type 8 adds a second model for the opposite corner.
                scene.addRenderableWide(drawPlane, x, y, height, model(loc, id, 4, rotation + 4, drawPlane, x, y, heights, worldX, height, worldY),
                        model(loc, id, 4, opposite + 4, drawPlane, x, y, heights, worldX, height, worldY), 256, rotation,
                        offset / 2 * MapRegion.diagDx[rotation], offset / 2 * MapRegion.diagDy[rotation], tag, config);
            }
        }
    }

    // An animated or variant loc is drawn through Model3; a plain one is built once here.
    private static Renderable model(ObjectDefinition3 loc, int id, int type, int rotation, int plane, int x, int y,
                                    int[][] heights, int worldX, int height, int worldY) {
        // A scaleX of -1 from opcode 24, with no childIds from opcode 77 or 92, gives a fixed
        // model built now from the ground heights; otherwise Model3 gets the id and position.
        if (loc.scaleX * 181561261 == -1 && loc.childIds == null) {
            return loc.buildRenderable(type, rotation, heights, worldX, height, worldY);
        }
        return new Model3(id, type, rotation, plane, x, y, loc.scaleX * 181561261, true, null);
    }
}
