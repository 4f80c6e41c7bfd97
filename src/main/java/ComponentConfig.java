/*
 * Reads component configuration records from a versioned byte stream, and provides static screen
 * helpers: formatting counts and gold as coloured text, fitting the 3D viewport into a screen
 * area, marking a dirty rectangle, and adding right-click menu entries for an NPC. The constructor
 * reads fields in a fixed order, and later fields exist only from higher versions, so that read
 * order is the format. layoutViewport and drawEntityOverlay work only through static fields of
 * GameApplet and other classes.
 */
import java.util.LinkedHashMap;

public class ComponentConfig {
   static FileRequest configArchive;
   static FileRequest interfaceArchive;
   static int viewportMode;
   /**
    * Instances built with no arguments, or from a buffer with no data or an out-of-range version,
    * keep these defaults: the initial flags, an empty params map and both booleans false.
    */
   int defaultFlags = 1292679629;
   LinkedHashMap params = new LinkedHashMap();
   boolean hidden;
   boolean locked;
   static int maxVersion = -897424324;

   static final String formatCount(int count) {
      // Values of 999999999 or more, such as the one evaluateOpcodes returns for opcode 10, print
      // as a single asterisk.
      return count >= 999999999?"*":Integer.toString(count);
   }

   ComponentConfig(PacketBuffer buffer) {
      if(buffer.data != null) {
         int version = buffer.readUnsignedByte();
         if(version < 0 || version > maxVersion * 1938765295) {
            return;
         }

         if(buffer.readUnsignedByte() == 1) {
            this.hidden = true;
         }

         // Byte order by version: version 3 reads version, hidden, locked, count, then key and
         // value pairs. Version 4 adds the flags byte after locked and before the count, because
         // the flags check runs before the params check.
         if(version > 1) {
            this.locked = buffer.readUnsignedByte() == 1;
         }

         if(version > 3) {
            this.defaultFlags = buffer.readUnsignedByte() * 1292679629;
         }

         if(version > 2) {
            int count = buffer.readUnsignedByte();

            // A repeated key overwrites the earlier value and keeps its original position in the
            // map's insertion order.
            for(int i = 0; i < count; ++i) {
               int key = buffer.readInt();
               int value = buffer.readInt();
               this.params.put(Integer.valueOf(key), Integer.valueOf(value));
            }
         }
      }

   }

   ComponentConfig() {}

   static final String formatGold(int amount) {
      // Below 100000 the exact amount is shown. From 10000000 up it shows whole millions with the
      // million suffix, so 15999999 shows 15. In between it shows whole thousands, so 250000 shows
      // 250. Each range has its own colour tag.
      return amount < 100000?"<col=ffff00>" + amount + "</col>":(amount >= 10000000?"<col=00ff80>" + amount / 1000000 + ChatText.millionSuffix + "</col>":"<col=ffffff>" + amount / 1000 + ChatText.thousandSuffix + "</col>");
   }

