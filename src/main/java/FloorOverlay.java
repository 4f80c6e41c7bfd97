/*
 * Places one scene object by its type and rotation, giving its renderable to the scene and marking
 * the tile flag and tile overlay arrays it covers. The rest of the file reads definition data and
 * derives values from it. decode reads an opcode stream into colour and texture fields, and
 * resolveColors turns those colours into HSL through rgbToHsl. rgbToHsl writes into shared fields,
 * so the order of its calls decides what is left in them. getFloorUnderlay parses and caches
 * Animation definitions from an archive, formatHttpDate renders a time as text through a shared
 * Calendar, and interpolateHeight blends four noise samples into one value.
 */
import java.util.Date;

/**
 * Definition record: decode fills the raw colour, texture and occlusion fields, then resolveColors
 * derives the HSL fields for the primary colour and the out fields for the secondary one.
 */
public final class FloorOverlay extends LinkedNode {
  public static Archive configArchive;
  static int loadCounter;
  static Sprite[] overlayTypes;
  public static ObjectCache overlayCache = new ObjectCache(64);
  public int rgbColor = 0;
  public int textureId = 564096023;
  public boolean occludes = true;
  public int secondaryColor = -411774367;
  public int hue;
  public int saturation;
  public int lightness;
  public int outHue;
  public int outSaturation;
  public int outLightness;

