/**
 * Turns a map object definition into drawable models. buildModel picks model files by placement
 * type, loads them through largeModelCache, then mirrors, merges and rotates them in quarter
 * turns. It then applies recolors, retextures, scaling and offsets. buildRenderable and
 * buildAnimatedModel light that result and keep it in objectCache or animatedCache, under a key
 * made from rotation, type and the decoded plane value; when shadeLevel allows, they bend a
 * per-call copy to the terrain. isLoaded reports whether the needed model files are ready, and
 * clearCaches empties these shared static caches along with many others. The class also holds a
 * bit-length helper and the per-entity overlay drawing for icons, names, health bars and hit
 * markers.
 */
public final class ObjectDefinition3 extends LinkedNode {

   public int mapId = -1217661063;
   int animationId = -1206554987;
   int secondaryAnimId = -1286125569;
   /**
    * Defaults to the four-character text "null", not a null reference.
    */
   public String name = "null";
   /**
    * Placement type codes, parallel to models by index; buildModel and isLoaded search it for the
    * requested type and use the matching index into models.
    */
   int[] types;
   /**
    * Model file ids; the low 16 bits select the archive file, and buildModel adds 65536 to form a
    * separate cache key for the mirrored copy of the same file.
    */
   int[] models;
   public int width = -275442441;
   public int length = -1373937319;
   public int height = 503994170;
   public boolean shadowed = true;
   public int translucency = 1009648759;
   /**
    * Read in decoded form by buildRenderable and buildAnimatedModel: a negative value skips
    * terrain fitting, zero moves every vertex by the full ground difference, and a positive value
    * fades the shift out with vertex depth.
    */
   int shadeLevel = -1977563929;
   /**
    * When set, buildRenderable caches an unlit, finalized model and hands each caller a fresh
    * shell with its own face alpha array, instead of caching the lit result.
    */
   boolean deepCopy = false;
   public boolean solid = false;
   public int scaleX = 81554395;
   public int scaleZ = -455979568;
   /**
    * The decoded value is added to the ambient base of 64 when lighting; translateZ is likewise
    * added to the contrast base of 768.
    */
   int translateX = 0;
   int translateZ = 0;
   /**
    * Read in pairs with rotateAngles by index and passed to Model.recolor in buildModel, so
    * rotateAngles must be at least as long; translateAxes and translateOffsets pair up the same
    * way for retexture.
    */
   short[] rotateAxes;
   short[] rotateAngles;
   short[] translateAxes;
   short[] translateOffsets;
   public int ambientLight = -1896577965;
   /**
    * XORed with rotation > 3 in buildModel, so a rotation of 4 to 7 flips the mirroring this flag
    * sets.
    */
   boolean mirrored = false;
   public boolean visible = true;
   /**
    * The three decoded scale values are compared with 128; buildModel calls scale only when at
    * least one of them differs from it.
    */
   int scaleXValue = -1188000384;
   int scaleYValue = -732338560;
   int scaleZValue = -1557873024;
   public int contrast = -2079915545;
   /**
    * Decoded offsets added to every vertex as the last step of buildModel, and only when at least
    * one of them is nonzero.
    */
   int offsetX = 0;
   int offsetY = 0;
   int offsetZ = 0;
   public boolean sharedLight = false;
   boolean occludes = false;
   public int mapFunctionId = 1581974417;
   public int clipX = 0;
   public int clipZ = 0;
   public int clipOffsetX = 0;
   public int[] originalColors;
   /**
    * Indexed by the value getChildDefinition derives; an entry of -1 means no child for that
    * index.
    */
   public int[] childIds;
   public int plane;
   public String[] actions = new String[5];
   static int sharedCounter;
   public static boolean forceReload = false;
   static boolean membersEnabled;
   public static ObjectCache tinyModelCache = new ObjectCache(64);
   /**
    * Holds raw loaded models keyed by file id, plus 65536 for the mirrored copy, so each file is
    * loaded and mirrored once until evicted or cleared.
    */
   public static ObjectCache largeModelCache = new ObjectCache(500);
   /**
    * Holds built renderables keyed by rotation, type and decoded plane value; it is separate from
    * animatedCache because entries here may be unlit models when deepCopy is set.
    */
   private static ObjectCache objectCache = new ObjectCache(30);
   public static ObjectCache animatedCache = new ObjectCache(30);
   /**
    * Scratch array for merging the parts of a type-10 object, so such an object can combine at
    * most four models.
    */
   private static Model[] tempModels = new Model[4];