   // Fits the viewport into the given area, keeping its aspect ratio in the allowed range and blacking out the rest.
   static final void layoutViewport(int x, int y, int width, int height, boolean clear) {
      // Sizes of zero or less become 1, so the divisions by width and height below never divide by
      // zero.
      if(width <= 0) {
         width = 1;
      }

      if(height <= 0) {
         height = 1;
      }

      // Heights from 334 to 434 map to a factor of 0 to 100, which blends zoom from fixedZoom
      // toward defaultZoomHeight; a height of 384 gives factor 50, halfway between them.
      int heightFactor = height - 334;
      if(heightFactor < 0) {
         heightFactor = 0;
      } else if(heightFactor > 100) {
         heightFactor = 100;
      }

      int zoom = heightFactor * (GameApplet.defaultZoomHeight - GameApplet.fixedZoom) / 100 + GameApplet.fixedZoom;
      int aspect = (zoom * height << 9) / (width * 334);

      // When the aspect is below the minimum, zoom is recomputed so the aspect meets that limit.
      // If this needs more than maximumHeight, zoom is capped and the spare width becomes two
      // equal side bars cut from the viewport. The bars are painted only when clear is true, but x
      // and width shrink either way.
      if(aspect < GameApplet.minimumWidth) {
         short limit = GameApplet.minimumWidth;
         zoom = width * limit * 334 / (height << 9);
         if(zoom > GameApplet.maximumHeight) {
            zoom = GameApplet.maximumHeight;
            int bar = (width - (height * zoom << 9) / (limit * 334)) / 2;
            if(clear) {
               Rasterizer.resetClip();
               Rasterizer.fillRect(x, y, bar, height, -16777216);
               Rasterizer.fillRect(width + x - bar, y, bar, height, -16777216);
            }

            x += bar;
            width -= bar << 1;
         }
      } else if(aspect > GameApplet.maximumWidth) {
         short limit = GameApplet.maximumWidth;
         zoom = limit * width * 334 / (height << 9);
         if(zoom < GameApplet.minimumHeight) {
            zoom = GameApplet.minimumHeight;
            int bar = (height - limit * width * 334 / (zoom << 9)) / 2;
            if(clear) {
               Rasterizer.resetClip();
               Rasterizer.fillRect(x, y, width, bar, -16777216);
               Rasterizer.fillRect(x, y + height - bar, width, bar, -16777216);
            }

            y += bar;
            height -= bar << 1;
         }
      }

      int scale = (GameApplet.maximumZoomWidth - GameApplet.defaultZoomWidth) * heightFactor / 100 + GameApplet.defaultZoomWidth;
      GameApplet.viewportZoom = (scale * zoom * height / 85504 << 1) * 1234742735;
      // This compares against the stored size before the assignments at the end overwrite it, so
      // the depth table is rebuilt only when the size changes.
      if(width != GameApplet.viewportWidth * -476732681 || height != GameApplet.viewportHeight * -186527881) {
         int[] depths = new int[9];

         for(int i = 0; i < 9; ++i) {
            // Angles run from 143 to 399 in steps of 32. Each depth is (600 + 3 × angle) times
            // that sine table entry, shifted right by 16.
            int angle = 128 + (i << 5) + 15;
            depths[i] = (600 + angle * 3) * Geometry.sineTable[angle] >> 16;
         }

         ScaleRenderer.setup(depths, 500, 800, width, height);
      }

      GameApplet.viewportX = x * 1483108191;
      GameApplet.viewportY = y * 1023447783;
      GameApplet.viewportWidth = width * -866271545;
      GameApplet.viewportHeight = height * -1221215673;
   }

   static void updateVarpFlag(ObjectDefinition target) {
      // The rectDirty entry at the target's pendingSeedB is marked only when the current draw
      // cycle equals its pendingSeedC.
      if(GameApplet.drawCycle * -387298783 == target.pendingSeedC * -1634494295) {
         GameApplet.rectDirty[target.pendingSeedB * -1567323639] = true;
      }

   }

