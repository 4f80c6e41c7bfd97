/**
 * Describes a figure's look as twelve body slots, five colour indices and a members flag, and
 * turns it into a lit Model2 shared through hashCache. setConfig stores the arrays, filling in
 * default kits when none are given, and then calls updateHash, which folds the slots, colours and
 * flag into stateHash. buildModel uses that hash as its cache key, builds and lights the model on
 * a miss, and falls back to this instance's last built model while part files are still loading;
 * it applies any animations last. When cachedKeyIndex is set, computeKey and buildModel defer to a
 * ComponentRegistry entry instead. renderEntities is a separate static pass that hands visible
 * NPCs to the scene.
 */
public final class SceneKey {
    /**
     * Indexed by colour slot and then by configValues entry; buildModel only recolours when the
     * index is below the row length, so an empty row skips that colour.
     */
    public static short[][] shadeTable;
    // Body colour replacements by part; the data is not part of this code, so it is empty.
    static {
        shadeTable = new short[5][0];
    }
    static Sprite[] tileCache;
    /** The title screen's regular font. */
    static ClippedSprite regularFont;
    /**
     * Twelve slots: a value below 256 means empty, 256 to 511 holds a body kit id plus 256, and
     * 512 and up holds an item id plus 512.
     */
    int[] configIds;
    /**
     * Five colour indices, each looked up in two recolour tables in buildModel and folded into the
     * hash by updateHash.
     */
    int[] configValues;
    /**
     * Picks the second set of item model ids and vertical offset in buildModel, and shifts the
     * default kit search by 7 in setConfig.
     */
    public boolean members;
    /**
     * Stored through a multiplier; when the value read back is not -1, the key and the model both
     * come from that ComponentRegistry entry.
     */
    int cachedKeyIndex;
    /**
     * Kept through a multiplier; read back, it is the hashCache key for the model with no
     * animation overrides.
     */
    private long stateHash;

    /**
     * Maps the seven default kit search groups to the slot each one fills, so group 0 fills slot
     * 8; slots 0, 1, 2, 3 and 5 stay 0, which means empty.
     */
    static int[] slotOrder = new int[]{8, 11, 4, 6, 9, 7, 10};

    /**
     * Shared by every instance, so figures with equal hashes reuse one built model.
     */
    public static ObjectCache hashCache = new ObjectCache(260);

    /**
     * Key of the last model this instance built, kept through a multiplier; buildModel falls back
     * to that cached model while a new look is still loading.
     */
    private long lastHash;

    /**
     * Gives an int key for the look, which is either packed from selected fields or taken from the
     * registry entry.
     */
    public final int computeKey() {
        // Without a registry entry the key adds shifted slot and colour values; for example,
        // configValues[0] = 2 alone gives 2 << 25 = 67108864.
        if (cachedKeyIndex * 942739005 == -1) {
            return (this.configIds[8] << 10) + (this.configIds[0] << 15) + (this.configValues[0] << 25) + (this.configValues[4] << 20) + (this.configIds[11] << 5) + this.configIds[1];
        } else {
            // A registry-backed figure keys on the entry's scaled id added to a fixed base.
            return 305419896 + ComponentRegistry.get(cachedKeyIndex * 942739005).id * 1380254665;
        }
    }

    /**
     * Replaces the whole look. configValues is stored as given and must hold at least five
     * entries, because updateHash and buildModel read indices 0 to 4; a given configIds must hold
     * twelve.
     */
    public final void setConfig(int[] configIds, int[] configValues, boolean members, int cacheIndex) {
        if (configIds == null) {
            // pick the first matching default kit for each slot
            configIds = new int[12];

            // For each of the seven groups, takes the lowest kit id whose definition exists, is
            // not flagged hasAlpha, and has a scaled hue equal to the group plus 7 when members is
            // set; with members, group 2 looks for hue 9.
            for (int slot = 0; slot < 7; ++slot) {
                // Kit ids are tried from 0 up to the scaled TextureLoader.counter, and a group
                // with no match leaves its slot at 0.
                for (int id = 0; id < TextureLoader.counter * -1534763975; ++id) {
                    TextureLoader kit;
                    if ((kit = UpdateThread.loadDefinition(id)) != null && !kit.hasAlpha && kit.hue * -1568050933 == slot + (members ? 7 : 0)) {
                        configIds[slotOrder[slot]] = id + 256;
                        break;
                    }
                }
            }
        }

        this.configIds = configIds;
        this.configValues = configValues;
        this.members = members;
        // Stored through a multiplier; pass -1 for no registry entry, as setMembers does.
        this.cachedKeyIndex = cacheIndex * 271284501;
        // Recomputing here keeps the cache key in step with the new slots and evicts the old key's
        // model if the hash changed.
        this.updateHash();
    }

