/**
 * Holds a pair of parallel slot arrays that reset() empties, alongside three static helpers that
 * share no state with the instance. ensureLoaded makes sure every file of an archive group has
 * been decoded into ObjectDefinition.definitionCache, loading the group on demand and setting
 * usedFlags so later calls return at once. transformPoint turns a world point, measured against
 * the camera and the ground height, into viewport coordinates written to JavaApplet.screenX and
 * screenY, or writes a fixed pair instead. resolveTarget reads a tag from one of four layers of
 * ObjectState.owner and unpacks id, type and orientation back into the same state object.
 */
public final class CachedSprite extends LinkNode {

   /**
    * Both arrays start with one slot and are indexed together; reset walks the length of xOffsets,
    * so yOffsets must be at least as long.
    */
   int[] xOffsets = new int[] {-1};
   int[] yOffsets = new int[] {0};
   static WidgetLayout cacheStore;
   static byte flags;
   static NodeHashTable pool = new NodeHashTable(32);

   /**
    * Empties every slot: no item (-1) and an amount of 0.
    */
   final void reset() {
      for(int slot = 0; slot < this.xOffsets.length; ++slot) {
         this.xOffsets[slot] = -1;
         this.yOffsets[slot] = 0;
      }
   }

   /**
    * Returns true once every file of group id has been decoded or the group has no files. Returns
    * false for a negative id or a group whose data is not yet available, leaving usedFlags unset
    * so a later call tries again.
    */
   public static boolean ensureLoaded(int id) {
      // A negative id would index the arrays out of range, so it is reported on standard output
      // and rejected.
      if(id < 0) {
         System.out.println("how the fuck " + id + " and " + GameApplet.rootInterface * 1787246131);
         return false;
      } else if(ObjectDefinition.usedFlags[id]) {
         return true;
      } else {
         Archive archive = ObjectDefinition.archiveIndexA;
         boolean loaded = false;
         // A null slot means the group is not resident; loadGroup may not fill it at once, so the
         // slot is checked again afterwards.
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
            // The length of fileData[id] is the number of files in the group; an empty group
            // counts as loaded.
            int length = ObjectDefinition.archiveIndexA.fileData[id].length;
            if(length == 0) {
               ObjectDefinition.usedFlags[id] = true;
               return true;
            } else {
               // The row is created once and kept, so files decoded on an earlier pass are not
               // decoded again.
               if(ObjectDefinition.definitionCache[id] == null) {
                  ObjectDefinition.definitionCache[id] = new ObjectDefinition[length];
               }

               for(int file = 0; file < length; ++file) {
                  if(ObjectDefinition.definitionCache[id][file] == null) {
                     Archive fileArchive = ObjectDefinition.archiveIndexA;
                     byte[] data;
                     // A file whose decoded bytes come back null stays null in the row, yet the
                     // group is still flagged below.
                     if((data = fileArchive.getFileDecoded(id, file)) != null) {
                        ObjectDefinition.definitionCache[id][file] = new ObjectDefinition();
                        // The key packs the group above bit 16 and the file below it before
                        // scaling, e.g. group 3, file 5 gives (3 << 16) + 5 = 196613.
                        ObjectDefinition.definitionCache[id][file].cacheKeyHigh = (file + (id << 16)) * -1262844383;
                        // A first byte of -1 selects the alternate decoder; any other first byte
                        // goes to decode.
                        if(data[0] == -1) {
                           ObjectDefinition.definitionCache[id][file].decodeAlternate(new PacketBuffer(data));
                        } else {
                           ObjectDefinition.definitionCache[id][file].decode(new PacketBuffer(data));
                        }
                     }
                  }
               }

               ObjectDefinition.usedFlags[id] = true;
               return true;
            }
         }
      }
   }

   /**
    * Rotates a world point into camera space by yaw, then by pitch, and projects it with a
    * perspective divide; height is subtracted from the ground height at (x, y) on the current
    * level.
    */
   static final void transformPoint(int x, int y, int height) {
      // Only points inside 128..13056 on both axes are projected; any other point takes the
      // fallback pair.
      if(x >= 128 && y >= 128 && x <= 13056 && y <= 13056) {
         int relativeZ = TileHeights.getHeight(x, y, DataLoader.currentLevel * -1093536619) - height;
         x -= GameApplet.cameraX * -1967123133;
         relativeZ -= GameApplet.cameraZ * 113597655;
         y -= GameApplet.cameraY * 681386919;
         int pitchSin = Geometry.xTable[-1557542191 * GameApplet.cameraPitchTarget];
         int pitchCos = Geometry.yTable[-1557542191 * GameApplet.cameraPitchTarget];
         int yawSin = Geometry.xTable[GameApplet.cameraYawTarget * 167182419];
         int yawCos = Geometry.yTable[GameApplet.cameraYawTarget * 167182419];
         // The table values carry 16 fractional bits, so each product is shifted right by 16 to
         // return to world units.
         int rotatedX = yawSin * y + x * yawCos >> 16;
         // y is overwritten only after rotatedX has used the old y, which is why the new x waits
         // in a temporary.
         y = y * yawCos - x * yawSin >> 16;
         x = rotatedX;
         int projectedY = pitchCos * relativeZ - pitchSin * y >> 16;
         int depth = y * pitchCos + relativeZ * pitchSin >> 16;
         // A depth below 50 puts the point behind or too near the camera, where the divide would
         // be meaningless, so the fallback pair is written instead.
         if(depth < 50) {
            JavaApplet.screenX = 1738216931;
            JavaApplet.screenY = 1048260499;
            return;
         }

         // The result is the viewport centre plus the offset scaled by zoom over depth; e.g. width
         // 512, zoom 512, x 100 and depth 400 give 256 + 128 = 384.
         JavaApplet.screenX = (JavaApplet.viewportWidth * -476732681 / 2 + JavaApplet.viewportZoom * -1951712977 * x / depth) * -1738216931;
         JavaApplet.screenY = (JavaApplet.viewportHeight * -186527881 / 2 + projectedY * JavaApplet.viewportZoom * -1951712977 / depth) * -1048260499;
      } else {
         JavaApplet.screenX = 1738216931;
         JavaApplet.screenY = 1048260499;
      }

   }

   /**
    * The layer is chosen by the state's y value, 0 to 3; any other value, or a tag of zero, leaves
    * id -1, type 0 and orientation 0.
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
         // Bits 14 to 28 of the tag are the id, the low five bits of config the type and bits 6 to
         // 7 the orientation; e.g. tag 0x14000 gives id 5, and config 0x5A gives type 26 and
         // orientation 1.
         id = tag >> 14 & 32767;
         type = config & 31;
         orientation = config >> 6 & 3;
      }

      state.width = id * -1211852985;
      state.offsetX = type * -540677371;
      state.height = orientation * 1878736589;
   }
}