   /**
    * Returns a new model for one placement type and rotation (0 to 7), or null when the type has
    * no model or a file fails to load. The cached source models are never changed: the steps below
    * all work on the copy made by the Model constructor.
    */
   final Model buildModel(int type, int rotation) {
      Model model = null;
      // With a types list, exactly one file is used: the first whose type matches the request.
      if(this.types != null) {
         int file = -1;

         int key;
         for(int i = 0; i < this.types.length; ++i) {
            if(this.types[i] == type) {
               file = i;
               break;
            }
         }

         if(file == -1) {
            return null;
         }

         key = this.models[file];
         // mirrored variants are cached under a separate key
         boolean mirror = this.mirrored ^ rotation > 3;
         if(mirror) {
            key += 65536;
         }

         model = (Model)largeModelCache.get(key);
         if(model == null) {
            // Masking with 0xffff strips the mirror flag, so both cache keys load the same archive
            // file.
            model = Model.load(LocTypeLoader.modelArchive, key & '\uffff', 0);
            if(model == null) {
               return null;
            }

            if(mirror) {
               model.mirror();
            }

            // Caching the already mirrored copy means mirror() runs once per key rather than once
            // per build.
            largeModelCache.put(model, key);
         }
      } else if(type == 10) {
         if(this.models == null) {
            return null;
         }

         boolean flip = this.mirrored;
         if(rotation > 3) {
            flip = !flip;
         }

         int count = this.models.length;

         int key;
         int i;
         for(i = 0; i < count; ++i) {
            key = this.models[i];
            if(flip) {
               key += 65536;
            }

            model = (Model)largeModelCache.get(key);
            if(model == null) {
               model = Model.load(LocTypeLoader.modelArchive, key & '\uffff', 0);
               if(model == null) {
                  return null;
               }

               if(flip) {
                  model.mirror();
               }

               largeModelCache.put(model, key);
            }

            // A single part is used directly; only several parts are gathered and merged into one
            // new model.
            if(count > 1) {
               tempModels[i] = model;
            }
         }

         if(count > 1) {
            model = new Model(tempModels, count);
         }
      } else {
         return null;
      }

      // The decoded scale values are neutral at 128 and the decoded offsets at 0; these flags
      // decide both the copy flags below and whether scale and translate run.
      boolean scaled = this.scaleXValue * 758124819 != 128 || this.scaleYValue * 1922730501 != 128 || this.scaleZValue * 1721186261 != 128;
      boolean translated = this.offsetX * -2112947399 != 0 || this.offsetY * -85542385 != 0 || this.offsetZ * -689475055 != 0;
      // The flags passed to the copy constructor follow which later steps will change the model:
      // rotation 0 with no scale or offset, an absent recolor list, and an absent retexture list.
      Model result = new Model(model, rotation == 0 && !scaled && !translated, this.rotateAxes == null, this.translateAxes == null, true);

      // Type 4 at rotations 4 to 7 first turns every vertex in the XZ plane by the angle at sine
      // and cosine table index 256, shifting each product right by 16. It then refreshes the
      // bounds and shifts the model by 45 on X and -45 on Z before the quarter turn below.
      if(type == 4 && rotation > 3) {
         int sin = Geometry.sinTable[256];
         int cos = Geometry.cosTable[256];
         for(int v = 0; v < result.vertexCount; ++v) {
            int rotatedX = result.vertexZ[v] * sin + result.vertexX[v] * cos >> 16;
            result.vertexZ[v] = result.vertexZ[v] * cos - result.vertexX[v] * sin >> 16;
            result.vertexX[v] = rotatedX;
         }
         result.updateBounds();
         result.translate(45, 0, -45);
      }

      // turn by quarter steps around the vertical axis
      int quarter;
      // For example, rotation 5 gives quarter 1, so a vertex at X 10, Z 20 moves to X 20, Z -10;
      // rotation 0 or 4 leaves vertices where they are.
      if((quarter = rotation & 3) == 1) {
         for(int v = 0; v < result.vertexCount; ++v) {
            int oldX = result.vertexX[v];
            result.vertexX[v] = result.vertexZ[v];
            result.vertexZ[v] = -oldX;
         }
         result.updateBounds();
      } else if(quarter == 2) {
         for(int v = 0; v < result.vertexCount; ++v) {
            result.vertexX[v] = -result.vertexX[v];
            result.vertexZ[v] = -result.vertexZ[v];
         }
         result.updateBounds();
      } else if(quarter == 3) {
         for(int v = 0; v < result.vertexCount; ++v) {
            int oldZ = result.vertexZ[v];
            result.vertexZ[v] = result.vertexX[v];
            result.vertexX[v] = -oldZ;
         }
         result.updateBounds();
      }

      // Recolors and retextures change only face data, so running them after the rotation gives
      // the same result as running them before it.
      if(this.rotateAxes != null) {
         for(int i = 0; i < this.rotateAxes.length; ++i) {
            result.recolor(this.rotateAxes[i], this.rotateAngles[i]);
         }
      }

      if(this.translateAxes != null) {
         for(int i = 0; i < this.translateAxes.length; ++i) {
            result.retexture(this.translateAxes[i], this.translateOffsets[i]);
         }
      }

      if(scaled) {
         result.scale(this.scaleXValue * 758124819, this.scaleYValue * 1922730501, this.scaleZValue * 1721186261);
      }

      // Offsets are added after the quarter-turn rotation, so they are not rotated along with the
      // model.
      if(translated) {
         result.translate(this.offsetX * -2112947399, this.offsetY * -85542385, this.offsetZ * -689475055);
      }

      return result;
   }