    /**
     * Only a real change rebuilds: the slots are replaced by fresh defaults for the new flag, the
     * colours are kept, and any registry entry is cleared.
     */
    public final void setMembers(boolean members) {
        if (this.members != members) {
            this.setConfig(null, this.configValues, members, -1);
        }
    }

    final void updateHash() {
        // The old key is read back before anything changes, so its model can be evicted at the
        // end.
        long prevHash = this.stateHash * -3008304834187156363L;
        // Slots 5 and 9 trade places only while hashing, so each is hashed in the other's
        // position; both are restored before returning.
        int saved5 = this.configIds[5];
        int saved9 = this.configIds[9];
        this.configIds[5] = saved9;
        this.configIds[9] = saved5;
        this.stateHash = 0L;

        int index;
        // Each slot shifts the hash left 4 bits and adds its kit or item value; for example,
        // configIds[11] = 259 alone, with colours 0 and members false, ends this loop at 3, five
        // colour steps make 3 << 15 = 98304, and the last step gives 196608.
        for (index = 0; index < 12; ++index) {
            this.stateHash = (this.stateHash * -3008304834187156363L << 4) * 5855792400499903453L;
            if (this.configIds[index] >= 256) {
                this.stateHash += 5855792400499903453L * (long) (this.configIds[index] - 256);
            }
        }

        // Slots 0 and 1 are added a second time, shifted down by 4 and by 8, on top of the packed
        // value.
        if (this.configIds[0] >= 256) {
            this.stateHash += (long) (this.configIds[0] - 256 >> 4) * 5855792400499903453L;
        }

        if (this.configIds[1] >= 256) {
            this.stateHash += (long) (this.configIds[1] - 256 >> 8) * 5855792400499903453L;
        }

        // Colour indices go in three bits apart, with no masking.
        for (index = 0; index < 5; ++index) {
            this.stateHash = (this.stateHash * -3008304834187156363L << 3) * 5855792400499903453L;
            this.stateHash += 5855792400499903453L * (long) this.configValues[index];
        }

        this.stateHash = 5855792400499903453L * (-3008304834187156363L * this.stateHash << 1);
        this.stateHash += (this.members ? 1 : 0) * 5855792400499903453L;
        this.configIds[5] = saved5;
        this.configIds[9] = saved9;
        // A zero old key, as on first use, evicts nothing, and an unchanged hash keeps its cached
        // model.
        if (prevHash != 0L && prevHash != -3008304834187156363L * this.stateHash) {
            hashCache.remove(prevHash);
        }

    }

