public final class CachedSprite extends LinkNode {

   int[] xOffsets = new int[] {-1};
   int[] yOffsets = new int[] {0};
   static WidgetLayout cacheStore;
   static byte flags;
   static NodeHashTable pool = new NodeHashTable(32);

   /**
    * Loads and decodes every file of group id. It returns false while the group's data is still
    * unavailable, so callers retry. Once usedFlags is set, files that decoded to null are not
    * tried again.
    */
   public static boolean ensureLoaded(int id) {
      if(id < 0) {
         System.out.println("how the fuck " + id + " and " + JavaApplet.clientState * 1787246131);
         return false;
      } else if(SceneObject4.usedFlags[id]) {
         return true;
      } else {
         FileArchive archive = SceneObject4.archiveIndexA;
         boolean loaded = false;
         if(archive.groupData[id] == null) {
            archive.loadGroup(id);
            if(archive.groupData[id] != null) {
               loaded = true;
            }
         } else {
            loaded = true;
         }

         if(!loaded) {
            return false;
         } else {
            int length = SceneObject4.archiveIndexA.fileData[id].length;
            if(length == 0) {
               SceneObject4.usedFlags[id] = true;
               return true;
            } else {
               if(SceneObject4.definitionCache[id] == null) {
                  SceneObject4.definitionCache[id] = new SceneObject4[length];
               }

               for(int file = 0; file < length; ++file) {
                  if(SceneObject4.definitionCache[id][file] == null) {
                     FileArchive fileArchive = SceneObject4.archiveIndexA;
                     byte[] data;
                     if((data = fileArchive.getFileDecoded(id, file, null)) != null) {
                        SceneObject4.definitionCache[id][file] = new SceneObject4();
                        // The key packs the group above the file; id 2, file 5 gives 131077.
                        SceneObject4.definitionCache[id][file].cacheKeyHigh = (file + (id << 16)) * -1262844383;
                        // A first byte of -1 selects the extended layout.
                        if(data[0] == -1) {
                           SceneObject4.definitionCache[id][file].decodeExtended(new PacketBuffer(data));
                        } else {
                           SceneObject4.definitionCache[id][file].decode(new PacketBuffer(data));
                        }
                     }
                  }
               }

               SceneObject4.usedFlags[id] = true;
               return true;
            }
         }
      }
   }

   /**
    * Projects a world point onto the screen. Points outside 128 to 13056 on either axis get the
    * off-screen values.
    */
   static final void transformPoint(int x, int y, int height) {
      if(x >= 128 && y >= 128 && x <= 13056 && y <= 13056) {
         int relativeZ = SampleHelper.sampleHeight(x, y, PlaneState.currentLevel * -1093536619) - height;
         x -= SampleHelper.counterD * -1967123133;
         relativeZ -= ViewState.clickState * 113597655;
         y -= WorldUtil.lastY * 681386919;
         int pitchSin = Geometry.xTable[-1557542191 * FileArchive.cameraRotation];
         int pitchCos = Geometry.yTable[-1557542191 * FileArchive.cameraRotation];
         int yawSin = Geometry.xTable[SceneHelper.counter * 167182419];
         int yawCos = Geometry.yTable[SceneHelper.counter * 167182419];
         // The tables are fixed point, so each product is shifted right 16.
         int rotatedX = yawSin * y + x * yawCos >> 16;
         y = y * yawCos - x * yawSin >> 16;
         x = rotatedX;
         int projectedY = pitchCos * relativeZ - pitchSin * y >> 16;
         int depth = y * pitchCos + relativeZ * pitchSin >> 16;
         // Points closer than depth 50 are rejected, which keeps the division below away from tiny
         // or negative depths.
         if(depth < 50) {
            JavaApplet.screenX = 1738216931;
            JavaApplet.screenY = 1048260499;
            return;
         }

         JavaApplet.screenX = (JavaApplet.viewportWidth * -476732681 / 2 + JavaApplet.viewportZoom * -1951712977 * x / depth) * -1738216931;
         JavaApplet.screenY = (JavaApplet.viewportHeight * -186527881 / 2 + projectedY * JavaApplet.viewportZoom * -1951712977 / depth) * -1048260499;
      } else {
         JavaApplet.screenX = 1738216931;
         JavaApplet.screenY = 1048260499;
      }

   }

   /**
    * state.y picks the layer from 0 to 3; any other value leaves tag 0 and id -1.
    */
   static final void resolveTarget(ObjectState state) {
      int tag = 0;
      int id = -1;
      int type = 0;
      int orientation = 0;
      if(state.y * -794083855 == 0) {
         tag = ObjectState.owner.getLayer0Tag(-1806974757 * state.x, state.offsetY * 754007907, 1618190275 * state.speed);
      }

      if(state.y * -794083855 == 1) {
         tag = ObjectState.owner.getLayer1Tag(state.x * -1806974757, state.offsetY * 754007907, 1618190275 * state.speed);
      }

      if(state.y * -794083855 == 2) {
         tag = ObjectState.owner.getLayer2Tag(state.x * -1806974757, state.offsetY * 754007907, 1618190275 * state.speed);
      }

      if(state.y * -794083855 == 3) {
         tag = ObjectState.owner.getLayer3Tag(state.x * -1806974757, state.offsetY * 754007907, 1618190275 * state.speed);
      }

      if(tag != 0) {
         int config = ObjectState.owner.getTagConfig(state.x * -1806974757, state.offsetY * 754007907, state.speed * 1618190275, tag);
         // The id comes from bits 14 to 28 of the tag. Config 74 gives type 10 and orientation 1.
         id = tag >> 14 & 32767;
         type = config & 31;
         orientation = config >> 6 & 3;
      }

      state.height = id * -1211852985;
      state.flags = type * -540677371;
      state.offsetX = orientation * 1878736589;
   }
}