   /**
    * The index comes from the animationId path when its decoded value is not -1; otherwise it
    * comes from NoiseGenerator.values at the decoded secondaryAnimId. It stays -1 when both decode
    * to -1. An index outside childIds, or a child entry of -1, yields null instead of a
    * definition.
    */
   public final ObjectDefinition3 getChildDefinition() {
      int index = -1;
      if(this.animationId * 95621955 != -1) {
         index = SceneObject2.getTileFlags(this.animationId * 95621955);
      } else if(this.secondaryAnimId * -1214822399 != -1) {
         index = NoiseGenerator.values[this.secondaryAnimId * -1214822399];
      }

      return index >= 0 && index < this.childIds.length && this.childIds[index] != -1?LocTypeLoader.get(this.childIds[index]):null;
   }

   /**
    * Returns the cached or newly built model for this placement, or null when buildModel fails.
    * Terrain fitting, when enabled, is applied to a per-call copy and never stored in objectCache.
    */
   public final Renderable buildRenderable(int type, int rotation, int[][] heightmap, int x, int y, int z) {
      long key;
      if(this.types == null) {
         // Rotation fills the low three bits, type starts at bit 3 and the decoded plane at bit
         // 10. For example, rotation 2, type 10 and plane 7 give 2 + 80 + 7168 = 7250. Without a
         // types list the type is left out, since buildModel then builds type 10 only.
         key = rotation + (this.plane * 1944152765 << 10);
      } else {
         key = rotation + (this.plane * 1944152765 << 10) + (type << 3);
      }

      Object cached = (Renderable)objectCache.get(key);
      if(cached == null) {
         Model model;
         if((model = this.buildModel(type, rotation)) == null) {
            return null;
         }

         if(!this.deepCopy) {
            // The lit result is cached; lighting uses ambient 64 and contrast 768 plus the decoded
            // translateX and translateZ, with the fixed arguments -50, -10 and -50.
            cached = model.light(64 + this.translateX * 887060603, 768 + this.translateZ * -939646713, -50, -10, -50);
         } else {
            // The deepCopy path stores the same ambient and contrast on the model and finalizes it
            // unlit, so each caller below gets a shell that still shares its geometry.
            model.ambient = (short)(64 + this.translateX * 887060603);
            model.contrast = (short)(768 + this.translateZ * -939646713);
            model.finalizeModel();
            cached = model;
         }

         objectCache.put((LinkedNode)cached, key);
      }

      Renderable result;
      // The shell shares every array with the cached model except faceAlphas, which is copied face
      // by face, so a caller can change per-face alpha without touching the cached entry.
      if(this.deepCopy) {
         Model original = (Model)cached;
         cached = new Model();
         if(original.faceAlphas != null) {
            ((Model)cached).faceAlphas = new byte[original.faceCount];

            for(int i = 0; i < original.faceCount; ++i) {
               ((Model)cached).faceAlphas[i] = original.faceAlphas[i];
            }
         }

         ((Model)cached).vertexCount = original.vertexCount;
         ((Model)cached).faceCount = original.faceCount;
         ((Model)cached).faceTypes = original.faceTypes;
         ((Model)cached).vertexX = original.vertexX;
         ((Model)cached).vertexY = original.vertexY;
         ((Model)cached).vertexZ = original.vertexZ;
         ((Model)cached).faceSkins = original.faceSkins;
         ((Model)cached).faceTextureB = original.faceTextureB;
         ((Model)cached).faceTextureA = original.faceTextureA;
         ((Model)cached).faceColorB = original.faceColorB;
         ((Model)cached).faceFlags = original.faceFlags;
         ((Model)cached).faceLabels = original.faceLabels;
         ((Model)cached).vertexGroups = original.vertexGroups;
         ((Model)cached).faceGroups = original.faceGroups;
         ((Model)cached).facePriorities = original.facePriorities;
         ((Model)cached).faceOrderA = original.faceOrderA;
         ((Model)cached).faceOrderB = original.faceOrderB;
         ((Model)cached).faceOrderC = original.faceOrderC;
         ((Model)cached).boundsMinX = original.boundsMinX;
         ((Model)cached).boundsMaxX = original.boundsMaxX;
         ((Model)cached).boundsMinY = original.boundsMinY;
         ((Model)cached).boundsMaxY = original.boundsMaxY;
         ((Model)cached).boundsMinZ = original.boundsMinZ;
         ((Model)cached).boundsMaxZ = original.boundsMaxZ;
         ((Model)cached).boundsRadius = original.boundsRadius;
         ((Model)cached).boundsOriginX = original.boundsOriginX;
         ((Model)cached).vertexSkinsA = original.vertexSkinsA;
         ((Model)cached).vertexSkinsB = original.vertexSkinsB;
         ((Model)cached).faceLabelsB = original.faceLabelsB;
         ((Model)cached).lightFlags = original.lightFlags;
         ((Model)cached).lightIntensity = original.lightIntensity;
         ((Model)cached).lightParams = original.lightParams;
         ((Model)cached).ambient = original.ambient;
         ((Model)cached).contrast = original.contrast;
      }

      Object source;
      // A decoded shadeLevel of 0 or more turns on terrain fitting; a Model2 delegates it to
      // fitToTerrain with that level.
      if(this.shadeLevel * -1641680599 >= 0) {
         if(cached instanceof Model2) {
            result = ((Model2)cached).fitToTerrain(heightmap, x, y, z, true, this.shadeLevel * -1641680599);
            return result;
         }

         if(cached instanceof Model) {
            source = (Model)cached;
            int shadeLimit = this.shadeLevel * -1641680599;
            ((Model)source).prepare();
            int minX = x + ((Model)source).extentMinX;
            int maxX = x + ((Model)source).extentMaxX;
            int minZ = z + ((Model)source).extentMinZ;
            int maxZ = z + ((Model)source).extentMaxZ;
            // Fitting happens only when the footprint lies inside the heightmap. The bound of maxX
            // plus 128, shifted right by 7, keeps the tileX + 1 and tileZ + 1 reads in the
            // interpolation below in range. Outside it, the model is returned unfitted.
            if(minX >= 0 && maxX + 128 >> 7 < heightmap.length && minZ >= 0 && maxZ + 128 >> 7 < heightmap[0].length) {
               int tileMinX = minX >> 7;
               int tileMaxX = maxX + 127 >> 7;
               int tileMinZ = minZ >> 7;
               int tileMaxZ = maxZ + 127 >> 7;
               // only re-fit the model to the ground when the corners are not level
               if(heightmap[tileMinX][tileMinZ] != y || heightmap[tileMaxX][tileMinZ] != y || heightmap[tileMinX][tileMaxZ] != y || heightmap[tileMaxX][tileMaxZ] != y) {
                  // The copy shares every array except vertexY, which is allocated fresh, so
                  // fitting never changes the heights of the cached model.
                  Model copy = new Model();
                  copy.vertexCount = ((Model)source).vertexCount;
                  copy.faceCount = ((Model)source).faceCount;
                  copy.faceTypes = ((Model)source).faceTypes;
                  copy.vertexX = ((Model)source).vertexX;
                  copy.vertexZ = ((Model)source).vertexZ;
                  copy.faceSkins = ((Model)source).faceSkins;
                  copy.faceTextureB = ((Model)source).faceTextureB;
                  copy.faceTextureA = ((Model)source).faceTextureA;
                  copy.faceAlphas = ((Model)source).faceAlphas;
                  copy.faceColorB = ((Model)source).faceColorB;
                  copy.faceFlags = ((Model)source).faceFlags;
                  copy.faceLabels = ((Model)source).faceLabels;
                  copy.vertexGroups = ((Model)source).vertexGroups;
                  copy.faceGroups = ((Model)source).faceGroups;
                  copy.facePriorities = ((Model)source).facePriorities;
                  copy.faceOrderA = ((Model)source).faceOrderA;
                  copy.faceOrderB = ((Model)source).faceOrderB;
                  copy.faceOrderC = ((Model)source).faceOrderC;
                  copy.boundsMinX = ((Model)source).boundsMinX;
                  copy.boundsMaxX = ((Model)source).boundsMaxX;
                  copy.boundsMinY = ((Model)source).boundsMinY;
                  copy.boundsMaxY = ((Model)source).boundsMaxY;
                  copy.boundsMinZ = ((Model)source).boundsMinZ;
                  copy.boundsMaxZ = ((Model)source).boundsMaxZ;
                  copy.boundsRadius = ((Model)source).boundsRadius;
                  copy.boundsOriginX = ((Model)source).boundsOriginX;
                  copy.vertexSkinsA = ((Model)source).vertexSkinsA;
                  copy.vertexSkinsB = ((Model)source).vertexSkinsB;
                  copy.faceLabelsB = ((Model)source).faceLabelsB;
                  copy.lightFlags = ((Model)source).lightFlags;
                  copy.ambient = ((Model)source).ambient;
                  copy.contrast = ((Model)source).contrast;
                  copy.vertexY = new int[copy.vertexCount];
                  int v;
                  if(shadeLimit == 0) {
                     for(v = 0; v < copy.vertexCount; ++v) {
                        int worldX = x + ((Model)source).vertexX[v];
                        int worldZ = z + ((Model)source).vertexZ[v];
                        int fracX = worldX & 127;
                        int fracZ = worldZ & 127;
                        int tileX = worldX >> 7;
                        int tileZ = worldZ >> 7;
                        // This blends the four surrounding corner heights. For example, world X
                        // 200 gives tile 1 and fraction 72; with corner heights 0 and 128 along X,
                        // the row height is (0 * 56 + 128 * 72) >> 7 = 72.
                        int groundY = (heightmap[tileX][tileZ] * (128 - fracX) + heightmap[tileX + 1][tileZ] * fracX >> 7) * (128 - fracZ) + (heightmap[tileX][tileZ + 1] * (128 - fracX) + heightmap[tileX + 1][tileZ + 1] * fracX >> 7) * fracZ >> 7;
                        // Each vertex keeps its own height relative to the ground under it, offset
                        // by the base height y.
                        copy.vertexY[v] = groundY + ((Model)source).vertexY[v] - y;
                     }
                  } else {
                     for(v = 0; v < copy.vertexCount; ++v) {
                        // Depth scales the vertex's height by the decoded sourceId. A vertex
                        // shallower than the limit is shifted by a share of the ground difference.
                        // For example, a limit of 100, a depth of 25 and a ground difference of 40
                        // shift it by 40 * 75 / 100 = 30.
                        int depth = (-((Model)source).vertexY[v] << 16) / (((Model)source).sourceId * -695779227);
                        if(depth < shadeLimit) {
                           int worldX = x + ((Model)source).vertexX[v];
                           int worldZ = z + ((Model)source).vertexZ[v];
                           int fracX = worldX & 127;
                           int fracZ = worldZ & 127;
                           int tileX = worldX >> 7;
                           int tileZ = worldZ >> 7;
                           int groundY = (heightmap[tileX][tileZ] * (128 - fracX) + heightmap[tileX + 1][tileZ] * fracX >> 7) * (128 - fracZ) + (heightmap[tileX][tileZ + 1] * (128 - fracX) + heightmap[tileX + 1][tileZ + 1] * fracX >> 7) * fracZ >> 7;
                           copy.vertexY[v] = ((Model)source).vertexY[v] + (groundY - y) * (shadeLimit - depth) / shadeLimit;
                        }
                     }
                  }

                  // Bounds are recomputed because the vertex heights have changed.
                  copy.updateBounds();
                  cached = copy;
               }

               result = (Renderable)cached;
               return result;
            }

            result = (Renderable)cached;
            return result;
         }
      }

      // Without terrain fitting, the cached model, or the deepCopy shell, is returned as is.
      source = (Renderable)cached;
      return (Renderable)source;
   }

