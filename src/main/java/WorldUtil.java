/*
 * Builds the loaded map region into the scene, adds players to it each frame, pumps cache
 * downloads from the update socket, converts text between bytes and chars, lays out interface
 * components, and drives login and game state changes. Nearly all state lives in static fields of
 * other classes, so call order matters. shadeRegion expects decodeTile to have filled the
 * per-plane height, flag, underlay, overlay, shape and rotation arrays first. It then nulls the
 * underlay, overlay, shape, rotation and tileOverlays arrays of each plane once that plane is
 * done. pumpDownloadQueue is meant to be called repeatedly: between calls it keeps its partial
 * header, current request, block position and urgency in Globals, Js5, PacketBuffer.hasher and
 * Js5Flags. Several methods go through setGameState, which reads the old state to decide what to
 * release, reset or load, and stores the new state only at its end.
 */
import java.awt.Graphics;
import java.io.IOException;
import java.nio.ByteBuffer;

public class WorldUtil {

    /** The same as {@link #stripAccent}. */
    public static char normalizeChar(char c) { return stripAccent(c); }

    /** The same as {@link #layoutSprite}: sizes, then places the widget in its parent. */
    static void positionSprite(ObjectDefinition sprite) { layoutSprite(sprite); }

    /** The same as {@link #decodeCp1252}. */
    public static String decodeString(byte[] bytes, int offset, int length) { return decodeCp1252(bytes, offset, length); }

    Object value;
    int offset;
    public int hashCode;
    public volatile Object cache;
    WorldUtil parent;
    public volatile int dirty = 0;

    /**
     * Set to null by setGameState, with the other title assets, unless Client.keepsCursor is set.
     */
    static Sprite cursorSprite;

    /** The title screen's left background. */
    static Sprite leftBackground;

    static ClippedSprite smallFont;

    static ClippedSprite boldFont;

    /**
     * Set to null by setGameState when it releases the title assets.
     */
    static int[] sizes;

    static boolean flag;

    public static HuffmanCodec huffman;

    static int tickCounter;

    static int sampleCount;

    static FileRequest skeletonArchive;

    static int[] lastValues;

    static int[] prevValues;

    static int pendingCount;

    static ClippedSprite clippedSprite;

    static int scrollOffset;

    static long startTime;

    static long endTime;
    static long lastTimestamp;
    static long drift;

    /**
     * Passed to Character.loadTitleScreen whenever setGameState loads the title screen.
     */
    static FileRequest spriteArchive;
    /** The component an interface-item action used; refreshed after the action. */
    static ObjectDefinition selectedTarget;

    static SoundEffectQueue[] effectQueues;

    static IndexedSprite[] indexedSprites;

    static int[] palette;

    public static RandomAccessBuffer[] files;

    /**
     * Set to null by setGameState when it releases the title assets.
     */
    static int[] cachedNames;

    static ObjectDefinition selectedObject;
    /** The members of the joined clan channel, sorted by name; null outside a channel. */
    static ClanMember[] clanMembers;
    /** The running script's string locals. */
    static String[] stringSlots;
    /** Group ids of the object files ("l" x_y) of the regions being loaded, -1 where none. */
    static int[] objectFileIds;
    /** The y offset the dragged component is drawn with. */
    static int renderHeight;
    /** The cache's index files, one per archive. */
    static RandomAccessBuffer[] indexFiles;

    static String[] labels;

    static int[] costs;

    /**
     * Per-row running total used by shadeRegion's colour blend; it is filled from each underlay's
     * chroma and the blended hue is divided by it, so it acts as the hue weight.
     */
    static int[] counts;

    public static SoundLoader soundLoader;

    static IndexedSprite[] spriteCache;

    static ClippedSprite clipCache;

    public static Archive indexStore;

    /**
     * Decodes length bytes from offset as UTF-8, one char per decoded sequence, writing U+FFFD for
     * zero bytes and for every malformed, overlong, truncated or four-byte sequence. Each input
     * byte yields at most one char, so the length-sized array is always big enough and the String
     * is cut to count. Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, 'é'; C0 80 decodes to 0,
     * which is under 0x80 and so overlong, giving U+FFFD.
     */
    public static String decodeUtf8(byte[] bytes, int offset, int length) {
        char[] chars = new char[length];
        int count = 0;
        int pos = offset;
        int end = offset + length;
        while (pos < end) {
            int b0 = bytes[pos++] & 0xFF;
            int code;

            // Zero bytes become U+FFFD here, unlike decodeCp1252, which drops them.
            if (b0 < 0x80) {
                // Null byte -> replacement char
                code = (b0 != 0x00) ? b0 : 0xFFFD;

            } else if (b0 >= 0xC0) {
                if (b0 < 0xE0) {
                    // 2-byte: 110xxxxx 10xxxxxx
                    if (pos < end && (bytes[pos] & 0xC0) == 0x80) {
                        code = (b0 & 0x1F) << 6 | (bytes[pos++] & 0x3F);
                        // Reject overlong
                        if (code < 0x80) {
                            code = 0xFFFD;
                        }
                    } else {
                        code = 0xFFFD;
                    }
                } else if (b0 < 0xF0) {
                    // 3-byte: 1110xxxx 10xxxxxx 10xxxxxx
                    if (pos + 1 < end
                            && (bytes[pos] & 0xC0) == 0x80
                            && (bytes[pos + 1] & 0xC0) == 0x80) {
                        // Example: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC, the euro
                        // sign. Any result under 0x800 could have been written in fewer bytes, so
                        // it is replaced.
                        code = (b0 & 0x0F) << 12
                                | (bytes[pos++] & 0x3F) << 6
                                | (bytes[pos++] & 0x3F);
                        // Reject overlong
                        if (code < 0x800) {
                            code = 0xFFFD;
                        }
                    } else {
                        code = 0xFFFD;
                    }
                } else if (b0 < 0xF8) {
                    // 4-byte: 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
                    if (pos + 2 < end
                            && (bytes[pos] & 0xC0) == 0x80
                            && (bytes[pos + 1] & 0xC0) == 0x80
                            && (bytes[pos + 2] & 0xC0) == 0x80) {
                        // The lead byte and its three continuation bytes are all consumed, and the
                        // char written is U+FFFD whether or not the value lies in the
                        // supplementary range, so a four-byte sequence fills exactly one slot.
                        int cp = (b0 & 0x07) << 18
                                | (bytes[pos++] & 0x3F) << 12
                                | (bytes[pos++] & 0x3F) << 6
                                | (bytes[pos++] & 0x3F);
                        if (cp >= 0x10000 && cp <= 0x10FFFF) {
                            // Supplementary code points cannot be held in a single char.
                            code = 0xFFFD;
                        } else {
                            code = 0xFFFD;
                        }
                    } else {
                        code = 0xFFFD;
                    }
                } else {
                    // 5/6-byte sequences are not valid UTF-8.
                    code = 0xFFFD;
                }
            } else {
                // Lone continuation byte 0x80–0xBF
                code = 0xFFFD;
            }

            // code is at most 0xFFFF at this point, so the cast loses nothing.
            chars[count++] = (char) code;
        }

        return new String(chars, 0, count);
    }

