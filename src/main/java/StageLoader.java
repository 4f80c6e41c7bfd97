/*
 * Decodes client scripts from the script archive and keeps them in a shared cache, and drives the
 * client's loading sequence as a state machine held in the static GameApplet.loadingStage.
 * advanceStage is meant to be called repeatedly: each call checks the decoded stage, does that
 * stage's work or reports its progress, and moves the stage on once the work is done. The stage
 * that creates the archives sets SocketStream.scriptArchive, so getScript can only find files
 * after that stage has run. Smaller helpers clear scene-object caches, run a pending spell-target
 * script, rebuild height values in an 8x8 block, and create a render surface with a fallback.
 */
import java.awt.Component;

final public class StageLoader extends LinkedNode {

    /**
     * String operand of each decoded instruction, indexed like sceneIds; only opcode 3 entries are
     * filled, and the rest stay null.
     */
    String[] resourceNames;
    /**
     * Numeric operand of each decoded instruction; it is a signed int for opcodes below 100 and an
     * unsigned byte otherwise, and it stays 0 for opcode 3.
     */
    int[] tileFlags;
    /**
     * Stored encoded from the first u16 in the 12-byte trailer, which the getScript layout gives
     * as the int-local count.
     */
    int pendingCount;
    int pendingIndex;
    static ObjectDefinition lastDefinition;
    int loadedCount;
    /**
     * Opcode of each instruction, one per instruction index; its length is the trailer's
     * instruction count.
     */
    int[] sceneIds;
    int stageIndex;
    /**
     * Shared by every getScript call and keyed by script id, so a script is decoded once and later
     * lookups reuse the same instance.
     */
    static ObjectCache cache = new ObjectCache(128);
    /**
     * The string at the very start of the script file, read before the instruction loop.
     */
    String stageName;
    /** The component an item is being dragged from. */
    static ObjectDefinition progressBar;

    /**
     * Returns client script id (group id of the script archive), decoding it on first use; null when
     * its file is not available. Instructions come first: a u16 opcode, then a string operand for
     * opcode 3, an i32 operand for other opcodes below 100 and a u8 operand otherwise. The last 12
     * bytes give the instruction count (i32) and the int locals, string locals, int arguments and
     * string arguments (u16 each); the file starts with the script's name.
     */
    static StageLoader getScript(int id) {
        // A cache hit returns at once, without touching the archive.
        StageLoader script = (StageLoader) cache.get(id);
        if (script != null) {
            return script;
        }

        byte[] data = SocketStream.scriptArchive.getFile(id, 0);
        // A missing file is not cached, so a later call for the same id asks the archive again.
        if (data == null) {
            return null;
        }

        script = new StageLoader();
        PacketBuffer buf = new PacketBuffer(data);
        // Jumps to the trailer first; the offset field is stored encoded, so the byte position is
        // multiplied by the field's encoding constant.
        buf.offset = (data.length - 12) * 1303963473;
        int count = buf.readInt();
        // The four u16 counts are stored encoded into their fields in trailer order: int locals,
        // string locals, int arguments, string arguments.
        script.pendingCount = buf.readUnsignedShort() * 1801124909;
        script.pendingIndex = buf.readUnsignedShort() * 995599977;
        script.stageIndex = buf.readUnsignedShort() * 1944843387;
        script.loadedCount = buf.readUnsignedShort() * 1998161553;
        // Rewinds to the file start for the name and instructions, since the trailer had to be
        // read first to size the arrays.
        buf.offset = 0;
        script.stageName = buf.readString();
        // All three arrays are sized by the trailer count; if the body holds more instructions
        // than that count, the loop indexes past the end and throws.
        script.sceneIds = new int[count];
        script.tileFlags = new int[count];
        script.resourceNames = new String[count];

        // The stored offset is decoded by its multiplier on each test, and the loop stops when it
        // reaches the trailer; pc counts instructions as they are read.
        for (int pc = 0; buf.offset * 1736753585 < data.length - 12; ++pc) {
            // The opcode alone picks the operand width, so a wrong opcode shifts every later read.
            int opcode = script.sceneIds[pc] = buf.readUnsignedShort();
            if (opcode == 3) {
                script.resourceNames[pc] = buf.readString();
            } else if (opcode < 100) {
                script.tileFlags[pc] = buf.readInt();
            } else {
                script.tileFlags[pc] = buf.readUnsignedByte();
            }
        }

        // Only successfully decoded scripts reach the cache.
        cache.put(script, id);
        return script;
    }