   /**
    * Same key scheme as buildRenderable but a separate cache, which always holds a lit Model2 with
    * the same lighting arguments. fitToTerrain, when enabled, is applied to the returned value and
    * does not replace the cache entry.
    */
   public final Model2 buildAnimatedModel(int type, int rotation, int[][] heightmap, int x, int y, int z) {
      long key;
      if(this.types == null) {
         key = rotation + (this.plane * 1944152765 << 10);
      } else {
         key = rotation + (this.plane * 1944152765 << 10) + (type << 3);
      }

      Model2 model2 = (Model2)animatedCache.get(key);
      if(model2 == null) {
         Model model;
         if((model = this.buildModel(type, rotation)) == null) {
            return null;
         }

         model2 = model.light(64 + this.translateX * 887060603, 768 + this.translateZ * -939646713, -50, -10, -50);
         animatedCache.put(model2, key);
      }

      if(this.shadeLevel * -1641680599 >= 0) {
         model2 = model2.fitToTerrain(heightmap, x, y, z, true, this.shadeLevel * -1641680599);
      }

      return model2;
   }

   /**
    * With a types list, only the file for the matching type is checked, and a type that is not
    * listed counts as loaded. Without a list, only type 10 with models present needs files.
    */
   public final boolean isLoaded(int type) {
      if(this.types != null) {
         for(int i = 0; i < this.types.length; ++i) {
            if(this.types[i] == type) {
               return LocTypeLoader.modelArchive.isFileReady(this.models[i] & '\uffff', 0);
            }
         }

         return true;
      } else if(this.models == null) {
         return true;
      } else if(type != 10) {
         return true;
      } else {
         boolean allLoaded = true;

         for(int i = 0; i < this.models.length; ++i) {
            // Using &= instead of an early return calls isFileReady on every file, not just up to
            // the first one that is missing.
            allLoaded &= LocTypeLoader.modelArchive.isFileReady(this.models[i] & '\uffff', 0);
         }

         return allLoaded;
      }
   }
   /**
    * Returns the number of significant bits, treating the input as unsigned. For example, 5 gives
    * 3, 8 gives 4, 1 gives 1 and 0 gives 0, while any negative input gives 32.
    */
   public static int floorLog2(int value) {
      int result = 0;
      if(value < 0 || value >= 65536) {
         value >>>= 16;
         result += 16;
      }
      if(value >= 256) {
         value >>>= 8;
         result += 8;
      }
      if(value >= 16) {
         value >>>= 4;
         result += 4;
      }
      if(value >= 4) {
         value >>>= 2;
         result += 2;
      }
      if(value > 0) {
         value >>>= 1;
         ++result;
      }
      return result + value;
   }

