/**
 * Applies one client setting after its value changes. applySetting clears caches, updates every
 * pooled camera that has a source, takes the setting's kind from its definition and reads the
 * value from NoiseGenerator.values[id]. Kind 0 stops there; other kinds turn the value into
 * brightness, music volume, fixed volume constants, menu and display modes, or one of four
 * DefinitionIndex entries. colorTag builds a colour tag, e.g. 0xff0000 gives "<col=ff0000>", and
 * apply forwards to applySetting.
 */
public final class SettingsUpdater {

   /** The same as {@link #applySetting}. */
   static void apply(int id) { applySetting(id); }
   int slotA;
   int slotB;
   int slotC;
   int typeCode;
   int stateA;
   int stateB;
   int stateC;
   int stateD;
   int stateE;
   int stateF;
   int stateG;
   int stateH;
   int stateI;
   int stateJ;
   static FileRequest modelArchive;
   int stateK;
   int stateL;
   int stateM;
   int stateN;

   static String colorTag(int color) {
      return "<col=" + Integer.toHexString(color) + ">";
   }

   static final void applySetting(int id) {
      ScriptEvent.clearCaches();

      for(CameraState camera = (CameraState)CameraState.pool.first(); camera != null; camera = (CameraState)CameraState.pool.next()) {
         if (camera.source != null) {
            camera.update();
         }
      }

      int kind;
      if ((kind = DataLoader.loadDefinition(id).state * -1238798311) != 0) {
         int value = NoiseGenerator.values[id];
         // Values 1 to 4 set brightness 0.9, 0.8, 0.7 or 0.6 on both the palette and the texture
         // loader; any value clears the bitmap cache.
         if (kind == 1) {
            if (value == 1) {
               Palette.setBrightness(0.9D);
               ((PixelAnimation)Geometry.textureLoader).setBrightness(0.9D);
            }

            if (value == 2) {
               Palette.setBrightness(0.8D);
               ((PixelAnimation)Geometry.textureLoader).setBrightness(0.8D);
            }

            if (value == 3) {
               Palette.setBrightness(0.7D);
               ((PixelAnimation)Geometry.textureLoader).setBrightness(0.7D);
            }

            if (value == 4) {
               Palette.setBrightness(0.6D);
               ((PixelAnimation)Geometry.textureLoader).setBrightness(0.6D);
            }

            ModelDefinition.bitmapCache.clear();
         }

         if (kind == 3) {
            // Values 0 to 4 map to 255, 192, 128, 64 and 0, and any other value to 0. When the
            // volume changes, a rise from 0 with a sound set restarts through configureState, a
            // drop to 0 resets RequestWorker, and otherwise the new volume is passed on;
            // pendingSound is cleared in the first two cases.
            int volume = 0;
            if (value == 0) {
               volume = 255;
            }

            if (value == 1) {
               volume = 192;
            }

            if (value == 2) {
               volume = 128;
            }

            if (value == 3) {
               volume = 64;
            }

            if (value == 4) {
               volume = 0;
            }

            if (GameApplet.musicVolume * -250760527 != volume) {
               if (GameApplet.musicVolume * -250760527 == 0 && GameApplet.soundVolume * -759346757 != -1) {
                  Globals.configureState(ClientCommands.fontSource, GameApplet.soundVolume * -759346757, 0, volume, false);
                  GameApplet.pendingSound = false;
               } else if (volume == 0) {
                  RequestWorker.reset();
                  GameApplet.pendingSound = false;
               } else {
                  TextureLoader.setSetting(volume);
               }

               GameApplet.musicVolume = volume * 361977425;
            }
         }

         if (kind == 4) {
            // Kinds 4 and 10 store one fixed constant per value 0 to 4; values outside that range
            // leave the field as it was.
            if (value == 0) {
               GameApplet.soundEffectVolume = 631129145;
            }

            if (value == 1) {
               GameApplet.soundEffectVolume = 646167200;
            }

            if (value == 2) {
               GameApplet.soundEffectVolume = -1000877632;
            }

            if (value == 3) {
               GameApplet.soundEffectVolume = 1647044832;
            }

            if (value == 4) {
               GameApplet.soundEffectVolume = 0;
            }
         }

         if (kind == 5) {
            GameApplet.leftClickMenuMode = value * 1673570755;
         }

         if (kind == 6) {
            GameApplet.contrastLevel = value * -1515195159;
         }

         if (kind == 9) {
            GameApplet.dragMode = value * -1488140935;
         }

         if (kind == 10) {
            if (value == 0) {
               GameApplet.areaSoundVolume = -1246157843;
            }

            if (value == 1) {
               GameApplet.areaSoundVolume = -1449257184;
            }

            if (value == 2) {
               GameApplet.areaSoundVolume = -966171456;
            }

            if (value == 3) {
               GameApplet.areaSoundVolume = -483085728;
            }

            if (value == 4) {
               GameApplet.areaSoundVolume = 0;
            }
         }

         if (kind == 17) {
            // Only the low 16 bits of the value are kept.
            GameApplet.detailMask = (value & '\uffff') * 1834997571;
         }

         DefinitionIndex[] options;
         if (kind == 18) {
            System.out.println("???");
            // findById picks one of four fixed entries by value, and no match falls back to
            // standard; kind 22 does the same for secondaryIndex.
            if ((GameApplet.attackOptionMode = (DefinitionIndex)ClientUtils.findById(options = new DefinitionIndex[]{DefinitionIndex.standard, DefinitionIndex.levelDependent, DefinitionIndex.rightClick, DefinitionIndex.hidden}, value)) == null) {
               GameApplet.attackOptionMode = DefinitionIndex.standard;
            }
         }

         if (kind == 19) {
            // -1 stores a fixed constant; other values keep only their low 11 bits, so 2048
            // becomes 0.
            if (value == -1) {
               GameApplet.focusedPlayerIndex = 787648439;
            } else {
               GameApplet.focusedPlayerIndex = (value & 2047) * -787648439;
            }
         }

         if (kind == 22 && (GameApplet.secondaryIndex = (DefinitionIndex)ClientUtils.findById(options = new DefinitionIndex[]{DefinitionIndex.standard, DefinitionIndex.levelDependent, DefinitionIndex.rightClick, DefinitionIndex.hidden}, value)) == null) {
            GameApplet.secondaryIndex = DefinitionIndex.standard;
         }
      }

   }
}
