/**
 * Holds a node with an index and name, owner and label strings, plus static scene helpers.
 * blendColor mixes two 0xRRGGBB colors by a weight from 0 to 256. reset empties the
 * PacketProcessor lookup map, object cache and definition pool, and restarts the load counter.
 * placeLoc works on one tile layer: it looks up the object tag already there, clears that layer's
 * slot in the scene tile, and marks collision flags from the object's definition and rotation.
 * Then, when renderId is not negative, it passes a new object to LocPlacement.addLoc. placeLoc
 * reads and changes shared state in SceneHolder.owner, GameApplet.collisionMaps and
 * MapRegion.tileFlags.
 */
public final class SceneTile extends LinkedNode {

    int uid = ((PacketProcessor.loadCount += 945207589) * 2036382381 - 1) * -696217951;

    int plane = GameApplet.tickCount * -298467899;
    int index;
    String name;
    String owner;
    String label;

    static final int blendColor(int color0, int color1, int weight) {
        int inverse = 256 - weight;
        // Red and blue are mixed in one multiply and green in another. Weight 0 returns color0's
        // RGB and weight 256 returns color1's. Example: channel values 0 and 255 at weight 128
        // give 127.
        return ((color0 & 16711935) * inverse + (color1 & 16711935) * weight & -16711936) + ((color0 & 65280) * inverse + (color1 & 65280) * weight & 16711680) >> 8;
    }

    SceneTile(int index, String name, String owner, String label) {
        this.index = index * -520272377;
        this.name = name;
        this.owner = owner;
        this.label = label;
    }

    static void reset() {
        PacketProcessor.lookupMap.clear();
        NodeHashTable objectCache = PacketProcessor.objectCache;
        // Each bucket is a ring with a sentinel head. Unlinking head.next repeatedly empties it,
        // and the loop ends when the head links back to itself.
        for (int index = 0; index < objectCache.bucketCount; index++) {
            LinkNode head = objectCache.buckets[index];

            LinkNode cursor;
            while ((cursor = head.next) != head) {
                cursor.unlink();
            }
        }

        // Cleared because it may still point at a node that was just unlinked.
        objectCache.lookupNext = null;
        LinkedNodes pool = PacketProcessor.definitionPool;
        // Drains the pool from the node before the head until the ring is empty.
        while (pool.head.prev != pool.head) {
            pool.head.prev.unlinkQueue();
        }

        // New SceneTile instances advance this counter in their uid initializer, so the sequence
        // starts again after reset.
        PacketProcessor.loadCount = 0;
    }