   /**
    * Draws the overlays for one entity at screen offset x, y. Indexes below the decoded player
    * count are handled as players and the rest as NPCs. Each overlay first calls applyAdjustment
    * with a height argument, and draws only when the decoded screenX is above -1, using screenX
    * and screenY as the anchor.
    */
   static final void drawEntityOverlay(Character entity, int index, int x, int y) {
      if(entity != null && entity.isInteractable()) {
         NpcDefinition definition;
         // An NPC whose transformed definition resolves to null gets no overlays at all.
         if(entity instanceof Npc) {
            definition = ((Npc)entity).camera;
            if(definition.transformIds != null) {
               definition = definition.resolveTransform();
            }

            if(definition == null) {
               return;
            }
         }

         if(index < GameApplet.playerCount * -796710281) {
            int iconOffset = 30;
            Player player = (Player)entity;
            if(player.hidden) {
               return;
            }

            // Up to two icons stack upward, each raising iconOffset by 25. With both present they
            // sit 30 and 55 above the anchor, and a hint arrow then sits at 80.
            if(player.hashA * -1470097365 != -1 || player.hashB * -1015290317 != -1) {
               ScenePositioner.applyAdjustment(entity, 15 + entity.spawnTick * -1416784945);
               if(GameApplet.screenX * 972236853 > -1) {
                  if(player.hashA * -1470097365 != -1) {
                     Player.pkIconSprites[player.hashA * -1470097365].draw(x + GameApplet.screenX * 972236853 - 12, y + GameApplet.screenY * 1023916389 - 30);
                     iconOffset += 25;
                  }

                  if(player.hashB * -1015290317 != -1) {
                     Frame2.sprites[player.hashB * -1015290317].draw(x + GameApplet.screenX * 972236853 - 12, y + GameApplet.screenY * 1023916389 - iconOffset);
                     iconOffset += 25;
                  }
               }
            }

            // The player hint arrow shows only when the decoded hint type is 10 and this player's
            // entry in playerIndices matches the hint target.
            if(index >= 0 && GameApplet.hintType * 1066731469 == 10 && GameApplet.playerIndices[index] == GameApplet.hintPlayer * -1467260517) {
               ScenePositioner.applyAdjustment(entity, entity.spawnTick * -1416784945 + 15);
               if(GameApplet.screenX * 972236853 > -1) {
                  GameClient.spriteCache[1].draw(x + GameApplet.screenX * 972236853 - 12, y + GameApplet.screenY * 1023916389 - iconOffset);
               }
            }
         } else {
            definition = ((Npc)entity).camera;
            if(definition.transformIds != null) {
               definition = definition.resolveTransform();
            }

            // The NPC icon is drawn only when the definition's decoded offsetX is a valid index
            // into Frame2.sprites.
            if(definition.offsetX * 278946575 >= 0 && definition.offsetX * 278946575 < Frame2.sprites.length) {
               ScenePositioner.applyAdjustment(entity, 15 + entity.spawnTick * -1416784945);
               if(GameApplet.screenX * 972236853 > -1) {
                  Frame2.sprites[definition.offsetX * 278946575].draw(x + GameApplet.screenX * 972236853 - 12, y + GameApplet.screenY * 1023916389 - 30);
               }
            }

            // NPC indexes are shifted down by the player count to find the NPC slot. The tick
            // modulo test shows the hint for 10 ticks out of every 20, making it blink.
            if(GameApplet.hintType * 1066731469 == 1 && GameApplet.hintTarget * -1890256937 == GameApplet.npcIndices[index - GameApplet.playerCount * -796710281] && GameApplet.tickCount * 1026470457 % 20 < 10) {
               ScenePositioner.applyAdjustment(entity, 15 + entity.spawnTick * -1416784945);
               if(GameApplet.screenX * 972236853 > -1) {
                  GameClient.spriteCache[0].draw(x + GameApplet.screenX * 972236853 - 12, y + GameApplet.screenY * 1023916389 - 28);
               }
            }
         }

         // NPCs with a display name always qualify. Players qualify only when not in combat, and
         // then in chat mode 4, or when not moving in modes 0 or 3, or in mode 1 when the name is
         // a friend.
         if(entity.displayName != null && (index >= GameApplet.playerCount * -796710281 || !entity.inCombat && (GameApplet.publicChatMode * 500271761 == 4 || !entity.moving && (GameApplet.publicChatMode * 500271761 == 0 || GameApplet.publicChatMode * 500271761 == 3 || GameApplet.publicChatMode * 500271761 == 1 && ClientUtils.isFriend(((Player)entity).name))))) {
            ScenePositioner.applyAdjustment(entity, entity.spawnTick * -1416784945);
            // Names are queued into parallel arrays at the current count, and only while it is
            // below the decoded capacity; later entries are dropped.
            if(GameApplet.screenX * 972236853 > -1 && GameApplet.overheadCount * -738319905 < GameApplet.overheadCapacity * 2060170727) {
               // Half the text width is stored, so the width can be used as the distance from the
               // center to each side.
               GameApplet.overheadWidth[GameApplet.overheadCount * -738319905] = WorldUtil.smallFont.stringWidth(entity.displayName) / 2;
               GameApplet.overheadHeight[GameApplet.overheadCount * -738319905] = WorldUtil.smallFont.lineHeight;
               GameApplet.overheadX[GameApplet.overheadCount * -738319905] = GameApplet.screenX * 972236853;
               GameApplet.overheadY[GameApplet.overheadCount * -738319905] = GameApplet.screenY * 1023916389;
               GameApplet.overheadColor[GameApplet.overheadCount * -738319905] = entity.skullIconId * -726164577;
               GameApplet.overheadEffect[GameApplet.overheadCount * -738319905] = entity.prayerIconId * 997113459;
               GameApplet.overheadCycle[GameApplet.overheadCount * -738319905] = entity.headIconId * -1182929285;
               GameApplet.overheadText[GameApplet.overheadCount * -738319905] = entity.displayName;
               GameApplet.overheadCount -= 186721761;
            }
         }

         // The bar shows while the entity's decoded graphicId is ahead of the current tick;
         // players use a fixed width of 30, NPCs the width from their definition.
         if(entity.graphicId * -243623201 > GameApplet.tickCount * 1026470457) {
            ScenePositioner.applyAdjustment(entity, 15 + entity.spawnTick * -1416784945);
            if(GameApplet.screenX * 972236853 > -1) {
               int barWidth;
               if(index < GameApplet.playerCount * -796710281) {
                  barWidth = 30;
               } else {
                  barWidth = (definition = ((Npc)entity).camera).mapFunctionId * 1130688757;
               }

               // For example, 7 of 20 on a 30-pixel bar fills 210 / 20 = 10 pixels. The result is
               // capped at the full width, and any positive amount shows at least 1 pixel.
               int filled = entity.interactX * -1406670123 * barWidth / (entity.footprint * 1012550093);
               if(filled > barWidth) {
                  filled = barWidth;
               } else if(filled == 0 && entity.interactX * -1406670123 > 0) {
                  filled = 1;
               }

               // A green filled part and a red remainder, each 5 pixels tall, are centered on the
               // anchor.
               Rasterizer.fillRect(GameApplet.screenX * 972236853 + x - barWidth / 2, y + GameApplet.screenY * 1023916389 - 3, filled, 5, '\uff00');
               Rasterizer.fillRect(GameApplet.screenX * 972236853 + x - barWidth / 2 + filled, y + GameApplet.screenY * 1023916389 - 3, barWidth - filled, 5, 16711680);
            }
         }

         // each of the four slots is drawn at its own offset
         for(int slot = 0; slot < 4; ++slot) {
            if(entity.hitExpiry[slot] > GameApplet.tickCount * 1026470457) {
               ScenePositioner.applyAdjustment(entity, entity.spawnTick * -1416784945 / 2);
               if(GameApplet.screenX * 972236853 > -1) {
                  // Slot 0 uses the anchor as is, while slots 1 to 3 move the shared screen
                  // position before drawing.
                  if(slot == 1) {
                     GameApplet.screenY -= 509626500;
                  }

                  if(slot == 2) {
                     GameApplet.screenX += 303450189;
                     GameApplet.screenY += 1892670398;
                  }

                  if(slot == 3) {
                     GameApplet.screenX -= 303450189;
                     GameApplet.screenY += 1892670398;
                  }

                  // The sprite is chosen by hitDamages for the slot, and the number drawn in white
                  // on top of it comes from hitTypes.
                  FloorOverlay.overlayTypes[entity.hitDamages[slot]].draw(x + GameApplet.screenX * 972236853 - 12, y + GameApplet.screenY * 1023916389 - 12);
                  WorldUtil.boldFont.draw(Integer.toString(entity.hitTypes[slot]), x + GameApplet.screenX * 972236853 - 1, y + 3 + GameApplet.screenY * 1023916389, 16777215, 0);
               }
            }
         }

      }
   }

