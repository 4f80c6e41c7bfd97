/*
 * Routes one frame of pointer and key input through a tree of interface components. For the
 * component that covers world tiles, it also turns the scene's hit list into menu entries.
 * processInterface waits until an interface is loaded and passes its root array to
 * processEntities. processEntities picks each component whose parent id matches, clips its box to
 * the parent's clip and recurses into children and opened sub-interfaces, so clip rectangles never
 * grow on the way down. Hover, click, hold, release, wheel and key input become menu entries or
 * queued script events, through static mouse, drag, menu and queue state held in other classes.
 * Separate helpers sleep, count an item in a container and build indexed sprites from an archive.
 */
import java.util.Calendar;
import java.util.TimeZone;

public final class SceneRenderer {
   static int counter;
   /**
    * Two parallel tables of twelve month abbreviations, filled by the static block: index 0 holds
    * the English set and index 1 the German set.
    */
   static String[][] scoreboardDates;
   /**
    * Seven three-letter day names, Sunday first.
    */
   static String[] dayNames;
   static Calendar calendar;

   static {
      String[] months1 = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
      String[] months2 = new String[]{"Jan", "Feb", "M\u00e4r", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"};
      scoreboardDates = new String[][]{months1, months2};
      dayNames = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
      TimeZone londonZone = TimeZone.getTimeZone("Europe/London");
      Calendar.getInstance(londonZone);
      // Only this GMT instance is stored, so any date built with it has no daylight-saving shift.
      calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
   }

   /**
    * Handles input for the root components of interface id, once it is loaded, inside the given
    * clip with the given origin.
    */
   static final void processInterface(int id, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY) {
      if(CachedSprite.ensureLoaded(id)) {
         // Passing -1 as the parent id selects the top-level components, because processEntities
         // only visits entries whose parent field equals the id it is given.
         processEntities(ObjectDefinition.definitionCache[id], -1, clipLeft, clipTop, clipRight, clipBottom, offsetX, offsetY);
      }

   }

   /**
    * Handles the entries of one component array that are children of parentId. The clip runs from
    * (clipLeft, clipTop) up to, but not including, (clipRight, clipBottom), and (offsetX, offsetY)
    * is the parent's screen origin. Each handled component gets a screen box from that origin plus
    * its own position, clipped to the parent clip. That box is used for every hit test below and
    * becomes the clip when recursing. Type 0 components recurse into this same array and into
    * their child array with their own id as parent, so one flat array can hold a whole tree.
    */
   static final void processEntities(ObjectDefinition[] components, int parentId, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY) {
      for(int index = 0; index < components.length; ++index) {
         ObjectDefinition component;
         // A component is taken only when it is non-null, its parent field equals parentId, and it
         // is either not data-loaded or SocketStream.isReady rejects it. It must also meet at
         // least one listed condition: not data-loaded, type 0, hasObjectData, a non-zero
         // StreamMixer.resolveIndex, being the drag parent, or size value 1338. Skipping a
         // component also skips its whole subtree, because children are reached only by recursion
         // from a handled parent.
         if((component = components[index]) != null && (!component.dataLoaded || component.type * -1878336627 == 0 || component.hasObjectData || StreamMixer.resolveIndex(component) != 0 || component == GameApplet.dragParent || component.sizeX * -202095703 == 1338) && parentId == component.modelId * -1588791493 && (!component.dataLoaded || !SocketStream.isReady(component))) {
            // x and y are the component's absolute top-left: the parent origin plus the
            // component's own relative position.
            int x = offsetX + component.cacheStampA * -18591297;
            int y = offsetY + component.cacheStampB * -591061715;
            int left;
            int top;
            int right;
            int bottom;
            // Type 2 keeps the parent clip as it is instead of intersecting it with its own box.
            if(component.type * -1878336627 == 2) {
               left = clipLeft;
               top = clipTop;
               right = clipRight;
               bottom = clipBottom;
            } else if(component.type * -1878336627 == 9) {
               // Type 9 treats (x, y) and (x plus the horizontal extent, y plus the vertical
               // extent) as two end points in either order. They are sorted so x1 <= x2 and y1 <=
               // y2, then x2 and y2 grow by one so the end point itself falls inside. Example: x =
               // 50 with an extent of -10 gives x2 = 40, swapped to x1 = 40 and x2 = 50, then x2 =
               // 51, so the box spans columns 40 to 50.
               int x1 = x;
               int y1 = y;
               int x2 = component.cacheStampC * 2096072399 + x;
               int y2 = component.cacheStampD * 539675235 + y;
               if(x2 < x) {
                  x1 = x2;
                  x2 = x;
               }

               if(y2 < y) {
                  y1 = y2;
                  y2 = y;
               }

               ++x2;
               ++y2;
               // Intersects with the parent clip. An empty or inverted result, where left >= right
               // or top >= bottom, is filtered out below.
               left = x1 > clipLeft ? x1 : clipLeft;
               top = y1 > clipTop ? y1 : clipTop;
               right = x2 < clipRight ? x2 : clipRight;
               bottom = y2 < clipBottom ? y2 : clipBottom;
            } else {
               // Other types span x to x plus the extent and y to y plus the extent, with the
               // right and bottom edges exclusive, intersected with the parent clip.
               int x2 = x + component.cacheStampC * 2096072399;
               int y2 = component.cacheStampD * 539675235 + y;
               left = x > clipLeft ? x : clipLeft;
               top = y > clipTop ? y : clipTop;
               right = x2 < clipRight ? x2 : clipRight;
               bottom = y2 < clipBottom ? y2 : clipBottom;
            }

            // The component being dragged stores its current absolute position in GameApplet and
            // marks the drag as active, whether or not the pointer is over it.
            if(GameApplet.draggedWidget == component) {
               GameApplet.itemDragActive = true;
               GameApplet.dragOffsetX = x * 70397561;
               GameApplet.dragOffsetY = y * -1380790065;
            }

            // Data-loaded components whose clipped box is empty are dropped here together with
            // their children. Components that are not data-loaded go on even with an empty box.
            if(!component.dataLoaded || left < right && top < bottom) {
               // The pointer starts at the last sampled position. When lastClickTime is non-zero,
               // the position from MouseInput.clickX and clickY is used instead, so a click is
               // tested where MouseInput recorded it.
               int mouseX = MouseState.lastClickX * -1031552075;
               int mouseY = MouseState.lastClickY * 1941423145;
               if(MouseState.lastClickTime * 332680755 != 0) {
                  mouseX = MouseInput.clickX * 1837550337;
                  mouseY = MouseInput.clickY * -1013575437;
               }

               // Size value 1337 marks the component mapped onto world tiles. While scene menus
               // are enabled, no menu is open and the pointer is inside the box, it adds menu
               // entries for every hit that SceneHits recorded.
               if(component.sizeX * -202095703 == 1337) {
                  if(!Client.sceneMenuDisabled && !Client.menuOpen && mouseX >= left && mouseY >= top && mouseX < right && mouseY < bottom) {
                     // The walk entry, opcode 23, is offered only when neither an item nor a spell
                     // is selected. Its arguments are the pointer's position relative to the
                     // clipped box.
                     if(GameApplet.itemSelected * -1710049223 == 0 && !GameApplet.spellSelected) {
                        GameState2.addPendingEntry(ChatText.walkHere, "", 23, 0, mouseX - left, mouseY - top);
                     }

                     // localTag keeps the focused player's hit so that player's options are added
                     // after all other hits. lastTag drops a tag that repeats the one just before
                     // it; repeats that are not adjacent are handled again.
                     int localTag = -1;
                     int lastTag = -1;

                     for(int hit = 0; hit < SceneHits.count; ++hit) {
                        // Tag layout: bits 0-6 tile x, 7-13 tile y, 14-28 entity id, 29-30 entity kind
                        int tag = SceneHits.tags[hit];
                        // Example: a tag with bit 29 set, id 5 in bits 14-28, tileY 12 and tileX 7
                        // decodes as kind 1, entityId 5, tileY 12 and tileX 7.
                        int tileX = tag & 127;
                        int tileY = tag >> 7 & 127;
                        int kind = tag >> 29 & 3;
                        int entityId = tag >> 14 & 32767;
                        if(lastTag != tag) {
                           lastTag = tag;
                           // Kind 2 is a location. It counts only when getTagConfig returns a
                           // non-negative value for the current level, tile and tag; otherwise the
                           // hit adds nothing.
                           if(kind == 2 && ObjectState.owner.getTagConfig(DataLoader.currentLevel * -1093536619, tileX, tileY, tag) >= 0) {
                              ObjectDefinition3 loc;
                              // A location with child ids is replaced by the result of
                              // getChildDefinition, and a null result skips the hit.
                              if((loc = LocTypeLoader.get(entityId)).childIds != null) {
                                 loc = loc.getChildDefinition();
                              }

                              if(loc == null) {
                                 continue;
                              }

                              // With an item selected, one use entry with opcode 1 is added. With
                              // a spell selected, an entry with opcode 2 is added only when the
                              // bit with value 4 is set in MouseSampler.tickCount as read here.
                              // Otherwise the location's own actions are listed.
                              if(GameApplet.itemSelected * -1710049223 == 1) {
                                 GameState2.addPendingEntry(ChatText.useAction, GameApplet.selectedItemName + " " + ChatStrings.arrow + " " + SettingsUpdater.colorTag(65535) + loc.name, 1, tag, tileX, tileY);
                              } else if(Client.spellSelected) {
                                 if((MouseSampler.tickCount * 253871613 & 4) == 4) {
                                    GameState2.addPendingEntry(GameApplet.selectedSpellName, GameApplet.selectedSpellTarget + " " + ChatStrings.arrow + " " + SettingsUpdater.colorTag(65535) + loc.name, 2, tag, tileX, tileY);
                                 }
                              } else {
                                 String[] actions = loc.actions;
                                 boolean menuOptionsFlag = Client.menuOptionsFlag;
                                 if(actions != null) {
                                    // Slots are added from 4 down to 0, so slot 0 is added last.
                                    // Slots 0 to 3 map to opcodes 3 to 6 and slot 4 to 1001, and
                                    // null slots add nothing. The loop reads five slots, so a
                                    // non-null actions array needs at least five entries.
                                    for(int slot = 4; slot >= 0; --slot) {
                                       if(actions[slot] != null) {
                                          int opcode = 0;
                                          if(slot == 0) {
                                             opcode = 3;
                                          }

                                          if(slot == 1) {
                                             opcode = 4;
                                          }

                                          if(slot == 2) {
                                             opcode = 5;
                                          }

                                          if(slot == 3) {
                                             opcode = 6;
                                          }

                                          if(slot == 4) {
                                             opcode = 1001;
                                          }

                                          GameState2.addPendingEntry(actions[slot], SettingsUpdater.colorTag(65535) + loc.name, opcode, tag, tileX, tileY);
                                       }
                                    }
                                 }

                                 // The examine entry, opcode 1002, is added for every location
                                 // that reaches this branch. In place of the tag it carries
                                 // loc.plane shifted left by 14 bits.
                                 GameState2.addPendingEntry(ChatText.examineAction, SettingsUpdater.colorTag(65535) + loc.name, 1002, loc.plane * 1944152765 << 14, tileX, tileY);
                              }
                           }

                           // Kind 1 indexes GameApplet.npcs by the tag's id field. Empty slots are
                           // skipped.
                           if(kind == 1) {
                              Npc mob;
                              // An empty npc slot skips the hit.
                              if((mob = GameApplet.npcs[entityId]) == null) {
                                 continue;
                              }

                              // When this npc's camera tileScale is 1 and both screen coordinates
                              // have 64 in their low seven bits, other entities at exactly the
                              // same coordinates get entries too. That covers each other npc whose
                              // tileScale is also 1 and each player, so everything stacked on that
                              // spot can be chosen.
                              if(mob.camera.tileScale * 951781961 == 1 && (mob.screenX * -1051150961 & 127) == 64 && (mob.screenY * -844883935 & 127) == 64) {
                                 for(int other = 0; other < GameApplet.npcCount * 1974577941; ++other) {
                                    Npc otherMob;
                                    // The mob != otherMob test keeps the hit npc from being listed
                                    // twice; its own entries are added after these loops.
                                    if((otherMob = GameApplet.npcs[GameApplet.npcIndices[other]]) != null && mob != otherMob && otherMob.camera.tileScale * 951781961 == 1 && otherMob.screenX * -1051150961 == mob.screenX * -1051150961 && otherMob.screenY * -844883935 == mob.screenY * -844883935) {
                                       ComponentConfig.drawEntityOverlay(otherMob.camera, GameApplet.npcIndices[other], tileX, tileY);
                                    }
                                 }

                                 for(int other = 0; other < GameApplet.playerCount * -796710281; ++other) {
                                    Player npc;
                                    if((npc = GameApplet.players[GameApplet.playerIndices[other]]) != null && mob.screenX * -1051150961 == npc.screenX * -1051150961 && npc.screenY * -844883935 == mob.screenY * -844883935) {
                                       PacketBuffer.addPlayerOptions(npc, GameApplet.playerIndices[other], tileX, tileY);
                                    }
                                 }
                              }

                              // The hit npc's own entries come after those for anything sharing
                              // its position.
                              ComponentConfig.drawEntityOverlay(mob.camera, entityId, tileX, tileY);
                           }

                           // Kind 0 indexes GameApplet.players. Npcs sharing the position are gathered
                           // the same way, but without a size test on the npc.
                           if(kind == 0) {
                              // An empty player slot skips the hit.
                              Player npc;
                              if((npc = GameApplet.players[entityId]) == null) {
                                 continue;
                              }

                              // Same centred-position test as for npcs, but without the tileScale
                              // check on the hit player itself. The player loop excludes that
                              // player so it is not listed twice.
                              if((npc.screenX * -1051150961 & 127) == 64 && (npc.screenY * -844883935 & 127) == 64) {
                                 for(int other = 0; other < GameApplet.npcCount * 1974577941; ++other) {
                                    Npc mob;
                                    if((mob = GameApplet.npcs[GameApplet.npcIndices[other]]) != null && mob.camera.tileScale * 951781961 == 1 && mob.screenX * -1051150961 == npc.screenX * -1051150961 && npc.screenY * -844883935 == mob.screenY * -844883935) {
                                       ComponentConfig.drawEntityOverlay(mob.camera, GameApplet.npcIndices[other], tileX, tileY);
                                    }
                                 }

                                 for(int other = 0; other < GameApplet.playerCount * -796710281; ++other) {
                                    Player otherNpc;
                                    if((otherNpc = GameApplet.players[GameApplet.playerIndices[other]]) != null && npc != otherNpc && npc.screenX * -1051150961 == otherNpc.screenX * -1051150961 && otherNpc.screenY * -844883935 == npc.screenY * -844883935) {
                                       PacketBuffer.addPlayerOptions(otherNpc, GameApplet.playerIndices[other], tileX, tileY);
                                    }
                                 }
                              }

                              // The focused player's options are deferred through localTag and
                              // added after the hit loop, while any other player gets options at
                              // once.
                              if(GameApplet.focusedPlayerIndex * -208567815 != entityId) {
                                 PacketBuffer.addPlayerOptions(npc, entityId, tileX, tileY);
                              } else {
                                 localTag = tag;
                              }
                           }

                           LinkQueue items;
                           // Kind 3 is the ground-item pile on the current level and tile. A
                           // missing pile adds nothing.
                           if(kind == 3 && (items = GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY]) != null) {
                              // Items are visited from the end of the list backwards through
                              // last() and previous().
                              for(DataLoader item = (DataLoader)items.last(); item != null; item = (DataLoader)items.previous()) {
                                 // archiveId as read here is both the item definition id and the
                                 // identifier passed with every entry for that item.
                                 ModelDefinition definition = PacketProcessor.loadItemDefinition(item.archiveId * 1500342151);
                                 // With an item selected, the use entry gets opcode 16. With a
                                 // spell selected, opcode 17 is added only when the bit with value
                                 // 1 is set in MouseSampler.tickCount.
                                 if(GameApplet.itemSelected * -1710049223 == 1) {
                                    GameState2.addPendingEntry(ChatText.useAction, GameApplet.selectedItemName + " " + ChatStrings.arrow + " " + SettingsUpdater.colorTag(16748608) + definition.name, 16, item.archiveId * 1500342151, tileX, tileY);
                                 } else if(Client.spellSelected) {
                                    if((MouseSampler.tickCount * 253871613 & 1) == 1) {
                                       GameState2.addPendingEntry(GameApplet.selectedSpellName, GameApplet.selectedSpellTarget + " " + ChatStrings.arrow + " " + SettingsUpdater.colorTag(16748608) + definition.name, 17, item.archiveId * 1500342151, tileX, tileY);
                                    }
                                 } else {
                                    String[] actions = definition.menuActions;
                                    boolean menuOptionsFlag = Client.menuOptionsFlag;

                                    // Slots 0 to 4 map to opcodes 18 to 22, added from slot 4
                                    // down. When slot 2 is empty or there is no actions array, a
                                    // take entry with the same opcode 20 is added in its place, so
                                    // every item in this branch offers opcode 20.
                                    for(int slot = 4; slot >= 0; --slot) {
                                       if(actions != null && actions[slot] != null) {
                                          int opcode = 0;
                                          if(slot == 0) {
                                             opcode = 18;
                                          }

                                          if(slot == 1) {
                                             opcode = 19;
                                          }

                                          if(slot == 2) {
                                             opcode = 20;
                                          }

                                          if(slot == 3) {
                                             opcode = 21;
                                          }

                                          if(slot == 4) {
                                             opcode = 22;
                                          }

                                          GameState2.addPendingEntry(actions[slot], SettingsUpdater.colorTag(16748608) + definition.name, opcode, item.archiveId * 1500342151, tileX, tileY);
                                       } else if(slot == 2) {
                                          GameState2.addPendingEntry(ChatText.take, SettingsUpdater.colorTag(16748608) + definition.name, 20, item.archiveId * 1500342151, tileX, tileY);
                                       }
                                    }

                                    // The examine entry for the item, opcode 1004, carries the
                                    // item id.
                                    GameState2.addPendingEntry(ChatText.examineAction, SettingsUpdater.colorTag(16748608) + definition.name, 1004, item.archiveId * 1500342151, tileX, tileY);
                                 }
                              }
                           }
                        }
                     }

                     if(localTag != -1) {
                        // Added after every other hit, with the tile x and y taken back out of the
                        // saved tag.
                        PacketBuffer.addPlayerOptions(GameApplet.players[GameApplet.focusedPlayerIndex * -208567815], GameApplet.focusedPlayerIndex * -208567815, localTag & 127, localTag >> 7 & 127);
                     }
                  }
               } else if(component.sizeX * -202095703 == 1338) {
                  // Size value 1338 passes the component and its absolute position to
                  // WorldUtil.sendUseOnLocation and skips all pointer handling below.
                  WorldUtil.sendUseOnLocation(component, x, y);
               } else {
                  if(!Client.menuOpen && mouseX >= left && mouseY >= top && mouseX < right && mouseY < bottom) {
                     // Hover coordinates are relative to the component's origin, not to its
                     // clipped box.
                     ComponentInput.handleHover(component, mouseX - x, mouseY - y);
                  }

                  if(component.type * -1878336627 == 0) {
                     // A type 0 component that is not data-loaded, is reported ready by
                     // SocketStream.isReady, and is not the current SoundLoader.session is skipped
                     // entirely, including everything after this point.
                     if(!component.dataLoaded && SocketStream.isReady(component) && component != SoundLoader.session) {
                        continue;
                     }

                     // Children are searched first in this same array, then in childDefinitions.
                     // They use the container's id as parent and its clipped box as the new clip.
                     // Their origin is shifted by spareA and spareB, and spareB is the vertical
                     // scroll that the scrollbar code below changes.
                     processEntities(components, component.cacheKeyHigh * 1582464481, left, top, right, bottom, x - component.spareA * 706996303, y - component.spareB * -650026719);
                     if(component.childDefinitions != null) {
                        processEntities(component.childDefinitions, component.cacheKeyHigh * 1582464481, left, top, right, bottom, x - component.spareA * 706996303, y - component.spareB * -650026719);
                     }

                     LocalObject localObject;
                     // A sub-interface opened on this container, keyed by its id in
                     // openSubInterfaces, is handled after the direct children. It uses the
                     // container's box as clip but the container's unscrolled origin.
                     if((localObject = (LocalObject)GameApplet.openSubInterfaces.get(component.cacheKeyHigh * 1582464481)) != null) {
                        // For a type 0 sub-interface under the pointer while no menu is open,
                        // queued scripts run and drag and menu state are reset before its
                        // components are handled.
                        if(localObject.type * -1355411471 == 0 && MouseState.lastClickX * -1031552075 >= left && MouseState.lastClickY * 1941423145 >= top && MouseState.lastClickX * -1031552075 < right && MouseState.lastClickY * 1941423145 < bottom && !GameApplet.menuOpen) {
                           boolean menuResetFlag = Client.menuResetFlag;

                           // Only active events run, and each one clears its target's pendingFlagA
                           // after it runs.
                           for(ScriptEvent event = (ScriptEvent)Client.scriptQueue.takeFirstAdvance(); event != null; event = (ScriptEvent)Client.scriptQueue.nextNode()) {
                              if(event.active) {
                                 event.execute();
                                 event.target.pendingFlagA = false;
                              }
                           }

                           // Drag state is dropped only when dragCycles, as read here, is zero.
                           if(MouseSampler.dragCycles * 1969654907 == 0) {
                              GameApplet.draggedWidget = null;
                              GameApplet.dragParent = null;
                           }

                           if(!Client.menuOpen) {
                              // The menu goes back to one default entry in slot 0 with an empty
                              // target and opcode 1006.
                              GameApplet.menuActions[0] = ChatText.defaultMenuOption;
                              GameApplet.menuTargets[0] = "";
                              GameApplet.menuOpcodes[0] = 1006;
                              GameApplet.menuOptionCount = -439682997;
                           }
                        }

                        processInterface(localObject.interfaceId * -1385416029, left, top, right, bottom, x, y);
                     }
                  }

                  if(component.dataLoaded) {
                     // Without transparency, and only for a rotatable component under the pointer,
                     // queued events run when their target's paramsR is the event's own script.
                     // With transparency, a pointer inside the box runs all active events and
                     // resets drag and menu state as in the sub-interface case.
                     if(!component.hasTransparency) {
                        if(component.isRotatable && MouseState.lastClickX * -1031552075 >= left && MouseState.lastClickY * 1941423145 >= top && MouseState.lastClickX * -1031552075 < right && MouseState.lastClickY * 1941423145 < bottom) {
                           for(ScriptEvent event = (ScriptEvent)Client.scriptQueue.takeFirstAdvance(); event != null; event = (ScriptEvent)Client.scriptQueue.nextNode()) {
                              if(event.active && event.target.paramsR == event.script) {
                                 event.execute();
                              }
                           }
                        }
                     } else if(MouseState.lastClickX * -1031552075 >= left && MouseState.lastClickY * 1941423145 >= top && MouseState.lastClickX * -1031552075 < right && MouseState.lastClickY * 1941423145 < bottom) {
                        for(ScriptEvent event = (ScriptEvent)Client.scriptQueue.takeFirstAdvance(); event != null; event = (ScriptEvent)Client.scriptQueue.nextNode()) {
                           if(event.active) {
                              event.execute();
                              event.target.pendingFlagA = false;
                           }
                        }

                        if(MouseSampler.dragCycles * 1969654907 == 0) {
                           GameApplet.draggedWidget = null;
                           GameApplet.dragParent = null;
                        }

                        if(!Client.menuOpen) {
                           GameApplet.menuActions[0] = ChatText.defaultMenuOption;
                           GameApplet.menuTargets[0] = "";
                           GameApplet.menuOpcodes[0] = 1006;
                           GameApplet.menuOptionCount = -439682997;
                        }
                     }

                     // mouseOver means the current pointer is inside the clipped box. mouseHeld
                     // adds that clickCount is 1, or 4 when debugMode is off. clicked applies the
                     // same 1-or-4 test to lastClickTime and checks the click position instead of
                     // the current pointer.
                     boolean mouseOver = MouseState.lastClickX * -1031552075 >= left && MouseState.lastClickY * 1941423145 >= top && MouseState.lastClickX * -1031552075 < right && MouseState.lastClickY * 1941423145 < bottom;
                     boolean mouseHeld = (MouseState.clickCount * 445478637 == 1 || !ClientCommands.debugMode && MouseState.clickCount * 445478637 == 4) && mouseOver;
                     boolean clicked = (MouseState.lastClickTime * 332680755 == 1 || !ClientCommands.debugMode && MouseState.lastClickTime * 332680755 == 4) && MouseState.clickX * 1837550337 >= left && MouseState.clickY * -1013575437 >= top && MouseState.clickX * 1837550337 < right && MouseState.clickY * -1013575437 < bottom;
                     if(clicked) {
                        // The click is recorded relative to the component's origin.
                        GameState2.setPendingTarget(component, MouseState.clickX * 1837550337 - x, MouseState.clickY * -1013575437 - y);
                     }

                     // A component becomes the drop target only while another component is
                     // dragged, the pointer is over it, and bit 20 of its resolved index is set.
                     // Example: an index of 0x100000 qualifies and 0x0FFFFF does not.
                     if(GameApplet.draggedWidget != null && GameApplet.draggedWidget != component && mouseOver && (StreamMixer.resolveIndex(component) >> 20 & 1) != 0) {
                        GameApplet.dragTarget = component;
                     }

                     // The drag parent stores its absolute position and marks the drag widget as
                     // valid for this frame.
                     if(component == GameApplet.dragParent) {
                        GameApplet.dragWidgetValid = true;
                        GameApplet.dragParentX = x * 1418079215;
                        GameApplet.dragParentY = y * 1618015443;
                     }

                     // Object-data components turn pointer state into script events. Most events
                     // go to Client.scriptQueue, but the release and leave scripts go to
                     // GameApplet.mouseScriptQueue and paramsI goes to keyScriptQueue.
                     if(component.hasObjectData) {
                        // The wheel event is queued before the drag, progress-bar and menu check
                        // below, so it is not affected by it. localY carries the rotation.
                        if(mouseOver && GameApplet.mouseWheelRotation * 498699079 != 0 && component.paramsR != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).active = true;
                           event.target = component;
                           event.localY = GameApplet.mouseWheelRotation * 227389881;
                           event.script = component.paramsR;
                           Client.scriptQueue.addLast(event);
                        }

                        // While a drag, progress bar or menu is active, all three flags are
                        // cleared. The code below then treats the pointer as away: latched presses
                        // and hovers end and their release and leave scripts fire.
                        if(GameApplet.draggedWidget != null || StageLoader.progressBar != null || GameApplet.menuOpen) {
                           clicked = false;
                           mouseHeld = false;
                           mouseOver = false;
                        }

                        // pendingFlagB latches a press. paramsL fires once on the click that sets
                        // it, paramsM fires on each pass while the button is held, and paramsN
                        // fires once when the button is no longer held, which also clears the
                        // latch.
                        if(!component.pendingFlagB && clicked) {
                           component.pendingFlagB = true;
                           if(component.paramsL != null) {
                              ScriptEvent event;
                              (event = new ScriptEvent()).active = true;
                              event.target = component;
                              // The press event uses the MouseInput click position, while the
                              // other events use the last sampled pointer. All of them are
                              // relative to the component's origin.
                              event.localX = (MouseInput.clickX * 1837550337 - x) * -2053567695;
                              event.localY = (MouseInput.clickY * -1013575437 - y) * 1536383743;
                              event.script = component.paramsL;
                              Client.scriptQueue.addLast(event);
                           }
                        }

                        if(component.pendingFlagB && mouseHeld && component.paramsM != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).active = true;
                           event.target = component;
                           event.localX = (MouseState.lastClickX * -1031552075 - x) * -2053567695;
                           event.localY = (MouseState.lastClickY * 1941423145 - y) * 1536383743;
                           event.script = component.paramsM;
                           Client.scriptQueue.addLast(event);
                        }

                        if(component.pendingFlagB && !mouseHeld) {
                           component.pendingFlagB = false;
                           if(component.paramsN != null) {
                              ScriptEvent event;
                              (event = new ScriptEvent()).active = true;
                              event.target = component;
                              event.localX = (MouseState.lastClickX * -1031552075 - x) * -2053567695;
                              event.localY = (MouseState.lastClickY * 1941423145 - y) * 1536383743;
                              event.script = component.paramsN;
                              GameApplet.mouseScriptQueue.addLast(event);
                           }
                        }

                        // paramsO fires on each pass while the button is held over the box,
                        // whether or not a press was latched.
                        if(mouseHeld && component.paramsO != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).active = true;
                           event.target = component;
                           event.localX = (MouseState.lastClickX * -1031552075 - x) * -2053567695;
                           event.localY = (MouseState.lastClickY * 1941423145 - y) * 1536383743;
                           event.script = component.paramsO;
                           Client.scriptQueue.addLast(event);
                        }

                        // pendingFlagA latches hover the same way: paramsB fires on entering,
                        // paramsK on each pass inside, and paramsC on leaving. The event-running
                        // loops above also clear this flag on their targets, so such a component
                        // can get its enter script again.
                        if(!component.pendingFlagA && mouseOver) {
                           component.pendingFlagA = true;
                           if(component.paramsB != null) {
                              ScriptEvent event;
                              (event = new ScriptEvent()).active = true;
                              event.target = component;
                              event.localX = (MouseState.lastClickX * -1031552075 - x) * -2053567695;
                              event.localY = (MouseState.lastClickY * 1941423145 - y) * 1536383743;
                              event.script = component.paramsB;
                              Client.scriptQueue.addLast(event);
                           }
                        }

                        if(component.pendingFlagA && mouseOver && component.paramsK != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).active = true;
                           event.target = component;
                           event.localX = (MouseState.lastClickX * -1031552075 - x) * -2053567695;
                           event.localY = (MouseState.lastClickY * 1941423145 - y) * 1536383743;
                           event.script = component.paramsK;
                           Client.scriptQueue.addLast(event);
                        }

                        if(component.pendingFlagA && !mouseOver) {
                           component.pendingFlagA = false;
                           if(component.paramsC != null) {
                              ScriptEvent event;
                              (event = new ScriptEvent()).active = true;
                              event.target = component;
                              event.localX = (MouseState.lastClickX * -1031552075 - x) * -2053567695;
                              event.localY = (MouseState.lastClickY * 1941423145 - y) * 1536383743;
                              event.script = component.paramsC;
                              GameApplet.mouseScriptQueue.addLast(event);
                           }
                        }

                        // paramsI is queued on every pass, with no pointer condition.
                        if(component.paramsI != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).target = component;
                           event.script = component.paramsI;
                           GameApplet.keyScriptQueue.addLast(event);
                        }

                        // changedVarps is a ring of 32 entries indexed by the count & 31, and
                        // pendingX records how far this component has read. With a watch list and
                        // at most 32 new entries, the script fires once if any new value is in
                        // intsA. Otherwise, with no list or more than 32 new entries (older ones
                        // already overwritten), it fires without checking. Example: pendingX 30
                        // and count 35 read slots 30, 31, 0, 1 and 2.
                        if(component.paramsF != null && GameApplet.changedVarpCount * -539970213 > component.pendingX * 530516545) {
                           if(component.intsA != null && GameApplet.changedVarpCount * -539970213 - component.pendingX * 530516545 <= 32) {
                              scanA:
                              for(int entry = component.pendingX * 530516545; entry < GameApplet.changedVarpCount * -539970213; ++entry) {
                                 int value = GameApplet.changedVarps[entry & 31];

                                 for(int match = 0; match < component.intsA.length; ++match) {
                                    if(value == component.intsA[match]) {
                                       ScriptEvent event;
                                       (event = new ScriptEvent()).target = component;
                                       event.script = component.paramsF;
                                       Client.scriptQueue.addLast(event);
                                       break scanA;
                                    }
                                 }
                              }
                           } else {
                              ScriptEvent event;
                              (event = new ScriptEvent()).target = component;
                              event.script = component.paramsF;
                              Client.scriptQueue.addLast(event);
                           }

                           // All changes are marked as seen whether or not the script fired, so
                           // each change is checked once.
                           component.pendingX = GameApplet.changedVarpCount * 975536283;
                        }

                        // Same ring scheme for changed inventories, using intsB as the watch list
                        // and pendingY as the read position.
                        if(component.paramsG != null && GameApplet.changedInventoryCount * -84622767 > component.pendingY * -648939829) {
                           if(component.intsB != null && GameApplet.changedInventoryCount * -84622767 - component.pendingY * -648939829 <= 32) {
                              scanB:
                              for(int entry = component.pendingY * -648939829; entry < GameApplet.changedInventoryCount * -84622767; ++entry) {
                                 int value = GameApplet.changedInventories[entry & 31];

                                 for(int match = 0; match < component.intsB.length; ++match) {
                                    if(component.intsB[match] == value) {
                                       ScriptEvent event;
                                       (event = new ScriptEvent()).target = component;
                                       event.script = component.paramsG;
                                       Client.scriptQueue.addLast(event);
                                       break scanB;
                                    }
                                 }
                              }
                           } else {
                              ScriptEvent event;
                              (event = new ScriptEvent()).target = component;
                              event.script = component.paramsG;
                              Client.scriptQueue.addLast(event);
                           }

                           component.pendingY = GameApplet.changedInventoryCount * -1488000045;
                        }

                        // Same ring scheme for changed stats, using intsC as the watch list and
                        // pendingZ as the read position.
                        if(component.paramsH != null && GameApplet.changedStatCount * -44417725 > component.pendingZ * -312838873) {
                           if(component.intsC != null && GameApplet.changedStatCount * -44417725 - component.pendingZ * -312838873 <= 32) {
                              scanC:
                              for(int entry = component.pendingZ * -312838873; entry < GameApplet.changedStatCount * -44417725; ++entry) {
                                 int value = GameApplet.changedStats[entry & 31];

                                 for(int match = 0; match < component.intsC.length; ++match) {
                                    if(value == component.intsC[match]) {
                                       ScriptEvent event;
                                       (event = new ScriptEvent()).target = component;
                                       event.script = component.paramsH;
                                       Client.scriptQueue.addLast(event);
                                       break scanC;
                                    }
                                 }
                              }
                           } else {
                              ScriptEvent event;
                              (event = new ScriptEvent()).target = component;
                              event.script = component.paramsH;
                              Client.scriptQueue.addLast(event);
                           }

                           component.pendingZ = GameApplet.changedStatCount * -1901748091;
                        }

                        // Each of these six triggers fires when its counter in Client has moved
                        // past pendingSeed, meaning the counter changed after this component last
                        // ran. Each fires at most once per pass.
                        if(Client.messageCycle * 408056177 > component.pendingSeed * 301551831 && component.stringValuesQ != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).target = component;
                           event.script = component.stringValuesQ;
                           Client.scriptQueue.addLast(event);
                        }

                        if(Client.friendsUpdateTick * -1412764705 > component.pendingSeed * 301551831 && component.stringValuesK != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).target = component;
                           event.script = component.stringValuesK;
                           Client.scriptQueue.addLast(event);
                        }

