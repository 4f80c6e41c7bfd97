/** An NPC definition from config group 9: models, name, size, animations, options and transforms. */
public class NpcDefinition extends LinkedNode {
    /**
     * get reads definitions from group 9 of this archive, one file per id.
     */
    static Archive configArchive;
    /**
     * The archive buildModel loads each model part from.
     */
    static Archive modelArchive;
    /**
     * Decoded definitions keyed by id; get returns the shared cached instance on a hit.
     */
    static ObjectCache cache = new ObjectCache(64);
    /**
     * Lit body models, shared with Npc.getSource, which uses the same id key.
     */
    static ObjectCache modelCache = new ObjectCache(50);
    int id;
    /**
     * Stays the literal text "null" unless opcode 2 sets a name.
     */
    String name = "null";
    int[] modelIds;
    int[] chatheadModelIds;
    short[] recolorFrom;
    short[] recolorTo;
    int tileScale = 1718814713;
    int transformId = -1830636768;
    int idleAnimId = 1248855625;
    int walkAnimId = 1071081845;
    int walkBackAnimId = -1049662297;
    int walkRightAnimId = -2108174335;
    int walkLeftAnimId = -1551627733;
    int turnAnimId = 2029694883;
    int runAnimId = 743030905;
    /**
     * Five slots filled by opcodes 30 to 34; a slot stays null when unset or when its text matches
     * the hidden action.
     */
    String[] options = new String[5];
    int offset;
    int offsetX = -1549806575;
    int mapFunctionId = -1487997722;
    int varbitId = 758679315;
    int varpId = -1720135211;
    /**
     * Null unless opcode 16 was present; resolveTransform, getModel and Npc.getSource all test it.
     */
    int[] transformIds;
    boolean visible = true;
    boolean hollow = false;
    boolean active = true;
    boolean renderFirst = false;

    /**
     * Opcodes until 0: 1 u8 n then n u16 model ids; 2 name; 3 u8 size; 4 u16 stand, turn and run
     * animations; 5 u16 walk, walk back, walk right and walk left animations; 6 u16 turn speed;
     * 7 u16 combat level; 8 u16 head icon; 9 u8 health bar width; 10 u8 n then n u16 chathead
     * models; 11 u8 n then n pairs of u16 recolours; 12 hidden from menus; 13 menus only when
     * focused; 14 does not slow down on turns; 15 drawn first; 16 u16 varbit, u16 varp, u8 n and
     * n+1 u16 transform ids (65535 for none); 30-34 options.
     */
    static NpcDefinition get(int id) {
        NpcDefinition def;
        if ((def = (NpcDefinition) cache.get(id)) != null) {
            return def;
        }
        def = new NpcDefinition();
        def.id = id * 691439225;
        // A missing file leaves every field at its default, and that plain definition is still
        // cached, so the miss is not retried.
        byte[] data = configArchive.getFile(9, id, null);
        if (data != null) {
            def.decode(new PacketBuffer(data));
        }
        cache.put(def, id);
        return def;
    }

    private void decode(PacketBuffer buffer) {
        int opcode;
        // Opcode 0 ends the definition; an opcode not listed below reads no bytes.
        while ((opcode = buffer.readUnsignedByte()) != 0) {
            if (opcode == 1) {
                // A count byte, then that many u16 ids; a count of 0 gives an empty array, not
                // null.
                this.modelIds = readIds(buffer, buffer.readUnsignedByte());
            } else if (opcode == 2) {
                this.name = buffer.readString();
            } else if (opcode == 3) {
                this.tileScale = buffer.readUnsignedByte() * 1718814713;
            } else if (opcode == 4) {
                this.walkAnimId = readAnim(buffer) * -1071081845;
                this.turnAnimId = readAnim(buffer) * -2029694883;
                this.runAnimId = readAnim(buffer) * -743030905;
            } else if (opcode == 5) {
                this.idleAnimId = readAnim(buffer) * -1248855625;
                this.walkBackAnimId = readAnim(buffer) * 1049662297;
                this.walkRightAnimId = readAnim(buffer) * 2108174335;
                this.walkLeftAnimId = readAnim(buffer) * 1551627733;
            } else if (opcode == 6) {
                this.transformId = buffer.readUnsignedShort() * -1533602407;
            } else if (opcode == 7) {
                this.offset = buffer.readUnsignedShort() * 1335533653;
            } else if (opcode == 8) {
                // Here 65535 reads as -1, while opcodes 6 and 7 keep the raw u16.
                this.offsetX = readAnim(buffer) * 1549806575;
            } else if (opcode == 9) {
                this.mapFunctionId = buffer.readUnsignedByte() * -1910752419;
            } else if (opcode == 10) {
                this.chatheadModelIds = readIds(buffer, buffer.readUnsignedByte());
            } else if (opcode == 11) {
                // Pairs are read interleaved, so recolorFrom[i] always matches recolorTo[i]; u16
                // values above 32767 become negative shorts, e.g. 40000 becomes -25536.
                int count = buffer.readUnsignedByte();
                this.recolorFrom = new short[count];
                this.recolorTo = new short[count];
                for (int i = 0; i < count; ++i) {
                    this.recolorFrom[i] = (short) buffer.readUnsignedShort();
                    this.recolorTo[i] = (short) buffer.readUnsignedShort();
                }
            } else if (opcode == 12) {
                this.visible = false;
            } else if (opcode == 13) {
                this.hollow = true;
            } else if (opcode == 14) {
                this.active = false;
            } else if (opcode == 15) {
                this.renderFirst = true;
            } else if (opcode == 16) {
                this.varbitId = readAnim(buffer) * -758679315;
                this.varpId = readAnim(buffer) * 1720135211;
                int count = buffer.readUnsignedByte();
                // count + 1 ids are read, so a count byte of 2 gives three entries (indices 0 to
                // 2), and each 65535 becomes -1 for no transform.
                this.transformIds = new int[count + 1];
                for (int i = 0; i <= count; ++i) {
                    this.transformIds[i] = readAnim(buffer);
                }
            } else if (opcode >= 30 && opcode < 35) {
                this.options[opcode - 30] = buffer.readString();
                // The comparison ignores case, so any casing of ChatText.hiddenAction empties the
                // slot.
                if (this.options[opcode - 30].equalsIgnoreCase(ChatText.hiddenAction)) {
                    this.options[opcode - 30] = null;
                }
            }
        }
    }