    static void initCheck() {
        // Runs only once UpdateThread.instance exists; any Throwable raised inside the block is
        // swallowed.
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
        // A decoded stage with no matching branch falls through every test, so the call does
        // nothing.
        if (GameApplet.loadingStage * 1523524053 == 0) {
            // One ScaleRenderer with 4 planes of 104 by 104, built on MapRegion.heightMap, is
            // shared by four static fields, so any of them sees the same scene.
            ObjectState.owner = ObjectState.scene = SceneHolder.owner = SceneHolder.scene = new ScaleRenderer(4, 104, 104, MapRegion.heightMap);

            // One 104 by 104 collision map per plane, matching the scene's 4 planes.
            for (int plane = 0; plane < 4; ++plane) {
                GameApplet.collisionMaps[plane] = new CurrentCursor(104, 104);
            }

            // Allocates a 512 by 512 sprite; status text and bar width are stored for the loading
            // screen before the stage moves on.
            NpcProtocol.spriteCache = new Sprite(512, 512);
            NpcProtocol.statusText = ChatText.memoryAllocatedText;
            NpcProtocol.loadingBarWidth = 1669447431;
            // This stage's work finishes within one call, so the stage moves on unconditionally.
            GameApplet.loadingStage = 356857284;
        } else if (GameApplet.loadingStage * 1523524053 == 20) {
            // Builds nine fixed-point scale values from the sine table before handing them to
            // ScaleRenderer.loadIfComplete.
            int[] scales = new int[9];

            int index;
            int angle;
            for (index = 0; index < 9; ++index) {
                // Angles step by 32 from 143, so index 0 gives 143 and index 8 gives 399.
                angle = (index << 5) + 128 + 15;
                int distance = angle * 3 + 600;
                int sine = Geometry.sineTable[angle];
                // The shift by 16 removes the table's fixed-point scale; for index 0 the distance
                // is 143 * 3 + 600 = 1029, multiplied by sineTable[143].
                scales[index] = (distance * sine) >> 16;
            }

            ScaleRenderer.loadIfComplete(scales, 500, 800, 512, 334);
            NpcProtocol.statusText = ChatText.tablesPreparedText;
            NpcProtocol.loadingBarWidth = -956072434;
            GameApplet.loadingStage = -1612197722;
        } else if (GameApplet.loadingStage * 1523524053 == 30) {
            // Creates all sixteen archive loaders with ids 0 to 15; every later stage reads them
            // through these static fields.
            WorldUtil.skeletonArchive = GameApplet.createLoader(0, false, true, true);
            BuildStage.skinArchive = GameApplet.createLoader(1, false, true, true);
            ComponentConfig.configArchive = GameApplet.createLoader(2, true, false, true);
            ComponentConfig.interfaceArchive = GameApplet.createLoader(3, false, true, true);
            GameApplet.loaderB = GameApplet.createLoader(4, false, true, true);
            NameEntry.mapsArchive = GameApplet.createLoader(5, true, true, true);
            ClientCommands.fontSource = GameApplet.createLoader(6, true, true, false);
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
            NpcProtocol.loadingBarWidth = -1912144868;
            // No waiting here; the archives load in the background, and the next stage measures
            // their progress.
            GameApplet.loadingStage = 713714568;
        } else {
            int count;
            if (GameApplet.loadingStage * 1523524053 == 40) {
                count = 0;
                // Each archive's index percentage is weighted, and the weights 4, 4, 2, 2, 6, 4,
                // 2, 60 and eight 2s add up to 100, with the models archive counting most.
                int progress = count + (WorldUtil.skeletonArchive.getIndexPercent() << 2) / 100;
                progress += (BuildStage.skinArchive.getIndexPercent() << 2) / 100;
                progress += (ComponentConfig.configArchive.getIndexPercent() << 1) / 100;
                progress += (ComponentConfig.interfaceArchive.getIndexPercent() << 1) / 100;
                progress += (GameApplet.loaderB.getIndexPercent() * 6) / 100;
                progress += (NameEntry.mapsArchive.getIndexPercent() << 2) / 100;
                progress += (ClientCommands.fontSource.getIndexPercent() << 1) / 100;
                progress += (SettingsUpdater.modelArchive.getIndexPercent() * 60) / 100;
                progress += (WorldUtil.spriteArchive.getIndexPercent() << 1) / 100;
                progress += (ScriptEvent.textureArchive.getIndexPercent() << 1) / 100;
                progress += (Archive.binaryArchive.getIndexPercent() << 1) / 100;
                progress += (NetworkWorker.jingleArchive.getIndexPercent() << 1) / 100;
                progress += (SocketStream.scriptArchive.getIndexPercent() << 1) / 100;
                progress += (Resources.fontArchive.getIndexPercent() << 1) / 100;
                progress += (SceneObject4.vorbisArchive.getIndexPercent() << 1) / 100;
                progress += (GameApplet.loaderA.getIndexPercent() << 1) / 100;
                // With every archive at 100% the weighted sum is exactly 100; each term is
                // truncated on its own, so a skeleton archive at 99% adds 396 / 100 = 3, not 4,
                // and the stage waits.
                if (progress == 100) {
                    NpcProtocol.statusText = ChatText.archivesLoadedText;
                    NpcProtocol.loadingBarWidth = 1426749994;
                    GameApplet.loadingStage = -270812935;
                } else {
                    // At 0% the status text is left unchanged.
                    if (progress != 0) {
                        NpcProtocol.statusText = ChatText.archiveProgressText + progress + "%";
                    }

                    NpcProtocol.loadingBarWidth = 1426749994;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 45) {
                // Sets the audio configuration before building the synthesizer and players that
                // read it.
                boolean debug = NpcProtocol.debugFlag;
                Config.sampleRate = -1170216006;
                Config.stereo = true;
                Config.threadPriority = -955798922;
                // The synthesizer feeds the first audio player; the patch, sample and track
                // archives it draws from are stored in GameState alongside it.
                MidiSynthesizer synthesizer = new MidiSynthesizer();
                synthesizer.resetPercussionChannel(9, 128);
                GameState.musicPlayer = GameApplet.createAudioPlayer(Platform.taskManager, HuffmanCodec.display, 0, 22050);
                GameState.musicPlayer.setStream(synthesizer);
                Archive patchArchive = GameApplet.loaderA;
                Archive sampleArchive = SceneObject4.vorbisArchive;
                Archive trackArchive = GameApplet.loaderB;
                GameState.patchArchive = patchArchive;
                GameState.sampleArchive = sampleArchive;
                GameState.trackArchive = trackArchive;
                GameState.textureStore = synthesizer;
                // A second audio player streams from a SoundMixer, separate from the music path.
                Archive.config = GameApplet.createAudioPlayer(Platform.taskManager, HuffmanCodec.display, 1, 2048);
                MouseSampler.scene = new SoundMixer();
                Archive.config.setStream(MouseSampler.scene);
                // The resampler converts from 22050 to the sample rate decoded from the value set
                // earlier in this stage.
                WidgetLinker.cache = new SoundResampler(22050, -46901051 * Config.sampleRate);
                NpcProtocol.statusText = ChatText.soundReadyText;
                NpcProtocol.loadingBarWidth = -1198769871;
                GameApplet.loadingStage = -1255340438;
            } else if (GameApplet.loadingStage * 1523524053 == 50) {
                // count counts only fonts that were already present when this call began; a font
                // loaded in this call is counted on the next call.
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

                // So the stage ends at the earliest on the call after the last font loads; for
                // example, if all three load on the first call it reports 0%, and the next call
                // finds count 3 and moves on.
                if (count < 3) {
                    NpcProtocol.statusText = ChatText.fontProgressText + (count * 100) / 3 + "%";
                    NpcProtocol.loadingBarWidth = 470677560;
                } else {
                    // System info is created only once all three fonts exist.
                    UrlRequest.systemInfo = new SystemInfo(true);
                    NpcProtocol.statusText = ChatText.fontsLoadedText;
                    NpcProtocol.loadingBarWidth = 470677560;
                    GameApplet.loadingStage = 1070571852;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 60) {
                Archive binaryArchive = Archive.binaryArchive;
                Archive spriteArchive = WorldUtil.spriteArchive;
                // Unlike the font stage, count here includes files that become available during
                // this call, so the stage can finish in the same call.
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

                // These five sprites are requested, but they are not counted toward the 8 required
                // files.
                spriteArchive.tryLoadFile("sl_back", "");
                spriteArchive.tryLoadFile("sl_flags", "");
                spriteArchive.tryLoadFile("sl_arrows", "");
                spriteArchive.tryLoadFile("sl_stars", "");
                spriteArchive.tryLoadFile("sl_button", "");

                // Progress is the share of the 8 counted files; for example, 6 of them give 6 *
                // 100 / 8 = 75%.
                if (count < 8) {
                    NpcProtocol.statusText = ChatText.titleProgressText + (count * 100) / 8 + "%";
                    NpcProtocol.loadingBarWidth = -485394874;
                } else {
                    NpcProtocol.statusText = ChatText.titleLoadedText;
                    NpcProtocol.loadingBarWidth = -485394874;
                    // Game state 5 is set when the title files are ready, before the remaining
                    // stages run.
                    WorldUtil.setGameState(5);
                    GameApplet.loadingStage = -898483154;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 70) {
                // Waits for the whole config archive, then shares it and the model archive with
                // every type loader that needs them.
                if (!ComponentConfig.configArchive.isLoaded()) {
                    NpcProtocol.statusText = ChatText.configProgressText + ComponentConfig.configArchive.getLoadPercent() + "%";
                    NpcProtocol.loadingBarWidth = -1441467308;
                } else {
                    FloorOverlay.configArchive = ComponentConfig.configArchive;
                    Dialogs.configArchive = ComponentConfig.configArchive;
                    TextureLoader.store = ComponentConfig.configArchive;
                    TextureLoader.archive = SettingsUpdater.modelArchive;
                    // Stores the file count of config group 3, encoded by its multiplier.
                    TextureLoader.counter = TextureLoader.store.groupFileIds[3].length * 15847945;
                    boolean debug = NpcProtocol.debugFlag;
                    LocTypeLoader.modelArchive = SettingsUpdater.modelArchive;
                    LocTypeLoader.configArchive = ComponentConfig.configArchive;
                    ObjectDefinition3.membersEnabled = false;
                    ObjectDefinition2.configArchive = ComponentConfig.configArchive;
                    ObjectDefinition2.modelArchive = SettingsUpdater.modelArchive;
                    // Passes the members flag and the small font, so this must run after the font
                    // stage has set WorldUtil.smallFont.
                    PacketBuffer.setupArchives(ComponentConfig.configArchive, SettingsUpdater.modelArchive, GameApplet.members, WorldUtil.smallFont);
                    PacketHandler.init(ComponentConfig.configArchive, WorldUtil.skeletonArchive, BuildStage.skinArchive);
                    SceneObject2.configArchive = ComponentConfig.configArchive;
                    SceneObject2.modelArchive = SettingsUpdater.modelArchive;
                    CursorTile.configArchive = ComponentConfig.configArchive;
                    ClientUtils.loader = ComponentConfig.configArchive;
                    // Stores the file count of config group 16, encoded by its multiplier.
                    ClientUtils.seed = ClientUtils.loader.groupFileIds[16].length * 1572075539;
                    PacketProcessor.initStores(ComponentConfig.interfaceArchive, SettingsUpdater.modelArchive, WorldUtil.spriteArchive, Resources.fontArchive);
                    WidgetUtil.cacheRef = ComponentConfig.configArchive;
                    ClientWindow.archive = ComponentConfig.configArchive;
                    NpcProtocol.statusText = ChatText.configLoadedText;
                    NpcProtocol.loadingBarWidth = -1441467308;
                    GameApplet.loadingStage = 1427429136;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 80) {
                // Counts sprite sets already present at the start of the call, as in the font
                // stage, so completion is seen on the call after the last of the 13 sets loads.
                count = 0;
                if (null == UpdateThread.gameMap) {
                    UpdateThread.gameMap = Character.loadSpriteByName(WorldUtil.spriteArchive, "compass", "");
                } else {
                    ++count;
                }

                if (null == ClientWindow.cache) {
                    ClientWindow.cache = Character.loadSpriteByName(WorldUtil.spriteArchive, "mapedge", "");
                } else {
                    ++count;
                }

                if (null == ElementList.entries) {
                    ElementList.entries = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "mapscene", "");
                } else {
                    ++count;
                }

                if (null == ModelCache.spriteStore) {
                    ModelCache.spriteStore = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "mapfunction", "");
                } else {
                    ++count;
                }

                if (null == FloorOverlay.overlayTypes) {
                    FloorOverlay.overlayTypes = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "hitmarks", "");
                } else {
                    ++count;
                }

                if (null == Player.pkIconSprites) {
                    Player.pkIconSprites = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "headicons_pk", "");
                } else {
                    ++count;
                }

                if (null == Frame2.sprites) {
                    Frame2.sprites = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "headicons_prayer", "");
                } else {
                    ++count;
                }

                if (null == GameClient.spriteCache) {
                    GameClient.spriteCache = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "headicons_hint", "");
                } else {
                    ++count;
                }

                if (null == SoundLoader.soundTypes) {
                    SoundLoader.soundTypes = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "mapmarker", "");
                } else {
                    ++count;
                }