                        if(Client.clanUpdateTick * -1231214147 > component.pendingSeed * 301551831 && component.stringValuesF != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).target = component;
                           event.script = component.stringValuesF;
                           Client.scriptQueue.addLast(event);
                        }

                        if(Client.containerTick * -369109667 > component.pendingSeed * 301551831 && component.stringValuesN != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).target = component;
                           event.script = component.stringValuesN;
                           Client.scriptQueue.addLast(event);
                        }

                        if(Client.playerSync * -705690419 > component.pendingSeed * 301551831 && component.stringValuesO != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).target = component;
                           event.script = component.stringValuesO;
                           Client.scriptQueue.addLast(event);
                        }

                        if(Client.statsUpdateTick * 1979638683 > component.pendingSeed * 301551831 && component.stringValuesL != null) {
                           ScriptEvent event;
                           (event = new ScriptEvent()).target = component;
                           event.script = component.stringValuesL;
                           Client.scriptQueue.addLast(event);
                        }

                        // pendingSeed is updated after all six comparisons, so they share one
                        // baseline taken from Client.tickCounter.
                        component.pendingSeed = Client.tickCounter * 613926489;
                        if(component.stringValuesJ != null) {
                           // One event is queued per key event recorded for this pass, carrying
                           // its key code and character.
                           for(int extra = 0; extra < GameApplet.keyEventCount * 858685769; ++extra) {
                              ScriptEvent event;
                              (event = new ScriptEvent()).target = component;
                              event.keyCode = GameApplet.keyCodes[extra] * 268995583;
                              event.index = GameApplet.keyChars[extra] * 1645811793;
                              event.script = component.stringValuesJ;
                              Client.scriptQueue.addLast(event);
                           }
                        }
                     }
                  }

                  // Components that are not data-loaded are handled here only when no drag,
                  // progress bar or menu is active.
                  if(!component.dataLoaded && GameApplet.draggedWidget == null && StageLoader.progressBar == null && !GameApplet.menuOpen) {
                     // A non-negative secondaryModelId names another entry of this same array to
                     // become SoundLoader.session, and it must be a valid index into components.
                     // Otherwise a non-zero heightOffset makes this component the session.
                     if((component.secondaryModelId * -1224986539 >= 0 || component.heightOffset * -315882783 != 0) && MouseState.lastClickX * -1031552075 >= left && MouseState.lastClickY * 1941423145 >= top && MouseState.lastClickX * -1031552075 < right && MouseState.lastClickY * 1941423145 < bottom) {
                        if(component.secondaryModelId * -1224986539 >= 0) {
                           SoundLoader.session = components[component.secondaryModelId * -1224986539];
                        } else {
                           SoundLoader.session = component;
                        }
                     }

                     if(component.type * -1878336627 == 8 && MouseState.lastClickX * -1031552075 >= left && MouseState.lastClickY * 1941423145 >= top && MouseState.lastClickX * -1031552075 < right && MouseState.lastClickY * 1941423145 < bottom) {
                        // A type 8 component under the pointer becomes RegionLoader.cachePath.
                        RegionLoader.cachePath = component;
                     }

                     // Scrollbar handling when the content is taller than the component
                     if(component.animationId * -124837617 > component.cacheStampD * 539675235) {
                        // The bar is 16 pixels wide and sits just right of the view. Its top and
                        // bottom 16 pixels are the arrow buttons, and the space between them is
                        // the track.
                        int scrollbarX = component.cacheStampC * 2096072399 + x;
                        int viewHeight = component.cacheStampD * 539675235;
                        int contentHeight = component.animationId * -124837617;
                        int pointerX = MouseState.lastClickX * -1031552075;
                        int pointerY = MouseState.lastClickY * 1941423145;
                        // If the thumb was dragged on the previous pass, sliderSlack widens the
                        // track's horizontal hit area on both sides, so the drag continues when
                        // the pointer drifts off the bar. sliderActive is then reset and set again
                        // only if the track is hit.
                        if(Client.sliderActive) {
                           Client.sliderSlack = -1889899168;
                        } else {
                           Client.sliderSlack = 0;
                        }

                        Client.sliderActive = false;
                        if(MouseState.clickCount * 445478637 == 1 || !ClientCommands.debugMode && MouseState.clickCount * 445478637 == 4) {
                           // A held press on the top arrow adds to spareB and one on the bottom
                           // arrow subtracts from it. Each change is followed by
                           // InteractionHandler.invalidate.
                           if(pointerX >= scrollbarX && pointerX < scrollbarX + 16 && pointerY >= y && pointerY < y + 16) {
                              component.spareB += 1343386748;
                              InteractionHandler.invalidate(component);
                           } else if(pointerX >= scrollbarX && pointerX < scrollbarX + 16 && pointerY >= viewHeight + y - 16 && pointerY < viewHeight + y) {
                              component.spareB -= 1343386748;
                              InteractionHandler.invalidate(component);
                           } else if(pointerX >= scrollbarX - Client.sliderSlack * 1948631363 && pointerX < scrollbarX + 16 + Client.sliderSlack * 1948631363 && pointerY >= y + 16 && pointerY < y + viewHeight - 16) {
                              int thumbHeight;
                              // Thumb height is the track length (view minus 32) scaled by view
                              // over content, with a minimum of 8. Example: view 100 and content
                              // 400 give 68 * 100 / 400 = 17.
                              if((thumbHeight = (viewHeight - 32) * viewHeight / contentHeight) < 8) {
                                 thumbHeight = 8;
                              }

                              // Maps the pointer's place on the track to the range 0 to content
                              // minus view, with the thumb centred on the pointer. Continuing the
                              // example with the pointer 60 below y: 300 * (60 - 16 - 8) / (68 -
                              // 17) = 10800 / 51 = 211 in integer division.
                              component.spareB = (contentHeight - viewHeight) * (pointerY - y - 16 - thumbHeight / 2) / (viewHeight - 32 - thumbHeight) * 1811636961;
                              InteractionHandler.invalidate(component);
                              Client.sliderActive = true;
                           }
                        }

                        // Wheel scrolling works from the view's left edge to the bar's right edge,
                        // and from y down to y plus the view height inclusive. The rotation is
                        // added straight to spareB.
                        if(GameApplet.mouseWheelRotation * 498699079 != 0 && pointerX >= scrollbarX - component.cacheStampC * 2096072399 && pointerY >= y && pointerX < scrollbarX + 16 && pointerY <= y + viewHeight) {
                           component.spareB += GameApplet.mouseWheelRotation * 1732746523;
                           InteractionHandler.invalidate(component);
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Sleeps for millis. A positive multiple of 10 is split into millis - 1 and then 1 millisecond,
    * while zero or a negative value does nothing. Example: 20 sleeps 19 then 1, and 25 sleeps 25
    * in one call. An interrupt during a single sleep or the final 1 ms returns early, but one
    * during the longer part is ignored and the 1 ms sleep still runs.
    */
   public static final void sleepPrecise(long millis) {
      if(millis > 0L && millis % 10L != 0L) {
         try {
            Thread.sleep(millis);
         } catch (InterruptedException e) {
            return;
         }

      } else {
         if(millis > 0L) {
            --millis;

            try {
               Thread.sleep(millis);
            } catch (InterruptedException e) {
               ;
            }

            try {
               Thread.sleep(1L);
            } catch (InterruptedException e) {
               return;
            }
         }

      }
   }

   /**
    * Adds up the yOffsets amounts of every slot whose xOffsets entry equals itemId in the
    * container found in CachedSprite.pool. Returns 0 when the container is not pooled or itemId is
    * -1. Example: ids {4, 7, 4} with amounts {10, 1, 5} and itemId 4 give 15. The loop bound comes
    * from yOffsets, so xOffsets must be at least as long.
    */
   static int countItem(int containerId, int itemId) {
      CachedSprite container;
      if((container = (CachedSprite)CachedSprite.pool.get(containerId)) != null && itemId != -1) {
         int total = 0;

         for(int slot = 0; slot < container.yOffsets.length; ++slot) {
            if(itemId == container.xOffsets[slot]) {
               total += container.yOffsets[slot];
            }
         }

         return total;
      } else {
         return 0;
      }
   }

   /**
    * Finds the group by name and the file by name inside it. If Character.loadBytesIfPresent
    * succeeds, SpriteBuffer's arrays are copied into menuCount new IndexedSprites. All of them
    * share one palette and the common full width and height, while offsets, crop sizes and pixels
    * are taken per index. Returns null when the load fails.
    */
   public static IndexedSprite[] loadMenuItems(Archive archive, String groupName, String fileName) {
      int groupId = archive.getGroupId(groupName);
      if(Character.loadBytesIfPresent(archive, groupId, archive.getFileIdByName(groupId, fileName))) {
         IndexedSprite[] sprites = new IndexedSprite[SpriteBuffer.menuCount * -877080713];

         for(int i = 0; i < SpriteBuffer.menuCount * -877080713; ++i) {
            IndexedSprite sprite = new IndexedSprite();
            sprites[i] = sprite;
            sprite.fullWidth = SpriteBuffer.fullWidth * 1155403717;
            sprite.fullHeight = SpriteBuffer.fullHeight * 1186444245;
            sprite.offsetX = SpriteBuffer.offsetXs[i];
            sprite.offsetY = SpriteBuffer.offsetYs[i];
            sprite.cropWidth = SpriteBuffer.cropWidths[i];
            sprite.cropHeight = SpriteBuffer.cropHeights[i];
            sprite.palette = SpriteBuffer.palette;
            sprite.pixelIndices = SpriteBuffer.pixels[i];
         }

         // Runs only after the loop, once every sprite holds its references to SpriteBuffer's
         // arrays.
         SceneCache.clearCaches();
         return sprites;
      } else {
         return null;
      }
   }
}
