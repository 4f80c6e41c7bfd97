/*
 * Turns a chosen menu action into an outgoing packet and local selection state, stores numbered
 * records in a data file of chained 520-byte sectors with a fixed-width index, and draws one frame
 * of the login or world-list screen. handleAction reads and writes many static fields of other
 * classes. Actions 25 and 38 store spell or item selection values that later actions send, and
 * that the shared tail of handleAction clears. readRecord follows the sector chain named in the
 * index, while write first tries to reuse an archive's existing chain before appending sectors at
 * the end of the data file; both lock on the data file and use the static 520-byte buffer.
 * drawInterface builds its frame in InputSource.surface and then copies it to HuffmanCodec.canvas.
 */
import java.awt.Graphics;
import java.io.EOFException;
import java.io.IOException;

/**
 * An instance pairs one data file with one index file and a store id. Every sector header it
 * writes carries that id, and every sector it reads must match it. maxSize bounds record sizes for
 * both reads and writes.
 */
public final class FileStore {

    /**
     * Holds the 520-byte sectors. This object is also the lock taken by readRecord, writeSectors
     * and write.
     */
    private RandomAccessBuffer dataFile = null;
    /**
     * Six bytes per archive id: a 3-byte record size, then a 3-byte first sector, each high byte
     * first.
     */
    private RandomAccessBuffer indexFile = null;
    /**
     * Stored as the constructor argument times 1585920725 and read back times 1691233917 before
     * being compared with a record size, so new reads must use that same factor. The initial value
     * here is always replaced by the only constructor.
     */
    private int maxSize = 1337053704;
    /**
     * Stored as the constructor argument times 530670339 and read back times 2050793387. The read
     * value is compared with one unsigned header byte (0 to 255), and only its low 8 bits are
     * written into a header.
     */
    private int storeId;
    /**
     * Scratch space for one sector: 8 header bytes plus 512 data bytes. It is static, so every
     * instance uses the same array; each method fills it and reads it back while holding its own
     * dataFile lock.
     */
    private static byte[] buffer = new byte[520];

    /**
     * Dispatches one menu action. actionType picks the branch. firstArg, secondArg and identifier
     * carry branch-specific values: numbers added to LocalObject.regionBaseY and
     * ComponentConfig.viewportMode, a component id and slot, or an index into GameApplet.players
     * or GameApplet.npcs. mouseX and mouseY are only recorded. A branch writes one packet to
     * GameApplet.outBuffer, runs a local effect, or both. Types 25 and 38 never reach the shared
     * tail at the end; every other type runs it.
     */
    static final void handleAction(int firstArg, int secondArg, int actionType, int identifier, String option, int mouseX, int mouseY) {
        // Types 2000 and above are handled like the value 2000 lower, so 2004 behaves exactly like
        // 4. Only one 2000 is removed, so 4004 becomes 2004, which no branch tests; the tail still
        // runs for it.
        if (actionType >= 2000) {
            actionType -= 2000;
        }

        // Most scene branches first record the click. actionX and actionY come from the mouse,
        // actionDepth gets a fixed value, actionFlags is cleared, and actionSlotX and actionSlotY
        // come from firstArg and secondArg, each through its own multiplier. The packet fields
        // follow, and most of these packets also carry CharMapper.flags[82] as 1 or 0.
        if (actionType == 4) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.actionSlotX = firstArg * -2075522063;
            GameApplet.actionSlotY = secondArg * -700155223;
            GameApplet.outBuffer.writeOpcode(6);
            // identifier >> 14 & 0x7fff takes bits 14 to 28 of identifier: for identifier = (1234
            // << 14) | 5 the field is 1234. The same extraction recurs in several branches below.
            GameApplet.outBuffer.writeByte(identifier >> 14 & 0x7fff);
            GameApplet.outBuffer.writeFlag(CharMapper.flags[82] ? 1 : 0);
            // Coordinates are sent as the argument plus a base read from LocalObject.regionBaseY
            // or ComponentConfig.viewportMode, never the raw argument. The order and write method
            // of each field differ per opcode, so each branch's sequence is its own layout.
            GameApplet.outBuffer.writeShortAdd(secondArg + LocalObject.regionBaseY * 803568843);
            GameApplet.outBuffer.writeShortAdd(firstArg + ComponentConfig.viewportMode * -1719983039);
        }

