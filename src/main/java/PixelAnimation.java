/**
 * Builds texture pixel arrays on demand from FrameHeader records read in the constructor, and
 * keeps a bounded number of them built. getChildIds checks that all referenced files are present,
 * decodes them, tints and shades their palettes by brightness, and resizes them to size×size. When
 * the budget in frameCounter is used up, it clears the pixels of the entry at the cache's
 * sentinel.next. Each call marks the frame enabled. scroll then shifts the pixels of enabled
 * frames in place, one row or column at a time, and clears the flag. setBrightness and reset drop
 * all built pixels and restore the budget.
 */
public final class PixelAnimation implements ResourceIndex {

   private double brightness = 1.0D;
   private int frameCounter = 0;
   private LinkQueue cache = new LinkQueue();
   private int size = -569392512;
   private Archive sourceArchive;
   private int baseCounter;
   private FrameHeader[] frames;


   public final void setBrightness(double b) {
      this.brightness = b;
      // Built pixels were shaded with the old brightness, so every built frame is discarded and
      // rebuilt on its next request.
      this.reset();
   }

   @Override
   public final int[] getChildIds(int id) {
      FrameHeader frame;
      // An id with no header returns null.
      if((frame = this.frames[id]) != null) {
         // A frame that is already built is re-queued and returned without decoding again.
         if(frame.offsets != null) {
            this.cache.addFirst(frame);
            frame.enabled = true;
            return frame.offsets;
         } else {
            double bright = this.brightness;
            int side = this.size * -1752235699;
            Archive archive = this.sourceArchive;
            double brightnessCopy = bright;
            int size2 = side;
            Archive archive2 = archive;
            FrameHeader frameCopy = frame;

            // every referenced file has to be present before the pixels are built
            boolean ok = true;
            for(int idx = 0; idx < frameCopy.primaryValues.length; ++idx) {
               int fileId = frameCopy.primaryValues[idx];
               byte[] data;
               // When the archive has more than one group, each group must hold exactly one file,
               // which is read as (fileId, 0). With a single group, files are read as (0, fileId).
               if(archive2.fileData.length != 1) {
                  if(archive2.fileData[fileId].length != 1) {
                     throw new RuntimeException();
                  }

                  data = archive2.getFile(fileId, 0);
               } else {
                  data = archive2.getFile(0, fileId);
               }

               // If any file is missing, nothing is built and null is returned, so the caller can
               // ask again later.
               if(data == null) {
                  ok = false;
                  break;
               }
            }

            if(ok) {
               int area = size2 * size2;
               frameCopy.offsets = new int[area];

               for(int piece = 0; piece < frameCopy.primaryValues.length; ++piece) {
                  byte[] data = archive2.getGroupFiles(frameCopy.primaryValues[piece]);
                  boolean decoded;
                  if(data == null) {
                     decoded = false;
                  } else {
                     ConfigHolder.load(data);
                     decoded = true;
                  }

                  IndexedSprite indexed = decoded?SpriteTable.createSnapshot():null;
                  indexed.repack();
                  byte[] indices = indexed.pixelIndices;
                  int[] palette = indexed.palette;
                  int negativeOverride = frameCopy.secondaryValues[piece];
                  // The tint applies only when the top byte of secondaryValues matches this
                  // constant. It changes only grey palette entries, those where the low 16 bits
                  // equal v >> 8, meaning equal red, green and blue. Their intensity scales the
                  // red/blue and green parts of the tint separately.
                  if((negativeOverride & -16777216) == 50331648) {
                     int tintRedBlue = 16711935 & negativeOverride;
                     int tintGreen = 255 & negativeOverride >> 8;

                     for(int pixel = 0; pixel < palette.length; ++pixel) {
                        int v = palette[pixel];
                        if((v & '\uffff') == v >> 8) {
                           int intensity = 255 & v;
                           palette[pixel] = tintRedBlue * intensity >> 8 & 16711935 | tintGreen * intensity & '\uff00';
                        }
                     }
                  }

                  // Shading is applied after the tint, so tinted entries also follow the current
                  // brightness.
                  for(int shadeIndex = 0; shadeIndex < palette.length; ++shadeIndex) {
                     palette[shadeIndex] = Geometry.shade(palette[shadeIndex], brightnessCopy);
                  }

                  int delta = piece == 0?0:frameCopy.primaryDeltas[piece - 1];
                  // Pixels are copied only for pieces whose delta is 0; piece 0 always counts as
                  // 0.
                  if(delta == 0) {
                     int pix;
                     if(indexed.cropWidth == size2) {
                        for(pix = 0; pix < area; ++pix) {
                           frameCopy.offsets[pix] = palette[255 & indices[pix]];
                        }
                     } else if(indexed.cropWidth == 64 && size2 == 128) {
                        pix = 0;

                        for(int y = 0; y < size2; ++y) {
                           for(int x = 0; x < size2; ++x) {
                              frameCopy.offsets[pix++] = palette[255 & indices[(x >> 1) + (y >> 1 << 6)]];
                           }
                        }
                     } else {
                        // Apart from an exact match and 64 to 128, only 128 to 64 is supported,
                        // which keeps every second pixel. Any other pair throws.
                        if(indexed.cropWidth != 128 || size2 != 64) {
                           throw new RuntimeException();
                        }

                        pix = 0;

                        for(int y = 0; y < size2; ++y) {
                           for(int x = 0; x < size2; ++x) {
                              frameCopy.offsets[pix++] = palette[255 & indices[(x << 1) + (y << 1 << 7)]];
                           }
                        }
                     }
                  }
               }
            }

            if(ok) {
               LinkQueue queue;
               LinkNode next;
               LinkNode node;
               // When frameCounter is zero the budget is spent: one cached frame is unlinked and
               // its pixels are cleared, so a later request must rebuild it. Otherwise the budget
               // is reduced instead.
               if((this.frameCounter * 1731592125) == 0) {
                  if((next = (queue = this.cache).sentinel.next) != queue.sentinel) {
                     next.unlink();
                     node = next;
                  } else {
                     node = null;
                  }

                  FrameHeader evicted = (FrameHeader)node;
                  FrameHeader frame3 = evicted;
                  FrameHeader frame4 = evicted;
                  evicted.offsets = null;
               } else {
                  this.frameCounter -= 1784001429;
               }

               this.cache.addFirst(frame);
               frame.enabled = true;
               return frame.offsets;
            } else {
               return null;
            }
         }
      } else {
         return null;
      }
   }