  /**
   * Builds one renderable, or two for types 2 and 8, and adds it to the scene with a packed tag
   * and config. Most types also update tile flags, tile overlays and, when collision is not null,
   * hover data.
   */
  static void addLocToScene(int plane, int x, int y, int locId, int rotation, int type, ScaleRenderer scene, CurrentCursor collision) {
      boolean debug = NpcProtocol.debugFlag;
      // Stores plane in MapRegion.hashSalt whenever plane is below the value the field reads back
      // as, so the field ends up holding the lowest plane passed in.
      if(plane < MapRegion.hashSalt * 2066106645) {
          MapRegion.hashSalt = plane * -1445478851;
      }

      ObjectDefinition3 loc = LocTypeLoader.getLocType(locId);
      int sizeX;
      int sizeY;
      // A quarter turn swaps the footprint. Example: width 2 and length 3 at rotation 1 give sizeX
      // 3 and sizeY 2.
      if(rotation != 1 && rotation != 3) {
          sizeX = loc.width * 1832905927;
          sizeY = loc.length * 1221908201;
      } else {
          sizeX = loc.length * 1221908201;
          sizeY = loc.width * 1832905927;
      }

      int xLow;
      int xHigh;
      // Picks the two sample columns around the footprint centre. Example: x 10 with sizeX 3 gives
      // xLow 11 and xHigh 12. A footprint past 104 falls back to x and x + 1.
      if(x + sizeX <= 104) {
          xLow = x + (sizeX >> 1);
          xHigh = x + (sizeX + 1 >> 1);
      } else {
          xLow = x;
          xHigh = x + 1;
      }

      int yLow;
      int yHigh;
      if(y + sizeY <= 104) {
          yLow = y + (sizeY >> 1);
          yHigh = y + (sizeY + 1 >> 1);
      } else {
          yLow = y;
          yHigh = y + 1;
      }

      int[][] heights = MapRegion.heightMap[plane];
      // average height of the four corner samples around the loc's centre
      int height = heights[xHigh][yHigh] + heights[xHigh][yLow] + heights[xLow][yLow] + heights[xLow][yHigh] >> 2;
      // Centre in units of 128 per tile. Example: x 10 with sizeX 3 gives 1280 + 192 = 1472.
      int worldX = (x << 7) + (sizeX << 6);
      int worldY = (sizeY << 6) + (y << 7);
      // x takes bits 0 to 6, y bits 7 to 13 and locId bits 14 and up, with bit 30 set. Example: x
      // 10, y 20 and locId 5 give 10 + 2560 + 81920 + 1073741824.
      int tag = x + (y << 7) + (locId << 14) + 1073741824;
      if(loc.translucency * -1087968583 == 0) {
          // Subtracting MIN_VALUE flips bit 31, which is still clear at this point, so this sets
          // the sign bit on locs whose translucency reads as 0.
          tag -= Integer.MIN_VALUE;
      }

      // Type fills the low six bits, rotation bits 6 and 7, and bit 8 is added when mapId reads as
      // 1. Example: type 10 at rotation 2 gives 138.
      int config = type + (rotation << 6);
      if(loc.mapId * 1493581111 == 1) {
          config += 256;
      }

      boolean needsRegistration = false;
      // Child ids of -1 are skipped. The search stops at the first child with a map function or
      // recolouring; without children, the loc itself is tested.
      if(loc.childIds != null) {
          boolean found = false;

          for(int index = 0; index < loc.childIds.length; ++index) {
              if(loc.childIds[index] != -1) {
                  ObjectDefinition3 child = LocTypeLoader.getLocType(loc.childIds[index]);
                  if(child.mapFunctionId * 1816388239 != -1 || child.originalColors != null) {
                      found = true;
                      break;
                  }
              }
          }

          needsRegistration = found;
      } else if(loc.mapFunctionId * 1816388239 != -1 || loc.originalColors != null) {
          needsRegistration = true;
      }

      if(needsRegistration) {
          PacketProcessor.spawnProjectile(plane, x, y, loc, rotation);
      }

      Object model;
      Object secondModel;
      if(type == 22) {
          debug = NpcProtocol.debugFlag;
          // A loc whose scaleX reads -1 and which has no childIds is built directly from the
          // terrain heights; any other loc gets a Model3 made from id, type, rotation and
          // position. Every branch below repeats this choice.
          if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
              model = loc.buildRenderable(22, rotation, heights, worldX, height, worldY);
          } else {
              model = new Model3(locId, 22, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
          }

          scene.addRenderable(plane, x, y, height, (Renderable)model, tag, config);
          // Type 22 sets hover only when height reads exactly 1, while the other branches accept
          // any nonzero value.
          if(loc.height * 445231797 == 1 && collision != null) {
              collision.setHover(x, y);
          }

      } else if(type != 10 && type != 11) {
          if(type >= 12) {
              if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                  model = loc.buildRenderable(type, rotation, heights, worldX, height, worldY);
              } else {
                  model = new Model3(locId, type, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
              }

              scene.addRenderableSized(plane, x, y, height, 1, 1, (Renderable)model, 0, tag, config);
              // Only types 12, 14, 15, 16 and 17, and only above plane 0, OR these bits into the
              // tile.
              if(type >= 12 && type <= 17 && type != 13 && plane > 0) {
                  SceneObject4.tileFlags[plane][x][y] |= 2340;
              }

              if(loc.height * 445231797 != 0 && collision != null) {
                  collision.setHoverArea(x, y, sizeX, sizeY, loc.shadowed);
              }
          } else {
              if(type == 0) {
                  if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                      model = loc.buildRenderable(0, rotation, heights, worldX, height, worldY);
                  } else {
                      model = new Model3(locId, 0, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                  }

                  scene.addPaired(plane, x, y, height, (Renderable)model, (Renderable)null, MapRegion.dirMaskBits[rotation], 0, tag, config);
                  // Each rotation marks the two overlay corners along one tile side and ORs solid
                  // bits into one tile: 585 for rotations 0 and 2, 1170 for rotations 1 and 3.
                  // Rotation 2, for example, marks (x+1,y) and (x+1,y+1) and flags (x+1,y).
                  if(rotation == 0) {
                      if(loc.visible) {
                          MapRegion.tileOverlays[plane][x][y] = 50;
                          MapRegion.tileOverlays[plane][x][y + 1] = 50;
                      }

                      if(loc.solid) {
                          SceneObject4.tileFlags[plane][x][y] |= 585;
                      }
                  } else if(rotation == 1) {
                      if(loc.visible) {
                          MapRegion.tileOverlays[plane][x][y + 1] = 50;
                          MapRegion.tileOverlays[plane][x + 1][y + 1] = 50;
                      }

                      if(loc.solid) {
                          SceneObject4.tileFlags[plane][x][y + 1] |= 1170;
                      }
                  } else if(rotation == 2) {
                      if(loc.visible) {
                          MapRegion.tileOverlays[plane][x + 1][y] = 50;
                          MapRegion.tileOverlays[plane][x + 1][y + 1] = 50;
                      }

                      if(loc.solid) {
                          SceneObject4.tileFlags[plane][x + 1][y] |= 585;
                      }
                  } else if(rotation == 3) {
                      if(loc.visible) {
                          MapRegion.tileOverlays[plane][x][y] = 50;
                          MapRegion.tileOverlays[plane][x + 1][y] = 50;
                      }

                      if(loc.solid) {
                          SceneObject4.tileFlags[plane][x][y] |= 1170;
                      }
                  }

                  if(loc.height * 445231797 != 0 && collision != null) {
                      collision.setHoverType(x, y, type, rotation, loc.shadowed);
                  }

                  // A scaleZ reading 16 leaves the scene's overlay id alone. 16 is also the offset
                  // type 5 uses when no wall is found.
                  if(loc.scaleZ * 1661784949 != 16) {
                      scene.setOverlayId(plane, x, y, loc.scaleZ * 1661784949);
                  }

              } else if(type == 1) {
                  if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                      model = loc.buildRenderable(1, rotation, heights, worldX, height, worldY);
                  } else {
                      model = new Model3(locId, 1, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                  }

                  // Type 1 uses the dirMaskHigh table, marks a single overlay corner and sets no
                  // solid bits.
                  scene.addPaired(plane, x, y, height, (Renderable)model, (Renderable)null, MapRegion.dirMaskHigh[rotation], 0, tag, config);
                  if(loc.visible) {
                      if(rotation == 0) {
                          MapRegion.tileOverlays[plane][x][y + 1] = 50;
                      } else if(rotation == 1) {
                          MapRegion.tileOverlays[plane][x + 1][y + 1] = 50;
                      } else if(rotation == 2) {
                          MapRegion.tileOverlays[plane][x + 1][y] = 50;
                      } else if(rotation == 3) {
                          MapRegion.tileOverlays[plane][x][y] = 50;
                      }
                  }

                  if(loc.height * 445231797 != 0 && collision != null) {
                      collision.setHoverType(x, y, type, rotation, loc.shadowed);
                  }

              } else if(type == 2) {
                  // Example: rotation 3 gives nextRotation 0. The first model is built at rotation
                  // + 4 and the second at the plain next rotation, each with its own direction
                  // mask.
                  int nextRotation = rotation + 1 & 3;
                  if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                      model = loc.buildRenderable(2, rotation + 4, heights, worldX, height, worldY);
                      secondModel = loc.buildRenderable(2, nextRotation, heights, worldX, height, worldY);
                  } else {
                      model = new Model3(locId, 2, rotation + 4, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                      secondModel = new Model3(locId, 2, nextRotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                  }

                  scene.addPaired(plane, x, y, height, (Renderable)model, (Renderable)secondModel, MapRegion.dirMaskBits[rotation], MapRegion.dirMaskBits[nextRotation], tag, config);
                  if(loc.solid) {
                      // Solid bits go to the two tiles on either side of the corner the two wall
                      // pieces share.
                      if(rotation == 0) {
                          SceneObject4.tileFlags[plane][x][y] |= 585;
                          SceneObject4.tileFlags[plane][x][y + 1] |= 1170;
                      } else if(rotation == 1) {
                          SceneObject4.tileFlags[plane][x][y + 1] |= 1170;
                          SceneObject4.tileFlags[plane][x + 1][y] |= 585;
                      } else if(rotation == 2) {
                          SceneObject4.tileFlags[plane][x + 1][y] |= 585;
                          SceneObject4.tileFlags[plane][x][y] |= 1170;
                      } else if(rotation == 3) {
                          SceneObject4.tileFlags[plane][x][y] |= 1170;
                          SceneObject4.tileFlags[plane][x][y] |= 585;
                      }
                  }

                  if(loc.height * 445231797 != 0 && collision != null) {
                      collision.setHoverType(x, y, type, rotation, loc.shadowed);
                  }

                  if(loc.scaleZ * 1661784949 != 16) {
                      scene.setOverlayId(plane, x, y, loc.scaleZ * 1661784949);
                  }

              } else {
                  if(type == 3) {
                      // Type 3 is handled like type 1 but skips the overlay id update and returns
                      // straight away.
                      if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                          model = loc.buildRenderable(3, rotation, heights, worldX, height, worldY);
                      } else {
                          model = new Model3(locId, 3, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                      }

                      scene.addPaired(plane, x, y, height, (Renderable)model, (Renderable)null, MapRegion.dirMaskHigh[rotation], 0, tag, config);
                      if(loc.visible) {
                          if(rotation == 0) {
                              MapRegion.tileOverlays[plane][x][y + 1] = 50;
                          } else if(rotation == 1) {
                              MapRegion.tileOverlays[plane][x + 1][y + 1] = 50;
                          } else if(rotation == 2) {
                              MapRegion.tileOverlays[plane][x + 1][y] = 50;
                          } else if(rotation == 3) {
                              MapRegion.tileOverlays[plane][x][y] = 50;
                          }
                      }

                      if(loc.height * 445231797 != 0 && collision != null) {
                          collision.setHoverType(x, y, type, rotation, loc.shadowed);
                      }

                      return;
                  }

                  if(type == 9) {
                      if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                          model = loc.buildRenderable(type, rotation, heights, worldX, height, worldY);
                      } else {
                          model = new Model3(locId, type, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                      }

                      // Type 9 enters the scene as one tile, while its hover area still spans the
                      // full sizeX by sizeY.
                      scene.addRenderableSized(plane, x, y, height, 1, 1, (Renderable)model, 0, tag, config);
                      if(loc.height * 445231797 != 0 && collision != null) {
                          collision.setHoverArea(x, y, sizeX, sizeY, loc.shadowed);
                      }

                      if(loc.scaleZ * 1661784949 != 16) {
                          scene.setOverlayId(plane, x, y, loc.scaleZ * 1661784949);
                      }

                  } else {
                      if(type == 4) {
                          if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                              model = loc.buildRenderable(4, rotation, heights, worldX, height, worldY);
                          } else {
                              model = new Model3(locId, 4, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                          }

                          scene.addRenderableWide(plane, x, y, height, (Renderable)model, (Renderable)null, MapRegion.dirMaskBits[rotation], 0, 0, 0, tag, config);
                          return;
                      }

                      if(type == 5) {
                          int offset = 16;
                          // A value of 0 means no loc is recorded on the tile. Otherwise bits 14
                          // to 28 give that loc's id, the same place the tag keeps it, and its
                          // scaleZ becomes the offset. Example: a scaleZ of 16 with
                          // dirDx[rotation] of 1 moves the model 16 units along x.
                          int wallInfo = scene.getLocInfo(plane, x, y);
                          if(wallInfo != 0) {
                              offset = LocTypeLoader.getLocType(wallInfo >> 14 & 32767).scaleZ * 1661784949;
                          }

                          if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                              model = loc.buildRenderable(4, rotation, heights, worldX, height, worldY);
                          } else {
                              model = new Model3(locId, 4, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                          }

                          scene.addRenderableWide(plane, x, y, height, (Renderable)model, (Renderable)null, MapRegion.dirMaskBits[rotation], 0, offset * MapRegion.dirDx[rotation], offset * MapRegion.dirDy[rotation], tag, config);
                          return;
                      }

                      if(type == 6) {
                          // Diagonal variant: half the wall's scaleZ, 8 by default, spread by the
                          // diagonal tables, with 256 as the first mask and the rotation as the
                          // second.
                          int offset = 8;
                          int wallInfo = scene.getLocInfo(plane, x, y);
                          if(wallInfo != 0) {
                              offset = LocTypeLoader.getLocType(wallInfo >> 14 & 32767).scaleZ * 1661784949 / 2;
                          }

                          if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                              model = loc.buildRenderable(4, rotation + 4, heights, worldX, height, worldY);
                          } else {
                              model = new Model3(locId, 4, rotation + 4, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                          }

                          scene.addRenderableWide(plane, x, y, height, (Renderable)model, (Renderable)null, 256, rotation, offset * MapRegion.diagDx[rotation], offset * MapRegion.diagDy[rotation], tag, config);
                          return;
                      }

                      if(type == 7) {
                          // Faces the opposite way without any offset. Example: rotation 1 gives
                          // oppositeRotation 3, and the model is built at 3 + 4.
                          int oppositeRotation = rotation + 2 & 3;
                          if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                              model = loc.buildRenderable(4, oppositeRotation + 4, heights, worldX, height, worldY);
                          } else {
                              model = new Model3(locId, 4, oppositeRotation + 4, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                          }

                          scene.addRenderableWide(plane, x, y, height, (Renderable)model, (Renderable)null, 256, oppositeRotation, 0, 0, tag, config);
                          return;
                      }

                      if(type == 8) {
                          int offset = 8;
                          int wallInfo = scene.getLocInfo(plane, x, y);
                          if(wallInfo != 0) {
                              offset = LocTypeLoader.getLocType(wallInfo >> 14 & 32767).scaleZ * 1661784949 / 2;
                          }

                          // Type 8 pairs the rotated model with its opposite, both moved by the
                          // same half-scaleZ diagonal offset.
                          int oppositeRotation = rotation + 2 & 3;
                          if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
                              model = loc.buildRenderable(4, rotation + 4, heights, worldX, height, worldY);
                              secondModel = loc.buildRenderable(4, oppositeRotation + 4, heights, worldX, height, worldY);
                          } else {
                              model = new Model3(locId, 4, rotation + 4, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                              secondModel = new Model3(locId, 4, oppositeRotation + 4, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
                          }

                          scene.addRenderableWide(plane, x, y, height, (Renderable)model, (Renderable)secondModel, 256, rotation, offset * MapRegion.diagDx[rotation], offset * MapRegion.diagDy[rotation], tag, config);
                      }

                  }
              }
          }
      } else {
          // Types 10 and 11 are both built as type 10; only the 256 passed for type 11 below tells
          // them apart.
          if(loc.scaleX * 181561261 == -1 && loc.childIds == null) {
              model = loc.buildRenderable(10, rotation, heights, worldX, height, worldY);
          } else {
              model = new Model3(locId, 10, rotation, plane, x, y, loc.scaleX * 181561261, true, (CacheEntry)null);
          }

          // Shadow is written only when a model exists, the scene accepts it and the loc is
          // visible.
          if(model != null && scene.addRenderableSized(plane, x, y, height, sizeX, sizeY, (Renderable)model, type == 11?256:0, tag, config) && loc.visible) {
              Model2 shadowModel = null;
              if(model instanceof Model2) {
                  shadowModel = (Model2)model;
              }

              // The default strength is 15; a Model2 gives a quarter of its sourceId after
              // updateBounds, capped at 30. Example: 100 gives 25, and 200 gives 50, which is
              // capped to 30.
              int shadow = 15;
              if(shadowModel != null) {
                  shadowModel.updateBounds();
                  shadow = shadowModel.sourceId * -695779227 / 4;
                  if(shadow > 30) {
                      shadow = 30;
                  }
              }

              // The loops are inclusive, so they cover the (sizeX+1) by (sizeY+1) grid of corners.
              // Existing values are only ever raised, never lowered.
              for(int dx = 0; dx <= sizeX; ++dx) {
                  for(int dy = 0; dy <= sizeY; ++dy) {
                      if(shadow > MapRegion.tileOverlays[plane][x + dx][y + dy]) {
                          MapRegion.tileOverlays[plane][x + dx][y + dy] = (byte)shadow;
                      }
                  }
              }
          }

          // Hover data is set even when the scene refused the model.
          if(loc.height * 445231797 != 0 && collision != null) {
              collision.setHoverArea(x, y, sizeX, sizeY, loc.shadowed);
          }

      }
  }

  public final void decode(PacketBuffer buf, int code) {
    int t;
    // Opcode 0 ends the stream. Opcodes other than 1, 2, 5 and 7 read no payload, so the next byte
    // is taken as another opcode.
    while ((t = buf.readUnsignedByte()) != 0) {
      if (t == 1) {
        rgbColor = buf.readMedium() * 504551645;
      } else if (t == 2) {
        textureId = buf.readUnsignedByte() * -564096023;
      } else if (t == 5) {
        occludes = false;
      } else if (t == 7) {
        secondaryColor = buf.readMedium() * 411774367;
      }
    }
  }

  private void rgbToHsl(int rgb) {
    // Channels are divided by 256, not 255, so a full channel of 255 becomes about 0.996.
    double rf = (double) ((rgb >> 16) & 0xFF) / 256.0D;
    double gf = (double) ((rgb >> 8) & 0xFF) / 256.0D;
    double bf = (double) ((rgb) & 0xFF) / 256.0D;
    double vmin = rf;
    if (gf < vmin) vmin = gf;
    if (bf < vmin) vmin = bf;
    double vmax = rf;
    if (gf > vmax) vmax = gf;
    if (bf > vmax) vmax = bf;
    double hue = 0.0D;
    double saturation = 0.0D;
    double lightness = (vmin + vmax) / 2.0D;
    // When all three channels are equal (a grey), hue and saturation stay 0 and only lightness is
    // set.
    if (vmin != vmax) {
      if (lightness < 0.5D) saturation = (vmax - vmin) / (vmax + vmin);
      if (lightness >= 0.5D) saturation = (vmax - vmin) / (2.0D - vmax - vmin);
      // Hue is measured in sextants. Red as maximum gives roughly -1..1, green adds 2 and blue
      // adds 4, and the result is later divided by 6.
      if (vmax == rf) hue = (gf - bf) / (vmax - vmin);
      else if (vmax == gf) hue = (bf - rf) / (vmax - vmin) + 2.0D;
      else if (vmax == bf) hue = (rf - gf) / (vmax - vmin) + 4.0D;
    }
    // Example, pure red: lightness 0.498 gives 127, hue 0 gives 0, and saturation 1.0 gives 256,
    // which the clamp below then handles.
    this.hue = (int) (hue / 6.0D * 256.0D) * 1149821763;
    this.saturation = (int) (saturation * 256.0D) * -1869113727;
    this.lightness = (int) (lightness * 256.0D) * -1901275357;
    // A saturation or lightness that reads back outside 0..255 is replaced by a fixed bound.
    if (this.saturation * 1145219457 < 0) {
      this.saturation = 0;
    } else if (this.saturation * 1145219457 > 255) {
      this.saturation = 117369471;
    }
    if (this.lightness * -1337519989 < 0) {
      this.lightness = 0;
    } else if (this.lightness * -1337519989 > 255) {
      this.lightness = 506088413;
    }
  }

  public static String formatHttpDate(long time) {
    // Fields come from java.util.Calendar: DAY_OF_WEEK counts from 1 (hence the -1 below) and
    // MONTH counts from 0.
    SceneRenderer.calendar.setTime(new Date(time));
    int dayOfWeek = SceneRenderer.calendar.get(7);
    int day = SceneRenderer.calendar.get(5);
    int month = SceneRenderer.calendar.get(2);
    int year = SceneRenderer.calendar.get(1);
    int hour = SceneRenderer.calendar.get(11);
    int minute = SceneRenderer.calendar.get(12);
    int second = SceneRenderer.calendar.get(13);
    StringBuilder builder = new StringBuilder();
    String[] dayNames = SceneRenderer.dayNames;
    // Dividing by 10 and taking the remainder writes day, hour, minute and second as two digits
    // each; the year is not padded.
    String prefix = builder.append(dayNames[dayOfWeek - 1]).append(", ").append(day / 10).append(day % 10).append("-").append(GameState2.monthNames[month]).append("-").append(year).append(" ").append(hour / 10).append(hour % 10).toString();
    char separator = 58;
    // Character 58 is ':'. The " GMT" suffix is literal and does not depend on the calendar's time
    // zone.
    return prefix + separator + (minute / 10) + (minute % 10) + separator + (second / 10) + (second % 10) + " GMT";
  }

  public final void resolveColors() {
    // The secondary colour is converted first and copied into the out fields. Converting the
    // primary last leaves hue, saturation and lightness holding the primary; the reverse order
    // would leave the secondary there.
    if (secondaryColor * -978801057 != -1) {
      rgbToHsl(secondaryColor * -978801057);
      outHue = hue * 1008037405;
      outSaturation = saturation * 80170949;
      outLightness = lightness * -951588533;
    }
    rgbToHsl(rgbColor * -1819361419);
  }

  public static Animation getFloorUnderlay(int id) {
      Animation underlay;
      // On a hit the cached instance is returned and no parsing happens.
      if((underlay = (Animation)Animation.cache.get(id)) == null) {
          Archive source = Animation.firstArchive;
          // Missing data still yields an Animation with default fields, and that instance is
          // cached too.
          byte[] data = source.getFile(12, id, (int[])null);
          underlay = new Animation();
          underlay.id = id;

          PacketBuffer buf;
          if((buf = data != null?new PacketBuffer(data):null) != null) {
              int opcode;
              while((opcode = buf.readUnsignedByte()) != 0) {
                  if(opcode == 1) {
                      // Frame ids are built from two halves. Example: a low half of 5 and a high
                      // half of 3 give (3 << 16) + 5 = 196613.
                      int count = buf.readUnsignedShort();
                      underlay.frameLengths = new int[count];

                      int index;
                      for(index = 0; index < count; ++index) {
                          underlay.frameLengths[index] = buf.readUnsignedShort();
                      }

                      underlay.frameIds = new int[count];

                      for(index = 0; index < count; ++index) {
                          underlay.frameIds[index] = buf.readUnsignedShort();
                      }

                      for(index = 0; index < count; ++index) {
                          underlay.frameIds[index] += buf.readUnsignedShort() << 16;
                      }
                  } else if(opcode == 2) {
                      underlay.loopOffset = buf.readUnsignedShort() * 71042647;
                  } else if(opcode == 3) {
                      int count = buf.readUnsignedByte();
                      underlay.interleaveOrder = new int[count + 1];

                      for(int index = 0; index < count; ++index) {
                          underlay.interleaveOrder[index] = buf.readUnsignedByte();
                      }

                      // One extra slot holds the 9999999 sentinel after the count entries read.
                      underlay.interleaveOrder[count] = 9999999;
                  } else if(opcode == 4) {
                      underlay.stretches = true;
                  } else if(opcode == 5) {
                      underlay.priority = buf.readUnsignedByte() * 1737076713;
                  } else if(opcode == 6) {
                      underlay.slotFiveOverride = buf.readUnsignedShort() * -2114784625;
                  } else if(opcode == 7) {
                      underlay.slotThreeOverride = buf.readUnsignedShort() * -1711498285;
                  } else if(opcode == 8) {
                      underlay.maxLoops = buf.readUnsignedByte() * -1936635187;
                  } else if(opcode == 9) {
                      underlay.forwardMask = buf.readUnsignedByte() * 962573011;
                  } else if(opcode == 10) {
                      underlay.backwardMask = buf.readUnsignedByte() * -398814397;
                  } else if(opcode == 11) {
                      underlay.restartMode = buf.readUnsignedByte() * -1533044947;
                  } else if(opcode == 12) {
                      int count = buf.readUnsignedByte();
                      underlay.chatFrameIds = new int[count];

                      int index;
                      for(index = 0; index < count; ++index) {
                          underlay.chatFrameIds[index] = buf.readUnsignedShort();
                      }

                      for(index = 0; index < count; ++index) {
                          underlay.chatFrameIds[index] += buf.readUnsignedShort() << 16;
                      }
                  } else if(opcode == 13) {
                      int count = buf.readUnsignedByte();
                      underlay.soundEffects = new int[count];

                      for(int index = 0; index < count; ++index) {
                          underlay.soundEffects[index] = buf.readMedium();
                      }
                  }
              }
          }

          Animation loaded = underlay;
          // Masks still reading -1 after parsing get one default when interleaveOrder is present
          // and 0 when it is not.
          if(underlay.forwardMask * -1239714469 == -1) {
              if(loaded.interleaveOrder != null) {
                  loaded.forwardMask = 1925146022;
              } else {
                  loaded.forwardMask = 0;
              }
          }

          if(loaded.backwardMask * 1962873195 == -1) {
              if(loaded.interleaveOrder != null) {
                  loaded.backwardMask = -797628794;
              } else {
                  loaded.backwardMask = 0;
              }
          }

          Animation.cache.put(underlay, id);
          return underlay;
      } else {
          return underlay;
      }
  }

  final static int interpolateHeight(int x, int y, int scale) {
      // The & works as a remainder only when scale is a power of two. Example: scale 8 and x 19
      // give cellX 2 and fracX 3.
      int cellX = x / scale;
      int fracX = x & scale - 1;
      int cellY = y / scale;
      int fracY = y & scale - 1;
      int corner00 = NoiseGenerator.noise(cellX, cellY);
      int corner10 = NoiseGenerator.noise(cellX + 1, cellY);
      int corner01 = NoiseGenerator.noise(cellX, cellY + 1);
      int corner11 = NoiseGenerator.noise(cellX + 1, cellY + 1);
      // Blends along x on the two rows first, then blends those two results along y.
      int top = GameLoop.interpolate(corner00, corner10, fracX, scale);
      int bottom = GameLoop.interpolate(corner01, corner11, fracX, scale);
      int result = GameLoop.interpolate(top, bottom, fracY, scale);
      return result;
  }
}
