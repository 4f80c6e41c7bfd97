/*
 * Drives a sound output buffer and also holds several unrelated static helpers. On the instance
 * side, setStream installs a root SoundStream, and repeated fill calls mix it into mixBuffer in
 * 256-sample blocks until the buffered level reaches a target. fill grows the buffer when needed
 * and pauses output for 2000 clock units after an error or an idle period. Here open, reset,
 * process and mixTick are empty hooks, and currentLevel returns the stored buffer size. Instances
 * share the static updateThread, which shutdown detaches them from. The static helpers order sort
 * entries by column, read a map-region packet into region and file tables for
 * RegionLoader.reloadRegion, turn a value into bytes, and send a player action by name.
 */
import java.awt.Component;
import java.util.Arrays;

import javax.sound.sampled.LineUnavailableException;

public class Config {

   /** The same as {@link #loadRegions}. */
   static void applySetting(boolean instanced) { loadRegions(instanced); }

   /** The same as {@link #compareEntries}. */
   static int compare(SortEntry first, SortEntry second, int column, boolean reversed) { return compareEntries(first, second, column, reversed); }

   /** The width of the applet window, as the canvas layout last saw it. */
   static int windowWidth;
   /** The same as {@link #toBytes}. */
   static byte[] unwrap(Object data, boolean copy) { return toBytes(data, copy); }

   protected static int maxLevel;
   public static int tickCount;
   public static boolean stereo;
   int readPos;
   public static int sampleRate;
   static int threadPriority;
   /**
    * Root of the stream tree that fill schedules, mixes and skips; when it is null, blocks are
    * cleared but nothing is mixed.
    */
   private SoundStream stream;
   /**
    * Nonzero while output is paused after a failure or idle period; fill returns early until the
    * clock passes it, then reopens the line.
    */
   private long pauseUntil = 0L;
   /**
    * Set when the buffer is opened or reopened, so the next periodic check only clears it instead
    * of judging lag.
    */
   boolean needsRefill = true;
   /**
    * Largest drop seen between the previous fill's level and the current level since the last
    * periodic check.
    */
   private int lagAccum = 0;
   /**
    * Clock time up to which audio has been mixed or skipped; the catch-up phase of fill compares
    * it with now.
    */
   private long lastTime = SoundResampler.nextTimestamp() * 9097749355702074551L;
   int bufferSize;
   /**
    * Extra samples added to readPos to form the fill target; each check sets it from the smaller
    * of the last two lag readings.
    */
   private int pendingOffset;
   /**
    * Level reached at the end of the previous fill, used to measure how far the level has fallen
    * since.
    */
   private int lastFill = 0;
   private long nextCheck = 0L;
   private int lastLag = 0;
   /**
    * Scratch block that is cleared and mixed for each 256-sample step; after shutdown it is null,
    * which makes fill do nothing.
    */
   int[] mixBuffer;
   static UpdateThread updateThread;
   /**
    * Per-block work limit; scheduling stops once the summed getAvailable costs reach it.
    */
   private int maxWork = 279813920;
   /**
    * Countdown lowered on every block; the stream tree is rescheduled only once it reaches zero or
    * below, and it is then topped up from sampleRate >> 4.
    */
   private int budget = 0;
   /**
    * Eight FIFO queues of streams keyed by order >> 5, with tails kept alongside so enqueue
    * appends in constant time.
    */
   private SoundStream[] heads = new SoundStream[8];
   private SoundStream[] tails = new SoundStream[8];

   public final synchronized void setStream(SoundStream stream) {
      this.stream = stream;
   }