    /**
     * Returns the lit model for the current look, animated by either or both animations. It
     * returns null when parts are still loading and no earlier model of this instance is cached.
     */
    public final Model2 buildModel(Animation animation, int animationFrameA, Animation animation2, int animationFrameB) {
        // A registry-backed figure hands everything, the animations included, to that entry.
        if (this.cachedKeyIndex * 942739005 != -1) {
            return ComponentRegistry.get(this.cachedKeyIndex * 942739005).getModel(animation, animationFrameA, animation2, animationFrameB);
        }
        long key = -3008304834187156363L * this.stateHash;
        int[] configIds = this.configIds;
        // An animation may override slot 5 or slot 3. The slots are copied so the stored look is
        // untouched, and the key is moved by a term built from the difference between the override
        // and the stored slot.
        if (animation != null && (animation.slotFiveOverride * 1369697391 >= 0 || animation.slotThreeOverride * 241398875 >= 0)) {
            configIds = new int[12];

            for (int slot = 0; slot < 12; ++slot) {
                configIds[slot] = this.configIds[slot];
            }

            if (animation.slotFiveOverride * 1369697391 >= 0) {
                key += (long) (animation.slotFiveOverride * 1369697391 - this.configIds[5] << 40);
                configIds[5] = animation.slotFiveOverride * 1369697391;
            }

            if (animation.slotThreeOverride * 241398875 >= 0) {
                key += (long) (animation.slotThreeOverride * 241398875 - this.configIds[3] << 48);
                configIds[3] = animation.slotThreeOverride * 241398875;
            }
        }

        Model2 model;
        // On a cache miss, this first checks that every file the slots need is ready in its
        // archive, without loading any of them.
        if ((model = (Model2) hashCache.get(key)) == null) {
            boolean missing = false;

            for (int slot = 0; slot < 12; ++slot) {
                int id = configIds[slot];
                // A kit slot is ready when its kit has no pixels list or when every listed file is
                // ready.
                if (id >= 256 && id < 512) {
                    TextureLoader kit = UpdateThread.loadDefinition(id - 256);
                    boolean ready;
                    if (kit.pixels != null) {
                        boolean allReady = true;

                        for (int part = 0; part < kit.pixels.length; ++part) {
                            if (!TextureLoader.archive.isFileReady(kit.pixels[part], 0)) {
                                allReady = false;
                            }
                        }
                        ready = allReady;
                    } else {
                        ready = true;
                    }

                    if (!ready) {
                        missing = true;
                    }
                }

                if (id >= 512) {
                    ModelDefinition item = PacketProcessor.loadItemDefinition(id - 512);
                    // An item uses up to three model ids, taken from the alternate set when
                    // members is true. A first id of -1 means the item adds no model and counts as
                    // ready, while later -1 entries are skipped.
                    boolean alternate = this.members;
                    int firstModel = item.lightAmbient * -923439813;
                    int secondModel = item.specularPower * 1026282533;
                    int thirdModel = item.ambientLight2 * 135071437;
                    if (alternate) {
                        firstModel = item.lightDiffuse * -219283847;
                        secondModel = item.sharpness * 1201840743;
                        thirdModel = item.lightSpread * -257942163;
                    }

                    boolean ready;
                    if (firstModel == -1) {
                        ready = true;
                    } else {
                        boolean allReady = true;
                        if (!ScriptInterpreter.currentScript.isFileReady(firstModel, 0)) {
                            allReady = false;
                        }

                        if (secondModel != -1 && !ScriptInterpreter.currentScript.isFileReady(secondModel, 0)) {
                            allReady = false;
                        }

                        if (thirdModel != -1 && !ScriptInterpreter.currentScript.isFileReady(thirdModel, 0)) {
                            allReady = false;
                        }
                        ready = allReady;
                    }

                    if (!ready) {
                        missing = true;
                    }
                }
            }

            // While anything is loading, the last model this instance built is reused if it is
            // still cached; it is still animated below but is not stored under the new key.
            // Otherwise null is returned.
            if (missing) {
                if (3821891208152933781L * this.lastHash != -1L) {
                    model = (Model2) hashCache.get(3821891208152933781L * this.lastHash);
                }

                if (model == null) {
                    return null;
                }
            }

            if (model == null) {
                // Up to twelve parts, one for each slot that yields a model, so partCount can be
                // below 12.
                Model[] parts = new Model[12];
                int partCount = 0;

                for (int slot = 0; slot < 12; ++slot) {
                    int id = configIds[slot];
                    if (id >= 256 && id < 512) {
                        TextureLoader kit;
                        Model part;
                        // A kit's model files are loaded and merged into one when there are
                        // several. Then recolour pairs from xCoords to yCoords and retexture pairs
                        // from zCoords to palette are applied index by index.
                        if ((kit = UpdateThread.loadDefinition(id - 256)).pixels == null) {
                            part = null;
                        } else {
                            Model[] pieces = new Model[kit.pixels.length];

                            for (int piece = 0; piece < kit.pixels.length; ++piece) {
                                pieces[piece] = Model.load(TextureLoader.archive, kit.pixels[piece], 0);
                            }

                            Model merged;
                            if (pieces.length != 1) {
                                merged = new Model(pieces, pieces.length);
                            } else {
                                merged = pieces[0];
                            }

                            if (kit.xCoords != null) {
                                for (int index = 0; index < kit.xCoords.length; ++index) {
                                    merged.recolor(kit.xCoords[index], kit.yCoords[index]);
                                }
                            }

                            if (kit.zCoords != null) {
                                for (int index = 0; index < kit.zCoords.length; ++index) {
                                    merged.retexture(kit.zCoords[index], kit.palette[index]);
                                }
                            }
                            part = merged;
                        }

                        if (part != null) {
                            parts[partCount++] = part;
                        }
                    }

                    if (id >= 512) {
                        ModelDefinition item = PacketProcessor.loadItemDefinition(id - 512);
                        boolean alternate = this.members;
                        int firstModel = item.lightAmbient * -923439813;
                        int secondModel = item.specularPower * 1026282533;
                        int thirdModel = item.ambientLight2 * 135071437;
                        if (alternate) {
                            firstModel = item.lightDiffuse * -219283847;
                            secondModel = item.sharpness * 1201840743;
                            thirdModel = item.lightSpread * -257942163;
                        }

                        Model part;
                        if (firstModel == -1) {
                            part = null;
                        } else {
                            Model merged = Model.load(ScriptInterpreter.currentScript, firstModel, 0);
                            // The second and third models are merged only when present, and a
                            // third model is ignored if there is no second.
                            if (secondModel != -1) {
                                Model second = Model.load(ScriptInterpreter.currentScript, secondModel, 0);
                                if (thirdModel != -1) {
                                    Model third = Model.load(ScriptInterpreter.currentScript, thirdModel, 0);
                                    Model[] pieces = new Model[]{merged, second, third};
                                    merged = new Model(pieces, 3);
                                } else {
                                    Model[] pieces = new Model[]{merged, second};
                                    merged = new Model(pieces, 2);
                                }
                            }

                            // The vertical offset comes from lightDirection in the normal set and
                            // from shadowStrength in the alternate set; zero skips the translate.
                            if (!alternate && item.lightDirection * 527003271 != 0) {
                                merged.translate(0, item.lightDirection * 527003271, 0);
                            }

                            if (alternate && item.shadowStrength * 891952397 != 0) {
                                merged.translate(0, item.shadowStrength * 891952397, 0);
                            }

                            if (item.recolorFrom != null) {
                                for (int index = 0; index < item.recolorFrom.length; ++index) {
                                    merged.recolor(item.recolorFrom[index], item.recolorTo[index]);
                                }
                            }

                            if (item.retextureFrom != null) {
                                for (int index = 0; index < item.retextureFrom.length; ++index) {
                                    merged.retexture(item.retextureFrom[index], item.retextureTo[index]);
                                }
                            }
                            part = merged;
                        }

                        if (part != null) {
                            parts[partCount++] = part;
                        }
                    }
                }

                Model combined = new Model(parts, partCount);

                // Each of the five colour indices recolours the combined model twice, once through
                // shadeTable and once through SystemInfo.shortTable. An index past a row's end
                // leaves that colour alone.
                for (int index = 0; index < 5; ++index) {
                    if (this.configValues[index] < shadeTable[index].length) {
                        combined.recolor(ScriptMode.shortBuffer[index], shadeTable[index][this.configValues[index]]);
                    }

                    if (this.configValues[index] < SystemInfo.shortTable[index].length) {
                        combined.recolor(PacketWriter.colorTable[index], SystemInfo.shortTable[index][this.configValues[index]]);
                    }
                }

                // Lighting happens once with fixed arguments, before caching, so models taken from
                // hashCache are already lit.
                model = combined.light(64, 850, -30, -50, -30);
                // Only freshly built models are stored, under the key that includes any slot
                // overrides, and that key becomes lastHash.
                hashCache.put(model, key);
                this.lastHash = key * 186498087929658813L;
            }
        }

        if (animation == null && animation2 == null) {
            return model;
        } else {
            Model2 animated;
            // With both animations the two are blended; otherwise whichever one is present is
            // applied with its own frame.
            if (animation != null && animation2 != null) {
                animated = animation.animateBlended(model, animationFrameA, animation2, animationFrameB);
            } else if (animation != null) {
                animated = animation.animate(model, animationFrameA);
            } else {
                animated = animation2.animate(model, animationFrameB);
            }

            return animated;
        }
    }

