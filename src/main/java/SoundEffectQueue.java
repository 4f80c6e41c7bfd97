/**
 * Holds two static routines. queueSoundEffect appends an animation's sound entry to GameApplet's
 * parallel sound arrays. processMenuInput turns the latest mouse click into a menu action, the
 * start of a drag, the closing of the menu or a tooltip placement. It reads menu arrays and
 * counters from GameApplet, click data from MouseState, and menu geometry spread across
 * ObjectState, Model3, NpcProtocol and Character, so that state must already describe the current
 * click when it runs.
 */
public final class SoundEffectQueue extends LinkNode {

    int index;

    byte type;

    String label;

    String text;

    /**
     * Nothing is queued once 50 effects are pending, when the area volume is zero, or when the
     * animation has no sound at that index; a zero entry is skipped as well.
     */
    static void queueSoundEffect(Animation definition, int index, int x, int y) {
        if (GameApplet.soundEffectCount * 1104054789 < 50 && GameApplet.areaSoundVolume * -1977859941 != 0 && definition.soundEffects != null && index < definition.soundEffects.length) {
            int soundId;
            if ((soundId = definition.soundEffects[index]) != 0) {
                // The packed entry splits into an id (bits 8 and up), a kind (bits 4 to 6) and a
                // range (the low 4 bits). For example, 0x1234 gives id 0x12, kind 3 and range 4.
                int id = soundId >> 8;
                int kind = soundId >> 4 & 7;
                int range = soundId & 15;
                GameApplet.soundEffectIds[GameApplet.soundEffectCount * 1104054789] = id;
                GameApplet.soundEffectLoops[GameApplet.soundEffectCount * 1104054789] = kind;
                GameApplet.soundEffectDelays[GameApplet.soundEffectCount * 1104054789] = 0;
                GameApplet.soundEffects[GameApplet.soundEffectCount * 1104054789] = null;
                // Fine coordinates become tile coordinates after subtracting 64 and dividing by
                // 128, so x 704 gives (704 - 64) / 128 = 5.
                int tileX = (x - 64) / 128;
                int tileY = (y - 64) / 128;
                // Tile x, tile y and range are packed as (tileX << 16) + (tileY << 8) + range, so
                // tile (5, 3) with range 4 gives 0x050304.
                GameApplet.soundEffectLocations[GameApplet.soundEffectCount * 1104054789] = (tileX << 16) + (tileY << 8) + range;
                // The count advances only after every parallel slot for this index has been
                // filled.
                GameApplet.soundEffectCount += 1213510349;
            }
        }
    }