   /**
    * Runs in two guarded phases: first it mixes blocks and adjusts the target from lag readings,
    * then it skips stream samples when mixing has fallen behind the clock; an exception in either
    * phase is absorbed, not thrown.
    */
   public final synchronized void fill() {
      if (this.mixBuffer != null) {
         long now = SoundResampler.nextTimestamp();

         try {
            // While paused, return early; once the pause time passes, the line is reopened at the
            // current size and a refill is flagged.
            if (this.pauseUntil * 3377015987257929069L != 0L) {
               if (now < this.pauseUntil * 3377015987257929069L) {
                  return;
               }

               this.open(this.bufferSize * -1450371813);
               this.pauseUntil = 0L;
               this.needsRefill = true;
            }

            int level = this.currentLevel();
            // Keeps the biggest drop since the last check, e.g. lastFill 4000 and level 3000 give
            // 1000, which replaces any smaller lagAccum.
            if (this.lastFill * -2020738743 - level > this.lagAccum * -686867523) {
               this.lagAccum = (this.lastFill * -2020738743 - level) * 2096715669;
            }

            // The target is the read position plus the lag allowance, clamped to 16128 so that one
            // more 256-sample block still fits within 16384.
            int target = this.readPos * 1177621975 + this.pendingOffset * -504629513;
            if (target + 256 > 16384) {
               target = 16128;
            }

            // If the target plus a block does not fit, the buffer grows by a fixed step (falling
            // back to a ceiling once it passes 16384), the line is reset and reopened empty, and
            // the target is pulled back to leave room for one block, with pendingOffset recomputed
            // to match.
            if (target + 256 > this.bufferSize * -1450371813) {
               this.bufferSize += 16010240;
               if (this.bufferSize * -1450371813 > 16384) {
                  this.bufferSize = 256163840;
               }

               this.reset();
               this.open(this.bufferSize * -1450371813);
               level = 0;
               this.needsRefill = true;
               if (target + 256 > this.bufferSize * -1450371813) {
                  target = this.bufferSize * -1450371813 - 256;
                  this.pendingOffset = (target - this.readPos * 1177621975) * 423996103;
               }
            }

            // Each pass fills one block of 256 samples, 512 ints when stereo, and raises level by
            // 256 until the target is met.
            for (; level < target; level += 256) {
               int[] buffer = this.mixBuffer;
               int length = 256;
               if (stereo) {
                  length = 512;
               }

               // The block must start zeroed because mixing adds into it.
               WorldUtil.clearInts(buffer, 0, length);
               this.budget -= 512328448;
               // The tree is rescheduled only when the budget has run out, so scheduling happens
               // once per topped-up budget rather than on every block.
               if (this.stream != null && this.budget * 241945899 <= 0) {
                  this.budget += (sampleRate * -46901051 >> 4) * 689867139;
                  StreamScheduler.prepare(this.stream);
                  this.enqueue(this.stream, this.stream.getVolume());
                  // work sums the cost of admitted streams; pending has one bit for each of the
                  // eight buckets that may still hold streams.
                  int work = 0;
                  int pending = 255;
                  int shift = 7;

                  // walk the priority buckets from the highest down until the work limit is reached
                  outer:
                  while (pending != 0) {
                     int bucket;
                     int depth;
                     // A non-negative shift visits bucket shift at depth 0; a negative shift
                     // cycles buckets 3 down to 0 with growing depth, e.g. -1 gives bucket 3 at
                     // depth 1, -4 bucket 0 at depth 1, -5 bucket 3 at depth 2, so streams skipped
                     // earlier are retried under a looser group limit.
                     if (shift < 0) {
                        bucket = shift & 3;
                        depth = -(shift >> 2);
                     } else {
                        bucket = shift;
                        depth = 0;
                     }

                     // bits covers this bucket and every fourth one above it (bucket 3 also checks
                     // 7), each later one at one more depth.
                     for (int bits = pending >>> bucket & 0x11111111; bits != 0; bits >>>= 4) {
                        if ((bits & 1) != 0) {
                           pending &= ~(1 << bucket);
                           SoundStream previous = null;
                           SoundStream current = this.heads[bucket];

                           while (current != null) {
                              StreamGroup group;
                              // A stream whose group load already exceeds depth stays queued, and
                              // its bucket is marked pending again for a retry at greater depth.
                              if ((group = current.group) != null && group.load > depth) {
                                 pending |= 1 << bucket;
                                 previous = current;
                                 current = current.next;
                                 continue;
                              }

                              // An admitted stream is enabled, and its available count is charged
                              // to the total and to its group.
                              current.enabled = true;
                              int cost = current.getAvailable();
                              work += cost;
                              if (group != null) {
                                 group.load += cost;
                              }

                              // Reaching the work limit ends scheduling for this block; streams
                              // still queued are then cleared below without being enabled in this
                              // pass.
                              if (work >= this.maxWork * -494955191) {
                                 break outer;
                              }

                              SoundStream child;
                              // Children are queued by parent order times child volume >> 8, e.g.
                              // order 200 and volume 128 give 100, which goes to bucket 3.
                              if ((child = current.first()) != null) {
                                 int order = current.order;

                                 for (; child != null; child = current.next()) {
                                    this.enqueue(child, order * child.getVolume() >> 8);
                                 }
                              }

                              // Unlinks the admitted stream, fixing the head or tail when it was
                              // first or last.
                              SoundStream following = current.next;
                              current.next = null;
                              if (previous == null) {
                                 this.heads[bucket] = following;
                              } else {
                                 previous.next = following;
                              }

                              if (following == null) {
                                 this.tails[bucket] = previous;
                              }

                              current = following;
                           }
                        }

                        bucket += 4;
                        depth++;
                     }

                     shift--;
                  }

                  // Empties every bucket and breaks the next links so that no stream stays chained
                  // into the next scheduling pass.
                  for (int i = 0; i < 8; i++) {
                     SoundStream node = this.heads[i];
                     this.tails[i] = null;
                     this.heads[i] = null;

                     SoundStream following;
                     for (; node != null; node = following) {
                        following = node.next;
                        node.next = null;
                     }
                  }
               }

               if (this.budget * 241945899 < 0) {
                  this.budget = 0;
               }

               // The root is mixed on every block, whether or not scheduling ran.
               if (this.stream != null) {
                  this.stream.mix(buffer, 0, 256);
               }

               // Recording the time after each block stops the catch-up phase below from skipping
               // audio that was just mixed.
               this.lastTime = SoundResampler.nextTimestamp() * 9097749355702074551L;
               this.mixTick();
            }

            // Every 2000 clock units the lag readings are judged. With no drop in this period or
            // the last one, output is reset and paused for 2000. Otherwise pendingOffset takes the
            // smaller of the two readings. The first check after a reopen only clears needsRefill.
            if (now > 5791573765782046013L * this.nextCheck) {
               if (!this.needsRefill) {
                  if (this.lagAccum * -686867523 == 0 && this.lastLag * -310890005 == 0) {
                     this.reset();
                     this.pauseUntil = (now + 2000L) * 5919533943435633765L;
                     return;
                  }

                  this.pendingOffset = Math.min(this.lastLag * -310890005, this.lagAccum * -686867523) * 423996103;
                  this.lastLag = this.lagAccum * 1833875191;
               } else {
                  this.needsRefill = false;
               }

               this.lagAccum = 0;
               this.nextCheck = -4157439246045939179L * (now + 2000L);
            }

            this.lastFill = level * -1637070599;
         } catch (Exception e) {
            // Any failure resets the line and pauses output for 2000 before fill tries again.
            this.reset();
            this.pauseUntil = 5919533943435633765L * (now + 2000L);
         }

         try {
            // If mixing is more than 500000 behind the clock, now is pulled back to lastTime, so
            // nothing is skipped.
            if (now > this.lastTime * 7275558122260947207L + 500000L) {
               now = 7275558122260947207L * this.lastTime;
            }

            // While more than 5000 behind, each step skips one 256-sample block and advances
            // lastTime by its length, 256000 / sampleRate, e.g. 11 at 22050 because the division
            // truncates.
            while (now > 5000L + this.lastTime * 7275558122260947207L) {
               this.budget -= 512328448;
               if (this.budget * 241945899 < 0) {
                  this.budget = 0;
               }

               if (this.stream != null) {
                  this.stream.skip(256);
               }

               this.lastTime += 256000 / (sampleRate * -46901051) * 9097749355702074551L;
            }
         } catch (Exception e) {
            // A zero sampleRate makes that division throw, and this resynchronises lastTime with
            // now.
            this.lastTime = 9097749355702074551L * now;
         }
      }

   }

