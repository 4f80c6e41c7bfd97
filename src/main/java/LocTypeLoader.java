/** Loads loc definitions from group 6 of the config archive and caches them by id. */
public final class LocTypeLoader {

    /** The same as {@link #get}. */
    static ObjectDefinition3 load(int id) { return get(id); }

    /**
     * While configArchive is null, every id decodes to the defaults.
     */
    static Archive configArchive;
    static Archive modelArchive;
    static ObjectCache cache = new ObjectCache(64);

    /** The same as {@link #get}. */
    static ObjectDefinition3 getLocType(int id) { return get(id); }

    /** The cached definition, decoded on first use; an id without data gives the defaults. */
    static ObjectDefinition3 get(int id) {
        // A cached definition is returned without reading the archive.
        ObjectDefinition3 definition = (ObjectDefinition3) cache.get(id);
        if (definition == null) {
            // Group 6 holds one file per loc id; a null archive or a missing file leaves the
            // defaults.
            byte[] data = configArchive == null ? null : configArchive.getFile(6, id);
            definition = new ObjectDefinition3();
            // The id is kept in the definition's plane field.
            definition.plane = id * -1673633643;
            if (data != null) {
                decode(definition, new PacketBuffer(data));
            }
            // For example, models with types {10} and no actions count as interactive, while
            // models with types {0} count only if an action survives; opcode 5 leaves types null,
            // so any models count.
            if (definition.translucency * -1087968583 == -1) {
                // Without an explicit flag, a loc can be interacted with when it has a model of
                // type 10 or any actions; 0 marks it as not interactive.
                boolean interactive = definition.models != null && (definition.types == null || definition.types[0] == 10);
                // Null slots, including actions dropped as Hidden, do not count.
                for (String action : definition.actions) {
                    interactive |= action != null;
                }
                // A 0 stored here is what makes LocPlacement give the loc a negative tag.
                definition.translucency = (interactive ? 1 : 0) * -1009648759;
            }
            // The definition is cached only after the default is filled in, so cache hits see the
            // final value; defaults for ids without data are put in the cache too.
            cache.put(definition, id);
        }
        return definition;
    }