    /**
     * In one call, handles only the NPCs whose definition's renderFirst equals flag. It passes
     * each visible, interactable one on the 104 by 104 area to the scene.
     */
    static final void renderEntities(boolean flag) {
        for (int index = 0; index < GameApplet.npcCount * 1974577941; ++index) {
            Npc entity = GameApplet.npcs[GameApplet.npcIndices[index]];
            // The NPC's index is shifted up 14 bits and added to 1 << 29; for example, index 3
            // gives 49152 + 536870912 = 536920064.
            int tag = (GameApplet.npcIndices[index] << 14) + 536870912;
            if (entity != null && entity.isInteractable() && flag == entity.camera.renderFirst) {
                NpcDefinition definition;
                boolean shown;
                check: {
                    // With transformIds, the form depends on a varbit or, failing that, a varp. A
                    // value outside the array, or an entry of -1, hides the NPC.
                    if ((definition = entity.camera).transformIds != null) {
                        int transform = -1;
                        if (definition.varbitId * 744334565 != -1) {
                            transform = SceneObject2.getTileFlags(definition.varbitId * 744334565);
                        } else if (definition.varpId * 808067203 != -1) {
                            transform = NoiseGenerator.varpValues[definition.varpId * 808067203];
                        }

                        if (transform < 0 || transform >= definition.transformIds.length || definition.transformIds[transform] == -1) {
                            shown = false;
                            break check;
                        }
                    }

                    shown = true;
                }

                if (shown) {
                    // Shifting right by 7 gives the tile, and the low 7 bits give the spot within
                    // it; for example, 6464 is tile 50, and since 6464 & 127 is 64 it sits at the
                    // centre.
                    int tileX = entity.screenX * -1051150961 >> 7;
                    int tileY = entity.screenY * -844883935 >> 7;
                    if (tileX >= 0 && tileX < 104 && tileY >= 0 && tileY < 104) {
                        // A one-tile NPC standing at a tile centre claims that tile for this
                        // render cycle. Another such NPC on the same tile in the same cycle is
                        // skipped.
                        if (entity.tileScale * -357547515 == 1 && (entity.screenX * -1051150961 & 127) == 64 && (entity.screenY * -844883935 & 127) == 64) {
                            if (GameApplet.tileCycles[tileX][tileY] == GameApplet.renderCycle * -246782549) {
                                continue;
                            }

                            GameApplet.tileCycles[tileX][tileY] = GameApplet.renderCycle * -246782549;
                        }

                        if (!entity.camera.visible) {
                            // Subtracting Integer.MIN_VALUE flips bit 31 of the tag for NPCs whose
                            // definition is not visible.
                            tag -= Integer.MIN_VALUE;
                        }

                        // The height is sampled at the position shifted by the scaled tileScale
                        // term minus 64 on each axis, and 60 plus that same amount is passed to
                        // addEntity.
                        ObjectState.owner.addEntity(DataLoader.currentLevel * -1093536619, entity.screenX * -1051150961, entity.screenY * -844883935, TileHeights.getHeight(entity.screenX * -1051150961 + (entity.tileScale * -1408204480 - 64), entity.screenY * -844883935 + (entity.tileScale * -1408204480 - 64), DataLoader.currentLevel * -1093536619), 60 + (entity.tileScale * -1408204480 - 64), entity, entity.regionX * 1933495885, tag, entity.moving);
                    }
                }
            }
        }
    }

}