   /**
    * Clears this instance from the shared thread's two updater slots; when both are empty it
    * requests a stop, sleeps 50 between polls until the thread stops running, and drops it; it
    * then resets and frees mixBuffer so that later fill calls do nothing.
    */
   public final synchronized void shutdown() {
      if (null != updateThread) {
         boolean allDetached = true;

         for(int i = 0; i < 2; ++i) {
            if (this == updateThread.updaters[i]) {
               updateThread.updaters[i] = null;
            }

            if (updateThread.updaters[i] != null) {
               allDetached = false;
            }
         }

         if (allDetached) {
            updateThread.stopRequested = true;

            while (updateThread.running) {
               SceneRenderer.sleepPrecise(50L);
            }

            updateThread = null;
         }
      }

      this.reset();
      this.mixBuffer = null;
   }

   void attach(Component component) {
   }

   void reset() {
   }

   void process() {
   }

   /**
    * Flags a refill and runs the process hook; a failure resets and pauses output for 2000, as a
    * failure in fill does.
    */
   public final synchronized void restart() {
      this.needsRefill = true;

      try {
         this.process();
      } catch (Exception e) {
         this.reset();
         this.pauseUntil = (SoundResampler.nextTimestamp() + 2000L) * 5919533943435633765L;
      }
   }