   public PixelAnimation(Archive paletteArchive, Archive texIndex, int paletteId, double brightness, int size) {
      this.sourceArchive = texIndex;
      // frameCounter starts from baseCounter here, and reset() restores it to the same value.
      this.baseCounter = 1542824500;
      this.frameCounter = this.baseCounter * -627364403;
      this.brightness = brightness;
      this.size = size * 1908154245;
      int[] ids = paletteArchive.groupFileIds[0];
      int count = ids.length;
      // frames is indexed by file id in group 0, so ids with no file stay null.
      this.frames = new FrameHeader[paletteArchive.fileData[0].length];

      for(int i5 = 0; i5 < count; ++i5) {
         int fileId = ids[i5];
         PacketBuffer buf = new PacketBuffer(paletteArchive.getFile(0, fileId, null));
         this.frames[ids[i5]] = new FrameHeader(buf);
      }

   }

   @Override
   public final boolean isReady() {
      // Ready only when the configured side length is 64.
      return this.size * -1752235699 == 64;
   }

   public final void scroll(int scroll) {
      for(int index = 0; index < this.frames.length; ++index) {
         FrameHeader frame;
         // Only frames with a nonzero firstSize that were requested since the last scroll are
         // moved.
         if((frame = this.frames[index]) != null && frame.firstSize != 0 && frame.enabled) {
            int amount = scroll;
            FrameHeader target = frame;
            if(frame.offsets != null) {
               // Modes 1 and 3 move whole rows. Offsets wrap with length - 1, which assumes a
               // power-of-two length of 64×64 or 128×128. For example, width 64, amount 1 and
               // secondSize 2 in mode 3 give dest[i] = src[(i + 128) & 4095], so the image moves
               // up two rows. Mode 1 negates the shift and moves it down.
               if(target.firstSize == 1 || target.firstSize == 3) {
                  if(FrameHeader.defaults == null || FrameHeader.defaults.length < target.offsets.length) {
                     FrameHeader.defaults = new int[target.offsets.length];
                  }

                  int width = target.offsets.length == 4096?64:128;
                  int length = target.offsets.length;
                  int shift = width * amount * target.secondSize;
                  int mask = length - 1;
                  if(target.firstSize == 1) {
                     shift = -shift;
                  }

                  for(int fill = 0; fill < length; ++fill) {
                     FrameHeader.defaults[fill] = target.offsets[fill + shift & mask];
                  }

                  // The two buffers swap, so the old pixel array becomes the shared scratch buffer
                  // for the next frame.
                  int[] previous = target.offsets;
                  target.offsets = FrameHeader.defaults;
                  FrameHeader.defaults = previous;
               }

               // Modes 2 and 4 rotate each row inside itself using mask width - 1. Mode 4 moves
               // the pixels left and mode 2 moves them right.
               if(target.firstSize == 2 || target.firstSize == 4) {
                  if(FrameHeader.defaults == null || FrameHeader.defaults.length < target.offsets.length) {
                     FrameHeader.defaults = new int[target.offsets.length];
                  }

                  int width = target.offsets.length == 4096?64:128;
                  int length = target.offsets.length;
                  int shift = amount * target.secondSize;
                  int mask = width - 1;
                  if(target.firstSize == 2) {
                     shift = -shift;
                  }

                  for(int x = 0; x < length; x += width) {
                     for(int i1 = 0; i1 < width; ++i1) {
                        FrameHeader.defaults[x + i1] = target.offsets[x + (i1 + shift & mask)];
                     }
                  }

                  int[] previous = target.offsets;
                  target.offsets = FrameHeader.defaults;
                  FrameHeader.defaults = previous;
               }
            }

            // The flag is cleared even when no pixels are built, so a frame scrolls again only
            // after another request.
            frame.enabled = false;
         }
      }

   }