    private static int[] readIds(PacketBuffer buffer, int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; ++i) {
            ids[i] = buffer.readUnsignedShort();
        }
        return ids;
    }

    /** A u16 where 65535 means none (-1). */
    private static int readAnim(PacketBuffer buffer) {
        int value = buffer.readUnsignedShort();
        return value == 65535 ? -1 : value;
    }

    /** The definition the varbit, or else the varp, selects; null when it selects none. */
    final NpcDefinition resolveTransform() {
        int value = -1;
        // The varbit takes precedence and the varp is read only without one; with neither, value
        // stays -1 and null is returned.
        if (this.varbitId * 744334565 != -1) {
            value = SceneObject2.getTileFlags(this.varbitId * 744334565);
        } else if (this.varpId * 808067203 != -1) {
            value = NoiseGenerator.varpValues[this.varpId * 808067203];
        }
        // Out-of-range values and -1 entries give null instead of an exception; e.g. value 3 with
        // three transformIds is rejected.
        if (value < 0 || value >= this.transformIds.length || this.transformIds[value] == -1) {
            return null;
        }
        // The result may itself have transforms; it is not resolved again here, though getModel
        // resolves it again through its recursion.
        return get(this.transformIds[value]);
    }

    /** The chathead model, merged and recoloured; null while a part is not loaded. */
    final Model getModel() {
        // Recursing through getModel follows a chain of transforms; a transform to nothing gives
        // null.
        if (this.transformIds != null) {
            NpcDefinition transformed = this.resolveTransform();
            return transformed == null ? null : transformed.getModel();
        }
        // Uses the chathead ids, not the body modelIds.
        return this.buildModel(this.chatheadModelIds);
    }

    /**
     * The body model lit once and cached by id, animated by a sequence and a movement animation
     * (either may be null); used when a player is shown as this NPC.
     */
    final Model2 getModel(Animation sequence, int frame, Animation movement, int movementFrame) {
        // Same cache and key as Npc.getSource, so a body lit in either place is reused by the
        // other.
        Model2 model = (Model2) modelCache.get(this.id * 1380254665);
        if (model == null) {
            Model unlit = this.buildModel(this.modelIds);
            if (unlit == null) {
                return null;
            }
            model = unlit.light(64, 768, -50, -10, -50);
            modelCache.put(model, this.id * 1380254665);
        }
        // Picks the animation the same way as Npc.getSource, but applies no addGraphic.
        if (sequence != null && movement != null) {
            return sequence.animateBlended(model, frame, movement, movementFrame);
        }
        if (sequence != null) {
            return sequence.animate(model, frame);
        }
        return movement != null ? movement.animate(model, movementFrame) : model;
    }

    /** Merges the given model ids and applies the recolours; null while a part is not loaded. */
    final Model buildModel(int[] ids) {
        if (ids == null) {
            return null;
        }
        Model[] parts = new Model[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            // Returns null at the first part Model.load does not give, before any merging or
            // recolouring.
            if ((parts[i] = Model.load(modelArchive, ids[i], 0)) == null) {
                return null;
            }
        }
        // A single part is used as is, so the recolours apply to the object Model.load returned;
        // several parts are merged into a new Model.
        Model model = parts.length == 1 ? parts[0] : new Model(parts, parts.length);
        // recolorTo has the same length as recolorFrom, since opcode 11 always creates both
        // together.
        if (this.recolorFrom != null) {
            for (int i = 0; i < this.recolorFrom.length; ++i) {
                model.recolor(this.recolorFrom[i], this.recolorTo[i]);
            }
        }
        return model;
    }
}