   /**
    * fill mixes only while the level is below its target, and with this base value that happens
    * only right after the buffer is regrown.
    */
   int currentLevel() {
      return this.bufferSize * -1450371813;
   }

   /**
    * Appends node to bucket order >> 5 and records the order on it; order must be 0 to 255 so that
    * the bucket is one of the eight.
    */
   private void enqueue(SoundStream node, int order) {
      int bucket = order >> 5;
      SoundStream tail;
      if ((tail = this.tails[bucket]) == null) {
         this.heads[bucket] = node;
      } else {
         tail.next = node;
      }

      this.tails[bucket] = node;
      node.order = order;
   }

   void open(int size) throws LineUnavailableException {
   }

   void mixTick() {
   }

   /**
    * Returns a negative, zero or positive order under a sort column: 1 is population, 2 location,
    * 3 label, 4 to 7 one flag each, and anything else id.
    */
   static int compareEntries(SortEntry first, SortEntry second, int column, boolean reversed) {
      if (column == 1) {
         int firstKey = first.population * 1599434219;
         int secondKey = second.population * 1599434219;
         if (!reversed) {
            // When not reversed, a population of -1 counts as 2001 and so sorts after real values,
            // e.g. -1 against 300 gives 2001 - 300 = 1701.
            if (firstKey == -1) {
               firstKey = 2001;
            }

            if (secondKey == -1) {
               secondKey = 2001;
            }
         }

         return firstKey - secondKey;
      } else if (column == 2) {
         return first.location * -1139554955 - second.location * -1139554955;
      } else {
         if (column == 3) {
            // A "-" label returns 1 (after the other) when not reversed and -1 when reversed; two
            // "-" labels tie, and other labels compare by String.compareTo.
            if (first.label.equals("-")) {
               if (second.label.equals("-")) {
                  return 0;
               } else {
                  return reversed ? -1 : 1;
               }
            } else if (second.label.equals("-")) {
               if (reversed) {
                  return 1;
               } else {
                  return -1;
               }
            } else {
               return first.label.compareTo(second.label);
            }
         } else if (column == 4) {
            // For columns 4 to 7, an entry with the flag sorts after one without, whatever
            // reversed is.
            if (first.isOptionD()) {
               if (second.isOptionD()) {
                  return 0;
               } else {
                  return 1;
               }
            } else if (second.isOptionD()) {
               return -1;
            } else {
               return 0;
            }
         } else if (column == 5) {
            if (first.isOptionB()) {
               if (second.isOptionB()) {
                  return 0;
               } else {
                  return 1;
               }
            } else if (second.isOptionB()) {
               return -1;
            } else {
               return 0;
            }
         } else if (column == 6) {
            if (first.isOptionC()) {
               if (second.isOptionC()) {
                  return 0;
               } else {
                  return 1;
               }
            } else if (second.isOptionC()) {
               return -1;
            } else {
               return 0;
            }
         } else if (column == 7) {
            if (first.isOptionA()) {
               if (second.isOptionA()) {
                  return 0;
               } else {
                  return 1;
               }
            } else if (second.isOptionA()) {
               return -1;
            } else {
               return 0;
            }
         } else {
            return first.id * 1685233739 - second.id * 1685233739;
         }
      }
   }

