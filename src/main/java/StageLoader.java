import java.awt.Component;

/**
 * Loader helpers for startup; advanceStage is called repeatedly and does one step per call, moving
 * loadingStage on only when that step is complete.
 */
final public class StageLoader extends LinkedNode {

    String[] resourceNames;
    int[] tileFlags;
    int pendingCount;
    int pendingIndex;
    static ObjectDefinition lastDefinition;
    int loadedCount;
    int[] sceneIds;
    int stageIndex;
    static ObjectCache cache = new ObjectCache(128);

    /**
     * Any Throwable from the lookup is swallowed, so this never passes a failure to its caller.
     */
    static void initCheck() {
        if (null != UpdateThread.instance) {
            try {
                GameApplet applet = GameApplet.instance;
                Object[] args = new Object[1];
                args[0] = MidiSynthesizer.getChannelCount();
            } catch (Throwable ignored) {
            }
        }
    }

    // Runs one step of the loading sequence; stage values are stored encoded and decoded by the multiplier.
    static void advanceStage() {
        if (GameApplet.loadingStage * 1523524053 == 0) {
            ObjectState.owner = new ScaleRenderer(4, 104, 104, MapRegion.heightMap);

            for (int plane = 0; plane < 4; ++plane) {
                GameApplet.cursors[plane] = new CurrentCursor(104, 104);
            }

            NpcProtocol.spriteCache = new Sprite(512, 512);
            NpcProtocol.statusText = ChatText.memoryAllocatedText;
            NpcProtocol.statusCode = 1669447431;
            GameApplet.loadingStage = 356857284;
        } else if (GameApplet.loadingStage * 1523524053 == 20) {
            int[] scales = new int[9];

            int index;
            int angle;
            for (index = 0; index < 9; ++index) {
                // The angle steps by 32 from 143. Index 0 gives angle 143 and distance 1029; index
                // 8 gives angle 399 and distance 1797.
                angle = (index << 5) + 128 + 15;
                int distance = angle * 3 + 600;
                int sine = Geometry.sineTable[angle];
                // The shift by 16 divides the fixed-point product by 65536, rounding toward
                // negative infinity.
                scales[index] = (distance * sine) >> 16;
            }

            ScaleRenderer.loadIfComplete(scales, 500, 800, 512, 334);
            NpcProtocol.statusText = ChatText.tablesPreparedText;
            NpcProtocol.statusCode = -956072434;
            GameApplet.loadingStage = -1612197722;
        } else if (GameApplet.loadingStage * 1523524053 == 30) {
            WorldUtil.skeletonArchive = GameApplet.createLoader(0, false, true, true);
            BuildStage.skinArchive = GameApplet.createLoader(1, false, true, true);
            ComponentConfig.configArchive = GameApplet.createLoader(2, true, false, true);
            ComponentConfig.interfaceArchive = GameApplet.createLoader(3, false, true, true);
            GameApplet.loaderB = GameApplet.createLoader(4, false, true, true);
            NameEntry.mapArchive = GameApplet.createLoader(5, true, true, true);
            ClientCommands.musicArchive = GameApplet.createLoader(6, true, true, false);
            SettingsUpdater.modelArchive = GameApplet.createLoader(7, false, true, true);
            WorldUtil.spriteArchive = GameApplet.createLoader(8, false, true, true);
            ScriptEvent.textureArchive = GameApplet.createLoader(9, false, true, true);
            Archive.binaryArchive = GameApplet.createLoader(10, false, true, true);
            NetworkWorker.jingleArchive = GameApplet.createLoader(11, false, true, true);
            SocketStream.scriptArchive = GameApplet.createLoader(12, false, true, true);
            Resources.fontArchive = GameApplet.createLoader(13, true, false, true);
            SceneObject4.vorbisArchive = GameApplet.createLoader(14, false, true, false);
            GameApplet.loaderA = GameApplet.createLoader(15, false, true, true);
            NpcProtocol.statusText = ChatText.archivesCreatedText;
            NpcProtocol.statusCode = -1912144868;
            GameApplet.loadingStage = 713714568;
        } else {
            int count;
            if (GameApplet.loadingStage * 1523524053 == 40) {
                count = 0;
                // The weights add up to exactly 100 (model archive 60, loaderB 6, three archives 4
                // each, the other ten 2 each). This makes the sum an overall percentage.
                int progress = count + (WorldUtil.skeletonArchive.getIndexPercent() << 2) / 100;
                progress += (BuildStage.skinArchive.getIndexPercent() << 2) / 100;
                progress += (ComponentConfig.configArchive.getIndexPercent() << 1) / 100;
                progress += (ComponentConfig.interfaceArchive.getIndexPercent() << 1) / 100;
                progress += (GameApplet.loaderB.getIndexPercent() * 6) / 100;
                progress += (NameEntry.mapArchive.getIndexPercent() << 2) / 100;
                progress += (ClientCommands.musicArchive.getIndexPercent() << 1) / 100;
                progress += (SettingsUpdater.modelArchive.getIndexPercent() * 60) / 100;
                progress += (WorldUtil.spriteArchive.getIndexPercent() << 1) / 100;
                progress += (ScriptEvent.textureArchive.getIndexPercent() << 1) / 100;
                progress += (Archive.binaryArchive.getIndexPercent() << 1) / 100;
                progress += (NetworkWorker.jingleArchive.getIndexPercent() << 1) / 100;
                progress += (SocketStream.scriptArchive.getIndexPercent() << 1) / 100;
                progress += (Resources.fontArchive.getIndexPercent() << 1) / 100;
                progress += (SceneObject4.vorbisArchive.getIndexPercent() << 1) / 100;
                progress += (GameApplet.loaderA.getIndexPercent() << 1) / 100;
                // Each term is truncated on its own, so 99% on a weight-2 archive adds only 1 (198
                // / 100). The stage therefore advances only when every archive's term reaches its
                // full weight.
                if (progress == 100) {
                    NpcProtocol.statusText = ChatText.archivesLoadedText;
                    NpcProtocol.statusCode = 1426749994;
                    GameApplet.loadingStage = -270812935;
                } else {
                    // At zero the previous status text is kept rather than showing "0%".
                    if (progress != 0) {
                        NpcProtocol.statusText = ChatText.archiveProgressText + progress + "%";
                    }

                    NpcProtocol.statusCode = 1426749994;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 45) {
                boolean debug = GameApplet.debugFlag;
                // Config values are stored encoded, like loadingStage; the resampler below decodes
                // the sample rate with its own multiplier.
                Config.sampleRate = -1170216006;
                Config.stereo = true;
                Config.bufferSize = -955798922;
                MidiSynthesizer synthesizer = new MidiSynthesizer();
                // The synthesizer feeds the music player, and the sound mixer feeds the second
                // player. Both players share the task scheduler.
                synthesizer.start(9, 128);
                Dialogs.musicPlayer = GameApplet.createSoundPlayer(ComponentRegistry.taskScheduler, HuffmanCodec.display, 0, 22050);
                Dialogs.musicPlayer.setStream(synthesizer);
                IndexedArchive patchArchive = GameApplet.loaderA;
                IndexedArchive sampleArchive = SceneObject4.vorbisArchive;
                IndexedArchive trackArchive = GameApplet.loaderB;
                GameState.patchArchive = patchArchive;
                GameState.sampleArchive = sampleArchive;
                GameState.trackArchive = trackArchive;
                GameState.synthesizer = synthesizer;
                Archive.soundPlayer = GameApplet.createSoundPlayer(ComponentRegistry.taskScheduler, HuffmanCodec.display, 1, 2048);
                MouseSampler.soundMixer = new SoundMixer();
                Archive.soundPlayer.setStream(MouseSampler.soundMixer);
                SoundState.resampler = new SoundResampler(22050, -46901051 * Config.sampleRate);
                NpcProtocol.statusText = ChatText.soundReadyText;
                NpcProtocol.statusCode = -1198769871;
                GameApplet.loadingStage = -1255340438;
            } else if (GameApplet.loadingStage * 1523524053 == 50) {
                // Each font is loaded only while its field is null, and count only counts fonts
                // already present when this call began. A font loaded on this call is counted on
                // the next call, so the stage needs at least one more call after the last load.
                count = 0;
                if (null == WorldUtil.smallFont) {
                    WorldUtil.smallFont = ClientCommands.loadFont(WorldUtil.spriteArchive, Resources.fontArchive, "p11_full", "");
                } else {
                    ++count;
                }

                if (null == NetworkWorker.regularFont) {
                    NetworkWorker.regularFont = ClientCommands.loadFont(WorldUtil.spriteArchive, Resources.fontArchive, "p12_full", "");
                } else {
                    ++count;
                }

                if (null == WorldUtil.boldFont) {
                    WorldUtil.boldFont = ClientCommands.loadFont(WorldUtil.spriteArchive, Resources.fontArchive, "b12_full", "");
                } else {
                    ++count;
                }

                if (count < 3) {
                    // With three fonts the reported values are 0, 33 and 66 percent.
                    NpcProtocol.statusText = ChatText.fontProgressText + (count * 100) / 3 + "%";
                    NpcProtocol.statusCode = 470677560;
                } else {
                    NetworkWorker.systemInfo = new SystemInfo(true);
                    NpcProtocol.statusText = ChatText.fontsLoadedText;
                    NpcProtocol.statusCode = 470677560;
                    GameApplet.loadingStage = 1070571852;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 60) {
                IndexedArchive binaryArchive = Archive.binaryArchive;
                IndexedArchive spriteArchive = WorldUtil.spriteArchive;
                // Only the eight files counted below gate this stage. For 0 to 7 of them the
                // status shows 0, 12, 25, 37, 50, 62, 75 or 87 percent.
                count = 0;
                if (binaryArchive.tryLoadFile("title.jpg", "")) {
                    ++count;
                }

                if (spriteArchive.tryLoadFile("logo", "")) {
                    ++count;
                }

                if (spriteArchive.tryLoadFile("titlebox", "")) {
                    ++count;
                }

                if (spriteArchive.tryLoadFile("titlebutton", "")) {
                    ++count;
                }

                if (spriteArchive.tryLoadFile("runes", "")) {
                    ++count;
                }

                if (spriteArchive.tryLoadFile("title_mute", "")) {
                    ++count;
                }

                if (spriteArchive.tryLoadFileByName("options_radio_buttons,0")) {
                    ++count;
                }

                if (spriteArchive.tryLoadFileByName("options_radio_buttons,2")) {
                    ++count;
                }
                System.out.printf("Kappa");

                // These results are ignored, so these files never hold the stage back.
                spriteArchive.tryLoadFile("sl_back", "");
                spriteArchive.tryLoadFile("sl_flags", "");
                spriteArchive.tryLoadFile("sl_arrows", "");
                spriteArchive.tryLoadFile("sl_stars", "");
                spriteArchive.tryLoadFile("sl_button", "");

                if (count < 8) {
                    NpcProtocol.statusText = ChatText.titleProgressText + (count * 100) / 8 + "%";
                    NpcProtocol.statusCode = -485394874;
                } else {
                    NpcProtocol.statusText = ChatText.titleLoadedText;
                    NpcProtocol.statusCode = -485394874;
                    // The game state switches to 5 as soon as the title files are in, even though
                    // later stages still run.
                    WorldUtil.setGameState(5);
                    GameApplet.loadingStage = -898483154;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 70) {
                // Every holder below gets the same config archive, so all of them must be wired up
                // before loadingStage moves on.
                if (!ComponentConfig.configArchive.isLoaded()) {
                    NpcProtocol.statusText = ChatText.configProgressText + ComponentConfig.configArchive.getLoadPercent() + "%";
                    NpcProtocol.statusCode = -1441467308;
                } else {
                    FloorOverlay.configArchive = ComponentConfig.configArchive;
                    Dialogs.configArchive = ComponentConfig.configArchive;
                    TextureLoader.configArchive = ComponentConfig.configArchive;
                    TextureLoader.modelArchive = SettingsUpdater.modelArchive;
                    // Group counts are stored multiplied by an encoding constant, as with the
                    // other encoded fields.
                    TextureLoader.definitionCount = TextureLoader.configArchive.groupFileIds[3].length * 15847945;
                    boolean debug = GameApplet.debugFlag;
                    LocTypeLoader.modelArchive = SettingsUpdater.modelArchive;
                    WorldUtil.objectConfigArchive = ComponentConfig.configArchive;
                    ObjectDefinition3.membersEnabled = false;
                    ObjectDefinition2.configArchive = ComponentConfig.configArchive;
                    ObjectDefinition2.modelArchive = SettingsUpdater.modelArchive;
                    PacketBuffer.init(ComponentConfig.configArchive, SettingsUpdater.modelArchive, GameApplet.windowMode, WorldUtil.smallFont);
                    PacketHandler.init(ComponentConfig.configArchive, WorldUtil.skeletonArchive, BuildStage.skinArchive);
                    SceneObject2.configArchive = ComponentConfig.configArchive;
                    SceneObject2.modelArchive = SettingsUpdater.modelArchive;
                    SceneCache.configArchive = ComponentConfig.configArchive;
                    ClientUtils.configArchive = ComponentConfig.configArchive;
                    ClientUtils.definitionCount = ClientUtils.configArchive.groupFileIds[16].length * 1572075539;
                    PacketProcessor.init(ComponentConfig.interfaceArchive, SettingsUpdater.modelArchive, WorldUtil.spriteArchive, Resources.fontArchive);
                    WidgetUtil.configArchive = ComponentConfig.configArchive;
                    ClientWindow.configArchive = ComponentConfig.configArchive;
                    NpcProtocol.statusText = ChatText.configLoadedText;
                    NpcProtocol.statusCode = -1441467308;
                    GameApplet.loadingStage = 1427429136;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 80) {
                // This uses the same pattern as the font step: a sprite set loaded on this call is
                // counted on the next one, and all 13 must already be present before colours are
                // adjusted.
                count = 0;
                if (null == UpdateThread.compassSprite) {
                    UpdateThread.compassSprite = SpriteFactory.loadSpriteByName(WorldUtil.spriteArchive, "compass", "");
                } else {
                    ++count;
                }

                if (null == ClientWindow.mapEdgeSprite) {
                    ClientWindow.mapEdgeSprite = SpriteFactory.loadSpriteByName(WorldUtil.spriteArchive, "mapedge", "");
                } else {
                    ++count;
                }

                if (null == ElementList.mapSceneSprites) {
                    ElementList.mapSceneSprites = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "mapscene", "");
                } else {
                    ++count;
                }

                if (null == ModelCache.mapFunctionSprites) {
                    ModelCache.mapFunctionSprites = ScriptEvent.loadSpriteByName(WorldUtil.spriteArchive, "mapfunction", "");
                } else {
                    ++count;
                }

                if (null == FloorOverlay.hitmarkSprites) {
                    FloorOverlay.hitmarkSprites = ScriptEvent.loadSpriteByName(WorldUtil.spriteArchive, "hitmarks", "");
                } else {
                    ++count;
                }

                if (null == SceneObject3.pkIconSprites) {
                    SceneObject3.pkIconSprites = ScriptEvent.loadSpriteByName(WorldUtil.spriteArchive, "headicons_pk", "");
                } else {
                    ++count;
                }

                if (null == Frame2.prayerIconSprites) {
                    Frame2.prayerIconSprites = ScriptEvent.loadSpriteByName(WorldUtil.spriteArchive, "headicons_prayer", "");
                } else {
                    ++count;
                }

                if (null == GameClient.hintIconSprites) {
                    GameClient.hintIconSprites = ScriptEvent.loadSpriteByName(WorldUtil.spriteArchive, "headicons_hint", "");
                } else {
                    ++count;
                }

                if (null == SoundLoader.mapMarkerSprites) {
                    SoundLoader.mapMarkerSprites = ScriptEvent.loadSpriteByName(WorldUtil.spriteArchive, "mapmarker", "");
                } else {
                    ++count;
                }

                if (null == GameApplet.crossSprite) {
                    GameApplet.crossSprite = ScriptEvent.loadSpriteByName(WorldUtil.spriteArchive, "cross", "");
                } else {
                    ++count;
                }

                if (null == ClientCommands.mapDotSprites) {
                    ClientCommands.mapDotSprites = ScriptEvent.loadSpriteByName(WorldUtil.spriteArchive, "mapdots", "");
                } else {
                    ++count;
                }

                if (null == WorldUtil.scrollbarSprites) {
                    WorldUtil.scrollbarSprites = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "scrollbar", "");
                } else {
                    ++count;
                }

                if (null == WorldUtil.modIconSprites) {
                    WorldUtil.modIconSprites = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "mod_icons", "");
                } else {
                    ++count;
                }

                if (count < 13) {
                    NpcProtocol.statusText = ChatText.spriteProgressText + (count * 100) / 13 + "%";
                    NpcProtocol.statusCode = 1897427554;
                } else {
                    Rasterizer.modIcons = WorldUtil.modIconSprites;
                    ClientWindow.mapEdgeSprite.prepare();
                    // Each channel offset is in -10..10 and the shared offset is in -20..20, so
                    // the combined shift per channel is in -30..30. For example, a random 0.99
                    // gives (int) 20.79 - 10 = 10.
                    int redOffset = (int) (Math.random() * 21.0) - 10;
                    int greenOffset = (int) (Math.random() * 21.0) - 10;
                    int blueOffset = (int) (Math.random() * 21.0) - 10;
                    int sharedOffset = (int) (Math.random() * 41.0) - 20;

                    // The same three shifts go to every map function sprite and to the first map
                    // scene sprite, so all of them change colour by the same amount.
                    for (int index = 0; index < ModelCache.mapFunctionSprites.length; ++index) {
                        ModelCache.mapFunctionSprites[index].shiftColors(sharedOffset + redOffset, sharedOffset + greenOffset, sharedOffset + blueOffset);
                    }

                    ElementList.mapSceneSprites[0].applyTint(sharedOffset + redOffset, sharedOffset + greenOffset, sharedOffset + blueOffset);
                    NpcProtocol.statusText = ChatText.spritesLoadedText;
                    NpcProtocol.statusCode = 1897427554;
                    GameApplet.loadingStage = -541625870;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 90) {
                if (!ScriptEvent.textureArchive.isLoaded()) {
                    NpcProtocol.statusText = ChatText.textureProgressText + ScriptEvent.textureArchive.getLoadPercent() + "%";
                    NpcProtocol.statusCode = -14717314;
                } else {
                    boolean debug = GameApplet.debugFlag;
                    // The texture archive must be fully loaded first, because the renderer is
                    // built from it and set as the global texture loader.
                    WorldRenderer renderer = new WorldRenderer(ScriptEvent.textureArchive, WorldUtil.spriteArchive, 20, 0.8, 128);
                    Geometry.setTextureLoader(renderer);
                    Geometry.setBrightness(0.8);
                    NpcProtocol.statusText = ChatText.texturesLoadedText;
                    NpcProtocol.statusCode = -14717314;
                    GameApplet.loadingStage = -184768586;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 110) {
                InputCapture.mouseSampler = new MouseSampler();
                // This starts the mouse sampler on the shared scheduler; it is not repeated
                // because the stage moves on in the same call.
                ComponentRegistry.taskScheduler.startThread(2, 10, InputCapture.mouseSampler);
                NpcProtocol.statusText = ChatText.inputReadyText;
                NpcProtocol.statusCode = -2115133206;
                GameApplet.loadingStage = 2141143704;
            } else if (GameApplet.loadingStage * 1523524053 == 120) {
                // The Huffman codec is built only after the file is reported loaded, so getFile is
                // not called before then.
                if (!Archive.binaryArchive.tryLoadFile("huffman", "")) {
                    NpcProtocol.statusText = ChatText.huffmanProgressText + 0 + "%";
                    NpcProtocol.statusCode = 1129626144;
                } else {
                    WorldUtil.huffman = new HuffmanCodec(Archive.binaryArchive.getFile("huffman", ""));
                    NpcProtocol.statusText = ChatText.huffmanLoadedText;
                    NpcProtocol.statusCode = 1129626144;
                    GameApplet.loadingStage = 172088698;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 130) {
                if (!ComponentConfig.interfaceArchive.isLoaded()) {
                    // Progress is spread across three archives. Interfaces map to 0..80 (percent *
                    // 4 / 5), scripts to 80..96 (80 + percent / 6), and fonts start at 96.
                    NpcProtocol.statusText = ChatText.interfaceProgressText + (ComponentConfig.interfaceArchive.getLoadPercent() << 2) / 5 + "%";
                    NpcProtocol.statusCode = -970789748;
                } else if (!SocketStream.scriptArchive.isLoaded()) {
                    NpcProtocol.statusText = ChatText.interfaceProgressText + (80 + SocketStream.scriptArchive.getLoadPercent() / 6) + "%";
                    NpcProtocol.statusCode = -970789748;
                } else if (!Resources.fontArchive.isLoaded()) {
                    NpcProtocol.statusText = ChatText.interfaceProgressText + (96 + Resources.fontArchive.getLoadPercent() / 20) + "%";
                    NpcProtocol.statusCode = -970789748;
                } else {
                    NpcProtocol.statusText = ChatText.interfacesLoadedText;
                    NpcProtocol.statusCode = -970789748;
                    GameApplet.loadingStage = -1796966308;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 140) {
                // loadingStage is not changed here, so every later call sets game state 10 again.
                WorldUtil.setGameState(10);
            }
        }
    }

    /**
     * Clears both of SceneObject2's caches; later lookups have to rebuild their entries.
     */
    public static void flushCaches() {
        SceneObject2.definitionCache.clear();
        SceneObject2.modelCache.clear();
    }

    /**
     * The pending flag is cleared and refresh is called even when the component is null or has no
     * click script. A click is therefore handled at most once.
     */
    static void handlePendingRequest() {
        if (GameApplet.clickPending) {
            // The selected ids are stored encoded and decoded by their multipliers before the
            // lookup.
            ObjectDefinition definition = ComponentRegistry.getComponent(ClockValue.selectedId * -464823961, GameApplet.selectedChild * -1911127929);
            if (null != definition && null != definition.clickScript) {
                ScriptEvent event = new ScriptEvent();
                event.source = definition;
                event.arguments = definition.clickScript;
                ObjectDefinition.runScript(event);
            }

            GameApplet.clickPending = false;
            ComponentConfig.refresh(definition);
        }
    }

    /**
     * This writes heightMap on the given plane over the 8x8 block whose low corner is (x, y). The
     * caller must keep x + 7 and y + 7 inside the array.
     */
    final static void propagateTileFlags(int plane, int x, int y) {
        // Clear the whole block first, so only the edge copies below give it non-zero values.
        for (int dx = 0; dx < 8; ++dx) {
            for (int dy = 0; dy < 8; ++dy) {
                MapRegion.heightMap[plane][dx + x][dy + y] = 0;
            }
        }

        // Column x, rows 1..7, copies the column just to the left, so the block joins its left
        // neighbour without a seam.
        if (x > 0) {
            for (int offset = 1; offset < 8; ++offset) {
                MapRegion.heightMap[plane][x][offset + y] = MapRegion.heightMap[plane][x - 1][offset + y];
            }
        }

        // Row y, columns 1..7, copies the row just below.
        if (y > 0) {
            for (int offset = 1; offset < 8; ++offset) {
                MapRegion.heightMap[plane][x + offset][y] = MapRegion.heightMap[plane][x + offset][y - 1];
            }
        }

        // The corner (x, y) takes the first non-zero value found among left, below and diagonal.
        // If none is non-zero, it stays 0.
        if (x > 0 && MapRegion.heightMap[plane][x - 1][y] != 0) {
            MapRegion.heightMap[plane][x][y] = MapRegion.heightMap[plane][x - 1][y];
        } else if (y > 0 && MapRegion.heightMap[plane][x][y - 1] != 0) {
            MapRegion.heightMap[plane][x][y] = MapRegion.heightMap[plane][x][y - 1];
        } else if (x > 0 && y > 0 && MapRegion.heightMap[plane][x - 1][y - 1] != 0) {
            MapRegion.heightMap[plane][x][y] = MapRegion.heightMap[plane][x - 1][y - 1];
        }
    }

    /**
     * If creating or initializing BufferedRenderer throws anything, a ConfigHolder with the same
     * size and component is returned instead. Failures in the fallback are not caught.
     */
    public static RenderSurface createRenderer(int width, int height, Component component) {
        try {
            BufferedRenderer renderer = new BufferedRenderer();
            renderer.initialize(width, height, component);
            return renderer;
        } catch (Throwable error) {
            ConfigHolder fallback = new ConfigHolder();
            fallback.initialize(width, height, component);
            return fallback;
        }
    }
}