    /** Reads opcodes until 0; unknown ones read nothing. */
    static void decode(ObjectDefinition3 def, PacketBuffer buffer) {
        int opcode;
        while ((opcode = buffer.readUnsignedByte()) != 0) {
            // Opcode 1 reads a model id and a type for each entry; opcode 5 reads model ids only
            // and leaves types null.
            if (opcode == 1 || opcode == 5) {
                int count = buffer.readUnsignedByte();
                def.models = new int[count];
                def.types = opcode == 1 ? new int[count] : null;
                for (int i = 0; i < count; i++) {
                    def.models[i] = buffer.readUnsignedShort();
                    if (opcode == 1) {
                        def.types[i] = buffer.readUnsignedByte();
                    }
                }
            } else if (opcode == 2) {
                def.name = buffer.readString();
            } else if (opcode == 14) {
                // Width and length become the footprint that LocPlacement swaps by rotation.
                def.width = buffer.readUnsignedByte() * -275442441;
            } else if (opcode == 15) {
                def.length = buffer.readUnsignedByte() * -1373937319;
            } else if (opcode == 17) {
                // Opcode 17 clears both height and shadowed; opcode 18 clears only shadowed.
                def.height = 0;
                def.shadowed = false;
            } else if (opcode == 18) {
                def.shadowed = false;
            } else if (opcode == 19) {
                // An explicit flag from opcode 19 skips the default that get works out.
                def.translucency = buffer.readUnsignedByte() * -1009648759;
            } else if (opcode == 21) {
                def.shadeLevel = 0;
            } else if (opcode == 22) {
                def.deepCopy = true;
            } else if (opcode == 23) {
                def.solid = true;
            } else if (opcode == 24) {
                // 65535 stands for none and is stored as -1, which lets LocPlacement build a fixed
                // model.
                int animation = buffer.readUnsignedShort();
                def.scaleX = (animation == 65535 ? -1 : animation) * -81554395;
            } else if (opcode == 27) {
                // Opcode 27 sets height to a fixed value instead of reading one.
                def.height = -1895486563;
            } else if (opcode == 28) {
                def.scaleZ = buffer.readUnsignedByte() * -28498723;
            } else if (opcode == 29) {
                def.translateX = buffer.readByte() * 908961459;
            } else if (opcode == 39) {
                // The signed byte is multiplied by 25 before it is stored.
                def.translateZ = buffer.readByte() * 25 * -1456374601;
            } else if (opcode >= 30 && opcode < 35) {
                // Opcodes 30 to 34 fill action slots 0 to 4.
                def.actions[opcode - 30] = buffer.readString();
                // Hidden, in any letter case, clears the slot so that it does not count toward the
                // interactive default.
                if (def.actions[opcode - 30].equalsIgnoreCase("Hidden")) {
                    def.actions[opcode - 30] = null;
                }
            } else if (opcode == 40 || opcode == 41) {
                int count = buffer.readUnsignedByte();
                short[] from = new short[count];
                short[] to = new short[count];
                for (int i = 0; i < count; i++) {
                    // Each value is read unsigned and then cast to short, so 65535 is kept as -1
                    // and 32768 as -32768.
                    from[i] = (short) buffer.readUnsignedShort();
                    to[i] = (short) buffer.readUnsignedShort();
                }
                // Opcode 40 fills the rotate pair, and opcode 41 fills the translate pair.
                if (opcode == 40) {
                    def.rotateAxes = from;
                    def.rotateAngles = to;
                } else {
                    def.translateAxes = from;
                    def.translateOffsets = to;
                }
            } else if (opcode == 62) {
                def.mirrored = true;
            } else if (opcode == 64) {
                def.visible = false;
            } else if (opcode == 65) {
                def.scaleXValue = buffer.readUnsignedShort() * 1232232731;
            } else if (opcode == 66) {
                def.scaleYValue = buffer.readUnsignedShort() * -676810035;
            } else if (opcode == 67) {
                def.scaleZValue = buffer.readUnsignedShort() * -247051907;
            } else if (opcode == 68 || opcode == 69) {
                // These values are read and dropped to keep the buffer aligned: two bytes for 68,
                // one for 69.
                if (opcode == 68) {
                    buffer.readUnsignedShort();
                } else {
                    buffer.readUnsignedByte();
                }
            } else if (opcode == 70) {
                // The offsets are read as signed shorts.
                def.offsetX = buffer.readShort() * 457409289;
            } else if (opcode == 71) {
                def.offsetY = buffer.readShort() * -1130433297;
            } else if (opcode == 72) {
                def.offsetZ = buffer.readShort() * -1658470671;
            } else if (opcode == 73) {
                def.occludes = true;
            } else if (opcode == 74) {
                def.sharedLight = true;
            } else if (opcode == 75) {
                def.mapId = buffer.readUnsignedByte() * 1217661063;
            } else if (opcode == 77 || opcode == 92) {
                // Variants: a varbit or varp picks one of the child ids, the last being the default.
                int varbit = buffer.readUnsignedShort();
                int varp = buffer.readUnsignedShort();
                // Both ids use 65535 for -1.
                def.animationId = (varbit == 65535 ? -1 : varbit) * 1206554987;
                def.secondaryAnimId = (varp == 65535 ? -1 : varp) * 1286125569;
                int fallback = -1;
                if (opcode == 92) {
                    fallback = buffer.readUnsignedShort();
                    fallback = fallback == 65535 ? -1 : fallback;
                }
                int count = buffer.readUnsignedByte();
                // The array has two slots beyond count: count + 1 ids are read, then the fallback
                // goes last. With count 2, ids fill slots 0 to 2 and slot 3 holds the fallback,
                // which is -1 for opcode 77.
                def.childIds = new int[count + 2];
                for (int i = 0; i <= count; i++) {
                    int child = buffer.readUnsignedShort();
                    def.childIds[i] = child == 65535 ? -1 : child;
                }
                def.childIds[count + 1] = fallback;
            } else if (opcode == 78) {
                def.mapFunctionId = buffer.readUnsignedShort() * -1581974417;
                // Opcodes 78 and 79 both set clipX, so the later one wins.
                def.clipX = buffer.readUnsignedByte() * -1995053667;
            } else if (opcode == 79) {
                def.clipZ = buffer.readUnsignedShort() * 1431688575;
                def.clipOffsetX = buffer.readUnsignedShort() * -1631855545;
                def.clipX = buffer.readUnsignedByte() * -1995053667;
                int count = buffer.readUnsignedByte();
                def.originalColors = new int[count];
                for (int i = 0; i < count; i++) {
                    def.originalColors[i] = buffer.readUnsignedShort();
                }
            } else if (opcode == 81) {
                // The byte is scaled by 256 before it is stored.
                def.shadeLevel = buffer.readUnsignedByte() * 256 * 1977563929;
            } else if (opcode == 82) {
                def.ambientLight = buffer.readUnsignedShort() * 1896577965;
            }
        }
    }
}