   /**
    * Reads a map-region packet from GameApplet.inBuffer, fills the per-region id, file id and key
    * tables, then passes the position fields to RegionLoader.reloadRegion; instanced selects the
    * packet layout.
    */
   static final void loadRegions(boolean instanced) {
      GameApplet.instancedRegion = instanced;
      int remaining;
      int regionY;
      int regionX;
      int localY;
      int plane;
      int localX;
      int count;
      int chunkX;
      int chunkY;
      if (!instanced) {
         // The bytes left in the packet, divided by 16, set the number of key sets and the size of
         // every region table.
         remaining = GameApplet.packetLength * 1964753529 - GameApplet.inBuffer.offset * 1736753585;
         SpriteTable.regionKeys = new int[remaining / 16][4];

         for(int i = 0; i < remaining / 16; ++i) {
            for(int j = 0; j < 4; ++j) {
               SpriteTable.regionKeys[i][j] = GameApplet.inBuffer.readByte();
            }
         }

         // Position fields are read in this fixed order with these readers; changing either
         // misreads the packet.
         regionY = GameApplet.inBuffer.readUShort();
         regionX = GameApplet.inBuffer.readUnsignedShort();
         localY = GameApplet.inBuffer.readInt();
         plane = (int) GameApplet.inBuffer.readLong();
         localX = GameApplet.inBuffer.readMapY();
         System.out.printf("Map c[%d, %d] l[%d, %d] h %d%n", regionX, regionY, localX, localY, plane);
         MapRegionData.regionIds = new int[remaining / 16];
         Character.terrainFileIds = new int[remaining / 16];
         WorldUtil.objectFileIds = new int[remaining / 16];
         ResourceLoader.tiles = new byte[remaining / 16][];
         SpriteTable.objectData = new byte[remaining / 16][];
         // The chunk pairs (48,48), (49,48) and (48,148), taken as regionX/8 and regionY/8, turn
         // on a filter that leaves out some neighbouring chunks below.
         boolean skipRegions = false;
         if (regionX / 8 == 48 || regionX / 8 == 49) {
            if (regionY / 8 == 48) {
               skipRegions = true;
            }
         }

         if (regionX / 8 == 48) {
            if (regionY / 8 == 148) {
               skipRegions = true;
            }
         }

         count = 0;

         // Visits every chunk within 6 of the region on each axis, e.g. regionX 400 gives chunks
         // 49 and 50; chunkX goes in the high byte, so chunk (50, 50) is 12850 with files "m50_50"
         // and "l50_50".
         for(chunkX = (regionX - 6) / 8; chunkX <= (regionX + 6) / 8; ++chunkX) {
            for(chunkY = (regionY - 6) / 8; chunkY <= (regionY + 6) / 8; ++chunkY) {
               int regionId = chunkY + (chunkX << 8);
               // With the filter on, chunks with chunkY 49, 147 or 149, with chunkX 50, or exactly
               // (49, 47) are left out and take no slot.
               if (!skipRegions || chunkY != 49 && chunkY != 149 && chunkY != 147 && chunkX != 50 && (chunkX != 49 || chunkY != 47)) {
                  MapRegionData.regionIds[count] = regionId;
                  Character.terrainFileIds[count] = NameEntry.mapsArchive.getGroupId("m" + chunkX + "_" + chunkY);
                  WorldUtil.objectFileIds[count] = NameEntry.mapsArchive.getGroupId("l" + chunkX + "_" + chunkY);
                  System.out.printf("Keys for %d are %s but map file is %d%n", regionId, Arrays.toString(SpriteTable.regionKeys[count]), WorldUtil.objectFileIds[count]);
                  ++count;
               }
            }
         }

         RegionLoader.reloadRegion(regionX, regionY, plane, localX, localY);
         return;
      }

      localY = GameApplet.inBuffer.readUByte();
      regionY = GameApplet.inBuffer.readUShort();
      regionX = GameApplet.inBuffer.readMapY();
      plane = GameApplet.inBuffer.readFlags();
      GameApplet.inBuffer.skipHeader();

      // Instanced layout: a bit-packed 4 x 13 x 13 grid in which a 1 bit is followed by a 26-bit
      // chunk descriptor and a 0 bit stores -1.
      for(int level = 0; level < 4; ++level) {
         for(int x = 0; x < 13; ++x) {
            for(int y = 0; y < 13; ++y) {
               int present = GameApplet.inBuffer.readBits(1);
               if (present == 1) {
                  GameApplet.instanceChunks[level][x][y] = GameApplet.inBuffer.readBits(26);
               } else {
                  GameApplet.instanceChunks[level][x][y] = -1;
               }
            }
         }
      }

      // Bit reading ends before the byte-level reads of the keys and localX below.
      GameApplet.inBuffer.endBits();
      remaining = GameApplet.packetLength * 1964753529 - GameApplet.inBuffer.offset * 1736753585;
      SpriteTable.regionKeys = new int[remaining / 16][4];

      for(int i = 0; i < remaining / 16; ++i) {
         for(int j = 0; j < 4; ++j) {
            SpriteTable.regionKeys[i][j] = GameApplet.inBuffer.readIntArg();
         }
      }

      localX = GameApplet.inBuffer.readInt();
      MapRegionData.regionIds = new int[remaining / 16];
      Character.terrainFileIds = new int[remaining / 16];
      WorldUtil.objectFileIds = new int[remaining / 16];
      ResourceLoader.tiles = new byte[remaining / 16][];
      SpriteTable.objectData = new byte[remaining / 16][];
      count = 0;

      for(int level = 0; level < 4; ++level) {
         for(int x = 0; x < 13; ++x) {
            for(int y = 0; y < 13; ++y) {
               int settings = GameApplet.instanceChunks[level][x][y];
               if (settings != -1) {
                  // chunkX is bits 14 to 23 and chunkY bits 3 to 13; the region is their 8-chunk
                  // cell, e.g. chunkX 400 and chunkY 408 give 50 << 8 | 51 = 12851, with files
                  // "m50_51" and "l50_51".
                  chunkX = settings >> 14 & 1023;
                  settings >>= 3;
                  chunkY = settings & 2047;
                  int regionId = chunkY / 8 + (chunkX / 8 << 8);

                  // Each region gets one slot however many grid cells use it; a linear scan of the
                  // slots so far drops repeats, and the count of unique regions must not exceed
                  // remaining / 16.
                  for(int i = 0; i < count; ++i) {
                     if (MapRegionData.regionIds[i] == regionId) {
                        regionId = -1;
                        break;
                     }
                  }

                  if (regionId != -1) {
                     MapRegionData.regionIds[count] = regionId;
                     int fileX = regionId >> 8 & 255;
                     int fileY = regionId & 255;
                     Character.terrainFileIds[count] = NameEntry.mapsArchive.getGroupId("m" + fileX + "_" + fileY);
                     WorldUtil.objectFileIds[count] = NameEntry.mapsArchive.getGroupId("l" + fileX + "_" + fileY);
                     ++count;
                  }
               }
            }
         }
      }

      RegionLoader.reloadRegion(regionX, regionY, plane, localX, localY);
   }