   static final void drawEntityOverlay(NpcDefinition definition, int index, int x, int y) {
      // No entries are added once the menu option count, as read here, reaches 400. A transform
      // that resolves to null also adds nothing, as does an invisible definition or a hollow one
      // whose index is not the detailMask value.
      if(GameApplet.menuOptionCount * 1324290403 < 400) {
         if(definition.transformIds != null) {
            definition = definition.resolveTransform();
         }

         if(definition != null && definition.visible) {
            if(!definition.hollow || index == GameApplet.detailMask * 674819435) {
               String name = definition.name;
               if(definition.offset == 4398) {
                  name = "lol";
               }

               if(definition.offset * 1699568893 != 0) {
                  int level = definition.offset * 1699568893;
                  int playerLevel = Player.localPlayer.combatLevel * 2145271731;
                  String color;
                  // The colour bands come from the player's level minus the NPC's: below -9, -9 to
                  // -7, -6 to -4, -3 to -1, 0, 1 to 3, 4 to 6, 7 to 9, and above 9. A level-50
                  // player against a level-58 NPC gets -8, which falls in the second band.
                  if(playerLevel - level < -9) {
                     color = SettingsUpdater.colorTag(16711680);
                  } else if(playerLevel - level < -6) {
                     color = SettingsUpdater.colorTag(16723968);
                  } else if(playerLevel - level < -3) {
                     color = SettingsUpdater.colorTag(16740352);
                  } else if(playerLevel - level < 0) {
                     color = SettingsUpdater.colorTag(16756736);
                  } else if(playerLevel - level > 9) {
                     color = SettingsUpdater.colorTag(65280);
                  } else if(playerLevel - level > 6) {
                     color = SettingsUpdater.colorTag(4259584);
                  } else if(playerLevel - level > 3) {
                     color = SettingsUpdater.colorTag(8453888);
                  } else if(playerLevel - level > 0) {
                     color = SettingsUpdater.colorTag(12648192);
                  } else {
                     color = SettingsUpdater.colorTag(16776960);
                  }

                  name = name + color + " " + ChatStrings.openParen + ChatText.levelPrefix + definition.offset * 1699568893 + ChatStrings.closeParen;
               }

               // With an item selected, only a single use entry with action 7 is added, without
               // examine.
               if(GameApplet.itemSelected * -1710049223 == 1) {
                  GameState2.addPendingEntry(ChatText.useAction, GameApplet.selectedItemName + " " + ChatStrings.arrow + " " + SettingsUpdater.colorTag(16776960) + name, 7, index, x, y);
                  return;
               }

               String[] options;
               int slot;
               if(GameApplet.spellSelected) {
                  // With a spell selected, an action-8 entry is added only when bit value 2 of the
                  // tick count is set. Otherwise this method adds nothing at all.
                  boolean usable = ((MouseSampler.tickCount * 253871613 & 2) == 2);
                  if(usable) {
                     GameState2.addPendingEntry(GameApplet.selectedSpellName, GameApplet.selectedSpellTarget + " " + ChatStrings.arrow + " " + SettingsUpdater.colorTag(16776960) + name, 8, index, x, y);
                     return;
                  }
               } else {
                  options = definition.options;
                  boolean optionFlag = GameApplet.optionFlag;
                  if(options != null) {
                     // Non-attack options are added first, from slot 4 down to slot 0. Slots 0 to
                     // 4 map to actions 9 to 13.
                     for(slot = 4; slot >= 0; --slot) {
                        if(options[slot] != null && !options[slot].equalsIgnoreCase(ChatText.attackOption)) {
                           int action = 0;
                           if(slot == 0) {
                              action = 9;
                           }

                           if(slot == 1) {
                              action = 10;
                           }

                           if(slot == 2) {
                              action = 11;
                           }

                           if(slot == 3) {
                              action = 12;
                           }

                           if(slot == 4) {
                              action = 13;
                           }

                           GameState2.addPendingEntry(options[slot], SettingsUpdater.colorTag(16776960) + name, action, index, x, y);
                        }
                     }
                  }

                  if(options != null) {
                     for(slot = 4; slot >= 0; --slot) {
                        if(options[slot] != null && options[slot].equalsIgnoreCase(ChatText.attackOption)) {
                           int priorityOffset = 0;
                           // Attack options are added after the others and skipped entirely when
                           // secondaryIndex is hidden. Their action gains 2000 when secondaryIndex
                           // is rightClick, or when it is levelDependent and the NPC's level is
                           // above the player's.
                           if(GameApplet.secondaryIndex != DefinitionIndex.hidden) {
                              if(GameApplet.secondaryIndex == DefinitionIndex.rightClick || GameApplet.secondaryIndex == DefinitionIndex.levelDependent && definition.offset * 1699568893 > Player.localPlayer.combatLevel * 2145271731) {
                                 priorityOffset = 2000;
                              }

                              int action = 0;
                              if(slot == 0) {
                                 action = priorityOffset + 9;
                              }

                              if(slot == 1) {
                                 action = priorityOffset + 10;
                              }

                              if(slot == 2) {
                                 action = priorityOffset + 11;
                              }

                              if(slot == 3) {
                                 action = priorityOffset + 12;
                              }

                              if(slot == 4) {
                                 action = priorityOffset + 13;
                              }

                              System.out.println(new StringBuilder().append("npc fest ").append(action).toString());
                              GameState2.addPendingEntry(options[slot], SettingsUpdater.colorTag(16776960) + name, action, index, x, y);
                           }
                        }
                     }
                  }

                  GameState2.addPendingEntry(ChatText.examineAction, SettingsUpdater.colorTag(16776960) + name, 1003, index, x, y);
               }
            }
         }
      }
   }
}