    static final void placeLoc(int plane, int layer, int x, int y,
                               int renderId, int renderArgA, int renderArgB) {
        // Only tiles 1..102 on both axes are handled. Any other position does nothing, not even
        // the new placement.
        if (x > 0 && y > 0 && x <= 102 && y <= 102) {
            boolean debug = NpcProtocol.debugFlag;
            int packed = 0;
            // Layers 0 to 3 each read their own tag. Any other layer leaves packed at 0, so only
            // the placement step below can run.
            if (layer == 0) {
                packed = SceneHolder.owner.getLayer0Tag(plane, x, y);
            }

            if (layer == 1) {
                packed = SceneHolder.owner.getLayer1Tag(plane, x, y);
            }

            if (layer == 2) {
                packed = SceneHolder.owner.getLayer2Tag(plane, x, y);
            }

            if (layer == 3) {
                packed = SceneHolder.owner.getLayer3Tag(plane, x, y);
            }

            // A tag of 0 means the layer holds no object, so there is nothing to clear.
            if (packed != 0) {
                int config = SceneHolder.owner.getTagConfig(plane, x, y, packed);
                // bits 14..28 of the tag hold the object id
                int objId = packed >> 14 & 32767;
                // The low five config bits give the shape kind, and bits 6 to 7 give the rotation.
                // Example: config 69 gives kind 5 and rotation 1.
                int kind = config & 31;
                int rot = config >> 6 & 3;
                int cellY;
                int cellX;
                Tile cell;
                if (layer == 0) {
                    ScaleRenderer scene = SceneHolder.owner;
                    cellY = y;
                    cellX = x;
                    int tp = plane;
                    ScaleRenderer sc = scene;
                    if ((cell = scene.tiles[tp][cellX][cellY]) != null) {
                        cell.wall = null;
                    }

                    ObjectDefinition3 def;
                    if ((def = LocTypeLoader.load(objId)).height * 445231797 != 0) {
                        CurrentCursor cursor = GameApplet.collisionMaps[plane];
                        boolean shadowed = def.shadowed;
                        int r = rot;
                        int k = kind;
                        int cy = y;
                        int cx = x;

                        CurrentCursor cur = cursor;

                        // Each rotation flags this tile and one neighbour: x-1, y+1, x+1 or y-1
                        // for rotations 0 to 3.
                        if (k == 0) {
                            if (r == 0) {
                                cur.addFlag(cx, cy, 128);
                                cur.addFlag(cx - 1, cy, 8);
                            }

                            if (r == 1) {
                                cur.addFlag(cx, cy, 2);
                                cur.addFlag(cx, cy + 1, 32);
                            }

                            if (r == 2) {
                                cur.addFlag(cx, cy, 8);
                                cur.addFlag(cx + 1, cy, 128);
                            }

                            if (r == 3) {
                                cur.addFlag(cx, cy, 32);
                                cur.addFlag(cx, cy - 1, 2);
                            }
                        }

                        // Kinds 1 and 3 flag this tile and one diagonal neighbour that depends on
                        // rotation.
                        if (k == 1 || k == 3) {
                            if (r == 0) {
                                cur.addFlag(cx, cy, 1);
                                cur.addFlag(cx - 1, cy + 1, 16);
                            }

                            if (r == 1) {
                                cur.addFlag(cx, cy, 4);
                                cur.addFlag(cx + 1, cy + 1, 64);
                            }

                            if (r == 2) {
                                cur.addFlag(cx, cy, 16);
                                cur.addFlag(cx + 1, cy - 1, 1);
                            }

                            if (r == 3) {
                                cur.addFlag(cx, cy, 64);
                                cur.addFlag(cx - 1, cy - 1, 4);
                            }
                        }

                        // The value on this tile is the sum of two kind-0 values, for example 130
                        // = 128 + 2. The two neighbours get the kind-0 flags of those same two
                        // rotations.
                        if (k == 2) {
                            if (r == 0) {
                                cur.addFlag(cx, cy, 130);
                                cur.addFlag(cx - 1, cy, 8);
                                cur.addFlag(cx, cy + 1, 32);
                            }

                            if (r == 1) {
                                cur.addFlag(cx, cy, 10);
                                cur.addFlag(cx, cy + 1, 32);
                                cur.addFlag(cx + 1, cy, 128);
                            }

                            if (r == 2) {
                                cur.addFlag(cx, cy, 40);
                                cur.addFlag(cx + 1, cy, 128);
                                cur.addFlag(cx, cy - 1, 2);
                            }

                            if (r == 3) {
                                cur.addFlag(cx, cy, 160);
                                cur.addFlag(cx, cy - 1, 2);
                                cur.addFlag(cx - 1, cy, 8);
                            }
                        }

                        // Repeats the layout above with every value multiplied by 512. Example:
                        // 128 becomes 65536 and 130 becomes 66560.
                        if (shadowed) {
                            if (k == 0) {
                                if (r == 0) {
                                    cur.addFlag(cx, cy, 65536);
                                    cur.addFlag(cx - 1, cy, 4096);
                                }

                                if (r == 1) {
                                    cur.addFlag(cx, cy, 1024);
                                    cur.addFlag(cx, cy + 1, 16384);
                                }

                                if (r == 2) {
                                    cur.addFlag(cx, cy, 4096);
                                    cur.addFlag(cx + 1, cy, 65536);
                                }

                                if (r == 3) {
                                    cur.addFlag(cx, cy, 16384);
                                    cur.addFlag(cx, cy - 1, 1024);
                                }
                            }

                            if (k == 1 || k == 3) {
                                if (r == 0) {
                                    cur.addFlag(cx, cy, 512);
                                    cur.addFlag(cx - 1, cy + 1, 8192);
                                }

                                if (r == 1) {
                                    cur.addFlag(cx, cy, 2048);
                                    cur.addFlag(cx + 1, cy + 1, 32768);
                                }

                                if (r == 2) {
                                    cur.addFlag(cx, cy, 8192);
                                    cur.addFlag(cx + 1, cy - 1, 512);
                                }

                                if (r == 3) {
                                    cur.addFlag(cx, cy, 32768);
                                    cur.addFlag(cx - 1, cy - 1, 2048);
                                }
                            }

                            if (k == 2) {
                                if (r == 0) {
                                    cur.addFlag(cx, cy, 66560);
                                    cur.addFlag(cx - 1, cy, 4096);
                                    cur.addFlag(cx, cy + 1, 16384);
                                }

                                if (r == 1) {
                                    cur.addFlag(cx, cy, 5120);
                                    cur.addFlag(cx, cy + 1, 16384);
                                    cur.addFlag(cx + 1, cy, 65536);
                                }

                                if (r == 2) {
                                    cur.addFlag(cx, cy, 20480);
                                    cur.addFlag(cx + 1, cy, 65536);
                                    cur.addFlag(cx, cy - 1, 1024);
                                }

                                if (r == 3) {
                                    cur.addFlag(cx, cy, 81920);
                                    cur.addFlag(cx, cy - 1, 1024);
                                    cur.addFlag(cx - 1, cy, 4096);
                                }
                            }
                        }
                    }
                }

                // Layer 1 only clears the tile's decoration slot; no collision flags change.
                if (layer == 1) {
                    ScaleRenderer scene = SceneHolder.owner;
                    cellY = y;
                    cellX = x;
                    int tp = plane;
                    ScaleRenderer sc = scene;
                    Tile cell1;
                    if ((cell1 = scene.tiles[tp][cellX][cellY]) != null) {
                        cell1.decoration = null;
                    }
                }

                if (layer == 2) {
                    ScaleRenderer scene = SceneHolder.owner;
                    cellY = y;
                    cellX = x;
                    int tp = plane;
                    ScaleRenderer sc = scene;
                    Tile cell2;
                    if ((cell2 = scene.tiles[tp][cellX][cellY]) != null) {
                        // Removes the first object on this cell that passes the type test and
                        // whose stored origin is this cell, then stops. This skips objects that
                        // only overlap the cell from another origin.
                        for (int index = 0; index < cell2.objectCount * -1988543331; index++) {
                            SceneObject obj;
                            if (((obj = cell2.objects[index]).flags * 2064355509 >> 29 & 3) == 2
                                    && obj.x * 974211349 == cellX
                                    && obj.y * 26398035 == cellY) {
                                sc.removeObject(obj);
                                break;
                            }
                        }
                    }

                    ObjectDefinition3 def;
                    // If the footprint could reach past 103 on either axis, the method returns
                    // early. The placement step is then skipped too. Example: x 100 with an extent
                    // of 4 gives 104.
                    if ((def = LocTypeLoader.load(objId)).width * 1832905927 + x > 103
                            || def.width * 1832905927 + y > 103
                            || def.length * 1221908201 + x > 103
                            || def.length * 1221908201 + y > 103) {
                        return;
                    }

                    if (def.height * 445231797 != 0) {
                        CurrentCursor cursor = GameApplet.collisionMaps[plane];
                        int extX = def.width * 1832905927;
                        int extY = def.length * 1221908201;
                        boolean shadowed = def.shadowed;
                        int r = rot;
                        int cy = y;
                        int cx = x;
                        CurrentCursor cur = cursor;


                        // 131328 is 256 plus 256 * 512, the same shadowed pattern as the wall
                        // flags.
                        int flag = 256;
                        if (shadowed) {
                            flag = 131328;
                        }

                        int px = cx;
                        int py = cy;
                        // Rotations 1 and 3 swap the extents. Example: width 2 and length 3 at
                        // rotation 1 cover 3 tiles along x and 2 along y.
                        if (r == 1 || r == 3) {
                            int swap = extX;
                            extX = extY;
                            extY = swap;
                        }

                        for (int tileX = px; tileX < px + extX; tileX++) {
                            // Each footprint tile is checked against the collision map's size, so
                            // tiles past its edge are skipped rather than written.
                            if (tileX >= 0 && tileX < cur.width * 92043199) {
                                for (int tileY = py; tileY < py + extY; tileY++) {
                                    if (tileY >= 0 && tileY < cur.height * 987536373) {
                                        cur.addFlag(tileX, tileY, flag);
                                    }
                                }
                            }
                        }
                    }
                }

                if (layer == 3) {
                    ScaleRenderer scene = SceneHolder.owner;
                    cellY = y;
                    cellX = x;
                    int tp = plane;
                    ScaleRenderer sc = scene;
                    Tile cell3;
                    if ((cell3 = scene.tiles[tp][cellX][cellY]) != null) {
                        cell3.floorDecoration = null;
                    }

                    ObjectDefinition3 def;
                    if ((def = LocTypeLoader.load(objId)).height * 445231797 == 1) {
                        // Clears the single bit 262144 (1 << 18) in this tile's flags and leaves
                        // every other bit as it was.
                        GameApplet.collisionMaps[plane].flags[x][y] &= -262145;
                    }
                }
            }

            // A negative renderId means the layer is only cleared and nothing new is placed.
            if (renderId >= 0) {
                int drawPlane = plane;
                // When bit 2 of the plane-1 tile flag is set, the object is drawn one plane
                // higher, while collision still uses plane. The plane < 3 test keeps drawPlane at
                // 3 or below.
                if (plane < 3 && (MapRegion.tileFlags[1][x][y] & 2) == 2) {
                    drawPlane = plane + 1;
                }

                LocPlacement.addLoc(plane, drawPlane, x, y, renderId, renderArgA, renderArgB, SceneHolder.owner, GameApplet.collisionMaps[plane]);
            }

        }
    }

}