   /**
    * A byte array is copied through SortComparator.copyBytes only when copy is true, otherwise the
    * same array comes back; for a DirectBuffer its get result is returned and copy has no effect;
    * null gives null, and any other type throws IllegalArgumentException.
    */
   public static byte[] toBytes(Object value, boolean copy) {
      if (value == null) {
         return null;
      } else if (!(value instanceof byte[])) {
         if (value instanceof DirectBuffer) {
            DirectBuffer holder;
            return (holder = (DirectBuffer)value).get();
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         byte[] bytes = (byte[])((byte[])value);
         if (copy) {
            byte[] copied = SortComparator.copyBytes(bytes);
            return copied;
         } else {
            return bytes;
         }
      }
   }

   /**
    * Finds the first listed player whose name matches, ignoring case, and writes an action packet
    * holding that player's index. Actions 1, 4, 6 and 7 each use their own opcode and field
    * encoding; any other action writes nothing but still counts as found. With no match, a type 4
    * message of the not-found prefix plus the name is shown.
    */
   static void sendPlayerAction(int action, String name) {
      boolean found = false;

      for(int i = 0; i < GameApplet.playerCount * -796710281; ++i) {
         Player player;
         if ((player = GameApplet.players[GameApplet.playerIndices[i]]) != null && player.name != null && player.name.equalsIgnoreCase(name)) {
            if (action == 1) {
               GameApplet.outBuffer.writeOpcode(199);
               GameApplet.outBuffer.writeByteA(0);
               GameApplet.outBuffer.writeShortA(GameApplet.playerIndices[i]);
            } else if (action == 4) {
               GameApplet.outBuffer.writeOpcode(56);
               GameApplet.outBuffer.writeByte(0);
               GameApplet.outBuffer.writeShort(GameApplet.playerIndices[i]);
            } else if (action == 6) {
               GameApplet.outBuffer.writeOpcode(218);
               GameApplet.outBuffer.writeShortB(GameApplet.playerIndices[i]);
               GameApplet.outBuffer.writeByteB(0);
            } else if (action == 7) {
               GameApplet.outBuffer.writeOpcode(95);
               GameApplet.outBuffer.writeByte(0);
               GameApplet.outBuffer.writeShort(GameApplet.playerIndices[i]);
            }

            found = true;
            break;
         }
      }

      if (!found) {
         WorldUtil.showMessage(4, "", ChatText.playerNotFoundPrefix + name);
      }

   }
}
