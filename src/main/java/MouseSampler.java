/**
 * Runs two periodic jobs. run() is a Runnable loop that records lastClickX/lastClickY into two
 * 500-entry arrays under lock until they are full, pausing between samples. processEffects
 * advances the sound effect slots held in GameApplet's parallel arrays on each call. It loads
 * effects lazily, plays an effect when its delay drops below zero, scales positional effects by
 * distance from the local player, and removes expired slots by shifting later ones down. It also
 * clears GameApplet.pendingSound once nothing is busy.
 */
public final class MouseSampler implements Runnable {

   static SoundMixer scene;
   static UrlRequest tracker;
   static int tickCount;
   /** Ticks since the dragged widget was picked up. */
   static int dragCycles;
   int x = 0;
   boolean running = true;
   Object lock = new Object();
   int[] mouseXs = new int[500];
   int[] mouseYs = new int[500];


   @Override
   public final void run() {
      // Clearing running ends the loop after the current pause.
      while(this.running) {
         Object lockRef = this.lock;
         Object lockCopy = lockRef;
         // Position and both arrays are updated together while the lock is held. Once the position
         // reaches the 500-slot capacity, no more samples are written.
         synchronized(lockRef) {
            if(this.x * 1467290427 < 500) {
               this.mouseXs[this.x * 1467290427] = MouseState.lastClickX * -1031552075;
               this.mouseYs[this.x * 1467290427] = MouseState.lastClickY * 1941423145;
               this.x -= 1310568973;
            }
         }

         SceneRenderer.sleepPrecise(50L);
      }

   }

   public static void flushSamples() {
      ClientWindow.pool.clear();
   }

   static final void processEffects() {
      // Each call lowers every slot's delay. A slot whose delay falls below -10 is removed in the
      // else branch.
      for(int slot = 0; slot < GameApplet.soundEffectCount * 1104054789; ++slot) {
         --GameApplet.soundEffectDelays[slot];
         if(GameApplet.soundEffectDelays[slot] >= -10) {
            SoundEffect effect;
            if((effect = GameApplet.soundEffects[slot]) == null) {
               // If the effect cannot be loaded yet, the slot is skipped and tried again next
               // call; its delay has already been lowered.
               if((effect = SoundEffect.load(GameApplet.loaderB, GameApplet.soundEffectIds[slot], 0)) == null) {
                  continue;
               }

               int[] delays = GameApplet.soundEffectDelays;
               int j = slot;
               int delay = delays[j];
               SoundEffect fx = effect;
               int maxDist = 9999999;

               // Finds the smallest leading offset in units of 20 across the tracks and the loop
               // start. For example, timeLeft values of 100 and 60 with no loop give 3. The tracks
               // then become 40 and 0, and the delay grows by 3.
               for(int k = 0; k < 10; ++k) {
                  if(fx.tracks[k] != null && fx.tracks[k].timeLeft / 20 < maxDist) {
                     maxDist = fx.tracks[k].timeLeft / 20;
                  }
               }

               if(fx.loopStart < fx.loopEnd && fx.loopStart / 20 < maxDist) {
                  maxDist = fx.loopStart / 20;
               }

               // the common leading offset of the tracks is moved into the slot's delay
               int shift;
               if(maxDist != 9999999 && maxDist != 0) {
                  for(int k = 0; k < 10; ++k) {
                     if(fx.tracks[k] != null) {
                        fx.tracks[k].timeLeft -= maxDist * 20;
                     }
                  }

                  if(fx.loopStart < fx.loopEnd) {
                     fx.loopStart -= maxDist * 20;
                     fx.loopEnd -= maxDist * 20;
                  }

                  shift = maxDist;
               } else {
                  shift = 0;
               }

               delays[j] = delay + shift;
               GameApplet.soundEffects[slot] = effect;
            }

            // A delay below zero means the effect is due to play now.
            if(GameApplet.soundEffectDelays[slot] < 0) {
               int volume;
               // The location packs tileX in bits 16-23, tileY in bits 8-15 and a radius in the
               // low byte. A location of 0 means a non-positional effect.
               if(GameApplet.soundEffectLocations[slot] != 0) {
                  int radius = (GameApplet.soundEffectLocations[slot] & 255) << 7;
                  int tileX = GameApplet.soundEffectLocations[slot] >> 16 & 255;
                  int dx;
                  if((dx = (tileX << 7) + 64 - Player.localPlayer.screenX * -1051150961) < 0) {
                     dx = -dx;
                  }

                  int tileY = GameApplet.soundEffectLocations[slot] >> 8 & 255;
                  int dy;
                  if((dy = (tileY << 7) + 64 - Player.localPlayer.screenY * -844883935) < 0) {
                     dy = -dy;
                  }

                  int distance;
                  // The distance is a Manhattan distance from the tile centre to the player, less
                  // 128. For example, radius byte 5 gives 640, and dx 200 with dy 100 gives 172,
                  // so the volume is areaSoundVolume scaled by 468/640.
                  if((distance = dy + dx - 128) > radius) {
                     // -100 makes the next call drop the slot, since -101 is below -10.
                     GameApplet.soundEffectDelays[slot] = -100;
                     continue;
                  }

                  if(distance < 0) {
                     distance = 0;
                  }

                  volume = GameApplet.areaSoundVolume * -1977859941 * (radius - distance) / radius;
               } else {
                  volume = GameApplet.soundEffectVolume * 696556151;
               }

               if(volume > 0) {
                  SoundCursor soundCursor = SoundCursor.createScaled(effect.render().toRaw(WidgetLinker.cache), 100, volume);
                  // The slot's loop count is reduced by one before it is passed to setLoopCount.
                  soundCursor.setLoopCount(GameApplet.soundEffectLoops[slot] - 1);
                  MouseSampler.scene.add(soundCursor);
               }

               // A played effect is retired the same way as one that is out of range.
               GameApplet.soundEffectDelays[slot] = -100;
            }
         } else {
            // Shifts every later slot down one place, and --slot makes the loop look at the moved
            // entry at this same index.
            GameApplet.soundEffectCount -= 1213510349;

            for(int k = slot; k < GameApplet.soundEffectCount * 1104054789; ++k) {
               GameApplet.soundEffectIds[k] = GameApplet.soundEffectIds[k + 1];
               GameApplet.soundEffects[k] = GameApplet.soundEffects[k + 1];
               GameApplet.soundEffectLoops[k] = GameApplet.soundEffectLoops[k + 1];
               GameApplet.soundEffectDelays[k] = GameApplet.soundEffectDelays[k + 1];
               GameApplet.soundEffectLocations[k] = GameApplet.soundEffectLocations[k + 1];
            }

            --slot;
         }
      }

      if(GameApplet.pendingSound) {
         boolean busy;
         // While either source reports busy, pendingSound stays set and the check repeats on the
         // next call.
         if(GameState.sequence * 216145519 != 0) {
            busy = true;
         } else {
            busy = GameState.textureStore.isPlaying();
         }

         if(!busy) {
            if(GameApplet.musicVolume * -250760527 != 0 && GameApplet.soundVolume * -759346757 != -1) {
               Globals.configureState(ClientCommands.fontSource, GameApplet.soundVolume * -759346757, 0, GameApplet.musicVolume * -250760527, false);
            }

            GameApplet.pendingSound = false;
         }
      }

   }
}
