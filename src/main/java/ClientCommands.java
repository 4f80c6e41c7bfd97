/*
 * Handles typed client commands and two definition and sprite helpers. handleCommand runs three
 * commands locally and stops there: an item sprite dump, a graphics listing and the drag threshold
 * setting. Any other command may first flip a local toggle or run a rights-gated action, and is
 * then written to the outgoing buffer. checkConditions compares each value computed by
 * BlockDecoder against a target under a per-index comparison mode. loadSpriteByName turns a group
 * name and a file name into ids before loading.
 */
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Set;

import javax.imageio.ImageIO;

public final class ClientCommands {

   /** The same as {@link #loadSpriteByName}. */
   public static ClippedSprite loadFont(Archive archive, Archive indexArchive, String conditionName, String require) { return loadSpriteByName(archive, indexArchive, conditionName, require); }

   boolean roofsHidden;
   String label;
   int count;
   int index;
   boolean enabled;
   static boolean debugMode;
   static FileRequest fontSource;
   static Sprite[] spriteBank;
   String name;
   protected static FontMetrics fontMetrics;


   /**
    * Returns true only if every index passes its comparison. The mode is taken from
    * modelColorsFrom[idx] and the target from modelColorsTo[idx]. Any failing index ends the scan
    * at once.
    */
   static final boolean checkConditions(ObjectDefinition t) {
      // A null list fails, but an empty list passes because the loop never runs.
      if(t.modelColorsFrom == null) {
         return false;
      } else {
         for(int idx = 0; idx < t.modelColorsFrom.length; ++idx) {
            int value = BlockDecoder.evaluateOpcodes(t, idx);
            int target = t.modelColorsTo[idx];
            // Mode 2 requires value < target, mode 3 requires value > target and mode 4 requires
            // value != target. For example, mode 2 with value 5 and target 7 passes, while value 7
            // would fail.
            if(t.modelColorsFrom[idx] == 2) {
               if(value >= target) {
                  return false;
               }
            } else if(t.modelColorsFrom[idx] == 3) {
               if(value <= target) {
                  return false;
               }
            } else if(t.modelColorsFrom[idx] == 4) {
               if(target == value) {
                  return false;
               }
            } else if(target != value) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Looks up the group id by name, then the file id by name inside that group, and hands both to
    * ClientUtils.loadModel.
    */
   public static ClippedSprite loadSpriteByName(Archive archive, Archive indexArchive, String conditionName, String require) {
      int groupId = archive.getGroupId(conditionName);
      return ClientUtils.loadModel(archive, indexArchive, groupId, archive.getFileIdByName(groupId, require));
   }

   /**
    * "toggleroof" is handled by its own if and then also falls into the else branch below, so it
    * is sent to the server as well.
    */
   static final void handleCommand(String command) {
      if(command.equalsIgnoreCase("toggleroof")) {
         UpdateThread.audioPlayer.hidden = !UpdateThread.audioPlayer.hidden;
         // The new flag is saved before the confirmation message is shown.
         MouseState.persistSettings();
         if(UpdateThread.audioPlayer.hidden) {
            String setting = "Roofs are now all hidden";
            String sender = "";
            int type = 99;
            IsaacCipher.addMessage(99, sender, setting, (String)null);
         } else {
            String setting = "Roofs will only be removed selectively";
            String sender = "";
            int type = 99;
            IsaacCipher.addMessage(99, sender, setting, (String)null);
         }
      }

      // Renders item ids 0 to 13339 to sprites and writes each one as a PNG named by its id into a
      // fixed directory.
      if(command.equals("itemrender")) {
         for(int i = 0; i < 13340; ++i) {
            try {
               Sprite sprite = SpriteFactory.createItemSprite(i, -1, 1, 3153952, 2, false);
               // Image type 2 is BufferedImage.TYPE_INT_ARGB, so pixels that are never set stay
               // fully transparent.
               BufferedImage img = new BufferedImage(sprite.width, sprite.height, 2);

               for(int width = 0; width < img.getWidth(); ++width) {
                  for(int height = 0; height < img.getHeight(); ++height) {
                     // Zero sprite pixels are skipped. Other pixels get the top byte ORed in, so
                     // they come out opaque.
                     if(sprite.pixels[height * img.getWidth() + width] != 0) {
                        img.setRGB(width, height, sprite.pixels[height * img.getWidth() + width] | -16777216);
                     }
                  }
               }

               ImageIO.write(img, "png", new File("C:\\itemsprites\\" + i + ".png"));
            } catch (Exception e) {
               Exception ex = e;
               e.printStackTrace();
            }
         }
      } else if(command.equalsIgnoreCase("gfxmodels")) {
         for(int i = 0; i < 8000; ++i) {
            // Prints the anim and model index of definitions 0 to 7999 and sends nothing to the
            // server.
            System.out.println(i + ": anim=" + SceneObject2.loadDefinition(i).animIndex * 28936275 + ", model=" + SceneObject2.loadDefinition(i).modelIndex * 1166865539);
         }
      } else {
         // Any command starting with "drag" lands here. For "drag 5", parts[1] parses to 5. For
         // plain "drag", parts[1] throws, the catch swallows it and amount stays -1, which
         // triggers the usage message.
         if(command.startsWith("drag")) {
            String[] parts = command.split(" ");
            int amount = -1;

            try {
               amount = Integer.parseInt(parts[1]);
            } catch (Exception e) {
               ;
            }

            // Values outside 0..50 are rejected before anything is saved.
            if(amount < 0 || amount > 50) {
               WorldUtil.showMessage(99, "", "You need to specify the of pixels to drag, between 1 and 50.");
               WorldUtil.showMessage(99, "", "Example being ::drag 5 (gives the OSRS drag distance).");
               return;
            }

            // The setting is stored and saved, and the early return keeps drag commands from being
            // sent to the server.
            Loader.dragThreshold = amount;
            Loader.saveSettings();
            WorldUtil.showMessage(99, "", "Item dragging threshold set to " + amount + ".");
            return;
         }

         // displayfps flips the flag, while fpson and fpsoff below set it outright. All three are
         // still sent on to the server.
         if(command.equalsIgnoreCase("displayfps")) {
            GameApplet.showFps = !GameApplet.showFps;
         }

         if(command.equalsIgnoreCase("fpson")) {
            GameApplet.showFps = true;
         }

         if(command.equalsIgnoreCase("fpsoff")) {
            GameApplet.showFps = false;
         }

         // Prints every script cache entry as key, minX, minY and the valid flag. The cast assumes
         // every cached value is an Extent.
         if(command.equalsIgnoreCase("niggers")) {
            for(Integer key : (Set<Integer>)ScriptInterpreter.scriptCache.keySet()) {
               Extent extent = (Extent)ScriptInterpreter.scriptCache.get(key);
               System.out.printf("%d %d %d %b%n", new Object[]{key, Integer.valueOf(extent.minX), Integer.valueOf(extent.minY), Boolean.valueOf(extent.valid)});
            }
         }

         // The gc, clientdrop and errortest actions run only when the rights check passes.
         if(GameApplet.rights * -624018989 >= 2) {
            if(command.equalsIgnoreCase("gc")) {
               System.gc();
            }

            if(command.equalsIgnoreCase("clientdrop")) {
               WorldUtil.leaveWorld();
            }

            // errortest also needs the localMode check. The exception leaves the method, so that
            // command is not sent.
            if(command.equalsIgnoreCase("errortest") && GameApplet.localMode * -134799277 == 2) {
               throw new RuntimeException();
            }
         }

         // Packet layout is opcode 231, then a length byte one larger than the command's character
         // count, then the string.
         GameApplet.outBuffer.putOpcode(231);
         GameApplet.outBuffer.putByte(command.length() + 1);
         GameApplet.outBuffer.putString(command);
      }

   }
}