                if (null == GameApplet.titleSprites) {
                    GameApplet.titleSprites = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "cross", "");
                } else {
                    ++count;
                }

                if (null == ClientCommands.spriteBank) {
                    ClientCommands.spriteBank = SpriteLoader.loadSprites(WorldUtil.spriteArchive, "mapdots", "");
                } else {
                    ++count;
                }

                if (null == WorldUtil.indexedSprites) {
                    WorldUtil.indexedSprites = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "scrollbar", "");
                } else {
                    ++count;
                }

                if (null == WorldUtil.spriteCache) {
                    WorldUtil.spriteCache = SceneRenderer.loadMenuItems(WorldUtil.spriteArchive, "mod_icons", "");
                } else {
                    ++count;
                }

                // For example, 10 present sets give 10 * 100 / 13 = 76%.
                if (count < 13) {
                    NpcProtocol.statusText = ChatText.spriteProgressText + (count * 100) / 13 + "%";
                    NpcProtocol.loadingBarWidth = 1897427554;
                } else {
                    Rasterizer.modIcons = WorldUtil.spriteCache;
                    // Prepares the mapedge sprite now that all sprites are present.
                    ClientWindow.cache.prepare();
                    // Each channel offset lies in -10 to 10 and the shared offset in -20 to 20, so
                    // each channel's total shift falls between -30 and 30.
                    int redOffset = (int) (Math.random() * 21.0) - 10;
                    int greenOffset = (int) (Math.random() * 21.0) - 10;
                    int blueOffset = (int) (Math.random() * 21.0) - 10;
                    int sharedOffset = (int) (Math.random() * 41.0) - 20;

                    // Every mapfunction sprite gets the same shifted colours; this relies on the
                    // sprite array being non-null, which the count check ensures.
                    for (int index = 0; index < ModelCache.spriteStore.length; ++index) {
                        ModelCache.spriteStore[index].shiftColors(sharedOffset + redOffset, sharedOffset + greenOffset, sharedOffset + blueOffset);
                    }

                    // Only the first mapscene entry gets the palette shift.
                    ElementList.entries[0].shiftPalette(sharedOffset + redOffset, sharedOffset + greenOffset, sharedOffset + blueOffset);
                    NpcProtocol.statusText = ChatText.spritesLoadedText;
                    NpcProtocol.loadingBarWidth = 1897427554;
                    GameApplet.loadingStage = -541625870;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 90) {
                // Waits for the whole texture archive before building the texture loader.
                if (!ScriptEvent.textureArchive.isLoaded()) {
                    NpcProtocol.statusText = ChatText.textureProgressText + ScriptEvent.textureArchive.getLoadPercent() + "%";
                    NpcProtocol.loadingBarWidth = -14717314;
                } else {
                    boolean debug = NpcProtocol.debugFlag;
                    // The texture loader reads the texture and sprite archives and is installed in
                    // Geometry, then brightness is set to 0.8.
                    PixelAnimation renderer = new PixelAnimation(ScriptEvent.textureArchive, WorldUtil.spriteArchive, 20, 0.8, 128);
                    Geometry.setTextureLoader(renderer);
                    Geometry.setBrightness(0.8);
                    NpcProtocol.statusText = ChatText.texturesLoadedText;
                    NpcProtocol.loadingBarWidth = -14717314;
                    GameApplet.loadingStage = -184768586;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 110) {
                SpriteFactory.spriteCache = new MouseSampler();
                // Queues the new MouseSampler on the platform task manager before the stage moves
                // on.
                Platform.taskManager.enqueue(2, 10, SpriteFactory.spriteCache);
                NpcProtocol.statusText = ChatText.inputReadyText;
                NpcProtocol.loadingBarWidth = -2115133206;
                GameApplet.loadingStage = 2141143704;
            } else if (GameApplet.loadingStage * 1523524053 == 120) {
                // The status shows 0% until the huffman file is available, because no partial
                // progress is read.
                if (!Archive.binaryArchive.tryLoadFile("huffman", "")) {
                    NpcProtocol.statusText = ChatText.huffmanProgressText + 0 + "%";
                    NpcProtocol.loadingBarWidth = 1129626144;
                } else {
                    // The codec is built from the full huffman file once tryLoadFile succeeds.
                    WorldUtil.huffman = new HuffmanCodec(Archive.binaryArchive.getFileByName("huffman", ""));
                    NpcProtocol.statusText = ChatText.huffmanLoadedText;
                    NpcProtocol.loadingBarWidth = 1129626144;
                    GameApplet.loadingStage = 172088698;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 130) {
                // Three archives are waited on in turn and mapped into one percentage: the
                // interfaces fill 0 to 80, for example 50% gives 200 / 5 = 40%.
                if (!ComponentConfig.interfaceArchive.isLoaded()) {
                    NpcProtocol.statusText = ChatText.interfaceProgressText + (ComponentConfig.interfaceArchive.getLoadPercent() << 2) / 5 + "%";
                    NpcProtocol.loadingBarWidth = -970789748;
                } else if (!SocketStream.scriptArchive.isLoaded()) {
                    // Scripts add up to 16 more; for example 60% gives 80 + 10 = 90%.
                    NpcProtocol.statusText = ChatText.interfaceProgressText + (80 + SocketStream.scriptArchive.getLoadPercent() / 6) + "%";
                    NpcProtocol.loadingBarWidth = -970789748;
                } else if (!Resources.fontArchive.isLoaded()) {
                    // Fonts take the last share; for example 40% gives 96 + 2 = 98%.
                    NpcProtocol.statusText = ChatText.interfaceProgressText + (96 + Resources.fontArchive.getLoadPercent() / 20) + "%";
                    NpcProtocol.loadingBarWidth = -970789748;
                } else {
                    NpcProtocol.statusText = ChatText.interfacesLoadedText;
                    NpcProtocol.loadingBarWidth = -970789748;
                    GameApplet.loadingStage = -1796966308;
                }
            } else if (GameApplet.loadingStage * 1523524053 == 140) {
                // The stage is not changed here, so every later call at this stage sets game state
                // 10 again.
                WorldUtil.setGameState(10);
            }
        }
    }

    /**
     * Empties both SceneObject2 caches, so later lookups have to rebuild their entries.
     */
    public static void flushCaches() {
        SceneObject2.definitionCache.clear();
        SceneObject2.modelCache.clear();
    }

    /**
     * Acts only while GameApplet.spellSelected is set and clears the flag afterwards, so each
     * selection is handled once.
     */
    static void handlePendingRequest() {
        if (GameApplet.spellSelected) {
            // Looks up the component by the decoded lastTicks and selected-widget values.
            ObjectDefinition definition = ComponentRegistry.getComponent(ClockPlaceholder.lastTicks * -464823961, GameApplet.selectedSpellWidget * -1911127929);
            if (null != definition && null != definition.paramsD) {
                ScriptEvent event = new ScriptEvent();
                event.target = definition;
                event.script = definition.paramsD;
                // The event is built only when the component exists and has a paramsD script.
                ObjectDefinition.trimCaches(event);
            }

            // Both the flag reset and updateVarpFlag run even when the lookup returned null.
            GameApplet.spellSelected = false;
            ComponentConfig.updateVarpFlag(definition);
        }
    }

    /**
     * Rebuilds an 8x8 block of height values whose lower corner is (x, y); x + 7 and y + 7 must be
     * valid indices, or the writes throw.
     */
    final static void propagateTileFlags(int plane, int x, int y) {
        // Clears the whole block first, so only the edge copies below bring values back.
        for (int dx = 0; dx < 8; ++dx) {
            for (int dy = 0; dy < 8; ++dy) {
                MapRegion.heightMap[plane][dx + x][dy + y] = 0;
            }
        }

        // Copies column x, rows 1 to 7, from the column to its left; it is skipped at x = 0, where
        // no neighbour exists.
        if (x > 0) {
            for (int offset = 1; offset < 8; ++offset) {
                MapRegion.heightMap[plane][x][offset + y] = MapRegion.heightMap[plane][x - 1][offset + y];
            }
        }

        // Copies row y, columns 1 to 7, from the row below; it is skipped at y = 0.
        if (y > 0) {
            for (int offset = 1; offset < 8; ++offset) {
                MapRegion.heightMap[plane][x + offset][y] = MapRegion.heightMap[plane][x + offset][y - 1];
            }
        }

        // The corner takes the first non-zero neighbour in the order left, below, diagonal; if all
        // are zero or off the map, it stays 0.
        if (x > 0 && MapRegion.heightMap[plane][x - 1][y] != 0) {
            MapRegion.heightMap[plane][x][y] = MapRegion.heightMap[plane][x - 1][y];
        } else if (y > 0 && MapRegion.heightMap[plane][x][y - 1] != 0) {
            MapRegion.heightMap[plane][x][y] = MapRegion.heightMap[plane][x][y - 1];
        } else if (x > 0 && y > 0 && MapRegion.heightMap[plane][x - 1][y - 1] != 0) {
            MapRegion.heightMap[plane][x][y] = MapRegion.heightMap[plane][x - 1][y - 1];
        }
    }

    /**
     * Builds a BufferedRenderer at the given size for the component; any Throwable from its
     * construction or initialize switches to a ConfigHolder with the same arguments.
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