    static final void processMenuInput() {
        // Priority.sortByPriority runs on every call, even when the method returns at the next
        // check.
        Priority.sortByPriority();
        // While a progress-bar component or a dragged widget is set, clicks are not handled here.
        if (StageLoader.progressBar != null || GameApplet.draggedWidget != null) {
            return;
        }

        // A value of 1, or 4 when debug mode is off, acts as a selecting click, and every branch
        // below tests for that pair; later code may rewrite it to 2.
        int clickType = MouseState.lastClickTime * 332680755;

        if (GameApplet.menuOpen) {
            // With the menu open, any other click closes the menu if it lands more than 10 pixels
            // outside it, and the menu rectangle is passed to Projectile.markOverlapping.
            if (clickType != 1 && (ClientCommands.debugMode || clickType != 4)) {
                int clickX = MouseState.lastClickX * -1031552075;
                int clickY = MouseState.lastClickY * 1941423145;
                // The menu's left edge comes from ObjectState.currentId, its width from
                // NpcProtocol.pendingCount, its top from Model3.menuY and its height from
                // Character.menuHeight. With left 100 and width 80, x values from 90 to 190 keep
                // the menu open.
                if (clickX < ObjectState.currentId * 681506315 - 10 || clickX > NpcProtocol.pendingCount * 1712819025 + ObjectState.currentId * 681506315 + 10 || clickY < Model3.menuY * 1953108583 - 10 || clickY > 10 + Character.menuHeight * -2090618933 + Model3.menuY * 1953108583) {
                    GameApplet.menuOpen = false;
                    Projectile.markOverlapping(ObjectState.currentId * 681506315, Model3.menuY * 1953108583, NpcProtocol.pendingCount * 1712819025, Character.menuHeight * -2090618933);
                }
            }

            if (clickType == 1 || !ClientCommands.debugMode && clickType == 4) {
                int left = ObjectState.currentId * 681506315;
                int top = Model3.menuY * 1953108583;
                int width = NpcProtocol.pendingCount * 1712819025;
                int mouseX = MouseState.clickX * 1837550337;
                int mouseY = MouseState.clickY * -1013575437;
                int hitIndex = -1;

                // Rows are laid out bottom-up at top + 31 + (count - 1 - i) * 15. With 3 options,
                // option 2 sits at top + 31 and option 0 at top + 61, and a hit must fall strictly
                // between 13 above and 3 below that baseline.
                for (int i = 0; i < GameApplet.menuOptionCount * 1324290403; i++) {
                    int rowY = top + 31 + (GameApplet.menuOptionCount * 1324290403 - 1 - i) * 15;
                    if (mouseX > left && mouseX < left + width && mouseY > rowY - 13 && mouseY < rowY + 3) {
                        hitIndex = i;
                    }
                }

                if (hitIndex != -1 && hitIndex >= 0) {
                    int arg0 = GameApplet.menuArgumentsX[hitIndex];
                    int arg1 = GameApplet.menuArgumentsY[hitIndex];
                    int arg2 = GameApplet.menuOpcodes[hitIndex];
                    int arg3 = GameApplet.menuIdentifiers[hitIndex];
                    String[] option = GameApplet.menuActions;
                    int arg5 = MouseState.clickX * 1837550337;
                    int arg6 = MouseState.clickY * -1013575437;
                    FileStore.handleAction(arg0, arg1, arg2, arg3, GameApplet.menuTargets[hitIndex], arg5, arg6);
                }

                // A selecting click on an open menu always closes it, whether or not it hit an
                // option.
                GameApplet.menuOpen = false;
                Projectile.markOverlapping(ObjectState.currentId * 681506315, Model3.menuY * 1953108583, NpcProtocol.pendingCount * 1712819025, Character.menuHeight * -2090618933);
                return;
            }
        } else {
            // With the menu closed, the default action is the last entry of the menu arrays.
            if ((clickType == 1 || !ClientCommands.debugMode && clickType == 4) && GameApplet.menuOptionCount * 1324290403 > 0) {
                int lastOp = GameApplet.menuOpcodes[GameApplet.menuOptionCount * 1324290403 - 1];
                // For these opcodes, the click may start a drag of the component named by the
                // entry's second argument instead of running the action.
                if (lastOp == 39 || lastOp == 40 || lastOp == 41 || lastOp == 42 || lastOp == 43 || lastOp == 33 || lastOp == 34 || lastOp == 35 || lastOp == 36 || lastOp == 37 || lastOp == 38 || lastOp == 1005) {
                    int entryId = GameApplet.menuArgumentsX[GameApplet.menuOptionCount * 1324290403 - 1];
                    int itemId = GameApplet.menuArgumentsY[GameApplet.menuOptionCount * 1324290403 - 1];
                    ObjectDefinition def = ComponentRegistry.getComponent(itemId);
                    int flagsWord = StreamMixer.resolveIndex(def);
                    // The drag is allowed when bit 28 of the resolved flag word is set or
                    // PacketHandler.isFlagSet accepts it; otherwise control falls through to the
                    // normal action path below.
                    boolean draggable = (flagsWord >> 28 & 1) != 0;
                    if (draggable || PacketHandler.isFlagSet(StreamMixer.resolveIndex(def))) {
                        if (StageLoader.progressBar != null && !GameApplet.dragStarted && GameApplet.leftClickMenuMode * -696348949 != 1 && !GameApplet.isSpecialItem(GameApplet.menuOptionCount * 1324290403 - 1) && GameApplet.menuOptionCount * 1324290403 > 0) {
                            Frame2.flushPending(GameApplet.itemDragStartX * 302755351, GameApplet.itemDragStartY * 757042921);
                        }

                        GameApplet.dragStarted = false;
                        GameApplet.dragCycles = 0;
                        if (StageLoader.progressBar != null) {
                            ComponentConfig.updateVarpFlag(StageLoader.progressBar);
                        }

                        // The drag records the component, the source slot and the press position,
                        // and copies the top menu entry into a new WidgetLayout in
                        // CachedSprite.cacheStore.
                        StageLoader.progressBar = ComponentRegistry.getComponent(itemId);
                        GameApplet.dragSourceSlot = entryId * 1985163809;
                        GameApplet.itemDragStartX = MouseState.clickX * -1001924953;
                        GameApplet.itemDragStartY = MouseState.clickY * -349253765;
                        if (GameApplet.menuOptionCount * 1324290403 > 0) {
                            int last = GameApplet.menuOptionCount * 1324290403 - 1;
                            CachedSprite.cacheStore = new WidgetLayout();
                            CachedSprite.cacheStore.height = GameApplet.menuArgumentsX[last] * -1691816191;
                            CachedSprite.cacheStore.offsetX = GameApplet.menuArgumentsY[last] * 1319292889;
                            CachedSprite.cacheStore.width = GameApplet.menuOpcodes[last] * -337649953;
                            CachedSprite.cacheStore.offsetY = GameApplet.menuIdentifiers[last] * -1803001747;
                            CachedSprite.cacheStore.text = GameApplet.menuActions[last];
                        }

                        ComponentConfig.updateVarpFlag(StageLoader.progressBar);
                        return;
                    }
                }
            }

            // When leftClickMenuMode is 1 with more than two options, or when the top entry is
            // special, a selecting click becomes 2, so it skips the action and reaches
            // placeTooltip instead.
            if ((clickType == 1 || !ClientCommands.debugMode && clickType == 4)
                    && (GameApplet.leftClickMenuMode * -696348949 == 1 && GameApplet.menuOptionCount * 1324290403 > 2 || GameApplet.isSpecialItem(GameApplet.menuOptionCount * 1324290403 - 1))) {
                clickType = 2;
            }

            // Otherwise the top entry's arguments and target go to FileStore.handleAction together
            // with the press position.
            if ((clickType == 1 || !ClientCommands.debugMode && clickType == 4) && GameApplet.menuOptionCount * 1324290403 > 0) {
                int entry = GameApplet.menuOptionCount * 1324290403 - 1;
                if (entry >= 0) {
                    int arg0 = GameApplet.menuArgumentsX[entry];
                    int arg1 = GameApplet.menuArgumentsY[entry];
                    int arg2 = GameApplet.menuOpcodes[entry];
                    int arg3 = GameApplet.menuIdentifiers[entry];
                    String[] option = GameApplet.menuActions;
                    int arg5 = MouseState.clickX * 1837550337;
                    int arg6 = MouseState.clickY * -1013575437;
                    FileStore.handleAction(arg0, arg1, arg2, arg3, GameApplet.menuTargets[entry], arg5, arg6);
                }
            }

            // placeTooltip receives the press position for a type-2 click, whether it arrived that
            // way or was rewritten above.
            if (clickType == 2 && GameApplet.menuOptionCount * 1324290403 > 0) {
                Projectile.placeTooltip(MouseState.clickX * 1837550337, MouseState.clickY * -1013575437);
            }
        }
    }
}