   public final void reset() {
      for(int index = 0; index < this.frames.length; ++index) {
         if(this.frames[index] != null) {
            FrameHeader frame;
            (frame = this.frames[index]).offsets = null;
         }
      }

      // A fresh queue replaces the old one, and the budget is reset along with it.
      this.cache = new LinkQueue();
      this.frameCounter = this.baseCounter * -627364403;
   }

   @Override
   public final boolean isAvailable(int id) {
      return this.frames[id].isStereo;
   }

   @Override
   public final int getSize(int id) {
      // Missing ids report 0.
      return this.frames[id] != null?this.frames[id].startIndex:0;
   }

   static final int getPlane() {
      // When hidden is false, returns the current level only if the camera is less than 800 above
      // the ground height and flag bit 4 is set on its tile; otherwise it returns 3. The tile
      // index is the camera coordinate >> 7.
      if(!UpdateThread.audioPlayer.hidden) {
         int y;
         return ((y = TileHeights.getHeight(GameApplet.cameraX * -1967123133, GameApplet.cameraY * 681386919, DataLoader.currentLevel * -1093536619)) - (GameApplet.cameraZ * 113597655)) < 800 && (MapRegion.tileFlags[DataLoader.currentLevel * -1093536619][(GameApplet.cameraX * -1967123133) >> 7][(GameApplet.cameraY * 681386919) >> 7] & 4) != 0?DataLoader.currentLevel * -1093536619:3;
      } else {
         return DataLoader.currentLevel * -1093536619;
      }
   }

   static void setAnimation(Character entity, int id, int delay) {
      int mode;
      // Repeating the current id does not replace it. With restartMode 1, the chat fields are
      // reset and chatEffect is set from delay. With mode 2, only chatDelay is reset.
      if(entity.interactingId * 1287875615 == id && id != -1) {
         if((mode = FloorOverlay.getFloorUnderlay(id).restartMode * -991178587) == 1) {
            entity.chatLines = 0;
            entity.chatColor = 0;
            entity.chatEffect = delay * -88244917;
            entity.chatDelay = 0;
         }

         if(mode == 2) {
            entity.chatDelay = 0;
         }
      } else if(id == -1 || entity.interactingId * 1287875615 == -1 || FloorOverlay.getFloorUnderlay(id).priority * -251389863 >= FloorOverlay.getFloorUnderlay(entity.interactingId * 1287875615).priority * -251389863) {
         entity.interactingId = 1940983775 * id;
         entity.chatLines = 0;
         entity.chatColor = 0;
         entity.chatEffect = delay * -88244917;
         entity.chatDelay = 0;
         entity.stepIndex = entity.historyLength * 1030099461;
      }

   }
}