   /**
    * Empties the model caches of this class along with texture, definition, animation and sprite
    * caches, then resets the listed archives. Anything built afterwards is loaded and built again.
    */
   static final void clearCaches() {
      ChatStrings.flushTextCache();
      Dialogs.colorCache.clear();
      TextureLoader.cache.clear();
      tinyModelCache.clear();
      largeModelCache.clear();
      objectCache.clear();
      animatedCache.clear();
      NpcDefinition.cache.clear();
      ObjectDefinition2.modelCache.clear();
      Animation.cache.clear();
      Animation.frameCache.clear();
      Animation.skinCache.clear();
      UrlEncoder.clearAll();
      MouseSampler.flushSamples();
      PacketHandler.refreshState();
      SceneKey.hashCache.clear();
      ObjectDefinition.spriteCache.clear();
      ObjectDefinition.modelCache.clear();
      ObjectDefinition.iconCache.clear();
      ObjectDefinition.boundsCache.clear();
      ((PixelAnimation)Geometry.textureLoader).reset();
      ModelDefinition.bitmapCache.clear();
      WorldUtil.skeletonArchive.reset();
      FileRequest.skinArchive.reset();
      ComponentConfig.interfaceArchive.reset();
      GameApplet.loaderB.reset();
      NameEntry.mapsArchive.reset();
      ClientCommands.fontSource.reset();
      SettingsUpdater.modelArchive.reset();
      WorldUtil.spriteArchive.reset();
      ScriptEvent.textureArchive.reset();
      Archive.binaryArchive.reset();
      NetworkWorker.jingleArchive.reset();
      SocketStream.scriptArchive.reset();
   }
}