    /**
     * Turns the decoded region arrays into scene tiles for a 104 by 104 area on four planes. It
     * marks mapKit flags, lights each vertex, blends underlay colours over a window of
     * neighbouring tiles and adds every coloured tile to map. It then lights models with shared
     * normals, moves bridge columns down one plane and merges the collected occlusion bits into
     * scene occluders. It needs decodeTile's output for every plane and releases most per-plane
     * arrays as it goes, so a second call needs freshly loaded data.
     */
    static void shadeRegion(ScaleRenderer map, CurrentCursor[] mapKit) {
        for (int plane = 0; plane < 4; plane++) {
            for (int x = 0; x < 104; x++) {
                for (int y = 0; y < 104; y++) {
                    // Tiles with flag bit 1 set bit 2097152 in mapKit's flags. Where plane 1 of
                    // the column has bit 2, the level used is one lower, so on plane 0 it becomes
                    // -1 and nothing is marked.
                    if ((MapRegion.tileFlags[plane][x][y] & 1) == 1) {
                        int level = plane;
                        if ((MapRegion.tileFlags[1][x][y] & 2) == 2) {
                            level = plane - 1;
                        }
                        if (level >= 0) {
                            mapKit[level].flags[x][y] |= 2097152;
                        }
                    }
                }
            }
        }
        // jitterX and jitterY take a random step on each call. When the value read back leaves
        // -8..8 (x) or -16..16 (y), it is reset to a fixed value. They shift the minimap hue and
        // lightness of every tile built below.
        if ((MapRegion.jitterX += ((int) (Math.random() * 5.0) - 2) * 1624995311) * -283354865 < -8) {
            MapRegion.jitterX = -115060600;
        }
        if (MapRegion.jitterX * -283354865 > 8) {
            MapRegion.jitterX = 115060600;
        }
        if ((MapRegion.jitterY += ((int) (Math.random() * 5.0) - 2) * -1659611771) * -2025039027 < -16) {
            MapRegion.jitterY = 783984560;
        }
        if (MapRegion.jitterY * -2025039027 > 16) {
            MapRegion.jitterY = -783984560;
        }
        // Each pass of this loop finishes one plane: vertex light, colour blend, tile creation,
        // render levels, then release of that plane's arrays.
        for (int plane = 0; plane < 4; plane++) {
            byte[][] shadows = MapRegion.tileOverlays[plane];
            // The light direction is (-50, -10, -50), the same vector later passed to Model.light.
            // Its length is (int) sqrt(5100) = 71, and the divisor is 71 * 768 >> 8 = 213.
            int lightLength = (int) Math.sqrt(5100.0);
            int lightDivisor = lightLength * 768 >> 8;
            for (int y = 1; y < 103; y++) {
                for (int x = 1; x < 103; x++) {
                    // The slope comes from the heights of the tiles on either side, and the normal
                    // is (dx, 256, dy) scaled to length 256. On flat ground dx = dy = 0, so length
                    // = 256 and the normal is (0, 256, 0). light is then -2560 / 213 + 96 = -12 +
                    // 96 = 84.
                    int dx = MapRegion.heightMap[plane][x + 1][y] - MapRegion.heightMap[plane][x - 1][y];
                    int dy = MapRegion.heightMap[plane][x][y + 1] - MapRegion.heightMap[plane][x][y - 1];
                    int length = (int) Math.sqrt(dx * dx + 65536 + dy * dy);
                    int normalX = (dx << 8) / length;
                    int normalY = 65536 / length;
                    int normalZ = (dy << 8) / length;
                    int light = (normalZ * -50 + normalY * -10 + normalX * -50) / lightDivisor + 96;
                    // The tile's own tileOverlays value weighs one half, its south and west
                    // neighbours one quarter each, and its east and north neighbours one eighth
                    // each; the sum darkens the light. The loops skip index 0 and 103 because the
                    // neighbours would fall outside the 104-wide grid.
                    int shade = (shadows[x][y - 1] >> 2) + (shadows[x - 1][y] >> 2) + (shadows[x + 1][y] >> 3)
                            + (shadows[x][y + 1] >> 3) + (shadows[x][y] >> 1);
                    MapRegion.lightIntensity[x][y] = light - shade;
                }
            }
            // reset
            for (int y = 0; y < 104; y++) {
                // The per-row accumulators still hold the sums of the previous plane's sweep, so
                // they start from zero for each plane.
                TileColors.blendHues[y] = 0;
                MapRegion.blendSaturation[y] = 0;
                MapRegion.blendLightness[y] = 0;
                counts[y] = 0;
                BlendTotals.tileCounts[y] = 0;
            }
            // Blend underlay colours over a sliding window of neighbouring tiles
            for (int x = -5; x < 109; x++) {
                // The column sweep adds column x + 5 and removes column x - 5 for every row. After
                // step x, each row's sums therefore cover columns x - 4 to x + 5, ten columns
                // clipped to the grid. At x = 1 that is columns 0 to 6.
                for (int y = 0; y < 104; y++) {
                    int addX = x + 5;
                    int addId;
                    if (addX >= 0 && addX < 104 && (addId = MapData.underlayIds[plane][addX][y] & 0xff) > 0) {
                        Dialogs underlay = TextureLoader.loadColorDefinition(addId - 1);
                        // Each underlay adds its hueShift to the hue sum and its chroma to counts.
                        // The hue below is divided by the chroma total, while saturation and
                        // lightness are divided by the plain tile count.
                        TileColors.blendHues[y] += underlay.hueShift * 244099387;
                        MapRegion.blendSaturation[y] += underlay.saturation * 625515891;
                        MapRegion.blendLightness[y] += underlay.lightness * 983176725;
                        counts[y] += underlay.chroma * 496779365;
                        BlendTotals.tileCounts[y]++;
                    }
                    // Removal mirrors the adding exactly, so a column leaves the window with the
                    // same amounts it brought in.
                    int removeX = x - 5;
                    int removeId;
                    if (removeX >= 0 && removeX < 104 && (removeId = MapData.underlayIds[plane][removeX][y] & 0xff) > 0) {
                        Dialogs underlay = TextureLoader.loadColorDefinition(removeId - 1);
                        TileColors.blendHues[y] -= underlay.hueShift * 244099387;
                        MapRegion.blendSaturation[y] -= underlay.saturation * 625515891;
                        MapRegion.blendLightness[y] -= underlay.lightness * 983176725;
                        counts[y] -= underlay.chroma * 496779365;
                        BlendTotals.tileCounts[y]--;
                    }
                }
                // Only columns 1 to 102 get tiles. The row sweep inside repeats the window trick
                // on y, so at row y the sums cover rows y - 4 to y + 5 of the current column
                // window.
                if (x > 0 && x < 103) {
                    int hueSum = 0;
                    int saturationSum = 0;
                    int lightnessSum = 0;
                    int multiplierSum = 0;
                    int countSum = 0;
                    for (int y = -5; y < 109; y++) {
                        int addY = y + 5;
                        if (addY >= 0 && addY < 104) {
                            hueSum += TileColors.blendHues[addY];
                            saturationSum += MapRegion.blendSaturation[addY];
                            lightnessSum += MapRegion.blendLightness[addY];
                            multiplierSum += counts[addY];
                            countSum += BlendTotals.tileCounts[addY];
                        }
                        int removeY = y - 5;
                        if (removeY >= 0 && removeY < 104) {
                            hueSum -= TileColors.blendHues[removeY];
                            saturationSum -= MapRegion.blendSaturation[removeY];
                            lightnessSum -= MapRegion.blendLightness[removeY];
                            multiplierSum -= counts[removeY];
                            countSum -= BlendTotals.tileCounts[removeY];
                        }
                        if (y > 0 && y < 103) {
                            boolean lowMemory = GameApplet.lowDetailMode;
                            if (plane < MapRegion.hashSalt * 2066106645) {
                                MapRegion.hashSalt = plane * -1445478851;
                            }
                            // A tile with neither an underlay nor an overlay adds nothing to map.
                            int underlayId = MapData.underlayIds[plane][x][y] & 0xff;
                            int overlayId = MapData.overlayIds[plane][x][y] & 0xff;
                            if (underlayId > 0 || overlayId > 0) {
                                // Corners run south-west (x, y), south-east, north-east,
                                // north-west, taking x + 1 as east and y + 1 as north; addTile
                                // receives heights and colours in this same order.
                                int heightSw = MapRegion.heightMap[plane][x][y];
                                int heightSe = MapRegion.heightMap[plane][x + 1][y];
                                int heightNe = MapRegion.heightMap[plane][x + 1][y + 1];
                                int heightNw = MapRegion.heightMap[plane][x][y + 1];
                                int lightSw = MapRegion.lightIntensity[x][y];
                                int lightSe = MapRegion.lightIntensity[x + 1][y];
                                int lightNe = MapRegion.lightIntensity[x + 1][y + 1];
                                int lightNw = MapRegion.lightIntensity[x][y + 1];
                                int underlayHsl = -1;
                                int underlayMinimapHsl = -1;
                                if (underlayId > 0) {
                                    // The tile's own underlay lies inside its own window, so
                                    // countSum is at least 1 here.
                                    int hue = (hueSum << 8) / multiplierSum;
                                    int saturation = saturationSum / countSum;
                                    int lightness = lightnessSum / countSum;
                                    underlayHsl = Client.packHsl(hue, saturation, lightness);
                                    // Only the minimap colour takes the jitter. Hue wraps with &
                                    // 0xff while lightness clamps to 0..255, so hue 250 with +8
                                    // gives 2, and lightness 250 with +16 gives 255.
                                    int minimapHue = MapRegion.jitterX * -283354865 + hue & 0xff;
                                    int minimapLightness;
                                    if ((minimapLightness = lightness + MapRegion.jitterY * -2025039027) < 0) {
                                        minimapLightness = 0;
                                    } else if (minimapLightness > 255) {
                                        minimapLightness = 255;
                                    }
                                    underlayMinimapHsl = Client.packHsl(minimapHue, saturation, minimapLightness);
                                }

                                // Occlusion bits are set only on planes above 0.
                                if (plane > 0) {
                                    boolean occludes = true;
                                    // A shaped overlay with no underlay beneath it does not
                                    // occlude, and neither does an overlay whose definition has
                                    // occludes cleared.
                                    if (underlayId == 0 && RsaKeys.regionData[plane][x][y] != 0) {
                                        occludes = false;
                                    }

                                    if (overlayId > 0) {
                                        int definitionId = overlayId - 1;
                                        // On a cache miss the definition is read with getFile(4,
                                        // definitionId). If no data comes back, a default
                                        // definition is still resolved and cached, so the archive
                                        // is not asked again for that id.
                                        FloorOverlay overlay = (FloorOverlay) FloorOverlay.overlayCache.get(definitionId);
                                        if (overlay == null) {
                                            byte[] data = FloorOverlay.configArchive.getFile(4, definitionId, null);
                                            overlay = new FloorOverlay();
                                            if (data != null) {
                                                overlay.decode(new PacketBuffer(data), definitionId);
                                            }
                                            overlay.resolveColors();
                                            FloorOverlay.overlayCache.put(overlay, definitionId);
                                        }
                                        if (!overlay.occludes) {
                                            occludes = false;
                                        }
                                    }

                                    // 2340 is 4 | 32 | 256 | 2048, the floor bit of each of the
                                    // four topPlane passes in the occluder step. A flat occluding
                                    // tile can therefore join a floor occluder on every pass.
                                    if (occludes && heightSw == heightSe && heightSw == heightNe && heightNw == heightSw) {
                                        SceneObject4.tileFlags[plane][x][y] |= 2340;
                                    }
                                }

                                // underlayRgb is the minimap colour of underlay-only tiles; it
                                // stays 0 when the tile has no underlay.
                                int underlayRgb = 0;
                                if (underlayMinimapHsl != -1) {
                                    underlayRgb = Geometry.colorPalette[TileColors.applyLightness(underlayMinimapHsl, 96)];
                                }
                                // Shape 0, rotation 0 and texture -1 make a plain underlay tile,
                                // with the overlay colour slots left 0.
                                if (overlayId == 0) {
                                    map.addTile(plane, x, y, 0, 0, -1, heightSw, heightSe, heightNe, heightNw,
                                            TileColors.applyLightness(underlayHsl, lightSw),
                                            TileColors.applyLightness(underlayHsl, lightSe),
                                            TileColors.applyLightness(underlayHsl, lightNe),
                                            TileColors.applyLightness(underlayHsl, lightNw),
                                            0, 0, 0, 0, underlayRgb, 0);
                                } else {
                                    // decodeTile stores the shape as (opcode - 2) / 4, so the
                                    // shape passed here is one higher, leaving 0 for plain tiles.
                                    int shape = 1 + RsaKeys.regionData[plane][x][y];
                                    byte rotation = MapRegionData.overlayRotations[plane][x][y];
                                    int definitionId = overlayId - 1;
                                    FloorOverlay overlay = (FloorOverlay) FloorOverlay.overlayCache.get(definitionId);
                                    if (overlay == null) {
                                        byte[] data = FloorOverlay.configArchive.getFile(4, definitionId, null);
                                        overlay = new FloorOverlay();
                                        if (data != null) {
                                            overlay.decode(new PacketBuffer(data), definitionId);
                                        }
                                        overlay.resolveColors();
                                        FloorOverlay.overlayCache.put(overlay, definitionId);
                                    }
                                    int texture;
                                    int overlayMinimapHsl;
                                    int overlayHsl;
                                    // A textured overlay takes its minimap value from the texture
                                    // loader and has no hsl of its own (-1). Colour 16711935 makes
                                    // both hsl values -2, so overlayRgb stays 0 below. Any other
                                    // colour packs the definition's hsl, and its minimap version
                                    // follows the same jitter rules as underlays.
                                    if ((texture = overlay.textureId * 886010969) >= 0) {
                                        overlayMinimapHsl = Geometry.textureLoader.getSize(texture);
                                        overlayHsl = -1;
                                    } else if (overlay.rgbColor * -1819361419 == 16711935) {
                                        overlayHsl = -2;
                                        texture = -1;
                                        overlayMinimapHsl = -2;
                                    } else {
                                        overlayHsl = Client.packHsl(overlay.hue * 1355235691,
                                                overlay.saturation * 1145219457, overlay.lightness * -1337519989);
                                        int minimapHue = MapRegion.jitterX * -283354865 + overlay.hue * 1355235691 & 0xff;
                                        int minimapLightness;
                                        if ((minimapLightness = overlay.lightness * -1337519989
                                                + MapRegion.jitterY * -2025039027) < 0) {
                                            minimapLightness = 0;
                                        } else if (minimapLightness > 255) {
                                            minimapLightness = 255;
                                        }
                                        overlayMinimapHsl = Client.packHsl(minimapHue, overlay.saturation * 1145219457,
                                                minimapLightness);
                                    }
                                    int overlayRgb = 0;
                                    if (overlayMinimapHsl != -2) {
                                        overlayRgb = Geometry.colorPalette[OverlayColors.applyLightness(overlayMinimapHsl, 96)];
                                    }
                                    // When the definition has a secondary colour, the minimap
                                    // colour is built from its out hue, saturation and lightness
                                    // instead, jittered the same way.
                                    if (overlay.secondaryColor * -978801057 != -1) {
                                        int secondaryHue = overlay.outHue * -261851353
                                                + MapRegion.jitterX * -283354865 & 0xff;
                                        int secondaryLightness;
                                        if ((secondaryLightness = MapRegion.jitterY * -2025039027
                                                + overlay.outLightness * -496357951) < 0) {
                                            secondaryLightness = 0;
                                        } else if (secondaryLightness > 255) {
                                            secondaryLightness = 255;
                                        }
                                        int secondaryHsl = Client.packHsl(secondaryHue,
                                                overlay.outSaturation * 108950157, secondaryLightness);
                                        overlayRgb = Geometry.colorPalette[OverlayColors.applyLightness(secondaryHsl, 96)];
                                    }

                                    // Overlay tiles receive both the underlay and the overlay
                                    // corner colours, each lit with the same four corner light
                                    // values.
                                    map.addTile(plane, x, y, shape, rotation, texture, heightSw, heightSe, heightNe,
                                            heightNw,
                                            TileColors.applyLightness(underlayHsl, lightSw),
                                            TileColors.applyLightness(underlayHsl, lightSe),
                                            TileColors.applyLightness(underlayHsl, lightNe),
                                            TileColors.applyLightness(underlayHsl, lightNw),
                                            OverlayColors.applyLightness(overlayHsl, lightSw),
                                            OverlayColors.applyLightness(overlayHsl, lightSe),
                                            OverlayColors.applyLightness(overlayHsl, lightNe),
                                            OverlayColors.applyLightness(overlayHsl, lightNw),
                                            underlayRgb, overlayRgb);
                                }
                            }
                        }
                    }
                }
            }
            // assign render levels
            for (int y = 1; y < 103; y++) {
                for (int x = 1; x < 103; x++) {
                    // Each tile that exists on this plane takes the level from
                    // GameState2.getBlockedLevel as its render level.
                    int level = GameState2.getBlockedLevel(plane, x, y);
                    if (map.tiles[plane][x][y] != null) {
                        map.tiles[plane][x][y].renderLevel = level * -480664515;
                    }
                }
            }
            // Nothing reads these per-plane arrays after their own plane is done, so they are
            // dropped here. heightMap and tileFlags are kept because the bridge and occluder steps
            // still read them.
            MapData.underlayIds[plane] = null;
            MapData.overlayIds[plane] = null;
            RsaKeys.regionData[plane] = null;
            MapRegionData.overlayRotations[plane] = null;
            MapRegion.tileOverlays[plane] = null;
        }
        // Share normals between adjacent models and light them
        for (int plane = 0; plane < map.planeCount; plane++) {
            // Models are lit here, after all tiles exist, so shareModelNormals and mergeNormals
            // can share normals with neighbouring models before light replaces each model with its
            // lit copy.
            for (int x = 0; x < map.sizeX; x++) {
                for (int y = 0; y < map.sizeY; y++) {
                    Tile tile = map.tiles[plane][x][y];
                    if (tile != null) {
                        UrlEncoder wall = tile.wall;
                        if (wall != null && wall.leftHandler instanceof Model) {
                            Model primary = (Model) wall.leftHandler;
                            // The second wall model is merged with the first at offset 0 before
                            // either is replaced by its lit copy.
                            map.shareModelNormals(primary, plane, x, y, 1, 1);
                            if (wall.rightHandler instanceof Model) {
                                Model secondary = (Model) wall.rightHandler;
                                map.shareModelNormals(secondary, plane, x, y, 1, 1);
                                Model.mergeNormals(primary, secondary, 0, 0, 0, false);
                                wall.rightHandler = secondary.light(secondary.ambient, secondary.contrast, -50, -10, -50);
                            }
                            wall.leftHandler = primary.light(primary.ambient, primary.contrast, -50, -10, -50);
                        }
                        // Every scene object on the tile whose renderable is a Model is lit in
                        // place; other renderables stay as they are.
                        for (int i = 0; i < tile.objectCount * -1988543331; i++) {
                            SceneObject object = tile.objects[i];
                            if (object != null && object.renderable instanceof Model) {
                                Model model = (Model) object.renderable;
                                // The footprint is endX - x + 1 by endY - y + 1 tiles, so a
                                // one-tile object gives 1 by 1.
                                map.shareModelNormals(model, plane, x, y,
                                        object.endX * 910560601 - object.x * 974211349 + 1,
                                        object.endY * 1865668025 - object.y * 26398035 + 1);
                                object.renderable = model.light(model.ambient, model.contrast, -50, -10, -50);
                            }
                        }
                        NameFormatter decoration = tile.floorDecoration;
                        if (decoration != null && decoration.font instanceof Model) {
                            Model model = (Model) decoration.font;
                            // Floor decorations merge with their east, north, north-east and
                            // south-east neighbours, at offsets of 128. That is one tile in scene
                            // units, the same scale as the << 7 used for occluders.
                            Tile neighbour;
                            if (x < map.sizeX && (neighbour = map.tiles[plane][x + 1][y]) != null
                                    && neighbour.floorDecoration != null
                                    && neighbour.floorDecoration.font instanceof Model) {
                                Model.mergeNormals(model, (Model) neighbour.floorDecoration.font, 128, 0, 0, true);
                            }
                            if (y < map.sizeX && (neighbour = map.tiles[plane][x][y + 1]) != null
                                    && neighbour.floorDecoration != null
                                    && neighbour.floorDecoration.font instanceof Model) {
                                Model.mergeNormals(model, (Model) neighbour.floorDecoration.font, 0, 0, 128, true);
                            }
                            if (x < map.sizeX && y < map.sizeY && (neighbour = map.tiles[plane][x + 1][y + 1]) != null
                                    && neighbour.floorDecoration != null
                                    && neighbour.floorDecoration.font instanceof Model) {
                                Model.mergeNormals(model, (Model) neighbour.floorDecoration.font, 128, 0, 128, true);
                            }
                            if (x < map.sizeX && y > 0 && (neighbour = map.tiles[plane][x + 1][y - 1]) != null
                                    && neighbour.floorDecoration != null
                                    && neighbour.floorDecoration.font instanceof Model) {
                                Model.mergeNormals(model, (Model) neighbour.floorDecoration.font, 128, 0, -128, true);
                            }
                            decoration.font = model.light(model.ambient, model.contrast, -50, -10, -50);
                        }
                    }
                }
            }
        }
        // Move bridge tiles down one plane
        for (int x = 0; x < 104; x++) {
            for (int y = 0; y < 104; y++) {
                // A column whose plane 1 tile has bit 2 set is a bridge. Planes 1 to 3 shift down
                // one, the old plane 0 tile hangs off the new plane 0 tile as its bridge, and
                // plane 3 is emptied.
                if ((MapRegion.tileFlags[1][x][y] & 2) == 2) {
                    // groundTile has to be taken before the shift overwrites plane 0.
                    Tile groundTile = map.tiles[0][x][y];
                    for (int plane = 0; plane < 3; plane++) {
                        Tile above = map.tiles[plane + 1][x][y];
                        map.tiles[plane][x][y] = above;
                        if (above != null) {
                            // The moved tile's plane field is updated. So are objects of flag type
                            // 2 on it, but only those whose x and y equal this tile's.
                            above.plane += 2030123745;
                            for (int i = 0; i < above.objectCount * -1988543331; i++) {
                                SceneObject object = above.objects[i];
                                if ((object.flags * 2064355509 >> 29 & 3) == 2 && object.x * 974211349 == x
                                        && object.y * 26398035 == y) {
                                    object.plane -= 1554205931;
                                }
                            }
                        }
                    }
                    // The shifted plane 0 slot is null when plane 1 had no tile, so an empty tile
                    // is created to carry the bridge.
                    if (map.tiles[0][x][y] == null) {
                        map.tiles[0][x][y] = new Tile(0, x, y);
                    }
                    map.tiles[0][x][y].bridge = groundTile;
                    map.tiles[3][x][y] = null;
                }
            }
        }
        // Build occluders from the collected flags
        int wallYFlag = 1;
        // Bits 1, 2 and 4 mark y-direction walls, x-direction walls and floors for topPlane 0.
        // Each later topPlane shifts all three left by 3, giving 8/16/32, 64/128/256 and
        // 512/1024/2048.
        int wallXFlag = 2;
        int floorFlag = 4;
        for (int topPlane = 0; topPlane < 4; topPlane++) {
            if (topPlane > 0) {
                wallYFlag <<= 3;
                wallXFlag <<= 3;
                floorFlag <<= 3;
            }
            // Each topPlane pass searches levels 0 to topPlane with that pass's bits, and every
            // occluder it finds is registered under topPlane.
            for (int level = 0; level <= topPlane; level++) {
                // x and y run to 104 inclusive, so SceneObject4.tileFlags must be at least 105
                // wide in both directions.
                for (int y = 0; y <= 104; y++) {
                    for (int x = 0; x <= 104; x++) {
                        if ((SceneObject4.tileFlags[level][x][y] & wallYFlag) != 0) {
                            // The run first grows along y at fixed x while the bit is set. It then
                            // widens down and up one plane at a time, but only while every tile of
                            // the run carries the bit on that plane; upward growth stops at
                            // topPlane.
                            int minY = y;
                            int maxY = y;
                            int lowPlane = level;
                            int highPlane = level;
                            while (minY > 0 && (SceneObject4.tileFlags[level][x][minY - 1] & wallYFlag) != 0) {
                                minY--;
                            }
                            while (maxY < 104 && (SceneObject4.tileFlags[level][x][maxY + 1] & wallYFlag) != 0) {
                                maxY++;
                            }

                            extendDown:
                            while (lowPlane > 0) {
                                for (int tileY = minY; tileY <= maxY; tileY++) {
                                    if ((SceneObject4.tileFlags[lowPlane - 1][x][tileY] & wallYFlag) == 0) {
                                        break extendDown;
                                    }
                                }
                                lowPlane--;
                            }

                            extendUp:
                            while (highPlane < topPlane) {
                                for (int tileY = minY; tileY <= maxY; tileY++) {
                                    if ((SceneObject4.tileFlags[highPlane + 1][x][tileY] & wallYFlag) == 0) {
                                        break extendUp;
                                    }
                                }
                                highPlane++;
                            }
                            // A wall occluder needs at least 8 tile-planes: 4 tiles over 2 planes
                            // pass, 7 tiles on one plane do not. Both x ends are x << 7, so it is
                            // a flat face from minY << 7 to (maxY << 7) + 128. Its top is the
                            // highest plane's height minus 240 and its bottom the lowest plane's
                            // height.
                            if ((1 + (maxY - minY)) * (highPlane + 1 - lowPlane) >= 8) {
                                Scene.addOccluder(topPlane, 1, x << 7, x << 7, minY << 7, 128 + (maxY << 7),
                                        MapRegion.heightMap[highPlane][x][minY] - 240,
                                        MapRegion.heightMap[lowPlane][x][minY]);
                                // The bit is cleared over the whole run so the run's later tiles
                                // cannot add the same occluder again; runs too small to pass keep
                                // their bits.
                                for (int p = lowPlane; p <= highPlane; p++) {
                                    for (int tileY = minY; tileY <= maxY; tileY++) {
                                        SceneObject4.tileFlags[p][x][tileY] &= ~wallYFlag;
                                    }
                                }
                            }
                        }
                        // The same search as the y walls with x and y swapped, registered as
                        // occluder type 2.
                        if ((SceneObject4.tileFlags[level][x][y] & wallXFlag) != 0) {
                            int minX = x;
                            int maxX = x;
                            int lowPlane = level;
                            int highPlane = level;
                            while (minX > 0 && (SceneObject4.tileFlags[level][minX - 1][y] & wallXFlag) != 0) {
                                minX--;
                            }
                            while (maxX < 104 && (SceneObject4.tileFlags[level][maxX + 1][y] & wallXFlag) != 0) {
                                maxX++;
                            }

                            extendDown:
                            while (lowPlane > 0) {
                                for (int tileX = minX; tileX <= maxX; tileX++) {
                                    if ((SceneObject4.tileFlags[lowPlane - 1][tileX][y] & wallXFlag) == 0) {
                                        break extendDown;
                                    }
                                }
                                lowPlane--;
                            }

                            extendUp:
                            while (highPlane < topPlane) {
                                for (int tileX = minX; tileX <= maxX; tileX++) {
                                    if ((SceneObject4.tileFlags[highPlane + 1][tileX][y] & wallXFlag) == 0) {
                                        break extendUp;
                                    }
                                }
                                highPlane++;
                            }
                            if ((1 + (maxX - minX)) * (highPlane + 1 - lowPlane) >= 8) {
                                Scene.addOccluder(topPlane, 2, minX << 7, (maxX << 7) + 128, y << 7, y << 7,
                                        MapRegion.heightMap[highPlane][minX][y] - 240,
                                        MapRegion.heightMap[lowPlane][minX][y]);
                                for (int p = lowPlane; p <= highPlane; p++) {
                                    for (int tileX = minX; tileX <= maxX; tileX++) {
                                        SceneObject4.tileFlags[p][tileX][y] &= ~wallXFlag;
                                    }
                                }
                            }
                        }
                        // Floors grow along y first. The whole y-run then widens west and east
                        // while every tile in the next column carries the bit. Only this level is
                        // searched, never the planes above or below.
                        if ((SceneObject4.tileFlags[level][x][y] & floorFlag) != 0) {
                            int minX = x;
                            int maxX = x;
                            int minY = y;
                            int maxY = y;
                            while (minY > 0 && (SceneObject4.tileFlags[level][x][minY - 1] & floorFlag) != 0) {
                                minY--;
                            }
                            while (maxY < 104 && (SceneObject4.tileFlags[level][x][maxY + 1] & floorFlag) != 0) {
                                maxY++;
                            }

                            extendWest:
                            while (minX > 0) {
                                for (int tileY = minY; tileY <= maxY; tileY++) {
                                    if ((SceneObject4.tileFlags[level][minX - 1][tileY] & floorFlag) == 0) {
                                        break extendWest;
                                    }
                                }
                                minX--;
                            }

                            extendEast:
                            while (maxX < 104) {
                                for (int tileY = minY; tileY <= maxY; tileY++) {
                                    if ((SceneObject4.tileFlags[level][maxX + 1][tileY] & floorFlag) == 0) {
                                        break extendEast;
                                    }
                                }
                                maxX++;
                            }
                            // A floor occluder needs at least 4 tiles, so 2 by 2 passes and 3 by 1
                            // does not. Both its heights come from the min corner.
                            if ((maxY - minY + 1) * (maxX - minX + 1) >= 4) {
                                int height = MapRegion.heightMap[level][minX][minY];
                                Scene.addOccluder(topPlane, 4, minX << 7, (maxX << 7) + 128, minY << 7,
                                        (maxY << 7) + 128, height, height);
                                for (int tileX = minX; tileX <= maxX; tileX++) {
                                    for (int tileY = minY; tileY <= maxY; tileY++) {
                                        SceneObject4.tileFlags[level][tileX][tileY] &= ~floorFlag;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds players to the scene in one of three ways. LOCAL adds only the local player, FOCUSED
     * only the player at focusedPlayerIndex, and any other mode walks Client.playerIndices for
     * playerCount entries. OTHERS skips the focused player, so drawing OTHERS and FOCUSED adds
     * each player once. Scene entries are tagged with player index << 14, or a fixed tag for the
     * local player, and positioned from fine coordinates at 128 per tile.
     */
    static void drawEntities(PlayerDrawMode type) {
        // Once the local player stands on the tile that sendUseOnLocation stored in actionSlotX/Y,
        // actionSlotX is cleared.
        if (Player.localPlayer.screenX * -1051150961 >> 7 == GameApplet.actionSlotX * -1846442735
                && Player.localPlayer.screenY * -844883935 >> 7 == GameApplet.actionSlotY * -1524315751) {
            GameApplet.actionSlotX = 0;
        }
        int count = Client.playerCount * -796710281;
        if (type == PlayerDrawMode.LOCAL || PlayerDrawMode.FOCUSED == type) {
            count = 1;
        }
        for (int index = 0; index < count; index++) {
            Player player;
            int tag;
            if (PlayerDrawMode.LOCAL == type) {
                player = Player.localPlayer;
                tag = 33538048;
            } else if (type == PlayerDrawMode.FOCUSED) {
                player = Client.players[Client.focusedPlayerIndex * -208567815];
                tag = Client.focusedPlayerIndex * -208567815 << 14;
            } else {
                player = Client.players[Client.playerIndices[index]];
                tag = Client.playerIndices[index] << 14;
                if (type == PlayerDrawMode.OTHERS
                        && Client.playerIndices[index] == Client.focusedPlayerIndex * -208567815) {
                    continue;
                }
            }
            if (player != null && player.isInteractable() && !player.hidden) {
                player.lowPriority = false;
                boolean lowMemory = GameApplet.lowDetailMode;
                // With more than 200 players, any player other than the local one whose current
                // animation is its walk animation is marked lowPriority.
                if (Client.playerCount * -796710281 > 200 && PlayerDrawMode.LOCAL != type
                        && player.animationId * -1834510973 == player.walkAnimId * -71832567) {
                    player.lowPriority = true;
                }
                int tileX = player.screenX * -1051150961 >> 7;
                int tileY = player.screenY * -844883935 >> 7;
                // Players outside the 104 by 104 tile area are not added.
                if (tileX >= 0 && tileX < 104 && tileY >= 0 && tileY < 104) {
                    // While an attached model is active (tickCount in [modelStartCycle,
                    // modelEndCycle)), the player is added over its bound rectangle, whose size is
                    // max - min + 1; bounds 3 to 5 give 3. Such players are never low priority.
                    if (player.model != null && GameApplet.tickCount * 1026470457 >= player.modelStartCycle * -106872329
                            && GameApplet.tickCount * 1026470457 < player.modelEndCycle * -1632611687) {
                        player.lowPriority = false;
                        player.renderHeight = TileHeights.getHeight(player.screenX * -1051150961,
                                player.screenY * -844883935, DataLoader.currentLevel * -1093536619) * 1927276675;
                        SceneHolder.scene.addEntityBounded(DataLoader.currentLevel * -1093536619,
                                player.boundMinX * 1919165871, player.boundMinY * 993969261,
                                player.boundMaxX * -962033859 - player.boundMinX * 1919165871 + 1,
                                player.boundMaxY * 1521604999 - player.boundMinY * 993969261 + 1,
                                player.screenX * -1051150961, player.screenY * -844883935,
                                player.renderHeight * 901097003, player, player.regionX * 1933495885, true, tag, 0);
                    } else {
                        // A player exactly on a tile centre (fine coordinate & 127 == 64, as with
                        // 6464 = 50 * 128 + 64) claims that tile for this render cycle, and a
                        // second centred player on it in the same cycle is skipped. Off-centre
                        // players are never skipped this way.
                        if ((player.screenX * -1051150961 & 127) == 64 && (player.screenY * -844883935 & 127) == 64) {
                            if (GameApplet.tileCycles[tileX][tileY] == GameApplet.renderCycle * -246782549) {
                                continue;
                            }
                            GameApplet.tileCycles[tileX][tileY] = GameApplet.renderCycle * -246782549;
                        }
                        player.renderHeight = TileHeights.getHeight(player.screenX * -1051150961,
                                player.screenY * -844883935, DataLoader.currentLevel * -1093536619) * 1927276675;
                        SceneHolder.scene.addEntity(DataLoader.currentLevel * -1093536619,
                                player.screenX * -1051150961,
                                player.screenY * -844883935,
                                player.renderHeight * 901097003, 60,
                                player,
                                player.regionX * 1933495885,
                                tag,
                                player.moving);
                    }
                }
            }
        }
    }

    // Pump downloads
    public static boolean pumpDownloadQueue() {
        // Runs one pass of the download protocol. It returns false when the socket is missing or
        // has just been dropped, and true otherwise, including when nothing is pending. It first
        // sends pending requests of each kind while fewer than 20 of that kind are in flight. It
        // then reads at most 100 chunks of whatever the socket holds, resuming a partial header or
        // block left from the last call.
        long now;
        // Time since the previous call is capped at 200 before being added to counterF, so one
        // long gap cannot add more than that.
        int elapsed = (int) ((now = SoundResampler.nextTimestamp()) - Globals.lastCycleTime * -2138204234370644471L);
        Globals.lastCycleTime = now * 4667296355062474809L;
        if (elapsed > 200) {
            elapsed = 200;
        }
        Globals.counterF += elapsed * 508368235;
        if (Globals.counterE * 1479147795 == 0 && Globals.counterC * -1432304815 == 0
                && Globals.counterD * -1715959439 == 0 && Globals.counterB * 1403506591 == 0) {
            // Nothing pending or in flight in either queue counts as success.
            return true;
        }
        // There are requests but no socket, so the caller gets false.
        if (Globals.socketStream == null) {
            return false;
        }
        try {
            // counterF over 30000 means no data arrived for that long; raising IOException sends
            // it through the catch, which drops the socket.
            if (Globals.counterF * 689860419 > 30000) {
                throw new IOException();
            }
            // An urgent request goes out as byte 1 plus the three-byte key (archive << 16 |
            // group), and moves into bufferSmall under that key so the reply header can find it.
            // Example: archive 7, group 300 gives key 459052.
            while (Globals.counterC * -1432304815 < 20 && Globals.counterB * 1403506591 > 0) {
                StringHasher request = (StringHasher) Globals.buffer.startIteration();
                PacketBuffer requestBuffer = new PacketBuffer(4);
                requestBuffer.put(1);
                requestBuffer.putMedium((int) request.key);
                Globals.socketStream.write(requestBuffer.data, 0, 4);
                Globals.bufferSmall.put(request, request.key);
                Globals.counterB -= 913411167;
                Globals.counterC += 111830449;
            }
            // Prefetch requests go out with first byte 0 and move from the queue into bufferMedium
            // under their key.
            while (Globals.counterE * 1479147795 < 20 && Globals.counterD * -1715959439 > 0) {
                LinkedNodes queue = Globals.queue;
                LinkedNode first = queue.head.queueNext;
                // With an empty queue, first is the head sentinel itself, which the ternary turns
                // into null.
                StringHasher request = (StringHasher) (first != queue.head ? first : null);
                PacketBuffer requestBuffer = new PacketBuffer(4);
                requestBuffer.put(0);
                requestBuffer.putMedium((int) request.key);
                Globals.socketStream.write(requestBuffer.data, 0, 4);
                request.unlinkQueue();
                Globals.bufferMedium.put(request, request.key);
                Globals.counterD -= 61937553;
                Globals.counterE -= 434769637;
            }
            // At most 100 reads per call keep one pass bounded even while data keeps arriving.
            for (int attempt = 0; attempt < 100; attempt++) {
                int available;
                if ((available = Globals.socketStream.available()) < 0) {
                    throw new IOException();
                }
                if (available == 0) {
                    break;
                }
                // Any readable data counts as activity and resets the idle time.
                Globals.counterF = 0;
                int headerSize = 0;
                // With no current request, the next thing on the wire is an 8-byte reply header:
                // archive byte, group short, compression byte, length int. With one and a block
                // count of 0, a 1-byte separator is due; otherwise body bytes are read.
                if (PacketBuffer.hasher == null) {
                    headerSize = 8;
                } else if (Globals.counterA * -1706250695 == 0) {
                    headerSize = 1;
                }
                if (headerSize > 0) {
                    int toRead;
                    // The header may arrive in pieces. Only what is available is read, and the
                    // loop stops until the rest comes, keeping its place in the header buffer's
                    // offset.
                    if ((toRead = headerSize - Js5.headerBuffer.offset * 1736753585) > available) {
                        toRead = available;
                    }
                    Globals.socketStream.read(Globals.headerBuffer.data, Globals.headerBuffer.offset * 1736753585, toRead);
                    // A nonzero flagByte is XORed into every received byte; it becomes nonzero
                    // after a CRC failure below.
                    if (Globals.flagByte != 0) {
                        for (int i = 0; i < toRead; i++) {
                            Globals.headerBuffer.data[i + Globals.headerBuffer.offset * 1736753585] ^= Globals.flagByte;
                        }
                    }
                    Js5.headerBuffer.offset += toRead * 1303963473;

                    if (Js5.headerBuffer.offset * 1736753585 < headerSize) {
                        break;
                    }
                    if (PacketBuffer.hasher == null) {
                        Js5.headerBuffer.offset = 0;
                        int archiveId = Js5.headerBuffer.readUnsignedByte();
                        int groupId = Js5.headerBuffer.readUnsignedShort();
                        int compression = Js5.headerBuffer.readUnsignedByte();
                        int length = Js5.headerBuffer.readInt();
                        // Example: archive 255, group 255 gives key 16711935, the key tested when
                        // a download completes.
                        long key = groupId + (archiveId << 16);
                        // The reply is matched first against in-flight urgent requests, then
                        // against prefetch ones. Js5Flags.urgent records which, and it stays set
                        // across calls until this download completes. A reply matching no request
                        // drops the connection.
                        StringHasher request = (StringHasher) Globals.bufferSmall.get(key);
                        Js5Flags.urgent = true;
                        if (request == null) {
                            request = (StringHasher) Globals.bufferMedium.get(key);
                            Js5Flags.urgent = false;
                        }
                        if (request == null) {
                            throw new IOException();
                        }
                        // The buffer holds the compression byte and length (5 bytes, or 9 when
                        // compressed), then the body, then hasher.kind extra bytes at the end,
                        // which are neither read from the socket nor covered by the CRC.
                        int headerLength = compression == 0 ? 5 : 9;
                        PacketBuffer.hasher = request;
                        (Globals.downloadBuffer = new PacketBuffer(PacketBuffer.hasher.kind + headerLength + length))
                                .put(compression);
                        Globals.downloadBuffer.putInt(length);
                        // counterA counts the bytes of the current 512-byte block; here it gets
                        // its starting value for the first block.
                        Globals.counterA = -1914240952;
                        Js5.headerBuffer.offset = 0;
                    } else if (Globals.counterA * -1706250695 == 0) {
                        // A separator of -1 (0xFF) continues the download and counts as one byte
                        // of the new block, the same amount the data branch adds per byte read.
                        // Any other value abandons the current request.
                        if (Globals.headerBuffer.data[0] == -1) {
                            Globals.counterA = -776151031;
                            Globals.headerBuffer.offset = 0;
                        } else {
                            PacketBuffer.hasher = null;
                        }
                    }
                } else {
                    // Each read is limited by the rest of the block, the rest of the body and what
                    // is available. With counterA at 500, 30 bytes left and 100 available, 12
                    // bytes are read.
                    int dataLength = Globals.downloadBuffer.data.length - PacketBuffer.hasher.kind;
                    int toRead = 512 - Globals.counterA * -1706250695;
                    int remaining = dataLength - Globals.downloadBuffer.offset * 1736753585;
                    if (toRead > remaining) {
                        toRead = remaining;
                    }
                    if (toRead > available) {
                        toRead = available;
                    }
                    Globals.socketStream.read(Globals.downloadBuffer.data, Globals.downloadBuffer.offset * 1736753585, toRead);

                    if (Globals.flagByte != 0) {
                        for (int i = 0; i < toRead; i++) {
                            Globals.downloadBuffer.data[i + Globals.downloadBuffer.offset * 1736753585] ^= Globals.flagByte;
                        }
                    }
                    Globals.downloadBuffer.offset += toRead * 1303963473;
                    Globals.counterA += toRead * -776151031;

                    // The body is complete once the buffer offset reaches dataLength, which leaves
                    // out the kind trailing bytes.
                    if (dataLength == Globals.downloadBuffer.offset * 1736753585) {
                        // The reply for key 16711935 is read as two ints for each archive slot
                        // present in fileRequests and is not checked against a CRC.
                        if (PacketBuffer.hasher.key == 16711935L) {
                            InputSource.writer = Globals.downloadBuffer;
                            for (int i = 0; i < 256; i++) {
                                FileRequest archive;
                                if ((archive = Globals.fileRequests[i]) != null) {
                                    InputSource.writer.offset = i * 1841773192 - 2070117227;
                                    archive.setCrcAndFetch(InputSource.writer.readInt(),
                                            InputSource.writer.readInt());
                                }
                            }
                        } else {
                            Js5.crc.reset();
                            // CRC covers the payload without the trailing padding.
                            Globals.crc.update(Globals.downloadBuffer.data, 0, dataLength);
                            int computed;
                            // On a CRC-32 mismatch the socket is closed and dropped, and a new
                            // flagByte is drawn ((int) (Math.random() * 255) + 1, so 1 to 255)
                            // before returning false.
                            if ((computed = (int) Globals.crc.getValue()) != PacketBuffer.hasher.hash * 492229115) {
                                System.out.println(new StringBuilder("Fuck, computed ").append(computed)
                                        .append(" is not stored ").append(PacketBuffer.hasher.hash * 492229115)
                                        .toString());
                                try {
                                    Globals.socketStream.close();
                                } catch (Exception ignored) {
                                }

                                Globals.counterG -= 671763761;
                                Globals.socketStream = null;
                                Globals.flagByte = (byte) ((int) (Math.random() * 255.0) + 1);
                                return false;
                            }
                            Globals.counterG = 0;
                            Globals.counterH = 0;
                            // The low 16 bits of the key are the group.
                            FileRequest archive = PacketBuffer.hasher.source;
                            int group = (int) (PacketBuffer.hasher.key & 65535L);
                            byte[] data = Globals.downloadBuffer.data;
                            // A key whose archive bits are 255 carries an index. It is stored
                            // under the archive's key, loaded, and its groups are queued. An index
                            // arriving for an archive that is already complete throws.
                            boolean isIndex = (PacketBuffer.hasher.key & 16711680L) == 16711680L;
                            boolean urgent = Js5Flags.urgent;
                            if (isIndex) {
                                if (archive.complete) {
                                    throw new RuntimeException();
                                }
                                if (archive.secondaryStore != null) {
                                    CacheWriter.write(archive.key * -2055050155, data, archive.secondaryStore);
                                }
                                archive.load(data);
                                archive.queueSegments();
                            } else {
                                // Group files get the archive's fileKeys value for the group,
                                // written big-endian into their last two bytes, before being
                                // stored. Only urgent downloads also keep the data in groupData,
                                // wrapped by wrapBuffer.
                                data[data.length - 2] = (byte) (archive.fileKeys[group] >> 8);
                                data[data.length - 1] = (byte) archive.fileKeys[group];
                                if (archive.primaryStore != null) {
                                    CacheWriter.write(group, data, archive.primaryStore);
                                    archive.segmentLoaded[group] = true;
                                }
                                if (urgent) {
                                    archive.groupData[group] = wrapBuffer(data, false);
                                }
                            }
                        }
                        // Completion releases the request, lowers the matching in-flight count and
                        // clears the download state, so the next iteration expects a fresh reply
                        // header.
                        PacketBuffer.hasher.unlink();
                        if (Js5Flags.urgent) {
                            Globals.counterC -= 111830449;
                        } else {
                            Globals.counterE += 434769637;
                        }
                        Globals.counterA = 0;
                        PacketBuffer.hasher = null;
                        Globals.downloadBuffer = null;
                    } else {
                        // The body is not done yet. If the block is not full either, the socket
                        // ran dry and the pass ends; a full block resets counterA so a separator
                        // byte is read next.
                        if (Globals.counterA * -1706250695 != 512) {
                            break;
                        }
                        Globals.counterA = 0;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // Any IOException, including the idle timeout and an unknown reply, closes and drops
            // the socket and returns false.
            try {
                Globals.socketStream.close();
            } catch (Exception ignored) {
            }
            Globals.counterH += 629140595;
            Globals.socketStream = null;
            return false;
        }
    }

    /**
     * Returns null for null data, a direct NIO buffer copy for arrays longer than 136 bytes, or
     * otherwise the array itself. If allocating a direct buffer throws once,
     * BufferSupport.directUnavailable is set and later calls return plain arrays, so callers must
     * handle both DirectBuffer and byte[].
     */
    public static Object wrapBuffer(byte[] data, boolean wrap) {
        if (data == null) {
            return null;
        }
        if (data.length > 136 && !BufferSupport.directUnavailable) {
            try {
                // Direct NIO buffer
                DirectBuffer direct = new DirectBuffer();
                direct.buffer = ByteBuffer.allocateDirect(data.length);
                direct.buffer.position(0);
                direct.buffer.put(data);
                return direct;
            } catch (Throwable e) {
                BufferSupport.directUnavailable = true;
                return data;
            }
        }
        return data;
    }

    /**
     * Zeroes arr from start up to, but not including, end: eight at a time while more than seven
     * remain, then one at a time. Example: start 0, end 20 clears 0-7 and 8-15 in blocks, then
     * 16-19 singly. An end at or below start clears nothing.
     */
    public static void clearInts(int[] arr, int start, int end) {
        int limit = end - 7;
        while (start < limit) {
            arr[start++] = 0;
            arr[start++] = 0;
            arr[start++] = 0;
            arr[start++] = 0;
            arr[start++] = 0;
            arr[start++] = 0;
            arr[start++] = 0;
            arr[start++] = 0;
        }
        // limit returns to end for the tail loop.
        limit += 7;
        while (start < limit) {
            arr[start++] = 0;
        }
    }

    /** The same as {@link #drawLabelBox}: the loading progress is drawn through this name. */
    static void drawLoadingText(String text, boolean refresh) { drawLabelBox(text, refresh); }

    /**
     * Draws text wrapped at 250 pixels, 13 pixels per line, in a black box with a white (0xFFFFFF)
     * outline whose edge sits 4 pixels outside the text at (10, 10), then shows it on the canvas.
     * With refresh the whole surface is painted, and a failed paint falls back to an AWT repaint
     * request.
     */
    static void drawLabelBox(String text, boolean refresh) {
        int width = NetworkWorker.regularFont.stringWidth(text, 250);
        int height = NetworkWorker.regularFont.lineCount(text, 250) * 13;
        Rasterizer.fillRect(6, 6, width + 8, height + 8, 0);
        Rasterizer.drawRectOutline(6, 6, width + 8, height + 8, 16777215);
        NetworkWorker.regularFont.drawTextBox(text, 10, 10, width, height, 16777215, -1, 1, 1, 0);
        Projectile.markOverlapping(6, 6, width + 8, height + 8);
        if (refresh) {
            try {
                Graphics graphics = HuffmanCodec.canvas.getGraphics();
                InputSource.surface.paint(graphics, 0, 0);
            } catch (Exception e) {
                HuffmanCodec.canvas.repaint();
                return;
            }
        } else {
            // Without refresh, only the text rectangle at (10, 10) is copied, through paintRegion.
            paintRegion(10, 10, width, height);
        }
    }

    /**
     * Copies one rectangle of the drawing surface to the canvas now; a failure asks for a repaint.
     */
    static void paintRegion(int x, int y, int width, int height) {
        try {
            Graphics graphics = HuffmanCodec.canvas.getGraphics();
            InputSource.surface.paintClipped(graphics, x, y, width, height);
        } catch (Exception e) {
            HuffmanCodec.canvas.repaint();
        }
    }

    /**
     * Reads one tile's opcode stream from buf for tile (x, y) on level, filling heightMap,
     * tileFlags, overlay id, shape, rotation and underlay id. Tiles outside 0..103 still have
     * their bytes consumed, keeping the stream aligned for the next tile. x1 and y1 only shift the
     * noise coordinates, and x2 is only added to the overlay rotation.
     */
    static void decodeTile(PacketBuffer buf, int level, int x, int y, int x1, int y1, int x2) {
        int opcode;
        if (x >= 0 && x < 104 && y >= 0 && y < 104) {
            // Flags are cleared first, so a tile with no flag opcode ends with 0.
            MapRegion.tileFlags[level][x][y] = 0;
            while ((opcode = buf.readUnsignedByte()) != 0) {
                // Opcode 1 carries an explicit height and ends the tile at once, with no 0
                // terminator and no generated height. A height byte of 1 counts as 0, and each
                // unit is 8 height units on top of the level below. On level 0, byte 30 gives
                // -240.
                if (opcode == 1) {
                    int height;
                    if ((height = buf.readUnsignedByte()) == 1) {
                        height = 0;
                    }
                    if (level == 0) {
                        MapRegion.heightMap[0][x][y] = -height * 8;
                    } else {
                        MapRegion.heightMap[level][x][y] = MapRegion.heightMap[level - 1][x][y] - height * 8;
                    }
                    return;
                }
                // Opcodes 2 to 49 set shape (opcode - 2) / 4 and rotation (opcode - 2 + x2) & 3,
                // with the overlay id in the next byte. Example: opcode 14 with x2 = 1 gives shape
                // 3 and rotation 1.
                if (opcode <= 49) {
                    MapData.overlayIds[level][x][y] = buf.readByte();
                    RsaKeys.regionData[level][x][y] = (byte) ((opcode - 2) / 4);
                    MapRegionData.overlayRotations[level][x][y] = (byte) (opcode - 2 + x2 & 3);
                } else if (opcode <= 81) {
                    MapRegion.tileFlags[level][x][y] = (byte) (opcode - 49);
                } else {
                    MapData.underlayIds[level][x][y] = (byte) (opcode - 81);
                }
            }
            // Without opcode 1, level 0 heights are generated from three noise octaves centred on
            // 128 and weighted 1, 1/2 and 1/4. The sum is scaled by 0.3, raised by 35, clamped to
            // 10..60 and stored times -8. With all octaves at 128, the height is 35 and is stored
            // as -280.
            if (level == 0) {
                int noiseX = 932731 + x + x1;
                int noiseY = 556238 + y + y1;
                int height;
                if ((height = (int) ((OverlayDefinition.noise(noiseX + 45365, noiseY + 91923, 4) - 128
                        + (OverlayDefinition.noise(noiseX + 10294, noiseY + 37821, 2) - 128 >> 1)
                        + (OverlayDefinition.noise(noiseX, noiseY, 1) - 128 >> 2)) * 0.3) + 35) < 10) {
                    height = 10;
                } else if (height > 60) {
                    height = 60;
                }
                MapRegion.heightMap[0][x][y] = -height * 8;
            } else {
                // Upper levels without opcode 1 take the level below's height minus 240.
                MapRegion.heightMap[level][x][y] = MapRegion.heightMap[level - 1][x][y] - 240;
            }
        } else {
            // Out-of-area tiles skip bytes exactly as the in-area branch reads them. Opcode 1
            // skips one byte and stops, opcodes 2 to 49 skip one byte, and the others skip none.
            while ((opcode = buf.readUnsignedByte()) != 0) {
                if (opcode == 1) {
                    buf.readUnsignedByte();
                    return;
                }
                if (opcode <= 49) {
                    buf.readUnsignedByte();
                }
            }
        }
    }

    /**
     * The bytes putString writes for the text: one Windows-1252 byte a char and the terminator.
     */
    static int encodedLength(String text) {
        return text.length() + 1;
    }

    /**
     * Encodes a char as one Windows-1252 byte. 1..127 and 160..255 stay as they are, and the 27
     * chars listed in cp1252High map to their bytes in 128..159 (8364 gives -128, that is 0x80).
     * Everything else, including char 0 and the chars 128..159 themselves, becomes '?' (63).
     */
    public static byte toCp1252Byte(char c) {
        byte result;
        if (c > 0 && c < 128 || c >= 160 && c <= 255) {
            result = (byte) c;
        } else if (c == 8364) {
            result = -128;
        } else if (c == 8218) {
            result = -126;
        } else if (c == 402) {
            result = -125;
        } else if (c == 8222) {
            result = -124;
        } else if (c == 8230) {
            result = -123;
        } else if (c == 8224) {
            result = -122;
        } else if (c == 8225) {
            result = -121;
        } else if (c == 710) {
            result = -120;
        } else if (c == 8240) {
            result = -119;
        } else if (c == 352) {
            result = -118;
        } else if (c == 8249) {
            result = -117;
        } else if (c == 338) {
            result = -116;
        } else if (c == 381) {
            result = -114;
        } else if (c == 8216) {
            result = -111;
        } else if (c == 8217) {
            result = -110;
        } else if (c == 8220) {
            result = -109;
        } else if (c == 8221) {
            result = -108;
        } else if (c == 8226) {
            result = -107;
        } else if (c == 8211) {
            result = -106;
        } else if (c == 8212) {
            result = -105;
        } else if (c == 732) {
            result = -104;
        } else if (c == 8482) {
            result = -103;
        } else if (c == 353) {
            result = -102;
        } else if (c == 8250) {
            result = -101;
        } else if (c == 339) {
            result = -100;
        } else if (c == 382) {
            result = -98;
        } else if (c == 376) {
            result = -97;
        } else {
            result = 63;
        }
        return result;
    }

    // Computes the widget's position within its parent from its position modes.
    static void positionSprite(ObjectDefinition sprite, int parentW, int parentH) {
        // Sets cacheStampA from the x mode in mapColorC and cacheStampB from the y mode in
        // mapColorD, reading the component's own size from cacheStampC and cacheStampD, so it must
        // be resized first. Modes: 0 offset from the left, 1 centred plus offset, 2 offset from
        // the right, 3 offset in 1/16384 parts of the parent, 4 centred plus that proportional
        // offset, and any other value proportional from the right. Example: parent 512 wide, width
        // 100, mode 1 with offset 6 gives 206 + 6 = 212; mode 3 with offset 8192 gives 256.
        if (sprite.mapColorC * 282167005 == 0) {
            sprite.cacheStampA = sprite.offsetX * 208152933;
        } else if (sprite.mapColorC * 282167005 == 1) {
            sprite.cacheStampA = (sprite.offsetX * 1254348635 + (parentW - sprite.cacheStampC * 2096072399) / 2) * 1134861887;
        } else if (sprite.mapColorC * 282167005 == 2) {
            sprite.cacheStampA = (parentW - sprite.cacheStampC * 2096072399 - sprite.offsetX * 1254348635) * 1134861887;
        } else if (sprite.mapColorC * 282167005 == 3) {
            sprite.cacheStampA = (parentW * sprite.offsetX * 1254348635 >> 14) * 1134861887;
        } else if (sprite.mapColorC * 282167005 == 4) {
            sprite.cacheStampA = ((parentW - sprite.cacheStampC * 2096072399) / 2
                    + (parentW * sprite.offsetX * 1254348635 >> 14)) * 1134861887;
        } else {
            sprite.cacheStampA = (parentW - sprite.cacheStampC * 2096072399
                    - (sprite.offsetX * 1254348635 * parentW >> 14)) * 1134861887;
        }

        // The y modes mirror the x modes, using parentH, cacheStampD and offsetY.
        if (sprite.mapColorD * -1554609611 == 0) {
            sprite.cacheStampB = sprite.offsetY * -157841519;
        } else if (sprite.mapColorD * -1554609611 == 1) {
            sprite.cacheStampB = ((parentH - sprite.cacheStampD * 539675235) / 2 + sprite.offsetY * 1905475965) * -457688411;
        } else if (sprite.mapColorD * -1554609611 == 2) {
            sprite.cacheStampB = (parentH - sprite.cacheStampD * 539675235 - sprite.offsetY * 1905475965) * -457688411;
        } else if (sprite.mapColorD * -1554609611 == 3) {
            sprite.cacheStampB = (sprite.offsetY * 1905475965 * parentH >> 14) * -457688411;
        } else if (sprite.mapColorD * -1554609611 == 4) {
            sprite.cacheStampB = ((parentH * sprite.offsetY * 1905475965 >> 14)
                    + (parentH - sprite.cacheStampD * 539675235) / 2) * -457688411;
        } else {
            sprite.cacheStampB = (parentH - sprite.cacheStampD * 539675235
                    - (sprite.offsetY * 1905475965 * parentH >> 14)) * -457688411;
        }
        boolean widgetDebug = Client.widgetDebug;
    }

    /**
     * Finds the parent through modelId, where -1 means none, and takes its computed size. With no
     * parent it uses WidgetLayout.clickCount and HuffmanCodec.activeCount, the two values
     * resetLoginState sends as its width and height shorts. Resizing has to come before
     * positioning, because positionSprite subtracts the new width and height.
     */
    static void layoutSprite(ObjectDefinition sprite) {
        ObjectDefinition parentWidget = sprite.modelId * -1588791493 == -1 ? null
                : ComponentRegistry.getComponent(sprite.modelId * -1588791493);
        int parentW;
        int parentH;
        if (parentWidget == null) {
            parentW = WidgetLayout.clickCount * 2104430923;
            parentH = HuffmanCodec.activeCount * -1064642111;
        } else {
            parentW = parentWidget.cacheStampC * 2096072399;
            parentH = parentWidget.cacheStampD * 539675235;
        }
        WidgetLayout.resize(sprite, parentW, parentH, false);
        positionSprite(sprite, parentW, parentH);
    }

    /**
     * Checks ASCII 0-9 only.
     */
    public static boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Only unaccented ASCII letters count: A-Z (65-90) and a-z (97-122). 'é' returns false.
     */
    public static boolean isAsciiLetter(char c) {
        if (c >= 65 && c <= 90 || c >= 97 && c <= 122) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the three login message lines for a response code. Codes without a case, such as 15 or
     * 21, get the default lines. Codes 56 and 57 switch to state 11, and all others switch to
     * state 10.
     * Code 3 also opens the forgotten-password screen (login box screen 5).
     */
    static void handleLoginResponse(int group) {
        if (group == -3) {
            UnderlayDefinition.setLoginMessages(LoginMessages.responseMinus3Line1, LoginMessages.responseMinus3Line2, LoginMessages.responseMinus3Line3);
        } else if (group == -2) {
            UnderlayDefinition.setLoginMessages(LoginMessages.responseMinus2Line1, LoginMessages.responseMinus2Line2, LoginMessages.responseMinus2Line3);
        } else if (group == -1) {
            UnderlayDefinition.setLoginMessages(LoginMessages.responseMinus1Line1, LoginMessages.responseMinus1Line2, LoginMessages.responseMinus1Line3);
        } else if (group == 3) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response3Line1, LoginMessages.response3Line2, LoginMessages.response3Line3);
            // A wrong password offers recovery: login box screen 5, whose Back clears the password.
            NpcProtocol.loginIndex = 255342581;
        } else if (group == 4) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response4Line1, LoginMessages.response4Line2, LoginMessages.response4Line3);
        } else if (group == 5) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response5Line1, LoginMessages.response5Line2, LoginMessages.response5Line3);
        } else if (group == 6) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response6Line1, LoginMessages.response6Line2, LoginMessages.response6Line3);
        } else if (group == 7) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response7Line1, LoginMessages.response7Line2, LoginMessages.response7Line3);
        } else if (group == 8) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response8Line1, LoginMessages.response8Line2, LoginMessages.response8Line3);
        } else if (group == 9) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response9Line1, LoginMessages.response9Line2, LoginMessages.response9Line3);
        } else if (group == 10) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response10Line1, LoginMessages.response10Line2, LoginMessages.response10Line3);
        } else if (group == 11) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response11Line1, LoginMessages.response11Line2, LoginMessages.response11Line3);
        } else if (group == 12) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response12Line1, LoginMessages.response12Line2, LoginMessages.response12Line3);
        } else if (group == 13) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response13Line1, LoginMessages.response13Line2, LoginMessages.response13Line3);
        } else if (group == 14) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response14Line1, LoginMessages.response14Line2, LoginMessages.response14Line3);
        } else if (group == 16) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response16Line1, LoginMessages.response16Line2, LoginMessages.response16Line3);
        } else if (group == 17) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response17Line1, LoginMessages.response17Line2, LoginMessages.response17Line3);
        } else if (group == 18) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response18Line1, LoginMessages.response18Line2, LoginMessages.response18Line3);
        } else if (group == 19) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response19Line1, LoginMessages.response19Line2, LoginMessages.response19Line3);
        } else if (group == 20) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response20Line1, LoginMessages.response20Line2, LoginMessages.response20Line3);
        } else if (group == 22) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response22Line1, LoginMessages.response22Line2, LoginMessages.response22Line3);
        } else if (group == 23) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response23Line1, LoginMessages.response23Line2, LoginMessages.response23Line3);
        } else if (group == 24) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response24Line1, LoginMessages.response24Line2, LoginMessages.response24Line3);
        } else if (group == 25) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response25Line1, LoginMessages.response25Line2, LoginMessages.response25Line3);
        } else if (group == 26) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response26Line1, LoginMessages.response26Line2, LoginMessages.response26Line3);
        } else if (group == 27) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response27Line1, LoginMessages.response27Line2, LoginMessages.response27Line3);
        } else if (group == 31) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response31Line1, LoginMessages.response31Line2, LoginMessages.response31Line3);
        } else if (group == 32) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response32Line1, LoginMessages.response32Line2, LoginMessages.response32Line3);
        } else if (group == 37) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response37Line1, LoginMessages.response37Line2, LoginMessages.response37Line3);
        } else if (group == 38) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response38Line1, LoginMessages.response38Line2, LoginMessages.response38Line3);
        } else if (group == 55) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response55Line1, LoginMessages.response55Line2, LoginMessages.response55Line3);
        } else if (group == 56) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response56Line1, LoginMessages.response56Line2, LoginMessages.response56Line3);
            setGameState(11);
            return;
        } else if (group == 57) {
            UnderlayDefinition.setLoginMessages(LoginMessages.response57Line1, LoginMessages.response57Line2, LoginMessages.response57Line3);
            setGameState(11);
            return;
        } else {
            UnderlayDefinition.setLoginMessages(LoginMessages.defaultLine1, LoginMessages.defaultLine2, LoginMessages.defaultLine3);
        }
        setGameState(10);
    }

    /**
     * While the logout delay runs, the client logs out. Otherwise the login socket is handed to the game
     * connection.
     */
    static void leaveWorld() {
        if (GameApplet.logoutDelay * 790809277 > 0) {
            PacketProcessor.logout();
        } else {
            // State 40 is one of the two states in which setGameState leaves GameConnection.socket
            // open. The login stream is handed over only after the switch, so setGameState never
            // touches the new socket.
            setGameState(40);
            GameConnection.socket = NetworkConnection.stream;
            NetworkConnection.stream = null;
        }
    }

    /**
     * Resets the buffers, packet-parsing state and interaction state, moves to state 30 and marks
     * all 100 screen rectangles dirty. It then queues packet 141 with the window mode byte and the
     * root width and height shorts. Going to state 30 through setGameState also closes
     * GameConnection.socket (30 is neither 20 nor 40), resets the map loading counters when
     * leaving 25, and releases the title assets if they were loaded.
     */
    static void resetLoginState() {
        Client.outBuffer.offset = 0;
        Client.inBuffer.offset = 0;
        GameApplet.currentOpcode = -426797213;
        GameApplet.prevPrevOpcode = 1437130987;
        GameApplet.prevOpcode = 1540362023;
        GameApplet.prevLength = 1844699783;
        GameApplet.packetLength = 0;
        GameApplet.packetTimeout = 0;
        Client.logoutTimer = 0;
        GameApplet.hintType = 0;
        Client.menuOpen = false;
        Client.interactionMode = 0;
        GameApplet.actionSlotX = 0;

        int i;
        for (i = 0; i < Client.players.length; ++i) {
            if (Client.players[i] != null) {
                GameApplet.players[i].graphicTime = -357265433;
            }
        }

        for (i = 0; i < Client.npcs.length; ++i) {
            if (Client.npcs[i] != null) {
                GameApplet.npcs[i].graphicTime = -357265433;
            }
        }

        Inventory.clear();

        setGameState(30);

        for (i = 0; i < 100; ++i) {
            GameApplet.rectDirty[i] = true;
        }

        // The packet is written after outBuffer's offset was reset, so it is the first thing in
        // the fresh buffer.
        Client.outBuffer.writeOpcode(141);
        GameApplet.outBuffer.writeByte(MidiSynthesizer.getWindowMode());
        GameApplet.outBuffer.writeShort(WidgetLayout.clickCount * 2104430923);
        GameApplet.outBuffer.writeShort(HuffmanCodec.activeCount * -1064642111);
    }

    /** The chars of Windows-1252 bytes 128 to 159, as toCp1252Byte maps them; 0 where none. */
    static final char[] cp1252High = {8364, 0, 8218, 402, 8222, 8230, 8224, 8225, 710, 8240, 352, 8249, 338, 0, 381, 0,
            0, 8216, 8217, 8220, 8221, 8226, 8211, 8212, 732, 8482, 353, 8250, 339, 0, 382, 376};

    /**
     * Decodes length bytes from offset as Windows-1252. Zero bytes are dropped, bytes 128..159 go
     * through cp1252High with '?' for its five empty slots, and every other byte becomes the char
     * of the same value. Example: 0x48, 0x00, 0x80 gives "H€", two chars, so dropped zeros make
     * the result shorter than length.
     */
    public static String decodeCp1252(byte[] bytes, int offset, int length) {
        char[] output = new char[length];
        int count = 0;
        for (int i = 0; i < length; ++i) {
            int v = bytes[i + offset] & 255;
            if (v == 0) {
                continue;
            }
            if (v >= 128 && v < 160) {
                char mapped = cp1252High[v - 128];
                if (mapped == 0) {
                    mapped = '?';
                }
                v = mapped;
            }
            output[count++] = (char) v;
        }
        return new String(output, 0, count);
    }

    /**
     * Lays out every non-null component in sprites whose modelId equals id: resize, position,
     * clamp both scroll values, then recurse into type 0 containers through WidgetChildren.layout
     * with the same flag.
     */
    static void updateSprites(ObjectDefinition[] sprites, int id, int parentW, int parentH, boolean encodedConfig) {
        for (int index = 0; index < sprites.length; ++index) {
            ObjectDefinition sprite = sprites[index];
            if (sprite != null && sprite.modelId * -1588791493 == id) {
                WidgetLayout.resize(sprite, parentW, parentH, encodedConfig);
                positionSprite(sprite, parentW, parentH);
                // spareA is clamped to 0..(animationFrames - width) and spareB to 0..(animationId
                // - height), upper bound first, so content narrower than the component ends at 0.
                // Example: animationFrames 300, width 100, spareA 250 gives 200; with
                // animationFrames 80 the bound is -20, which then becomes 0.
                if (sprite.spareA * 706996303 > sprite.animationFrames * -538927815 - sprite.cacheStampC * 2096072399) {
                    sprite.spareA = sprite.animationFrames * -1956268041 - sprite.cacheStampC * 1353472385;
                }
                if (sprite.spareA * 706996303 < 0) {
                    sprite.spareA = 0;
                }
                if (sprite.spareB * -650026719 > sprite.animationId * -124837617 - sprite.cacheStampD * 539675235) {
                    sprite.spareB = sprite.animationId * -282538961 - sprite.cacheStampD * 1999030019;
                }
                if (sprite.spareB * -650026719 < 0) {
                    sprite.spareB = 0;
                }
                if (sprite.type * -1878336627 == 0) {
                    WidgetChildren.layout(sprites, sprite, encodedConfig);
                }
            }
        }
    }

    /**
     * False only for the pair (4, 8); every other pair, including (8, 4), is allowed.
     */
    static boolean isPairAllowed(int first, int second) {
        return first != 4 || second != 8;
    }

    /**
     * Maps accented Latin-1 letters in 192..255 to their base letter with the same case, and 223
     * to 's'. It also maps 338 and 339 to 'O' and 'o', and 376 to 'Y'. Chars in that range with no
     * case here, such as 208, 209, 215, 216, 240 or 247, come back unchanged, as does everything
     * outside it. Example: 233 ('é') gives 'e'.
     */
    public static char stripAccent(char c) {
        if (c >= 192 && c <= 255) {
            if (c >= 192 && c <= 198) {
                return 'A';
            }

            if (c == 199) {
                return 'C';
            }

            if (c >= 200 && c <= 203) {
                return 'E';
            }

            if (c >= 204 && c <= 207) {
                return 'I';
            }

            if (c >= 210 && c <= 214) {
                return 'O';
            }

            if (c >= 217 && c <= 220) {
                return 'U';
            }

            if (c == 221) {
                return 'Y';
            }

            if (c == 223) {
                return 's';
            }

            if (c >= 224 && c <= 230) {
                return 'a';
            }

            if (c == 231) {
                return 'c';
            }

            if (c >= 232 && c <= 235) {
                return 'e';
            }

            if (c >= 236 && c <= 239) {
                return 'i';
            }

            if (c >= 242 && c <= 246) {
                return 'o';
            }

            if (c >= 249 && c <= 252) {
                return 'u';
            }

            if (c == 253 || c == 255) {
                return 'y';
            }
        }

        if (c == 338) {
            return 'O';
        }

        if (c == 339) {
            return 'o';
        }

        if (c == 376) {
            return 'Y';
        }

        return c;
    }

    /**
     * Opens url through Js5.openUrl with the mode "openjs" and false as the last argument.
     */
    public static void openJsUrl(String url, boolean frameTarget, boolean newTab) {
        Js5.openUrl(url, frameTarget, "openjs", false);
    }

    /** The same as {@link SoundResampler#spriteCount}: how many messages of the type the chat history holds. */
    static int messageCount(int messageType) { return SoundResampler.spriteCount(messageType); }

    /**
     * Adds the message to IsaacCipher's history, with null as the fourth argument.
     */
    static void showMessage(int messageType, String clanName, String senderName) {
        IsaacCipher.addMessage(messageType, clanName, senderName, null);
    }

    /**
     * Switches Client.gameState to state and does nothing when it is already current. The old
     * state is checked before the new one is stored at the end: leaving 0 drops the startup images
     * and fonts, and leaving 25 resets the map loading counters. Entering 20, 40 or 45 restarts
     * the login counters, and any state but 20 or 40 closes GameConnection.socket. States 5, 10,
     * 11 and 20 load the title screen, and any other releases the title assets once while
     * NpcProtocol.loaded is set.
     */
    static void setGameState(int state) {
        if (Client.gameState * -684224463 != state) {
            if (Client.gameState * -684224463 == 0) {
                StartupImages.background = null;
                StartupFonts.font = null;
                ClientCommands.fontMetrics = null;
            }
            if (state == 20 || state == 40 || state == 45) {
                GameApplet.loginStage = 0;
                GameApplet.idleTicks = 0;
                GameApplet.retryCount = 0;
            }
            if (state != 20 && state != 40 && GameConnection.socket != null) {
                GameConnection.socket.close();
                GameConnection.socket = null;
            }
            if (Client.gameState * -684224463 == 25) {
                GameApplet.loadingStage = 0;
                GameApplet.missingMapFiles = 0;
                GameApplet.maxMissingMapFiles = 1619520155;
                GameApplet.missingObjectFiles = 0;
                GameApplet.maxMissingObjectFiles = -1369685237;
            }
            if (state != 5 && state != 10) {
                if (state == 20) {
                    // State 20 passes 4 as the last argument when coming from state 11, otherwise
                    // 0; state 11 itself always passes false and 4.
                    Character.loadTitleScreen(HuffmanCodec.canvas, Archive.binaryArchive, spriteArchive, true,
                            Client.gameState * -684224463 == 11 ? 4 : 0);
                } else if (state == 11) {
                    Character.loadTitleScreen(HuffmanCodec.canvas, Archive.binaryArchive, spriteArchive, false, 4);
                } else if (NpcProtocol.loaded) {
                    leftBackground = null;
                    NpcProtocol.mapCache = null;
                    // The keeps flags let the backdrop, cursor and logo survive while everything
                    // else is released; loaded is cleared at the end, so the release runs once per
                    // load.
                    if (!Client.keepsTitleBackdrop) {
                        TitleBackdrop.image = null;
                    }
                    if (!Client.keepsCursor) {
                        cursorSprite = null;
                        TitleAssets.cursorFrames = null;
                    }
                    if (!Client.keepsTitleLogo) {
                        TitleLogo.sprite = null;
                    }
                    NpcProtocol.spriteA = null;
                    NpcProtocol.spriteB = null;
                    SceneObject.gradientPalette = null;
                    DefinitionIndex.cacheRef = null;
                    NpcProtocol.spriteC = null;
                    WallObject.cachedSprite = null;
                    FloorDecoration.cachedImage = null;
                    Pools.drawables = null;
                    GameObject.cachedSprites = null;
                    ModelDefinition.sharedFrames = null;
                    Projectile.scratch = null;
                    HuffmanCodec.scratchBuffer = null;
                    cachedNames = null;
                    sizes = null;
                    SpriteTable.intRow = null;
                    DefinitionIndex.indexes = null;
                    FileRequest.resetDefaults(2);
                    Client.releaseTitle(true);
                    NpcProtocol.loaded = false;
                }
            } else {
                Character.loadTitleScreen(HuffmanCodec.canvas, Archive.binaryArchive, spriteArchive, true, 0);
            }
            Client.gameState = state * -124925743;
        }
    }

    /**
     * Removes the first entry among the friendsCount slots of GameApplet.clientCommands whose name
     * matches text, and sends packet 157 with a length byte and the text. Names starting with '#'
     * on either side are compared exactly; others are compared after sanitizeName with nameFilter.
     * Null text, or text that sanitizes to null, changes nothing.
     */
    static void sendChatLine(String text) {
        String normalized;
        if (text != null && (normalized = NameFormatter.sanitizeName(text, GameApplet.nameFilter)) != null) {
            for (int i = 0; i < GameApplet.friendsCount * 389772333; ++i) {
                ClientCommands entry = GameApplet.clientCommands[i];
                String entryName = entry.name;
                String entryNormalized = NameFormatter.sanitizeName(entryName, GameApplet.nameFilter);
                boolean strEqual;
                if (text != null && entryName != null) {
                    if (!text.startsWith("#") && !entryName.startsWith("#")) {
                        strEqual = normalized.equals(entryNormalized);
                    } else {
                        strEqual = text.equals(entryName);
                    }
                } else {
                    strEqual = false;
                }
                if (strEqual) {
                    // Later entries shift down one slot, and friendsUpdateTick records the tick of
                    // the change. The length byte is text.length() + 1, the same count
                    // encodedLength gives.
                    GameApplet.friendsCount -= 681507749;
                    for (int j = i; j < GameApplet.friendsCount * 389772333; ++j) {
                        GameApplet.clientCommands[j] = GameApplet.clientCommands[j + 1];
                    }
                    GameApplet.friendsUpdateTick = GameApplet.tickCounter * 1609802529;
                    Client.outBuffer.writeOpcode(157);
                    Client.outBuffer.writeByte(text.length() + 1);
                    Client.outBuffer.writeString(text);
                    return;
                }
            }
        }
    }

    /**
     * Turns a click on the component's silhouette into a tile and sends it with packet 70. It acts
     * only in interaction modes 0 and 3, when lastClickTime reads 1, or 4 outside debug mode. A
     * missing silhouette or a click outside its rows sends nothing.
     */
    static void sendUseOnLocation(ObjectDefinition nc, int cursorX, int cursorY) {
        if (Client.interactionMode * 382216283 == 0 || Client.interactionMode * 382216283 == 3) {
            if (MouseState.lastClickTime * 332680755 == 1
                    || !ClientCommands.debugMode && MouseState.lastClickTime * 332680755 == 4) {
                TerrainPatch shape;
                if ((shape = nc.getSilhouette()) == null) {
                    return;
                }

                int relX = Mouse.clickX * 1837550337 - cursorX;
                int relY = Mouse.clickY * -1013575437 - cursorY;
                // Row relY of the silhouette covers x from ys[relY] to ys[relY] + xs[relY]
                // inclusive; rows outside the arrays count as a miss.
                boolean onTile = relY >= 0 && relY < shape.ys.length
                        && relX >= shape.ys[relY] && relX <= shape.ys[relY] + shape.xs[relY];
                if (onTile) {
                    // The offset from the silhouette centre is rotated by camera yaw plus minimap
                    // angle, masked to 0..2047 to index the sine and cosine tables, and scaled by
                    // (256 + zoom) / 256.
                    int offsetX = relX - shape.width * -2016633209 / 2;
                    int offsetY = relY - shape.height * -633411239 / 2;
                    int angle = Client.cameraYaw * -1072839225 + Client.minimapAngle * 1847328669 & 2047;
                    int sin = Geometry.sinTable[angle];
                    int cos = Geometry.cosTable[angle];
                    int scaledSin = (256 + Client.minimapZoom * 461573195) * sin >> 8;
                    int scaledCos = cos * (Client.minimapZoom * 461573195 + 256) >> 8;
                    int rotatedX = offsetY * scaledSin + offsetX * scaledCos >> 11;
                    int rotatedY = offsetY * scaledCos - offsetX * scaledSin >> 11;
                    // The y offset is subtracted because screen y grows downward; >> 7 turns fine
                    // coordinates into tiles.
                    int tileX = rotatedX + Player.localPlayer.screenX * -1051150961 >> 7;
                    int tileY = Player.localPlayer.screenY * -844883935 - rotatedY >> 7;

                    // The 18 is the payload size. It counts a masked byte, two 2-byte coordinates,
                    // two offset bytes, a 2-byte yaw, four single bytes, two 2-byte positions and
                    // one final byte: 1 + 4 + 2 + 2 + 4 + 4 + 1.
                    Client.outBuffer.writeOpcode(70);
                    Client.outBuffer.writeByte(18);
                    // keysDown[82] gives 1, or 2 when keysDown[81] is also down; otherwise 0.
                    GameApplet.outBuffer.writeMaskedByte(CharMapper.keysDown[82] ? (CharMapper.keysDown[81] ? 2 : 1) : 0);
                    GameApplet.outBuffer.writeMaskedShort(tileY + LocalObject.regionBaseY * 803568843);
                    GameApplet.outBuffer.writeSwappedShort(tileX + ComponentConfig.viewportMode * -1719983039);
                    Client.outBuffer.writeByte(offsetX);
                    Client.outBuffer.writeByte(offsetY);
                    Client.outBuffer.writeShort(Client.cameraYaw * -1072839225);
                    Client.outBuffer.writeByte(57);
                    Client.outBuffer.writeByte(Client.minimapAngle * 1847328669);
                    Client.outBuffer.writeByte(Client.minimapZoom * 461573195);
                    Client.outBuffer.writeByte(89);
                    GameApplet.outBuffer.writeShort(Player.localPlayer.screenX * -1051150961);
                    GameApplet.outBuffer.writeShort(Player.localPlayer.screenY * -844883935);
                    Client.outBuffer.writeByte(63);
                    // The destination tile goes into the fields that drawEntities compares with
                    // the local player's tile.
                    GameApplet.actionSlotX = tileX * -2075522063;
                    GameApplet.actionSlotY = tileY * -700155223;
                }
            }
        }
    }

    /**
     * Builds the markup tag <img=id>, so 5 gives <img=5>.
     */
    static String imgTag(int id) {
        return new StringBuilder("<img=").append(id).append(">").toString();
    }
}
