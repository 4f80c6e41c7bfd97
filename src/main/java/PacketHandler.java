/**
 * Decodes the server's tile-local update packets for the current map region and applies them to
 * client state: ground item stacks, placed objects, projectiles, spot graphics, area sounds,
 * object animations and temporary object models attached to players. handlePacket dispatches on
 * GameApplet.currentOpcode and reads each packet's fields from GameApplet.inBuffer in a fixed
 * order per opcode, so the reads must match the packet layout exactly or every later field shifts.
 * Tile positions are resolved against ChunkState's base coordinates and DataLoader.currentLevel,
 * which must already describe the region the packet refers to. The other static helpers test a
 * flag bit, clear a shared table and store the three archives Animation reads from.
 */
public final class PacketHandler {

    static SortEntry[] objectNodes;

    /**
     * PacketHandler declares no instance fields, so these four shared instances are told apart
     * only by identity.
     */
    static PacketHandler primaryInstance = new PacketHandler();
    static PacketHandler secondaryInstance = new PacketHandler();
    static PacketHandler tertiaryInstance = new PacketHandler();
    static PacketHandler quaternaryInstance = new PacketHandler();

    /**
     * Returns true exactly when bit 29 of flags is set and ignores every other bit: 1 << 29 gives
     * true, while (1 << 29) - 1 gives false.
     */
    public static boolean isFlagSet(int flags) {
        if ((flags >> 29 & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // Handles the tile-local update packet selected by the current packet type.
    // Tile positions are packed as (x offset << 4 | y offset) relative to the region base.
    static final void handlePacket() {
        // Opcode 244 removes one ground item. The packed tile byte and the item id are read before
        // the bounds test, so the buffer is fully consumed even when the tile lies outside the 104
        // by 104 region.
        if (GameApplet.currentOpcode * -2146869835 == 244) {
            int packed = GameApplet.inBuffer.readUnsignedByteNeg();
            // Only three bits per axis are used, so offsets run from 0 to 7. A packed byte of 0x35
            // gives x offset 3 and y offset 5, and with a base of (48, 40) that is tile (51, 45).
            int tileX = ChunkState.baseX * -1886971203 + (packed >> 4 & 7);
            int tileY = ChunkState.baseY * 616951789 + (packed & 7);
            int itemId = GameApplet.inBuffer.readUnsignedShortAdd();
            if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                LinkQueue items;
                // A null queue means the tile holds no items, and the method returns without
                // calling addTileObject.
                if ((items = GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY]) != null) {
                    DataLoader item;
                    for (item = (DataLoader) items.takeFirstAdvance(); item != null;
                         item = (DataLoader) items.nextNode()) {
                        // Only the low 15 bits of the id are compared, and only the first matching
                        // item is unlinked, so several items with the same id on one tile need one
                        // packet each.
                        if (item.archiveId * 1500342151 == (itemId & 32767)) {
                            item.unlink();
                            break;
                        }
                    }

                    // When the last item is removed, the slot is reset to null so that empty tiles
                    // stay null. This is the state the spawn branch checks before it creates a new
                    // queue.
                    if (items.takeFirstAdvance() == null) {
                        GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY] = null;
                    }

                    // Runs after the removal and the possible reset to null, so it sees the tile's
                    // final state.
                    SceneObject4.addTileObject(tileX, tileY);
                    return;
                }

                return;
            }
        } else if (GameApplet.currentOpcode * -2146869835 == 113) {
            int packed = GameApplet.inBuffer.readUnsignedByte();
            int tileX = ChunkState.baseX * -1886971203 + (packed >> 4 & 7);
            int tileY = ChunkState.baseY * 616951789 + (packed & 7);
            int itemId = GameApplet.inBuffer.readUnsignedShort();
            int oldSubId = GameApplet.inBuffer.readUnsignedShort();
            int newSubId = GameApplet.inBuffer.readUnsignedShort();
            if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                LinkQueue items;
                if ((items = GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY]) != null) {
                    DataLoader item;
                    for (item = (DataLoader) items.takeFirstAdvance(); item != null;
                         item = (DataLoader) items.nextNode()) {
                        if ((itemId & 32767) == item.archiveId * 1500342151 && oldSubId == item.subId * 640802101) {
                            item.subId = newSubId * 1890405661;
                            break;
                        }
                    }

                    SceneObject4.addTileObject(tileX, tileY);
                    return;
                }

                return;
            }
        } else {
            // Opcode 186 removes a placed object by passing object id -1 to addObjectChange for
            // the layer derived from the shape.
            if (GameApplet.currentOpcode * -2146869835 == 186) {
                int packed;
                int tileX = ((packed = GameApplet.inBuffer.readUnsignedByte()) >> 4 & 7) + ChunkState.baseX * -1886971203;
                int tileY = (packed & 7) + ChunkState.baseY * 616951789;
                int typeInfo;
                // The type byte holds the shape in its upper six bits and the rotation in its low
                // two, so 41 gives shape 10 and rotation 1. mapScaleSteps then turns the shape
                // into the layer index.
                int shape = (typeInfo = GameApplet.inBuffer.readUnsignedByte()) >> 2;
                int rotation = typeInfo & 3;
                int layer = GameApplet.mapScaleSteps[shape];
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    EntityRenderer.addObjectChange(DataLoader.currentLevel * -1093536619, tileX, tileY, layer, -1, shape, rotation, 0, -1);
                }
                return;
            }

            // Opcode 63 places objectId with the given shape and rotation. Its fields arrive in a
            // different order and with different byte transforms than opcode 186, so the reads
            // must stay in this order.
            if (GameApplet.currentOpcode * -2146869835 == 63) {
                int typeInfo;
                int shape = (typeInfo = GameApplet.inBuffer.readUnsignedByteAdd()) >> 2;
                int rotation = typeInfo & 3;
                int layer = GameApplet.mapScaleSteps[shape];
                int packed;
                int tileX = ((packed = GameApplet.inBuffer.readUnsignedByteSub()) >> 4 & 7) + ChunkState.baseX * -1886971203;
                int tileY = ChunkState.baseY * 616951789 + (packed & 7);
                int objectId = GameApplet.inBuffer.readUnsignedShortAdd();
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    EntityRenderer.addObjectChange(DataLoader.currentLevel * -1093536619, tileX, tileY, layer, objectId, shape, rotation, 0, -1);
                }
                return;
            }

            // Opcode 101 launches a projectile. The end tile is given as signed byte offsets from
            // the start tile, so a start x of 20 with a delta of -3 ends at x 17.
            if (GameApplet.currentOpcode * -2146869835 == 101) {
                int packed = GameApplet.inBuffer.readUnsignedByte();
                System.out.printf("Map bases at %d and %d%n", ChunkState.baseX * -1886971203, ChunkState.baseY * 616951789);
                int startX = (packed >> 4 & 7) + ChunkState.baseX * -1886971203;
                int startY = (packed & 7) + ChunkState.baseY * 616951789;
                int endX = startX + GameApplet.inBuffer.readByte();
                int endY = startY + GameApplet.inBuffer.readByte();
                int target = GameApplet.inBuffer.readShort();
                int gfxId = GameApplet.inBuffer.readUnsignedShort();
                // The shift multiplies each height byte by 4, so a byte of 10 becomes 40.
                int startHeight = GameApplet.inBuffer.readUnsignedByte() << 2;
                int endHeight = GameApplet.inBuffer.readUnsignedByte() << 2;
                int delay = GameApplet.inBuffer.readUnsignedShort();
                int lifetime = GameApplet.inBuffer.readUnsignedShort();
                int angle = GameApplet.inBuffer.readUnsignedByte();
                int steepness = GameApplet.inBuffer.readUnsignedByte();
                System.out.printf("dx=%d, dz=%d, tx=%d, tz=%d, target=%d, gfx=%d, startHeight=%d, endHeight=%d, " +
                                "delay=%d, lifetime=%d, angle=%d, steepness=%d%n", startX, startY, endX, endY, target,
                        gfxId, startHeight, endHeight, delay, lifetime, angle, steepness);
                // Both endpoints must lie inside the region, and gfxId 65535 is excluded.
                // Otherwise the packet is consumed with no effect.
                if (startX >= 0 && startY >= 0 && startX < 104 && startY < 104 && endX >= 0 && endY >= 0 && endX < 104 && endY < 104 && gfxId != 65535) {
                    // Tile coordinates become scene units at the tile centre. Each tile spans 128
                    // units, so tile 10 maps to 1280 + 64 = 1344.
                    int sceneStartX = (startX << 7) + 64;
                    int sceneStartY = 64 + (startY << 7);
                    int sceneEndX = (endX << 7) + 64;
                    int sceneEndY = 64 + (endY << 7);
                    // Each endpoint's height is the sampled ground height minus that endpoint's
                    // packet height. delay and lifetime become absolute ticks by adding tickCount,
                    // and computeTrajectory aims at the end point from the start tick.
                    Projectile projectile;
                    (projectile = new Projectile(gfxId, DataLoader.currentLevel * -1093536619, sceneStartX, sceneStartY,
                            ObjectDefinition2.sampleHeight(sceneStartX, sceneStartY, DataLoader.currentLevel * -1093536619) - startHeight,
                            delay + GameApplet.tickCount * 1026470457, lifetime + GameApplet.tickCount * 1026470457, angle,
                            steepness, target, endHeight)).computeTrajectory(sceneEndX, sceneEndY,
                            ObjectDefinition2.sampleHeight(sceneEndX, sceneEndY, DataLoader.currentLevel * -1093536619) - endHeight,
                            GameApplet.tickCount * 1026470457 + delay);
                    // The projectile is appended to the shared list only after its trajectory is
                    // computed.
                    GameApplet.projectiles.addLast(projectile);
                }
                return;
            }

            // Opcode 245 attaches a temporary object model to a player. All fields are read before
            // the player lookup, so the buffer stays aligned even when the player slot is empty.
            // The branch has no return, so control continues through the remaining opcode tests,
            // none of which match 245.
            if (GameApplet.currentOpcode * -2146869835 == 245) {
                int endCycle = GameApplet.inBuffer.readUnsignedShortLE();
                int typeInfo;
                int shape = (typeInfo = GameApplet.inBuffer.readUnsignedByte()) >> 2;
                int rotation = typeInfo & 3;
                int layer = GameApplet.mapScaleSteps[shape];
                int playerIndex = GameApplet.inBuffer.readUnsignedShortSub();
                int packed;
                int tileX = ((packed = GameApplet.inBuffer.readUnsignedByte()) >> 4 & 7) + ChunkState.baseX * -1886971203;
                int tileY = ChunkState.baseY * 616951789 + (packed & 7);
                int startCycle = GameApplet.inBuffer.readUnsignedShortLE();
                byte lowX = GameApplet.inBuffer.readByteAdd();
                int objId = GameApplet.inBuffer.readUnsignedShortAdd();
                PacketBuffer buf = GameApplet.inBuffer;
                // negated signed byte read directly from the buffer
                byte highX = (byte) (0 - buf.data[(buf.offset += 1303963473) * 1736753585 - 1]);
                byte lowY = GameApplet.inBuffer.readByteAdd();
                byte highY = GameApplet.inBuffer.readByteAdd();
                Player player;
                // The local player's own index resolves to Player.localPlayer, not to the
                // players array.
                if (GameApplet.localPlayerIndex * -1731449945 == playerIndex) {
                    player = Player.localPlayer;
                } else {
                    player = GameApplet.players[playerIndex];
                }

                // If the player is missing, the whole effect is skipped and no object change is
                // queued.
                if (player != null) {
                    ObjectDefinition3 definition = LocTypeLoader.get(objId);
                    int spanX;
                    int spanY;
                    int floorMidX;
                    int floorMidY;
                    // Rotations 1 and 3 swap width and length, so a 2 by 3 object at rotation 1
                    // spans 3 tiles in x and 2 in y.
                    if (rotation != 1 && rotation != 3) {
                        spanX = definition.width * 1832905927;
                        spanY = definition.length * 1221908201;
                    } else {
                        spanX = definition.length * 1221908201;
                        spanY = definition.width * 1832905927;
                    }
                    // The floor and ceiling halves pick the middle corners of the footprint. For a
                    // span of 1 they are tileX and tileX + 1, the tile's two edges. For a span of
                    // 2 both are tileX + 1, the shared middle corner.
                    floorMidX = tileX + (spanX >> 1);
                    int ceilMidX = tileX + (spanX + 1 >> 1);
                    floorMidY = tileY + (spanY >> 1);
                    int ceilMidY = tileY + (spanY + 1 >> 1);
                    int[][] heights = MapRegion.heightMap[DataLoader.currentLevel * -1093536619];
                    // Addition binds before the shift, so the four corner heights are summed and
                    // then divided by 4.
                    int averageHeight = heights[ceilMidX][ceilMidY] + heights[floorMidX][ceilMidY] + heights[ceilMidX][floorMidY] + heights[floorMidX][floorMidY] >> 2;
                    Model2 model;
                    // The model is centred on its footprint: the tile start in scene units plus
                    // half the span times 128. For example, tileX 10 with spanX 2 gives 1280 + 128
                    // = 1408.
                    if ((model = definition.buildAnimatedModel(shape, rotation, heights, (tileX << 7) + (spanX << 6), averageHeight, (spanY << 6) + (tileY << 7))) != null) {
                        // Runs only when a model was built. It queues object id -1 on the tile for
                        // the two relative cycles, each offset by one.
                        EntityRenderer.addObjectChange(DataLoader.currentLevel * -1093536619, tileX, tileY, layer, -1, 0, 0, startCycle + 1, endCycle + 1);
                        // The player's cycles are stored as absolute ticks by adding tickCount,
                        // unlike the relative values given to addObjectChange.
                        player.modelStartCycle = (startCycle + GameApplet.tickCount * 1026470457) * 1198116807;
                        player.modelEndCycle = (endCycle + GameApplet.tickCount * 1026470457) * 1856627113;
                        player.model = model;
                        player.tileX = spanX * -18768064 + tileX * -37536128;
                        player.tileZ = spanY * 2019151040 + tileY * -256665216;
                        player.offsetX = averageHeight * -530497367;
                        // The byte bounds may arrive in either order. Swapping keeps each minimum
                        // no greater than its maximum before the tile position is added.
                        if (lowX > highX) {
                            byte swap = lowX;
                            lowX = highX;
                            highX = swap;
                        }

                        if (lowY > highY) {
                            byte swap = lowY;
                            lowY = highY;
                            highY = swap;
                        }

                        player.boundMinX = (lowX + tileX) * -426487473;
                        player.boundMaxX = (highX + tileX) * -957413355;
                        player.boundMinY = (lowY + tileY) * 440657253;
                        player.boundMaxY = (tileY + highY) * 568630327;
                    }
                }
            }

            // Opcode 160 queues an area sound. radius takes the high four bits (0 to 15) and loops
            // the low three, so bit 3 is ignored: settings 0x52 gives radius 5 and 2 loops. This
            // branch also does not return.
            if (GameApplet.currentOpcode * -2146869835 == 160) {
                int packed = GameApplet.inBuffer.readUnsignedByte();
                int tileX = ChunkState.baseX * -1886971203 + (packed >> 4 & 7);
                int tileY = ChunkState.baseY * 616951789 + (packed & 7);
                int soundId = GameApplet.inBuffer.readUnsignedShort();
                int settings;
                int radius = (settings = GameApplet.inBuffer.readUnsignedByte()) >> 4 & 15;
                int loops = settings & 7;
                int delay = GameApplet.inBuffer.readUnsignedByte();
                System.out.printf("Locsound [%d,%d] id=%d radius=%d times=%d delay=%d%n", tileX, tileY, soundId, radius, loops, delay);
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    int range = radius + 1;
                    // The sound is queued only if all of these hold: the local player's first path
                    // tile lies inside a square extending radius + 1 tiles around the source, area
                    // volume is nonzero, loops is positive, and fewer than 50 sounds are queued.
                    // The last condition keeps the index inside the arrays.
                    if (Player.localPlayer.pathX[0] >= tileX - range && Player.localPlayer.pathX[0] <= range + tileX && Player.localPlayer.pathY[0] >= tileY - range && Player.localPlayer.pathY[0] <= range + tileY && GameApplet.areaSoundVolume * -1977859941 != 0 && loops > 0 && GameApplet.soundEffectCount * 1104054789 < 50) {
                        GameApplet.soundEffectIds[GameApplet.soundEffectCount * 1104054789] = soundId;
                        GameApplet.soundEffectLoops[GameApplet.soundEffectCount * 1104054789] = loops;
                        GameApplet.soundEffectDelays[GameApplet.soundEffectCount * 1104054789] = delay;
                        // The slot's sound object is set to null so that nothing from an earlier
                        // use of this index remains.
                        GameApplet.soundEffects[GameApplet.soundEffectCount * 1104054789] = null;
                        // The location packs tileX from bit 16 up, tileY in bits 8 to 15 and
                        // radius in the low byte, and these fields cannot overlap. Tile (51, 45)
                        // with radius 5 gives 3342336 + 11520 + 5 = 3353861.
                        GameApplet.soundEffectLocations[GameApplet.soundEffectCount * 1104054789] = radius + (tileX << 16) + (tileY << 8);
                        GameApplet.soundEffectCount += 1213510349;
                    }
                }
            }

            // Opcode 145 appends a new item with the given id and subId to the tile's queue. The
            // queue is created on first use, so an empty tile stays null until an item arrives.
            if (GameApplet.currentOpcode * -2146869835 == 145) {
                int itemId = GameApplet.inBuffer.readUnsignedShortSub();
                int packed;
                int tileX = ((packed = GameApplet.inBuffer.readUnsignedByteAdd()) >> 4 & 7) + ChunkState.baseX * -1886971203;
                int tileY = ChunkState.baseY * 616951789 + (packed & 7);
                int subId = GameApplet.inBuffer.readUnsignedShortLE();
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    DataLoader item;
                    (item = new DataLoader()).archiveId = itemId * -535318985;
                    item.subId = subId * 1890405661;
                    if (GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY] == null) {
                        GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY] = new LinkQueue();
                    }

                    GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY].addLast(item);
                    SceneObject4.addTileObject(tileX, tileY);
                }
                return;
            }

            // Opcode 95 is handled in the else branch below. Any other opcode that reaches this
            // point and is not 197 leaves the method without further reads.
            if (GameApplet.currentOpcode * -2146869835 != 95) {
                if (GameApplet.currentOpcode * -2146869835 == 197) {
                    // Opcode 197 spawns a spot graphic at the tile centre. Its height is the
                    // sampled ground height minus the height byte, and the delay and current tick
                    // count are passed to the constructor.
                    int packed = GameApplet.inBuffer.readUnsignedByte();
                    int tileX = ChunkState.baseX * -1886971203 + (packed >> 4 & 7);
                    int tileY = ChunkState.baseY * 616951789 + (packed & 7);
                    int graphicId = GameApplet.inBuffer.readUnsignedShort();
                    int height = GameApplet.inBuffer.readUnsignedByte();
                    int delay = GameApplet.inBuffer.readUnsignedShort();
                    if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                        int sceneX = 64 + (tileX << 7);
                        int sceneY = 64 + (tileY << 7);
                        SceneObject4 graphic = new SceneObject4(graphicId, DataLoader.currentLevel * -1093536619, sceneX, sceneY,
                                ObjectDefinition2.sampleHeight(sceneX, sceneY, DataLoader.currentLevel * -1093536619) - height, delay,
                                GameApplet.tickCount * 1026470457);
                        GameApplet.graphicsObjects.addLast(graphic);
                    }
                    return;
                }
            } else {
                // Opcode 95 animates an existing placed object. The shape and rotation come from a
                // negated type byte, and the layer comes from mapScaleSteps as in the other object
                // packets.
                int typeInfo = GameApplet.inBuffer.readUnsignedByteNeg();
                int shape = typeInfo >> 2;
                int rotation = typeInfo & 3;
                int layer = GameApplet.mapScaleSteps[shape];
                int packed = GameApplet.inBuffer.readUnsignedByteAdd();
                int tileX = ChunkState.baseX * -1886971203 + (packed >> 4 & 7);
                int tileY = ChunkState.baseY * 616951789 + (packed & 7);
                int animationId = GameApplet.inBuffer.readUnsignedShort();
                // This bound is 103 rather than 104, so the last row and column are ignored here.
                if (tileX >= 0 && tileY >= 0 && tileX < 103 && tileY < 103) {
                    // Layer 0 updates the tile's wall entry. The object id is bits 14 to 28 of its
                    // packed value, and each new Model3 receives the previous handler as its last
                    // argument.
                    if (layer == 0) {
                        ScaleRenderer scene = ObjectState.owner;
                        int level = DataLoader.currentLevel * -1093536619;
                        int localY = tileY;
                        int localX = tileX;
                        int level2 = level;
                        ScaleRenderer sceneCopy = scene;
                        Tile tileBits;
                        UrlEncoder cell;
                        if ((cell = (tileBits = scene.tiles[level2][localX][localY]) == null ? null : tileBits.wall) != null) {
                            int packedType = cell.cursor * -1209998417 >> 14 & 32767;
                            // Shape 2 replaces both handlers: the left uses rotation + 4, and the
                            // right uses the next rotation wrapped by & 3. Rotation 3 therefore
                            // gives 7 and 0.
                            if (shape == 2) {
                                cell.leftHandler = new Model3(packedType, 2, rotation + 4, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, cell.leftHandler);
                                cell.rightHandler = new Model3(packedType, 2, rotation + 1 & 3, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, cell.rightHandler);
                            } else {
                                cell.leftHandler = new Model3(packedType, shape, rotation, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, cell.leftHandler);
                            }
                        }
                    }

                    // Layer 1 rebuilds the tile's decoration entry with shape 4. Shapes 4 and 5
                    // keep the rotation, 6 adds 4, 7 uses ((rotation + 2) & 3) + 4, and 8 sets
                    // both slots with those two values. Any other shape changes nothing. For
                    // example, shape 7 with rotation 1 gives 7.
                    if (layer == 1) {
                        ScaleRenderer scene = ObjectState.owner;
                        int level = DataLoader.currentLevel * -1093536619;
                        int localY = tileY;
                        int localX = tileX;
                        int level2 = level;
                        ScaleRenderer sceneCopy = scene;
                        Tile tileBits;
                        RegionLoader cellB;
                        if ((cellB = (tileBits = scene.tiles[level2][localX][localY]) == null ? null : tileBits.decoration) != null) {
                            int packedType = cellB.loadCount * -133424889 >> 14 & 32767;
                            if (shape != 4 && shape != 5) {
                                if (shape == 6) {
                                    cellB.leftSlot = new Model3(packedType, 4, rotation + 4, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, cellB.leftSlot);
                                } else if (shape == 7) {
                                    cellB.leftSlot = new Model3(packedType, 4, (rotation + 2 & 3) + 4, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, cellB.leftSlot);
                                } else if (shape == 8) {
                                    cellB.leftSlot = new Model3(packedType, 4, rotation + 4, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, cellB.leftSlot);
                                    cellB.rightSlot = new Model3(packedType, 4, (rotation + 2 & 3) + 4, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, cellB.rightSlot);
                                }
                            } else {
                                cellB.leftSlot = new Model3(packedType, 4, rotation, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, cellB.leftSlot);
                            }
                        }
                    }

                    // Layer 2 searches the tile's objects for one whose flags bits 29 to 30 equal
                    // 2 and whose stored x and y equal this tile. An object listed on several
                    // tiles therefore matches only on its own origin tile. The first match wins,
                    // and found is null when nothing matches or the tile is absent.
                    if (layer == 2) {
                        ScaleRenderer scene = ObjectState.owner;
                        int level = DataLoader.currentLevel * -1093536619;
                        int localY = tileY;
                        int localX = tileX;
                        int level2 = level;
                        ScaleRenderer sceneCopy = scene;
                        SceneObject found;
                        findObject:
                        {
                            Tile tileBits;
                            if ((tileBits = scene.tiles[level2][localX][localY]) != null) {
                                for (int index = 0; index < tileBits.objectCount * -1988543331; ++index) {
                                    SceneObject candidate;
                                    if (((candidate = tileBits.objects[index]).flags * 2064355509 >> 29 & 3) == 2 && candidate.x * 974211349 == tileX && candidate.y * 26398035 == tileY) {
                                        found = candidate;
                                        break findObject;
                                    }
                                }
                            }

                            found = null;
                        }
                        SceneObject object = found;
                        // Only this layer maps shape 11 to 10 before building the model.
                        if (shape == 11) {
                            shape = 10;
                        }

                        if (object != null) {
                            object.renderable = new Model3(object.flags * 2064355509 >> 14 & 32767, shape, rotation, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, object.renderable);
                        }
                    }

                    // Layer 3 rebuilds the floor decoration with the fixed shape 22 and the packet
                    // rotation, ignoring the shape from the type byte.
                    if (layer == 3) {
                        ScaleRenderer scene = ObjectState.owner;
                        int level = DataLoader.currentLevel * -1093536619;
                        int localY = tileY;
                        int localX = tileX;
                        int level2 = level;
                        ScaleRenderer sceneCopy = scene;
                        Tile tileBits;
                        NameFormatter decoration;
                        if ((decoration = (tileBits = scene.tiles[level2][localX][localY]) != null && tileBits.floorDecoration != null ? tileBits.floorDecoration : null) != null) {
                            decoration.font = new Model3(decoration.spacing * 714830667 >> 14 & 32767, 22, rotation, DataLoader.currentLevel * -1093536619, tileX, tileY, animationId, false, decoration.font);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the shared ClientUtils table for every caller that uses it.
     */
    public static void refreshState() {
        ClientUtils.table.clear();
    }

    /**
     * Stores the three archives in Animation's static fields in argument order, replacing any set
     * by an earlier call.
     */
    public static void init(Archive arch1, Archive arch2, Archive arch3) {
        Animation.firstArchive = arch1;
        Animation.secondArchive = arch2;
        Animation.thirdArchive = arch3;
    }

}