        if (actionType == 21) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.actionSlotX = firstArg * -2075522063;
            GameApplet.actionSlotY = secondArg * -700155223;
            GameApplet.outBuffer.writeOpcode(155);
            GameApplet.outBuffer.writeInt(identifier);
            GameApplet.outBuffer.writeShortAdd(ComponentConfig.viewportMode * -1719983039 + firstArg);
            GameApplet.outBuffer.writeByte(secondArg + LocalObject.regionBaseY * 803568843);
            GameApplet.outBuffer.writeFlag(CharMapper.flags[82] ? 1 : 0);
        }

        if (actionType == 20) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.actionSlotX = firstArg * -2075522063;
            GameApplet.actionSlotY = secondArg * -700155223;
            GameApplet.outBuffer.writeOpcode(12);
            GameApplet.outBuffer.writeByte(secondArg + LocalObject.regionBaseY * 803568843);
            GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
            GameApplet.outBuffer.writeByte(identifier);
            GameApplet.outBuffer.writeByte(firstArg + ComponentConfig.viewportMode * -1719983039);
        }

        if (actionType == 1) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.actionSlotX = firstArg * -2075522063;
            GameApplet.actionSlotY = secondArg * -700155223;
            GameApplet.outBuffer.writeOpcode(150);
            // Sends the three values stored by action 38 (ChatStrings.sessionFlag,
            // NetworkClient.sessionKey, RequestWorker.startCount), together with the bits from
            // identifier and both offset coordinates. The values are only meaningful after an
            // action 38 has stored them.
            GameApplet.outBuffer.writeShort(ChatStrings.sessionFlag * 2106654977);
            GameApplet.outBuffer.writeIntLE(NetworkClient.sessionKey * -1356904377);
            GameApplet.outBuffer.writeInt(identifier >> 14 & 0x7fff);
            GameApplet.outBuffer.writeFlag(CharMapper.flags[82] ? 1 : 0);
            GameApplet.outBuffer.writeShort(LocalObject.regionBaseY * 803568843 + secondArg);
            GameApplet.outBuffer.writeByte(RequestWorker.startCount * -1072007021);
            GameApplet.outBuffer.writeInt(ComponentConfig.viewportMode * -1719983039 + firstArg);
        }

        if (actionType == 39) {
            // Component branches like this one send firstArg as the slot, secondArg as the
            // component id and identifier unchanged. They then clear selectedPendingOption and
            // look up selectedTarget from secondArg, so the tail passes that component to
            // ComponentConfig.updateVarpFlag.
            GameApplet.outBuffer.writeOpcode(123);
            GameApplet.outBuffer.writeInt(firstArg);
            GameApplet.outBuffer.writeIntInverse(secondArg);
            GameApplet.outBuffer.writeShort(identifier);
            GameApplet.selectedPendingOption = 0;
            WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
            GameApplet.selectedSlot = firstArg * -1530235251;
        }

        // Player branches test GameApplet.players[identifier] first. An empty slot sends nothing
        // and records no click, but the tail still runs.
        if (actionType == 47 && GameApplet.players[identifier] != null) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.actionSlotX = firstArg * -2075522063;
            GameApplet.actionSlotY = secondArg * -700155223;
            GameApplet.outBuffer.writeOpcode(56);
            GameApplet.outBuffer.writeFlag(CharMapper.flags[82] ? 1 : 0);
            GameApplet.outBuffer.writeByte(identifier);
        }

        if (actionType == 40) {
            GameApplet.outBuffer.writeOpcode(200);
            GameApplet.outBuffer.writeByte(identifier);
            GameApplet.outBuffer.writeShort(firstArg);
            GameApplet.outBuffer.writeIntAdd(secondArg);
            GameApplet.selectedPendingOption = 0;
            WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
            GameApplet.selectedSlot = firstArg * -1530235251;
        }

        // The npc branches apply the same empty-slot test to GameApplet.npcs. Each npc branch
        // sends identifier with its own write method, so they are not interchangeable.
        if (actionType == 10 && GameApplet.npcs[identifier] != null) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.actionSlotX = firstArg * -2075522063;
            GameApplet.actionSlotY = secondArg * -700155223;
            GameApplet.outBuffer.writeOpcode(254);
            GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
            GameApplet.outBuffer.writeShortAdd(identifier);
        }

        // Records only the mouse position, not actionSlotX or actionSlotY, then sends the 15 bits
        // taken from identifier.
        if (actionType == 1002) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.outBuffer.writeOpcode(213);
            GameApplet.outBuffer.writeInt(identifier >> 14 & 0x7fff);
        }

        // Sends the component id. If the component's first modelTexturesFrom entry starts with 5,
        // NoiseGenerator.values at the index in its second element is set to modelColorsTo[0].
        // applySetting runs only when that value actually changes, so a repeat click sends the
        // packet but triggers no update.
        if (actionType == 29) {
            GameApplet.outBuffer.writeOpcode(34);
            GameApplet.outBuffer.writeIntInverse(secondArg);
            ObjectDefinition widget;
            if ((widget = ComponentRegistry.getComponent(secondArg)).modelTexturesFrom != null && widget.modelTexturesFrom[0][0] == 5) {
                int setting = widget.modelTexturesFrom[0][1];
                if (NoiseGenerator.values[setting] != widget.modelColorsTo[0]) {
                    NoiseGenerator.values[setting] = widget.modelColorsTo[0];
                    SettingsUpdater.applySetting(setting);
                }
            }
        }

        if (actionType == 11 && GameApplet.npcs[identifier] != null) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.actionSlotX = firstArg * -2075522063;
            GameApplet.actionSlotY = secondArg * -700155223;
            GameApplet.outBuffer.writeOpcode(31);
            GameApplet.outBuffer.writeShortAdd(identifier);
            GameApplet.outBuffer.writeFlag(CharMapper.flags[82] ? 1 : 0);
        }

        if (actionType == 13 && GameApplet.npcs[identifier] != null) {
            GameApplet.actionX = mouseX * 1315483603;
            GameApplet.actionY = mouseY * -613726713;
            GameApplet.actionDepth = -1136925898;
            GameApplet.actionFlags = 0;
            GameApplet.actionSlotX = firstArg * -2075522063;
            GameApplet.actionSlotY = secondArg * -700155223;
            GameApplet.outBuffer.writeOpcode(139);
            GameApplet.outBuffer.writeByteNeg(CharMapper.flags[82] ? 1 : 0);
            GameApplet.outBuffer.writeShortAdd(identifier);
        }

        if (actionType == 34) {
            GameApplet.outBuffer.writeOpcode(122);
            GameApplet.outBuffer.writeShortAdd(firstArg);
            GameApplet.outBuffer.writeIntMixed(secondArg);
            GameApplet.outBuffer.writeInt(identifier);
            GameApplet.selectedPendingOption = 0;
            WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
            GameApplet.selectedSlot = firstArg * -1530235251;
        }

        // Starts a targeting selection on the component at secondArg, slot firstArg, and sends
        // nothing. Actions 58, 32, 2, 8, 15 and 17 later send the selectedSpellFlags,
        // selectedSpellWidget and ClockPlaceholder.lastTicks values stored here. This branch is
        // the if of an if-else, so it never reaches the tail, and spellSelected stays true until a
        // later call's tail calls resetSelection.
        if (actionType == 25) {
            ObjectDefinition widget;
            if ((widget = ComponentRegistry.lookup(secondArg, firstArg)) != null) {
                // Any earlier selection is reset before the new values are stored.
                GeneralPlaceholder.resetSelection();
                int flags = StreamMixer.resolveIndex(widget);
                // Takes bits 11 to 16 of the resolved value; for 0x1800 this gives 3. The mask is
                // stored in MouseSampler.tickCount, and a second computation of it below decides
                // whether the action verb is shown.
                int targetMask = flags >> 11 & 0x3f;
                int mapping = widget.defaultMapping * -181409537;
                ObjectDefinition target;
                if ((target = ComponentRegistry.getComponent(secondArg, firstArg)) != null && target.paramsE != null) {
                    ScriptEvent event = new ScriptEvent();
                    event.target = target;
                    event.script = target.paramsE;
                    ObjectDefinition.runScript(event);
                }

                GameApplet.selectedSpellFlags = mapping * 2106201685;
                GameApplet.spellSelected = true;
                ClockPlaceholder.lastTicks = secondArg * 604877399;
                GameApplet.selectedSpellWidget = firstArg * -1832237769;
                MouseSampler.tickCount = targetMask * 1733312341;
                ComponentConfig.updateVarpFlag(target);
                GameApplet.itemSelected = 0;
                // Recomputed from a second resolveIndex call. A zero mask, or a missing or blank
                // actionVerb, leaves verb null, and a null verb is shown as the literal Null.
                int verbMask = StreamMixer.resolveIndex(widget) >> 11 & 0x3f;
                String verb;
                if (verbMask != 0 && widget.actionVerb != null && widget.actionVerb.trim().length() != 0) {
                    verb = widget.actionVerb;
                } else {
                    verb = null;
                }

                GameApplet.selectedSpellName = verb;
                if (verb == null) {
                    GameApplet.selectedSpellName = "Null";
                }

                // Until dataLoaded is set, the target text is actionTarget between colorTag(65280)
                // and colorTag(16777215). After that it is description followed by
                // colorTag(16777215) alone.
                if (!widget.dataLoaded) {
                    GameApplet.selectedSpellTarget = SettingsUpdater.colorTag(65280) + widget.actionTarget + SettingsUpdater.colorTag(16777215);
                    return;
                }

                GameApplet.selectedSpellTarget = widget.description + SettingsUpdater.colorTag(16777215);
            }
        } else {
            ObjectDefinition selected;
            // Completes a selection made by action 25: it sends the stored flags, widget and tick
            // values with the clicked component's defaultMapping. If no 25 came first, it sends
            // whatever those fields last held. Nothing is sent when the lookup returns null.
            if (actionType == 58 && (selected = ComponentRegistry.lookup(secondArg, firstArg)) != null) {
                GameApplet.outBuffer.writeOpcode(224);
                GameApplet.outBuffer.writeInt(firstArg);
                GameApplet.outBuffer.writeShort(GameApplet.selectedSpellFlags * -1266010371);
                GameApplet.outBuffer.writeShortAdd(GameApplet.selectedSpellWidget * -1911127929);
                GameApplet.outBuffer.writeInt(selected.defaultMapping * -181409537);
                GameApplet.outBuffer.writeIntMixed(ClockPlaceholder.lastTicks * -464823961);
                GameApplet.outBuffer.writeIntAdd(secondArg);
            }

            if (actionType == 22) {
                GameApplet.actionX = mouseX * 1315483603;
                GameApplet.actionY = mouseY * -613726713;
                GameApplet.actionDepth = -1136925898;
                GameApplet.actionFlags = 0;
                GameApplet.actionSlotX = firstArg * -2075522063;
                GameApplet.actionSlotY = secondArg * -700155223;
                GameApplet.outBuffer.writeOpcode(252);
                GameApplet.outBuffer.writeInt(ComponentConfig.viewportMode * -1719983039 + firstArg);
                GameApplet.outBuffer.writeShort(secondArg + LocalObject.regionBaseY * 803568843);
                GameApplet.outBuffer.writeByte(identifier);
                GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
            }

            ObjectDefinition clicked;
            // Types 57 and 1007 share this path. mapping comes from the first lookup, and the same
            // lookup is repeated for the script and permission checks.
            if ((actionType == 57 || actionType == 1007) && (clicked = ComponentRegistry.lookup(secondArg, firstArg)) != null) {
                int mapping = clicked.defaultMapping * -181409537;
                String opText = option;
                int slot = firstArg;
                int widgetId = secondArg;
                int opIndex = identifier;
                ObjectDefinition widget;
                if ((widget = ComponentRegistry.lookup(widgetId, slot)) != null) {
                    // The paramsJ script runs before the permission checks, so it runs even when
                    // no packet is sent. intArg carries the option index and opBase the menu text.
                    if (widget.paramsJ != null) {
                        ScriptEvent event = new ScriptEvent();
                        event.target = widget;
                        event.intArg = opIndex * -877117653;
                        event.opBase = opText;
                        event.script = widget.paramsJ;
                        ObjectDefinition.runScript(event);
                    }

                    boolean allowed = true;
                    // processInterfaceAction is consulted only for components whose sizeX reads as
                    // positive; any other component is allowed by default.
                    if (widget.sizeX * -202095703 > 0) {
                        allowed = InterfaceActionHandler.processInterfaceAction(widget);
                    }

                    // ScriptEvent.isAllowed gets the zero-based option index, so option 1 checks
                    // position 0. Options 1 to 10 each have their own opcode with the same payload
                    // (inverse-int component id, slot byte, mapping byte); any other index sends
                    // nothing.
                    if (allowed && ScriptEvent.isAllowed(StreamMixer.resolveIndex(widget), opIndex - 1)) {
                        if (opIndex == 1) {
                            GameApplet.outBuffer.writeOpcode(207);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 2) {
                            GameApplet.outBuffer.writeOpcode(233);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 3) {
                            GameApplet.outBuffer.writeOpcode(83);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 4) {
                            GameApplet.outBuffer.writeOpcode(103);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 5) {
                            GameApplet.outBuffer.writeOpcode(160);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 6) {
                            GameApplet.outBuffer.writeOpcode(166);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 7) {
                            GameApplet.outBuffer.writeOpcode(192);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 8) {
                            GameApplet.outBuffer.writeOpcode(35);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 9) {
                            GameApplet.outBuffer.writeOpcode(176);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }

                        if (opIndex == 10) {
                            GameApplet.outBuffer.writeOpcode(32);
                            GameApplet.outBuffer.writeIntInverse(widgetId);
                            GameApplet.outBuffer.writeByte(slot);
                            GameApplet.outBuffer.writeByte(mapping);
                        }
                    }
                }
            }

            // Unlike type 29, this flips the setting: 0 becomes 1 and 1 becomes 0. applySetting
            // runs every time the component passes the modelTexturesFrom test.
            if (actionType == 28) {
                GameApplet.outBuffer.writeOpcode(34);
                GameApplet.outBuffer.writeIntInverse(secondArg);
                ObjectDefinition widget;
                if ((widget = ComponentRegistry.getComponent(secondArg)).modelTexturesFrom != null && widget.modelTexturesFrom[0][0] == 5) {
                    int setting = widget.modelTexturesFrom[0][1];
                    NoiseGenerator.values[setting] = 1 - NoiseGenerator.values[setting];
                    SettingsUpdater.applySetting(setting);
                }
            }

            // Sends the component fields with the selectedSpellWidget and lastTicks values stored
            // by action 25, then marks the component for refresh like the other component
            // branches.
            if (actionType == 32) {
                GameApplet.outBuffer.writeOpcode(3);
                GameApplet.outBuffer.writeIntInverse(secondArg);
                GameApplet.outBuffer.writeInt(GameApplet.selectedSpellWidget * -1911127929);
                GameApplet.outBuffer.writeIntInverse(ClockPlaceholder.lastTicks * -464823961);
                GameApplet.outBuffer.writeShortAdd(firstArg);
                GameApplet.outBuffer.writeShortAdd(identifier);
                GameApplet.selectedPendingOption = 0;
                WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                GameApplet.selectedSlot = firstArg * -1530235251;
            }

            // Sends the selection values stored by action 25 together with the bits from
            // identifier and both offset coordinates.
            if (actionType == 2) {
                GameApplet.actionX = mouseX * 1315483603;
                GameApplet.actionY = mouseY * -613726713;
                GameApplet.actionDepth = -1136925898;
                GameApplet.actionFlags = 0;
                GameApplet.actionSlotX = firstArg * -2075522063;
                GameApplet.actionSlotY = secondArg * -700155223;
                GameApplet.outBuffer.writeOpcode(206);
                GameApplet.outBuffer.writeByteSub(CharMapper.flags[82] ? 1 : 0);
                GameApplet.outBuffer.writeShort(secondArg + LocalObject.regionBaseY * 803568843);
                GameApplet.outBuffer.writeIntAdd(ClockPlaceholder.lastTicks * -464823961);
                GameApplet.outBuffer.writeInt(identifier >> 14 & 0x7fff);
                GameApplet.outBuffer.writeShort(firstArg + ComponentConfig.viewportMode * -1719983039);
                GameApplet.outBuffer.writeShortAdd(GameApplet.selectedSpellWidget * -1911127929);
            }

            if (actionType == 5) {
                GameApplet.actionX = mouseX * 1315483603;
                GameApplet.actionY = mouseY * -613726713;
                GameApplet.actionDepth = -1136925898;
                GameApplet.actionFlags = 0;
                GameApplet.actionSlotX = firstArg * -2075522063;
                GameApplet.actionSlotY = secondArg * -700155223;
                GameApplet.outBuffer.writeOpcode(94);
                GameApplet.outBuffer.writeShortAdd(firstArg + ComponentConfig.viewportMode * -1719983039);
                GameApplet.outBuffer.writeByte(secondArg + LocalObject.regionBaseY * 803568843);
                GameApplet.outBuffer.writeByte(identifier >> 14 & 0x7fff);
                GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
            }

            if (actionType == 44 && GameApplet.players[identifier] != null) {
                GameApplet.actionX = mouseX * 1315483603;
                GameApplet.actionY = mouseY * -613726713;
                GameApplet.actionDepth = -1136925898;
                GameApplet.actionFlags = 0;
                GameApplet.actionSlotX = firstArg * -2075522063;
                GameApplet.actionSlotY = secondArg * -700155223;
                GameApplet.outBuffer.writeOpcode(199);
                GameApplet.outBuffer.writeByteNeg(CharMapper.flags[82] ? 1 : 0);
                GameApplet.outBuffer.writeInt(identifier);
            }

            // Starts an item selection. The slot, component id and item id go into
            // ChatStrings.sessionFlag, NetworkClient.sessionKey and RequestWorker.startCount,
            // which actions 1, 7, 14, 16 and 31 later send. This branch never reaches the tail, so
            // itemSelected stays nonzero until a later call's tail clears it and refreshes the
            // component found from sessionKey.
            if (actionType == 38) {
                GeneralPlaceholder.resetSelection();
                ObjectDefinition widget = ComponentRegistry.lookup(secondArg);
                GameApplet.itemSelected = 56079881;
                ChatStrings.sessionFlag = firstArg * -1552941311;
                NetworkClient.sessionKey = secondArg * 488235383;
                RequestWorker.startCount = identifier * 1801282971;
                ComponentConfig.updateVarpFlag(widget);
                // The shown name is the item definition's name between colorTag(16748608) and
                // colorTag(16777215).
                if ((GameApplet.selectedItemName = SettingsUpdater.colorTag(16748608) + PacketProcessor.loadItemDefinition(identifier).name + SettingsUpdater.colorTag(16777215)) == null) {
                    GameApplet.selectedItemName = "null";
                    return;
                }
            } else {
                if (actionType == 48 && GameApplet.players[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(175);
                    GameApplet.outBuffer.writeInt(identifier);
                    GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
                }

                // Local only: no packet is written. ScaleRenderer.render receives
                // DataLoader.currentLevel and the two arguments.
                if (actionType == 23) {
                    ScaleRenderer.render(DataLoader.currentLevel * -1093536619, firstArg, secondArg);
                }

                if (actionType == 41) {
                    GameApplet.outBuffer.writeOpcode(26);
                    GameApplet.outBuffer.writeIntInverse(secondArg);
                    GameApplet.outBuffer.writeShortAdd(identifier);
                    GameApplet.outBuffer.writeShortAdd(firstArg);
                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                // Sends the item-selection values stored by action 38 along with the npc index; an
                // empty npc slot sends nothing.
                if (actionType == 7 && GameApplet.npcs[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(132);
                    GameApplet.outBuffer.writeByte(ChatStrings.sessionFlag * 2106654977);
                    GameApplet.outBuffer.writeShortAdd(identifier);
                    GameApplet.outBuffer.writeIntMixed(NetworkClient.sessionKey * -1356904377);
                    GameApplet.outBuffer.writeShort(RequestWorker.startCount * -1072007021);
                    GameApplet.outBuffer.writeByteNeg(CharMapper.flags[82] ? 1 : 0);
                }

                if (actionType == 36) {
                    GameApplet.outBuffer.writeOpcode(88);
                    GameApplet.outBuffer.writeShortAdd(identifier);
                    GameApplet.outBuffer.writeIntInverse(secondArg);
                    GameApplet.outBuffer.writeShort(firstArg);
                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                if (actionType == 46 && GameApplet.players[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(229);
                    GameApplet.outBuffer.writeShortAdd(identifier);
                    GameApplet.outBuffer.writeByteSub(CharMapper.flags[82] ? 1 : 0);
                }

                if (actionType == 1003) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    Npc npc;
                    // Only the mouse position is recorded. When the npc's definition has
                    // transformIds it is replaced by resolveTransform's result, and nothing is
                    // sent if that result is null.
                    if ((npc = GameApplet.npcs[identifier]) != null) {
                        NpcDefinition definition;
                        if ((definition = npc.camera).transformIds != null) {
                            definition = definition.resolveTransform();
                        }

                        if (definition != null) {
                            GameApplet.outBuffer.writeOpcode(130);
                            GameApplet.outBuffer.writeInt(definition.id * 1380254665);
                        }
                    }
                }

                // Local only: RsaKeys.clearPendingObjects runs and no packet is written.
                if (actionType == 26) {
                    RsaKeys.clearPendingObjects();
                }

                if (actionType == 9 && GameApplet.npcs[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(189);
                    GameApplet.outBuffer.writeInt(identifier);
                    GameApplet.outBuffer.writeByteSub(CharMapper.flags[82] ? 1 : 0);
                }

                if (actionType == 8 && GameApplet.npcs[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(40);
                    // Sends the selectedSpellWidget and lastTicks values stored by action 25 with
                    // the npc index.
                    GameApplet.outBuffer.writeInt(GameApplet.selectedSpellWidget * -1911127929);
                    GameApplet.outBuffer.writeIntMixed(ClockPlaceholder.lastTicks * -464823961);
                    GameApplet.outBuffer.writeFlag(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeShortAdd(identifier);
                }

                if (actionType == 35) {
                    GameApplet.outBuffer.writeOpcode(212);
                    GameApplet.outBuffer.writeByte(firstArg);
                    GameApplet.outBuffer.writeIntMixed(secondArg);
                    GameApplet.outBuffer.writeInt(identifier);
                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                if (actionType == 1001) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(30);
                    GameApplet.outBuffer.writeShort(firstArg + ComponentConfig.viewportMode * -1719983039);
                    GameApplet.outBuffer.writeInt(LocalObject.regionBaseY * 803568843 + secondArg);
                    GameApplet.outBuffer.writeByteNeg(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeByte(identifier >> 14 & 0x7fff);
                }

                if (actionType == 3) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(185);
                    GameApplet.outBuffer.writeShortAdd(identifier >> 14 & 0x7fff);
                    GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeByte(secondArg + LocalObject.regionBaseY * 803568843);
                    GameApplet.outBuffer.writeShortAdd(ComponentConfig.viewportMode * -1719983039 + firstArg);
                }

                if (actionType == 19) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(2);
                    GameApplet.outBuffer.writeInt(identifier);
                    GameApplet.outBuffer.writeInt(secondArg + LocalObject.regionBaseY * 803568843);
                    GameApplet.outBuffer.writeShort(ComponentConfig.viewportMode * -1719983039 + firstArg);
                    GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
                }

                // Sends the three item-selection values from action 38 together with both offset
                // coordinates and identifier.
                if (actionType == 16) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(72);
                    GameApplet.outBuffer.writeByte(RequestWorker.startCount * -1072007021);
                    GameApplet.outBuffer.writeIntLE(NetworkClient.sessionKey * -1356904377);
                    GameApplet.outBuffer.writeInt(secondArg + LocalObject.regionBaseY * 803568843);
                    GameApplet.outBuffer.writeShortAdd(identifier);
                    GameApplet.outBuffer.writeShortAdd(firstArg + ComponentConfig.viewportMode * -1719983039);
                    GameApplet.outBuffer.writeByte(ChatStrings.sessionFlag * 2106654977);
                    GameApplet.outBuffer.writeByteNeg(CharMapper.flags[82] ? 1 : 0);
                }

                if (actionType == 37) {
                    GameApplet.outBuffer.writeOpcode(246);
                    GameApplet.outBuffer.writeShortAdd(firstArg);
                    GameApplet.outBuffer.writeShort(identifier);
                    GameApplet.outBuffer.writeIntInverse(secondArg);
                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                if (actionType == 1004) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.outBuffer.writeOpcode(156);
                    GameApplet.outBuffer.writeShortAdd(identifier);
                }

                if (actionType == 51 && GameApplet.players[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(220);
                    GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeByte(identifier);
                }

                if (actionType == 33) {
                    GameApplet.outBuffer.writeOpcode(165);
                    GameApplet.outBuffer.writeShortAdd(firstArg);
                    GameApplet.outBuffer.writeByte(identifier);
                    GameApplet.outBuffer.writeIntAdd(secondArg);
                    // Besides the packet, the same three values are printed to standard output on
                    // every call.
                    System.out.printf("Examine %d, %d, %d%n", Integer.valueOf(firstArg), Integer.valueOf(identifier),
                            Integer.valueOf(secondArg));
                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                if (actionType == 50 && GameApplet.players[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(95);
                    GameApplet.outBuffer.writeFlag(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeByte(identifier);
                }

                if (actionType == 18) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(186);
                    GameApplet.outBuffer.writeShort(LocalObject.regionBaseY * 803568843 + secondArg);
                    GameApplet.outBuffer.writeByteNeg(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeShort(firstArg + ComponentConfig.viewportMode * -1719983039);
                    GameApplet.outBuffer.writeShort(identifier);
                }

                if (actionType == 45 && GameApplet.players[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(237);
                    GameApplet.outBuffer.writeInt(identifier);
                    GameApplet.outBuffer.writeByteSub(CharMapper.flags[82] ? 1 : 0);
                }

                // Sends the component fields together with the three item-selection values stored
                // by action 38.
                if (actionType == 31) {
                    GameApplet.outBuffer.writeOpcode(107);
                    GameApplet.outBuffer.writeIntAdd(secondArg);
                    GameApplet.outBuffer.writeShort(firstArg);
                    GameApplet.outBuffer.writeShortAdd(ChatStrings.sessionFlag * 2106654977);
                    GameApplet.outBuffer.writeShort(identifier);
                    GameApplet.outBuffer.writeShortAdd(RequestWorker.startCount * -1072007021);
                    GameApplet.outBuffer.writeIntAdd(NetworkClient.sessionKey * -1356904377);
                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                // Sends the spell-selection values stored by action 25 with the player index.
                if (actionType == 15 && GameApplet.players[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(110);
                    GameApplet.outBuffer.writeByte(GameApplet.selectedSpellWidget * -1911127929);
                    GameApplet.outBuffer.writeInt(identifier);
                    GameApplet.outBuffer.writeIntMixed(ClockPlaceholder.lastTicks * -464823961);
                    GameApplet.outBuffer.writeFlag(CharMapper.flags[82] ? 1 : 0);
                }

                if (actionType == 12 && GameApplet.npcs[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(76);
                    GameApplet.outBuffer.writeByteSub(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeShortAdd(identifier);
                }

                // Sends the item-selection values stored by action 38 with the player index.
                if (actionType == 14 && GameApplet.players[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(37);
                    GameApplet.outBuffer.writeIntInverse(NetworkClient.sessionKey * -1356904377);
                    GameApplet.outBuffer.writeShort(identifier);
                    GameApplet.outBuffer.writeByte(ChatStrings.sessionFlag * 2106654977);
                    GameApplet.outBuffer.writeByteNeg(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeInt(RequestWorker.startCount * -1072007021);
                }

                // Opcode 34 is sent only when processInterfaceAction allows it, or when the
                // component's sizeX does not read as positive.
                if (actionType == 24) {
                    ObjectDefinition widget = ComponentRegistry.lookup(secondArg);
                    boolean allowed = true;
                    if (widget.sizeX * -202095703 > 0) {
                        allowed = InterfaceActionHandler.processInterfaceAction(widget);
                    }

                    if (allowed) {
                        GameApplet.outBuffer.writeOpcode(34);
                        GameApplet.outBuffer.writeIntInverse(secondArg);
                    }
                }

                if (actionType == 49 && GameApplet.players[identifier] != null) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(218);
                    GameApplet.outBuffer.writeShort(identifier);
                    GameApplet.outBuffer.writeByteSub(CharMapper.flags[82] ? 1 : 0);
                }

                // When the slot's tileHeightsAux value is 100000 or more, a local message of type
                // 27 is shown instead of a packet; 150000 gives "150000 x " plus the item name.
                // Smaller values, or no component, send opcode 156 as type 1004 does. Either way
                // the component is marked for refresh.
                if (actionType == 1005) {
                    ObjectDefinition widget;
                    if ((widget = ComponentRegistry.lookup(secondArg)) != null && widget.tileHeightsAux[firstArg] >= 100000) {
                        WorldUtil.showMessage(27, "", widget.tileHeightsAux[firstArg] + " x " + PacketProcessor.loadItemDefinition(identifier).name);
                    } else {
                        GameApplet.outBuffer.writeOpcode(156);
                        GameApplet.outBuffer.writeShortAdd(identifier);
                    }

                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                if (actionType == 6) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(24);
                    GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
                    GameApplet.outBuffer.writeByte(ComponentConfig.viewportMode * -1719983039 + firstArg);
                    GameApplet.outBuffer.writeByte(identifier >> 14 & 0x7fff);
                    GameApplet.outBuffer.writeInt(LocalObject.regionBaseY * 803568843 + secondArg);
                }

                if (actionType == 43) {
                    GameApplet.outBuffer.writeOpcode(125);
                    GameApplet.outBuffer.writeByte(identifier);
                    GameApplet.outBuffer.writeShortAdd(firstArg);
                    GameApplet.outBuffer.writeIntMixed(secondArg);
                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                if (actionType == 42) {
                    GameApplet.outBuffer.writeOpcode(211);
                    GameApplet.outBuffer.writeInt(firstArg);
                    GameApplet.outBuffer.writeIntInverse(secondArg);
                    GameApplet.outBuffer.writeInt(identifier);
                    GameApplet.selectedPendingOption = 0;
                    WorldUtil.selectedTarget = ComponentRegistry.lookup(secondArg);
                    GameApplet.selectedSlot = firstArg * -1530235251;
                }

                // Acts only while no definition is pending, so repeat clicks do nothing until
                // pendingComponent is cleared. preload is called before the lookup whose result becomes
                // pendingComponent.
                if (actionType == 30 && GameApplet.pendingComponent == null) {
                    ComponentRegistry.preload(secondArg, firstArg);
                    ComponentConfig.updateVarpFlag(GameApplet.pendingComponent = ComponentRegistry.getComponent(secondArg, firstArg));
                }

                if (actionType == 17) {
                    GameApplet.actionX = mouseX * 1315483603;
                    GameApplet.actionY = mouseY * -613726713;
                    GameApplet.actionDepth = -1136925898;
                    GameApplet.actionFlags = 0;
                    GameApplet.actionSlotX = firstArg * -2075522063;
                    GameApplet.actionSlotY = secondArg * -700155223;
                    GameApplet.outBuffer.writeOpcode(242);
                    GameApplet.outBuffer.writeIntInverse(ClockPlaceholder.lastTicks * -464823961);
                    GameApplet.outBuffer.writeShortAdd(firstArg + ComponentConfig.viewportMode * -1719983039);
                    GameApplet.outBuffer.writeShortAdd(LocalObject.regionBaseY * 803568843 + secondArg);
                    GameApplet.outBuffer.writeInt(identifier);
                    GameApplet.outBuffer.writeByte(GameApplet.selectedSpellWidget * -1911127929);
                    GameApplet.outBuffer.writeByteFlag(CharMapper.flags[82] ? 1 : 0);
                }

                // Tail, reached by every type except 25 and 38. A pending item selection from
                // action 38 is cleared here, and its component, found again from sessionKey, is
                // refreshed.
                if (GameApplet.itemSelected * -1710049223 != 0) {
                    GameApplet.itemSelected = 0;
                    ComponentConfig.updateVarpFlag(ComponentRegistry.lookup(NetworkClient.sessionKey * -1356904377));
                }

                // A pending spell selection from action 25 is dropped here, so it survives only
                // until the next call that reaches this point.
                if (GameApplet.spellSelected) {
                    GeneralPlaceholder.resetSelection();
                }

                // selectedTarget is static and never cleared here. A target left by an earlier
                // call is refreshed again on each later call while selectedPendingOption reads as
                // zero.
                if (WorldUtil.selectedTarget != null && GameApplet.selectedPendingOption * 756602047 == 0) {
                    ComponentConfig.updateVarpFlag(WorldUtil.selectedTarget);
                }
            }
        }
    }

    /**
     * Returns the bytes stored for archiveId, or null in these cases: the index entry is missing,
     * the size or first sector is out of range, a sector header disagrees, or an IOException
     * occurs. It reads the 6-byte index entry, then follows the sector chain, copying up to 512
     * data bytes from each sector.
     */
    public final byte[] readRecord(int archiveId) {
        synchronized (this.dataFile) {
            try {
                // each index entry holds 3 bytes of size followed by 3 bytes of first sector
                if (this.indexFile.getSize() < 6 + archiveId * 6) {
                    return null;
                }

                // For archiveId 10 the entry occupies bytes 60 to 65, so the index must be at
                // least 66 bytes long.
                this.indexFile.seek(archiveId * 6);
                this.indexFile.read(FileStore.buffer, 0, 6);
                // Both fields are 24-bit big-endian values, so each is at most 16777215; entry
                // bytes 00 05 14 give a size of 1300.
                int size = (FileStore.buffer[2] & 0xff) + ((FileStore.buffer[0] & 0xff) << 16) + ((FileStore.buffer[1] & 0xff) << 8);
                int sector = ((FileStore.buffer[4] & 0xff) << 8) + ((FileStore.buffer[3] & 0xff) << 16) + (FileStore.buffer[5] & 0xff);
                // A size above the store's limit is rejected before any array is allocated.
                if (size < 0 || size > this.maxSize * 1691233917) {
                    return null;
                }

                // Sector 0 is never a valid start, and a start beyond dataFile.getSize() / 520 is
                // rejected.
                if (sector <= 0 || sector > this.dataFile.getSize() / 520L) {
                    return null;
                }

                // Each pass reads one sector. For size 1300 the chain has three sectors with parts
                // 0, 1 and 2, holding 512, 512 and 276 bytes.
                byte[] data = new byte[size];
                int read = 0;
                int part = 0;
                while (read < size) {
                    // A next-sector value of 0 ends a chain; meeting it before size bytes are
                    // copied means the record is cut short.
                    if (sector == 0) {
                        return null;
                    }

                    // Sector n starts at byte n * 520. Only chunk + 8 bytes are read, which never
                    // exceeds the 520-byte buffer.
                    this.dataFile.seek(sector * 520);
                    int chunk;
                    if ((chunk = size - read) > 512) {
                        chunk = 512;
                    }

                    // sector header: archive id, part number, next sector, store id
                    this.dataFile.read(FileStore.buffer, 0, chunk + 8);
                    // The header keeps the archive id in 16 bits, so only ids 0 to 65535 can match
                    // it.
                    int currentArchive = ((FileStore.buffer[0] & 0xff) << 8) + (FileStore.buffer[1] & 0xff);
                    int currentPart = (FileStore.buffer[3] & 0xff) + ((FileStore.buffer[2] & 0xff) << 8);
                    int nextSector = ((FileStore.buffer[5] & 0xff) << 8) + ((FileStore.buffer[4] & 0xff) << 16) + (FileStore.buffer[6] & 0xff);
                    int currentStore = FileStore.buffer[7] & 0xff;
                    // Each sector must name this archive, the expected part number and this store.
                    // A mismatch stops the read, so sectors belonging to another chain are never
                    // merged into the result.
                    if (archiveId != currentArchive || currentPart != part || this.storeId * 2050793387 != currentStore) {
                        return null;
                    }

                    if (nextSector < 0 || nextSector > this.dataFile.getSize() / 520L) {
                        return null;
                    }

                    // The payload starts after the 8-byte header and is appended at read, which
                    // advances toward size.
                    for (int index = 0; index < chunk; index++) {
                        data[read++] = FileStore.buffer[index + 8];
                    }

                    sector = nextSector;
                    part++;
                }

                return data;
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Stores the store id and the size limit through their multipliers and keeps both buffers as
     * given; dataFile becomes this store's lock.
     */
    public FileStore(int storeId, RandomAccessBuffer dataFile, RandomAccessBuffer indexFile, int maxSize) {
        this.storeId = storeId * 530670339;
        this.dataFile = dataFile;
        this.indexFile = indexFile;
        this.maxSize = maxSize * 1585920725;
    }

    /**
     * Writes size bytes of data for archiveId as a sector chain and points the index entry at it.
     * Returns true when every sector is written, and false on a missing entry, a header mismatch
     * or an IOException.
     */
    private boolean writeSectors(int archiveId, byte[] data, int size, boolean overwrite) {
        synchronized (this.dataFile) {
            try {
                int sector;
                // With overwrite true, writing starts at the archive's existing first sector and
                // reuses each old sector whose header still matches. With overwrite false, or once
                // the old chain runs out, new sectors come from the end of the data file.
                if (overwrite) {
                    if (this.indexFile.getSize() < 6 + archiveId * 6) {
                        return false;
                    }

                    // The first-sector field is bytes 3 to 5 of the entry. The old size field is
                    // ignored because the entry is rewritten below.
                    this.indexFile.seek(archiveId * 6);
                    this.indexFile.read(FileStore.buffer, 0, 6);
                    if ((sector = ((FileStore.buffer[3] & 0xff) << 16) + ((FileStore.buffer[4] & 0xff) << 8) + (FileStore.buffer[5] & 0xff)) <= 0
                            || sector > this.dataFile.getSize() / 520L) {
                        return false;
                    }
                } else if ((sector = (int) ((this.dataFile.getSize() + 519L) / 520L)) == 0) {
                    // Appending starts at the first sector boundary at or past the end of the
                    // file: a 1041-byte file gives (1041 + 519) / 520 = 3. An empty file gives 0,
                    // which is raised to 1 because sector 0 is never used.
                    sector = 1;
                }

                // The index entry is written before any sector, with the new size and the chosen
                // first sector.
                FileStore.buffer[0] = (byte) (size >> 16);
                FileStore.buffer[1] = (byte) (size >> 8);
                FileStore.buffer[2] = (byte) size;
                FileStore.buffer[3] = (byte) (sector >> 16);
                FileStore.buffer[4] = (byte) (sector >> 8);
                FileStore.buffer[5] = (byte) sector;
                this.indexFile.seek(archiveId * 6);
                this.indexFile.write(FileStore.buffer, 0, 6);
                int written = 0;
                int part = 0;
                while (written < size) {
                    int nextSector = 0;
                    // In overwrite mode the existing header at this sector supplies the old
                    // chain's next sector, and it must match this archive, part and store.
                    if (overwrite) {
                        this.dataFile.seek(sector * 520);
                        try {
                            this.dataFile.read(FileStore.buffer, 0, 8);
                        } catch (EOFException e) {
                            return true;
                        }

                        int currentArchive = (FileStore.buffer[1] & 0xff) + ((FileStore.buffer[0] & 0xff) << 8);
                        int currentPart = (FileStore.buffer[3] & 0xff) + ((FileStore.buffer[2] & 0xff) << 8);
                        nextSector = (FileStore.buffer[6] & 0xff) + ((FileStore.buffer[5] & 0xff) << 8) + ((FileStore.buffer[4] & 0xff) << 16);
                        int currentStore = FileStore.buffer[7] & 0xff;
                        if (currentArchive != archiveId || part != currentPart || currentStore != this.storeId * 2050793387) {
                            return false;
                        }

                        if (nextSector < 0 || nextSector > this.dataFile.getSize() / 520L) {
                            return false;
                        }
                    }

                    // With no old next sector, the rest of the record is appended, starting at the
                    // sector at the end of the file. If that equals the sector about to be
                    // written, the following one is used. For a 1040-byte file with sector 2 being
                    // written, (1040 + 519) / 520 = 2, so next becomes 3.
                    if (nextSector == 0) {
                        overwrite = false;
                        if ((nextSector = (int) ((this.dataFile.getSize() + 519L) / 520L)) == 0) {
                            nextSector++;
                        }

                        if (nextSector == sector) {
                            nextSector++;
                        }
                    }

                    // The last chunk (512 bytes or fewer left) gets next sector 0, which is where
                    // readRecord stops.
                    if (size - written <= 512) {
                        nextSector = 0;
                    }

                    // The header layout matches readRecord: 2 bytes archive id, 2 bytes part, 3
                    // bytes next sector, 1 byte store id, each high byte first.
                    FileStore.buffer[0] = (byte) (archiveId >> 8);
                    FileStore.buffer[1] = (byte) archiveId;
                    FileStore.buffer[2] = (byte) (part >> 8);
                    FileStore.buffer[3] = (byte) part;
                    FileStore.buffer[4] = (byte) (nextSector >> 16);
                    FileStore.buffer[5] = (byte) (nextSector >> 8);
                    FileStore.buffer[6] = (byte) nextSector;
                    FileStore.buffer[7] = (byte) (this.storeId * 2050793387);
                    this.dataFile.seek(sector * 520);
                    this.dataFile.write(FileStore.buffer, 0, 8);
                    int chunk;
                    if ((chunk = size - written) > 512) {
                        chunk = 512;
                    }

                    this.dataFile.write(data, written, chunk);
                    written += chunk;
                    // The chain advances to the sector named in the header just written, so reads
                    // follow the same path.
                    sector = nextSector;
                    part++;
                }

                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Throws IllegalArgumentException for a size below 0 or above the store's limit. It then tries
     * to rewrite the archive's existing chain; if that returns false, it writes a fresh chain at
     * the end of the file and rewrites the index entry again. A failed first attempt may already
     * have changed the index entry and some old sectors. The lock is held across both attempts,
     * and writeSectors re-enters it on the same thread.
     */
    public final boolean write(int archiveId, byte[] data, int size) {
        boolean result;
        synchronized (this.dataFile) {
            if (size < 0 || size > this.maxSize * 1691233917) {
                throw new IllegalArgumentException();
            }

            boolean written;
            if (!(written = this.writeSectors(archiveId, data, size, true))) {
                written = this.writeSectors(archiveId, data, size, false);
            }

            result = written;
        }
        return result;
    }

    /**
     * Draws one frame and copies it to the canvas. The login screen is drawn while
     * NpcProtocol.worldSelectOpen is false, and the world list otherwise. The panel origin and background
     * sprites are redrawn only when redrawBackground is true.
     */
    static void drawInterface(ClippedSprite primaryFont, ClippedSprite smallFont, ClippedSprite detailFont, boolean redrawBackground) {
        if (redrawBackground) {
            // panelX is half the difference between the two width values, and offsetX is derived
            // from it. Both are recomputed only on frames that redraw the background, and every
            // later x position adds one of them.
            NpcProtocol.offsetX = (NpcProtocol.panelX = (WidgetLayout.clickCount * 2104430923 - GameApplet.fixedWidth * 1386143757) / 2 * -1646540671) * -2012744469 - 1809848210;
        }

        if (!NpcProtocol.worldSelectOpen) {
            if (redrawBackground) {
                // The background is two sprites, the second starting 382 pixels past panelX. The
                // title logo is centred on that same x at y 18 unless titleLogoHidden is set.
                WorldUtil.leftBackground.drawSprite(NpcProtocol.panelX * -468945023, 0);
                NpcProtocol.mapCache.drawSprite(382 + NpcProtocol.panelX * -468945023, 0);
                if (!GameApplet.titleLogoHidden) {
                    TitleLogo.sprite.drawSprite(382 + NpcProtocol.panelX * -468945023 - TitleLogo.sprite.width / 2, 18);
                }
            }

            // Login states 0 and 5 show a progress bar with a 300-pixel track. loadingBarWidth is
            // the filled width in pixels (the loading stages set 15 to 300); the rest is colour 0.
            if (GameApplet.gameState * -684224463 == 0 || GameApplet.gameState * -684224463 == 5) {
                primaryFont.drawTextCentered(ChatText.titleLabel, NpcProtocol.offsetX * 23501379 + 180, 225, 16777215, -1);
                Rasterizer.drawRectOutline(180 + NpcProtocol.offsetX * 23501379 - 152, 233, 304, 34, 9179409);
                Rasterizer.drawRectOutline(180 + NpcProtocol.offsetX * 23501379 - 151, 234, 302, 32, 0);
                // With loadingBarWidth 120, the filled part covers x 30 to 149 relative to
                // offsetX, and the other 180 pixels of the track start at x 150.
                Rasterizer.fillRect(180 + NpcProtocol.offsetX * 23501379 - 150, 235, NpcProtocol.loadingBarWidth * -2136314695, 30, 9179409);
                Rasterizer.fillRect(NpcProtocol.offsetX * 23501379 + 180 - 150 + NpcProtocol.loadingBarWidth * -2136314695, 235, 300 - NpcProtocol.loadingBarWidth * -2136314695, 30, 0);
                primaryFont.drawTextCentered(NpcProtocol.statusText, 180 + NpcProtocol.offsetX * 23501379, 256, 16777215, -1);
            }

            // Game state 20 draws the three response lines. Unless loginIndex is 4, it also draws
            // the entered username and a row of asterisks as long as the password.
            if (GameApplet.gameState * -684224463 == 20) {
                NpcProtocol.spriteB.drawIndexed(NpcProtocol.offsetX * 23501379 + 180 - NpcProtocol.spriteB.width / 2, 271 - NpcProtocol.spriteB.height / 2);
                primaryFont.drawTextCentered(NpcProtocol.responseTop, 180 + NpcProtocol.offsetX * 23501379, 211, 16776960, 0);
                primaryFont.drawTextCentered(NpcProtocol.responseMiddle, 180 + NpcProtocol.offsetX * 23501379, 226, 16776960, 0);
                primaryFont.drawTextCentered(NpcProtocol.responseBottom, NpcProtocol.offsetX * 23501379 + 180, 241, 16776960, 0);
                if (NpcProtocol.loginIndex * -1261736495 != 4) {
                    primaryFont.drawTextRight(ChatText.usernameLabel, 180 + NpcProtocol.offsetX * 23501379 - 110, 266, 16777215, 0);
                    String username;
                    // Characters are removed from the end until the username measures 200 pixels
                    // or less, so the start of a long name stays visible.
                    for (username = NpcProtocol.username; primaryFont.stringWidth(username) > 200; username = username.substring(0, username.length() - 1)) {
                    }

                    primaryFont.drawTextRight(TextCodec.format(username), NpcProtocol.offsetX * 23501379 + 180 - 70, 266, 16777215, 0);
                    String label = ChatText.passwordLabel;
                    int length = NpcProtocol.password.length();
                    // The password text itself is never drawn; only its length is used.
                    char[] masked = new char[length];
                    for (int index = 0; index < length; index++) {
                        masked[index] = '*';
                    }

                    String maskedText = new String(masked);
                    primaryFont.drawTextRight(label + maskedText, 180 + NpcProtocol.offsetX * 23501379 - 108, 281, 16777215, 0);
                }
            }

            // Game states 10 and 11 choose a sub-screen by loginIndex. Index 3, or any value not
            // listed, draws only the background sprite.
            if (GameApplet.gameState * -684224463 == 10 || GameApplet.gameState * -684224463 == 11) {
                NpcProtocol.spriteB.drawIndexed(NpcProtocol.offsetX * 23501379, 171);
                if (NpcProtocol.loginIndex * -1261736495 == 0) {
                    primaryFont.drawTextCentered(ChatText.option1Label, 180 + NpcProtocol.offsetX * 23501379, 251, 16776960, 0);
                    int leftX = NpcProtocol.offsetX * 23501379 + 180 - 80;
                    NpcProtocol.spriteC.drawIndexed(leftX - 73, 271);
                    // Each button sprite is drawn 73 pixels left of its centre, and the two
                    // centres lie 80 pixels either side of the panel centre.
                    primaryFont.drawTextBox(ChatText.buttonLeftLabel, leftX - 73, 271, 144, 40, 16777215, 0, 1, 1, 0);
                    int rightX = NpcProtocol.offsetX * 23501379 + 180 + 80;
                    NpcProtocol.spriteC.drawIndexed(rightX - 73, 271);
                    primaryFont.drawTextBox(ChatText.buttonRightLabel, rightX - 73, 271, 144, 40, 16777215, 0, 1, 1, 0);
                    smallFont.drawTextCentered(ChatText.backLabel, NpcProtocol.offsetX * 23501379 + 180, 357, 16776960, 0);
                } else if (NpcProtocol.loginIndex * -1261736495 == 1) {
                    primaryFont.drawTextCentered(ChatText.header1Label, NpcProtocol.offsetX * 23501379 + 180, 211, 16776960, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseTop, NpcProtocol.offsetX * 23501379 + 180, 236, 16777215, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseMiddle, NpcProtocol.offsetX * 23501379 + 180, 251, 16777215, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseBottom, 180 + NpcProtocol.offsetX * 23501379, 266, 16777215, 0);
                    int leftX = NpcProtocol.offsetX * 23501379 + 180 - 80;
                    NpcProtocol.spriteC.drawIndexed(leftX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.okLabel, leftX, 326, 16777215, 0);
                    int rightX = 80 + NpcProtocol.offsetX * 23501379 + 180;
                    NpcProtocol.spriteC.drawIndexed(rightX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.backLabel2, rightX, 326, 16777215, 0);
                } else if (NpcProtocol.loginIndex * -1261736495 == 2) {
                    primaryFont.drawTextCentered(NpcProtocol.responseTop, 180 + NpcProtocol.offsetX * 23501379, 211, 16776960, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseMiddle, NpcProtocol.offsetX * 23501379 + 180, 226, 16776960, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseBottom, 180 + NpcProtocol.offsetX * 23501379, 241, 16776960, 0);
                    primaryFont.drawTextRight(ChatText.usernameLabel, 180 + NpcProtocol.offsetX * 23501379 - 110, 266, 16777215, 0);
                    String username;
                    // Here characters are removed from the front instead, which keeps the end of a
                    // long name visible.
                    for (username = NpcProtocol.username; primaryFont.stringWidth(username) > 200; username = username.substring(1)) {
                    }

                    // The cursor is appended only to the focused field (currentField 0 here, 1 for
                    // the password line) and only while tickCount % 40 is below 20, so it shows
                    // for 20 ticks and hides for 20.
                    primaryFont.draw(TextCodec.format(username) + (((NpcProtocol.currentField * -763095547 == 0 ? 1 : 0) & (GameApplet.tickCount * 1026470457 % 40 < 20 ? 1 : 0)) != 0
                            ? SettingsUpdater.colorTag(16776960) + ChatStrings.pipeSeparator : ""), 180 + NpcProtocol.offsetX * 23501379 - 70, 266, 16777215, 0);
                    String label = ChatText.passwordLabel;
                    int length = NpcProtocol.password.length();
                    char[] masked = new char[length];
                    for (int index = 0; index < length; index++) {
                        masked[index] = '*';
                    }

                    String maskedText = new String(masked);
                    primaryFont.draw(label + maskedText + (((NpcProtocol.currentField * -763095547 == 1 ? 1 : 0) & (GameApplet.tickCount * 1026470457 % 40 < 20 ? 1 : 0)) != 0
                            ? SettingsUpdater.colorTag(16776960) + ChatStrings.pipeSeparator : ""), 180 + NpcProtocol.offsetX * 23501379 - 108, 281, 16777215, 0);
                    int leftX = 180 + NpcProtocol.offsetX * 23501379 - 80;
                    NpcProtocol.spriteC.drawIndexed(leftX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.loginButtonLabel, leftX, 326, 16777215, 0);
                    int rightX = 80 + NpcProtocol.offsetX * 23501379 + 180;
                    NpcProtocol.spriteC.drawIndexed(rightX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.backLabel2, rightX, 326, 16777215, 0);
                    smallFont.drawTextCentered(ChatText.loginFooterLabel, NpcProtocol.offsetX * 23501379 + 180, 357, 16776960, 0);
                } else if (NpcProtocol.loginIndex * -1261736495 == 4) {
                    primaryFont.drawTextCentered(ChatText.header2Label, NpcProtocol.offsetX * 23501379 + 180, 211, 16776960, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseTop, 180 + NpcProtocol.offsetX * 23501379, 236, 16777215, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseMiddle, NpcProtocol.offsetX * 23501379 + 180, 251, 16777215, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseBottom, 180 + NpcProtocol.offsetX * 23501379, 266, 16777215, 0);
                    String prompt = ChatText.passwordPrompt;
                    // This substate masks the authenticator code, not the password.
                    int length = NameEntry.authenticatorCode.length();
                    char[] masked = new char[length];
                    for (int index = 0; index < length; index++) {
                        masked[index] = '*';
                    }

                    String maskedText = new String(masked);
                    // This cursor has no focus test, so it blinks whenever this sub-screen is
                    // shown.
                    primaryFont.draw(prompt + maskedText + (GameApplet.tickCount * 1026470457 % 40 < 20 ? SettingsUpdater.colorTag(16776960) + ChatStrings.pipeSeparator : ""),
                            180 + NpcProtocol.offsetX * 23501379 - 108, 281, 16777215, 0);
                    primaryFont.drawTextRight(ChatText.statusLabel, 180 + NpcProtocol.offsetX * 23501379 - 9, 273, 16776960, 0);
                    primaryFont.drawTextRight(ChatText.statusLabel2, NpcProtocol.offsetX * 23501379 + 180 - 9, 288, 16776960, 0);
                    // The checkbox sits 15 pixels past the right end of statusLabel2, with its top
                    // one lineHeight above y 288.
                    int checkboxX = 180 + NpcProtocol.offsetX * 23501379 - 9 + primaryFont.stringWidth(ChatText.statusLabel2) + 15;
                    int checkboxY = 288 - primaryFont.lineHeight;
                    IndexedSprite checkbox;
                    if (NpcProtocol.rememberDevice) {
                        checkbox = DefinitionIndex.cacheRef;
                    } else {
                        checkbox = NpcProtocol.spriteA;
                    }

                    checkbox.drawIndexed(checkboxX, checkboxY);
                    int leftX = 180 + NpcProtocol.offsetX * 23501379 - 80;
                    NpcProtocol.spriteC.drawIndexed(leftX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.okLabel, leftX, 326, 16777215, 0);
                    int rightX = NpcProtocol.offsetX * 23501379 + 180 + 80;
                    NpcProtocol.spriteC.drawIndexed(rightX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.backLabel2, rightX, 326, 16777215, 0);
                    smallFont.drawTextCentered(ChatText.continueLabel, 180 + NpcProtocol.offsetX * 23501379, 357, 255, 0);
                } else if (NpcProtocol.loginIndex * -1261736495 == 5) {
                    primaryFont.drawTextCentered(ChatText.header3Label, 180 + NpcProtocol.offsetX * 23501379, 201, 16776960, 0);
                    detailFont.drawTextCentered(NpcProtocol.responseTop, NpcProtocol.offsetX * 23501379 + 180, 221, 16776960, 0);
                    detailFont.drawTextCentered(NpcProtocol.responseMiddle, NpcProtocol.offsetX * 23501379 + 180, 236, 16776960, 0);
                    detailFont.drawTextCentered(NpcProtocol.responseBottom, 180 + NpcProtocol.offsetX * 23501379, 251, 16776960, 0);
                    primaryFont.drawTextRight(ChatText.helpLabel, NpcProtocol.offsetX * 23501379 + 180 - 145, 280, 16777215, 0);
                    String input;
                    // The limit here is 174 pixels, and characters are again removed from the
                    // front.
                    for (input = NpcProtocol.username; primaryFont.stringWidth(input) > 174; input = input.substring(1)) {
                    }

                    primaryFont.draw(TextCodec.format(input) + (GameApplet.tickCount * 1026470457 % 40 < 20 ? SettingsUpdater.colorTag(16776960) + ChatStrings.pipeSeparator : ""),
                            180 + NpcProtocol.offsetX * 23501379 - 34, 280, 16777215, 0);
                    int leftX = 180 + NpcProtocol.offsetX * 23501379 - 80;
                    NpcProtocol.spriteC.drawIndexed(leftX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.confirmButtonLabel, leftX, 326, 16777215, 0);
                    int rightX = 180 + NpcProtocol.offsetX * 23501379 + 80;
                    NpcProtocol.spriteC.drawIndexed(rightX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.dismissButtonLabel, rightX, 326, 16777215, 0);
                } else if (NpcProtocol.loginIndex * -1261736495 == 6) {
                    primaryFont.drawTextCentered(NpcProtocol.responseTop, NpcProtocol.offsetX * 23501379 + 180, 211, 16776960, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseMiddle, NpcProtocol.offsetX * 23501379 + 180, 226, 16776960, 0);
                    primaryFont.drawTextCentered(NpcProtocol.responseBottom, 180 + NpcProtocol.offsetX * 23501379, 241, 16776960, 0);
                    int buttonX = NpcProtocol.offsetX * 23501379 + 180;
                    NpcProtocol.spriteC.drawIndexed(buttonX - 73, 301);
                    primaryFont.drawTextCentered(ChatText.dismissButtonLabel, buttonX, 326, 16777215, 0);
                }
            }

            // Pending simulation steps run in one call and are then cleared. They are held back
            // while paused.
            if (NpcProtocol.pendingSimulation * -2057645811 > 0 && !GameApplet.paused) {
                ResourceLoader.stepSimulation(NpcProtocol.pendingSimulation * -2057645811);
                NpcProtocol.pendingSimulation = 0;
            }

            // fadeIn takes priority over fadeOut. Above 768, blendColor gets gradientPalette and
            // sortPalette with weight 1024 - fadeIn (fadeIn 900 passes 124). From 257 to 768 the
            // palette is sortPalette unchanged. At 256 or below, blendColor gets the two palettes
            // in the other order with weight 256 - fadeIn.
            if (NpcProtocol.fadeIn * 948700643 > 0) {
                for (int index = 0; index < 256; index++) {
                    if (NpcProtocol.fadeIn * 948700643 > 768) {
                        HuffmanCodec.scratchBuffer[index] = SceneTile.blendColor(SceneObject.gradientPalette[index], SortEntry.sortPalette[index], 1024 - NpcProtocol.fadeIn * 948700643);
                    } else if (NpcProtocol.fadeIn * 948700643 > 256) {
                        HuffmanCodec.scratchBuffer[index] = SortEntry.sortPalette[index];
                    } else {
                        HuffmanCodec.scratchBuffer[index] = SceneTile.blendColor(SortEntry.sortPalette[index], SceneObject.gradientPalette[index], 256 - NpcProtocol.fadeIn * 948700643);
                    }
                }
            } else if (NpcProtocol.fadeOut * -476800185 > 0) {
                // fadeOut uses the same three bands, with DefinitionIndex.indexes in place of
                // sortPalette.
                for (int index = 0; index < 256; index++) {
                    if (NpcProtocol.fadeOut * -476800185 > 768) {
                        HuffmanCodec.scratchBuffer[index] = SceneTile.blendColor(SceneObject.gradientPalette[index], DefinitionIndex.indexes[index], 1024 - NpcProtocol.fadeOut * -476800185);
                    } else if (NpcProtocol.fadeOut * -476800185 > 256) {
                        HuffmanCodec.scratchBuffer[index] = DefinitionIndex.indexes[index];
                    } else {
                        HuffmanCodec.scratchBuffer[index] = SceneTile.blendColor(DefinitionIndex.indexes[index], SceneObject.gradientPalette[index], 256 - NpcProtocol.fadeOut * -476800185);
                    }
                }
            } else {
                // With neither fade active, the 256-entry palette is gradientPalette unchanged.
                for (int index = 0; index < 256; index++) {
                    HuffmanCodec.scratchBuffer[index] = SceneObject.gradientPalette[index];
                }
            }

            // left flame column: alpha-blend palette colours by intensity into the pixel buffer
            Rasterizer.setClipRect(NpcProtocol.panelX * -468945023, 9, 128 + NpcProtocol.panelX * -468945023, 263);
            // Redrawing the background inside the 128-pixel strip first means this frame's flame
            // is blended over a fresh copy, not over the previous frame's flame.
            WorldUtil.leftBackground.drawSprite(NpcProtocol.panelX * -468945023, 0);
            Rasterizer.resetClip();
            int intensityIndex = 0;
            int pixelIndex = NpcProtocol.panelX * -468945023 + InputSource.surface.width * -822155747;
            for (int row = 1; row < 255; row++) {
                int start;
                // Each row skips a left margin of (256 - row) * fadeTable[row] / 256 + 22 pixels,
                // clamped at 0. Row 64 with fadeTable 100 skips 192 * 100 / 256 + 22 = 97 pixels
                // and draws columns 97 to 127. The same number of intensity entries is skipped, so
                // intRow stays aligned in 128-entry rows.
                if ((start = (256 - row) * NpcProtocol.fadeTable[row] / 256 + 22) < 0) {
                    start = 0;
                }

                intensityIndex += start;
                for (int column = start; column < 128; column++) {
                    int intensity;
                    // A zero intensity leaves the pixel as it is. Otherwise intensity picks both
                    // the palette colour and its weight: the palette colour gets intensity/256 and
                    // the background (256 - intensity)/256. Red and blue are computed together
                    // under mask 0xff00ff and green under 0xff00, then shifted down 8 bits. At
                    // intensity 64 the result is one quarter palette colour and three quarters
                    // background.
                    if ((intensity = SpriteTable.intRow[intensityIndex++]) != 0) {
                        int alpha = intensity;
                        int inverse = 256 - intensity;
                        int color = HuffmanCodec.scratchBuffer[intensity];
                        int background = InputSource.surface.pixels[pixelIndex];
                        InputSource.surface.pixels[pixelIndex++] = ((color & 0xff00ff) * alpha + (background & 0xff00ff) * inverse & ~0xff00ff)
                                + ((background & 0xff00) * inverse + (color & 0xff00) * alpha & 0xff0000) >> 8;
                    } else {
                        pixelIndex++;
                    }
                }

                // The inner loop moved 128 - start pixels. Adding start and subtracting 128
                // returns to the strip's left edge, and the width term moves down a row.
                pixelIndex += start + InputSource.surface.width * -568569227 - 128;
            }

            // right flame column
            Rasterizer.setClipRect(NpcProtocol.panelX * -468945023 + 765 - 128, 9, 765 + NpcProtocol.panelX * -468945023, 263);
            // On this side the redrawn background is mapCache, and only when drawOverlay is set.
            if (GameApplet.drawOverlay) {
                NpcProtocol.mapCache.drawSprite(382 + NpcProtocol.panelX * -468945023, 0);
            }

            Rasterizer.resetClip();
            int rightIntensityIndex = 0;
            // This strip starts 661 pixels (637 + 24) right of panelX. Each row draws 103 - offset
            // pixels, starting offset pixels in, from the first span entries of its 128-entry
            // intRow row. The right flame therefore uses the left part of each row, while the left
            // flame uses the right part.
            int rowStart = NpcProtocol.panelX * -468945023 + InputSource.surface.width * -822155747 + 24 + 637;
            for (int row = 1; row < 255; row++) {
                int offset = (256 - row) * NpcProtocol.fadeTable[row] / 256;
                int span = 103 - offset;
                int rightPixelIndex = rowStart + offset;
                for (int column = 0; column < span; column++) {
                    int intensity;
                    if ((intensity = SpriteTable.intRow[rightIntensityIndex++]) != 0) {
                        int alpha = intensity;
                        int inverse = 256 - intensity;
                        int color = HuffmanCodec.scratchBuffer[intensity];
                        int background = InputSource.surface.pixels[rightPixelIndex];
                        InputSource.surface.pixels[rightPixelIndex++] = (inverse * (background & 0xff00) + alpha * (color & 0xff00) & 0xff0000)
                                + (alpha * (color & 0xff00ff) + (background & 0xff00ff) * inverse & ~0xff00ff) >> 8;
                    } else {
                        rightPixelIndex++;
                    }
                }

                rightIntensityIndex += 128 - span;
                // rightPixelIndex ended at rowStart + offset + span, so this puts rowStart at the
                // same x one row down.
                rowStart = rightPixelIndex + (InputSource.surface.width * -568569227 - span - offset);
            }

            // Pools.drawables[1] is drawn when audioPlayer.locked is true, otherwise
            // Pools.drawables[0].
            Pools.drawables[UpdateThread.audioPlayer.locked ? 1 : 0].drawIndexed(NpcProtocol.panelX * -468945023 + 765 - 40, 463);
            // The world button appears only after login state 5 while worldSelectLock is 0. Its sprite
            // is loaded on the first frame it is missing and drawn from the next frame on.
            if (GameApplet.gameState * -684224463 > 5 && GameApplet.worldSelectLock * 1017874057 == 0) {
                if (NetworkWorker.workerRegistry != null) {
                    int buttonX = NpcProtocol.panelX * -468945023 + 5;
                    NetworkWorker.workerRegistry.drawIndexed(buttonX, 463);
                    // worldId 1 and 2 have fixed labels; any other id shows ChatText.levelPrefix
                    // followed by the number.
                    if (GameApplet.worldId * 1425499025 == 1) {
                        primaryFont.drawTextCentered("Economy", buttonX + 50, 478, 16777215, 0);
                    } else if (GameApplet.worldId * 1425499025 == 2) {
                        primaryFont.drawTextCentered("PvP", buttonX + 50, 478, 16777215, 0);
                    } else {
                        primaryFont.drawTextCentered(ChatText.levelPrefix + " " + GameApplet.worldId * 1425499025, buttonX + 50, 478, 16777215, 0);
                    }

                    if (MouseSampler.tracker != null) {
                        smallFont.drawTextCentered(ChatText.trackerActiveLabel, buttonX + 50, 492, 16777215, 0);
                    } else {
                        smallFont.drawTextCentered(ChatText.trackerInactiveLabel, buttonX + 50, 492, 16777215, 0);
                    }
                } else {
                    NetworkWorker.workerRegistry = SceneHelper.loadFromArchive(WorldUtil.spriteArchive, "sl_button", "");
                }
            }

            // The frame is composed off screen. If copying it to the canvas throws, a repaint is
            // requested instead.
            try {
                Graphics graphics = HuffmanCodec.canvas.getGraphics();
                InputSource.surface.drawTo(graphics, 0, 0);
                return;
            } catch (Exception e) {
                HuffmanCodec.canvas.repaint();
                return;
            }
        }

        // World list. Each sprite set is loaded only while it is still null; a set that stays null
        // is skipped below, and loading is tried again on the next frame.
        if (SceneKey.tileCache == null) {
            SceneKey.tileCache = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "sl_back", "");
        }

        if (NpcProtocol.tiles == null) {
            NpcProtocol.tiles = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "sl_flags", "");
        }

        if (UrlEncoder.palettes == null) {
            UrlEncoder.palettes = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "sl_arrows", "");
        }

        if (NameFormatter.fontCache == null) {
            NameFormatter.fontCache = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "sl_stars", "");
        }

        // Clears the body below y 23, then draws two header gradient bars 125 and 640 pixels wide,
        // 765 pixels in all.
        Rasterizer.fillRect(NpcProtocol.panelX * -468945023, 23, 765, 480, 0);
        Rasterizer.fillRectGradient(NpcProtocol.panelX * -468945023, 0, 125, 23, 12425273, 9135624);
        Rasterizer.fillRectGradient(NpcProtocol.panelX * -468945023 + 125, 0, 640, 23, 5197647, 2697513);
        primaryFont.drawTextCentered(ChatText.worldListTitle, NpcProtocol.panelX * -468945023 + 62, 15, 0, -1);
        if (NameFormatter.fontCache != null) {
            NameFormatter.fontCache[1].drawIndexed(140 + NpcProtocol.panelX * -468945023, 1);
            smallFont.drawTextRight(ChatText.starLabelTop, 152 + NpcProtocol.panelX * -468945023, 10, 16777215, -1);
            NameFormatter.fontCache[0].drawIndexed(NpcProtocol.panelX * -468945023 + 140, 12);
            smallFont.drawTextRight(ChatText.starLabelBottom, NpcProtocol.panelX * -468945023 + 152, 21, 16777215, -1);
        }

        // Four sort columns at x 280, 390, 500 and 610 each show two arrow sprites. Arrow 2
        // replaces 0 when SortEntry.keys[0] names the column and values[0] is 0, and arrow 3
        // replaces 1 when values[0] is 1.
        if (UrlEncoder.palettes != null) {
            int firstX = NpcProtocol.panelX * -468945023 + 280;
            if (SortEntry.keys[0] == 0 && SortEntry.values[0] == 0) {
                UrlEncoder.palettes[2].drawIndexed(firstX, 4);
            } else {
                UrlEncoder.palettes[0].drawIndexed(firstX, 4);
            }

            if (SortEntry.keys[0] == 0 && SortEntry.values[0] == 1) {
                UrlEncoder.palettes[3].drawIndexed(firstX + 15, 4);
            } else {
                UrlEncoder.palettes[1].drawIndexed(firstX + 15, 4);
            }

            primaryFont.drawTextRight(ChatText.tabOneLabel, firstX + 32, 17, 16777215, -1);
            int secondX = 390 + NpcProtocol.panelX * -468945023;
            if (SortEntry.keys[0] == 1 && SortEntry.values[0] == 0) {
                UrlEncoder.palettes[2].drawIndexed(secondX, 4);
            } else {
                UrlEncoder.palettes[0].drawIndexed(secondX, 4);
            }

            if (SortEntry.keys[0] == 1 && SortEntry.values[0] == 1) {
                UrlEncoder.palettes[3].drawIndexed(secondX + 15, 4);
            } else {
                UrlEncoder.palettes[1].drawIndexed(secondX + 15, 4);
            }

            primaryFont.drawTextRight(ChatText.tabTwoLabel, secondX + 32, 17, 16777215, -1);
            int thirdX = 500 + NpcProtocol.panelX * -468945023;
            if (SortEntry.keys[0] == 2 && SortEntry.values[0] == 0) {
                UrlEncoder.palettes[2].drawIndexed(thirdX, 4);
            } else {
                UrlEncoder.palettes[0].drawIndexed(thirdX, 4);
            }

            if (SortEntry.keys[0] == 2 && SortEntry.values[0] == 1) {
                UrlEncoder.palettes[3].drawIndexed(thirdX + 15, 4);
            } else {
                UrlEncoder.palettes[1].drawIndexed(thirdX + 15, 4);
            }

            primaryFont.drawTextRight(ChatText.tabThreeLabel, thirdX + 32, 17, 16777215, -1);
            int fourthX = NpcProtocol.panelX * -468945023 + 610;
            if (SortEntry.keys[0] == 3 && SortEntry.values[0] == 0) {
                UrlEncoder.palettes[2].drawIndexed(fourthX, 4);
            } else {
                UrlEncoder.palettes[0].drawIndexed(fourthX, 4);
            }

            if (SortEntry.keys[0] == 3 && SortEntry.values[0] == 1) {
                UrlEncoder.palettes[3].drawIndexed(fourthX + 15, 4);
            } else {
                UrlEncoder.palettes[1].drawIndexed(fourthX + 15, 4);
            }

            primaryFont.drawTextRight(ChatText.tabFourLabel, fourthX + 32, 17, 16777215, -1);
        }

        // A 50 by 16 box at x 708 holds the back label, centred 25 pixels in.
        Rasterizer.fillRect(NpcProtocol.panelX * -468945023 + 708, 4, 50, 16, 0);
        smallFont.drawTextCentered(ChatText.backLabel2, NpcProtocol.panelX * -468945023 + 708 + 25, 16, 16777215, -1);
        int visibleCount = 0;
        // Only bit 0x2000000 is compared. An entry is listed when that bit is clear or equals the
        // bit in gameMode. The count is taken first so the grid can be sized before anything is
        // drawn.
        int memberMask = GameApplet.gameMode * -456057453 & 0x2000000;
        for (int index = 0; index < SortEntry.count * 1121294703; index++) {
            SortEntry entry = PacketHandler.objectNodes[index];
            if (memberMask == (entry.flags * 438674181 & 0x2000000) || (entry.flags * 438674181 & 0x2000000) == 0) {
                visibleCount++;
            }
        }

        // hoveredWorld is reset on every frame before the grid is drawn. It is set again only when
        // the pointer is on a selectable cell.
        NpcProtocol.hoveredWorld = -806313189;
        if (SceneKey.tileCache != null) {
            // shrink the grid until it fits the visible entries
            int columns = 8;
            int rows = 24;
            int previousRows;
            int previousColumns;
            // Starting from 8 columns by 24 rows, each pass drops a column and up to two rows as
            // long as the cells still hold every visible entry, and stops when a pass changes
            // nothing. For 50 entries it ends at 4 columns by 13 rows (52 cells).
            do {
                previousRows = rows;
                previousColumns = columns;
                if ((columns - 1) * rows >= visibleCount) {
                    columns--;
                }

                if ((rows - 1) * columns >= visibleCount) {
                    rows--;
                }

                if (columns * (rows - 1) >= visibleCount) {
                    rows--;
                }
            } while (previousRows != rows || previousColumns != columns);

            int spacingX;
            // Each gap is the space left over divided by columns + 1, capped at 5 pixels. For 4
            // columns, (765 - 352) / 5 = 82, so 5 is used.
            if ((spacingX = (765 - columns * 88) / (columns + 1)) > 5) {
                spacingX = 5;
            }

            int spacingY;
            if ((spacingY = (480 - rows * 19) / (rows + 1)) > 5) {
                spacingY = 5;
            }

            // The margins centre the grid. For 4 by 13 cells with 5-pixel gaps, marginX = (765 -
            // 352 - 15) / 2 = 199 and marginY = (480 - 247 - 60) / 2 = 86, so drawing starts at y
            // 109.
            int marginX = (765 - columns * 88 - spacingX * (columns - 1)) / 2;
            int marginY = (480 - rows * 19 - (rows - 1) * spacingY) / 2;
            int drawY = marginY + 23;
            int drawX = marginX + NpcProtocol.panelX * -468945023;
            int rowIndex = 0;
            boolean hovered = false;
            // The second pass applies the same filter. It fills each column top to bottom, then
            // moves right by 88 plus the gap.
            for (int index = 0; index < SortEntry.count * 1121294703; index++) {
                SortEntry entry = PacketHandler.objectNodes[index];
                if (memberMask == (entry.flags * 438674181 & 0x2000000) || (entry.flags * 438674181 & 0x2000000) == 0) {
                    boolean selectable = true;
                    String levelText = Integer.toString(entry.population * 1599434219);
                    // A population of -1, or above 1980, replaces the number with a label and
                    // makes the cell unselectable, so the cell is never highlighted.
                    if (entry.population * 1599434219 == -1) {
                        levelText = ChatText.noWorldLabel;
                        selectable = false;
                    } else if (entry.population * 1599434219 > 1980) {
                        levelText = ChatText.fullWorldLabel;
                        selectable = false;
                    }

                    int style;
                    // Sprite style is 0 with neither flag, 1 for members only, 2 for isOptionA
                    // only and 3 for both.
                    if (entry.isOptionA()) {
                        if (entry.isMembers()) {
                            style = 3;
                        } else {
                            style = 2;
                        }
                    } else if (entry.isMembers()) {
                        style = 1;
                    } else {
                        style = 0;
                    }

                    // The pointer test compares MouseState.lastClickX and lastClickY against the
                    // 88 by 19 cell. Only a selectable cell can become hoveredWorld.
                    if (MouseState.lastClickX * -1031552075 >= drawX && MouseState.lastClickY * 1941423145 >= drawY && MouseState.lastClickX * -1031552075 < drawX + 88
                            && MouseState.lastClickY * 1941423145 < drawY + 19 && selectable) {
                        NpcProtocol.hoveredWorld = index * 806313189;
                        SceneKey.tileCache[style].drawTinted(drawX, drawY, 128, 16777215);
                        hovered = true;
                    } else {
                        SceneKey.tileCache[style].draw(drawX, drawY);
                    }

                    if (NpcProtocol.tiles != null) {
                        // The flag sprite index is location, plus 8 for members entries.
                        NpcProtocol.tiles[(entry.isMembers() ? 8 : 0) + entry.location * -1139554955].drawIndexed(drawX + 29, drawY);
                    }

                    primaryFont.drawTextCentered(Integer.toString(entry.id * 1685233739), drawX + 15, drawY + 5 + 9, 0, -1);
                    smallFont.drawTextCentered(levelText, drawX + 60, drawY + 9 + 5, 268435455, -1);
                    drawY += spacingY + 19;
                    if (++rowIndex >= rows) {
                        drawY = marginY + 23;
                        drawX += spacingX + 88;
                        rowIndex = 0;
                    }
                }
            }

            // The tooltip shows the hovered entry's label in a box 6 pixels wider than the text
            // and lineHeight + 8 tall, centred on the pointer x and starting 25 pixels below it.
            if (hovered) {
                int tooltipWidth = smallFont.stringWidth(PacketHandler.objectNodes[NpcProtocol.hoveredWorld * 624623853].label) + 6;
                int tooltipHeight = smallFont.lineHeight + 8;
                Rasterizer.fillRect(MouseState.lastClickX * -1031552075 - tooltipWidth / 2, 5 + MouseState.lastClickY * 1941423145 + 20, tooltipWidth, tooltipHeight, 16777120);
                Rasterizer.drawRectOutline(MouseState.lastClickX * -1031552075 - tooltipWidth / 2, 20 + MouseState.lastClickY * 1941423145 + 5, tooltipWidth, tooltipHeight, 0);
                smallFont.drawTextCentered(PacketHandler.objectNodes[NpcProtocol.hoveredWorld * 624623853].label, MouseState.lastClickX * -1031552075,
                        4 + smallFont.lineHeight + MouseState.lastClickY * 1941423145 + 20 + 5, 0, -1);
            }
        }

        // Same copy-or-repaint step as the login branch.
        try {
            Graphics graphics = HuffmanCodec.canvas.getGraphics();
            InputSource.surface.drawTo(graphics, 0, 0);
            return;
        } catch (Exception e) {
            HuffmanCodec.canvas.repaint();
            return;
        }
    }
}
