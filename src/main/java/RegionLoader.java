/*
 * Moves the client's world state when the map region changes, and opens the preferences file.
 * reloadRegion acts only when the region coordinates differ from the stored ones. It stores the
 * new ones, switches to game state 25 with a loading label, and computes the shift between the old
 * and new bases. That shift is taken off every NPC and player path and screen position, the ground
 * item grid, pending spawns and the action slot; projectiles and graphics objects are cleared.
 * openPreferences tries a cache-directory file, then a legacy home-directory file, then creates
 * the cache-directory file.
 */
import java.io.File;
import java.io.IOException;

public final class RegionLoader {
   int baseX;
   int baseY;
   static ObjectDefinition cachePath;
   int sizeX;
   int sizeY;
   int plane;
   public Renderable leftSlot;
   public Renderable rightSlot;
   int heightIndex;
   static Loader loaderRef;
   /** The cache connection while its handshake runs. */
   static SocketStream pendingStream;
   int sceneFlags;
   public int loadCount = 0;
   int lastCount = 0;

   static final void reloadRegion(int regionX, int regionY, int plane, int localX, int localY) {
      // When the stored region already matches, nothing is moved.
      if (FloorOverlay.loadCounter * 1572449351 == regionX && SpriteFactory.frameCounter * -932948791 == regionY) {
         if (GameApplet.lastPlane * 1286856103 != plane) {
            boolean loading = GameApplet.loadingFlag;
         }
      } else {
         FloorOverlay.loadCounter = regionX * -1338229385;
         SpriteFactory.frameCounter = regionY * -846461575;
         GameApplet.lastPlane = plane * 1070529047;
         boolean loading = GameApplet.loadingFlag;
         GameApplet.lastPlane = 0;
         WorldUtil.setGameState(25);
         WorldUtil.drawLabelBox(ChatText.labelText, true);
         int oldBaseX = ComponentConfig.viewportMode * -1719983039;
         int oldBaseY = LocalObject.regionBaseY * 803568843;
         int newBaseX = (regionX - 6) * -82354680;
         int newBaseY = (regionY - 6) * -627030248;
         ComponentConfig.viewportMode = newBaseX;
         LocalObject.regionBaseY = newBaseY;
         // The delta is the new base minus the old one; lowering each stored local position by it
         // keeps it on the same world tile.
         int deltaX = ComponentConfig.viewportMode * -1719983039 - oldBaseX;
         int deltaY = LocalObject.regionBaseY * 803568843 - oldBaseY;

         int index;
         int step;
         Npc npc;
         // The NPC table has 32768 slots and the player table 2048; each entity keeps a 10-step
         // path.
         for(index = 0; index < 32768; ++index) {
            if ((npc = GameApplet.npcs[index]) != null) {
               for(step = 0; step < 10; ++step) {
                  npc.pathX[step] -= deltaX;
                  npc.pathY[step] -= deltaY;
               }

               npc.screenX -= deltaX * 577025920;
               npc.screenY -= deltaY * 1219883136;
            }
         }

         for(index = 0; index < 2048; ++index) {
            Player player;
            if ((player = GameApplet.players[index]) != null) {
               for(step = 0; step < 10; ++step) {
                  player.pathX[step] -= deltaX;
                  player.pathY[step] -= deltaY;
               }

               player.screenX -= deltaX * 577025920;
               player.screenY -= deltaY * 1219883136;
            }
         }

         DataLoader.currentLevel = plane * 1191917245;
         Player.localPlayer.setTargetTile(localX, localY, false);
         int startX = 0;
         int endX = 104;
         int stepX = 1;
         // The copy order follows the sign of the shift so that each source cell is read before it
         // is overwritten: a positive delta reads higher indices, so the walk goes up, and a
         // negative delta walks down from 103. Cells whose source lies outside 0 to 103 become
         // null.
         if (deltaX < 0) {
            startX = 103;
            endX = -1;
            stepX = -1;
         }

         int startY = 0;
         int endY = 104;
         int stepY = 1;
         if (deltaY < 0) {
            startY = 103;
            endY = -1;
            stepY = -1;
         }

         for(int x = startX; x != endX; x += stepX) {
            for(int y = startY; y != endY; y += stepY) {
               int sourceX = x + deltaX;
               int sourceY = y + deltaY;

               for(int level = 0; level < 4; ++level) {
                  if (sourceX >= 0 && sourceY >= 0 && sourceX < 104 && sourceY < 104) {
                     GameApplet.groundItems[level][x][y] = GameApplet.groundItems[level][sourceX][sourceY];
                  } else {
                     GameApplet.groundItems[level][x][y] = null;
                  }
               }
            }
         }

         ObjectState object;
         for(object = (ObjectState)GameApplet.pendingSpawns.first(); object != null; object = (ObjectState)GameApplet.pendingSpawns.next()) {
            object.offsetY -= deltaX * -401458613;
            object.speed -= deltaY * -1241200405;
            // Spawns that end up outside the 104-tile area are unlinked from the pending list.
            if (object.offsetY * 754007907 < 0 || object.speed * 1618190275 < 0 || object.offsetY * 754007907 >= 104 || object.speed * 1618190275 >= 104) {
               object.unlink();
            }
         }

         // The action slot is shifted only when it is set.
         if (GameApplet.actionSlotX * -1846442735 != 0) {
            GameApplet.actionSlotX -= deltaX * -2075522063;
            GameApplet.actionSlotY -= deltaY * -700155223;
         }

         GameApplet.regionCounter = 0;
         GameApplet.regionFlag = false;
         GameApplet.minimapPlane = -1611844029;
         GameApplet.projectiles.clear();
         GameApplet.graphicsObjects.clear();
      }
   }

   /**
    * Returns a store on the first file that opens, all in "rw" mode with 10000. An IOException on
    * the first two attempts is ignored, ignoreLegacy skips the legacy file, and a failure on the
    * final attempt becomes a RuntimeException.
    */
   public static LimitedFileStore openPreferences(String suffix, String game, boolean ignoreLegacy) {
      File file;
      if ((file = new File(Cp1252Encoder.cacheDir, "preferences" + suffix + ".dat")).exists()) {
         try {
            LimitedFileStore store;
            return store = new LimitedFileStore(file, "rw", 10000L);
         } catch (IOException e) {
         }
      }

      File legacyFile = new File(Cp1252Encoder.homeDirectory, "jagex_" + game + "_preferences" + suffix + "" + ".dat");
      if (!ignoreLegacy && legacyFile.exists()) {
         try {
            LimitedFileStore store;
            return store = new LimitedFileStore(legacyFile, "rw", 10000L);
         } catch (IOException e) {
         }
      }

      try {
         LimitedFileStore store;
         return store = new LimitedFileStore(file, "rw", 10000L);
      } catch (IOException e) {
         throw new RuntimeException();
      }
   }
}
