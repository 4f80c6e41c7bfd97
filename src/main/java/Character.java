/*
 * Holds the walking path, hitmarks, spot animation and chat state of a moving scene actor, along
 * with a few static loading helpers. setTargetTile and moveInDirection both push a tile onto the
 * front of pathX, pathY and pathRun and shift older entries back. A far target or a held shift key
 * clears the path instead, and resetPathHistory clears its counters. addHitmark fills one of four
 * timed slots, and addGraphic merges a spot animation frame into the actor's model.
 * loadTitleScreen does its full work only while NpcProtocol.loaded is false: it reads the title
 * images, builds three 256-entry colour palettes and scratch buffers, then draws the title
 * backgrounds.
 */
import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class Character extends Renderable {

    /** The same as {@link java.lang.Character#toUpperCase(char)}. */
    static char toUpperCase(char c) { return java.lang.Character.toUpperCase(c); }

    /** The same as {@link java.lang.Character#toLowerCase(char)}. */
    static char toLowerCase(char c) { return java.lang.Character.toLowerCase(c); }
    int interactX;
    int footprint;
    boolean moving;
    static int[] terrainFileIds;
    /** The open right-click menu's height. */
    static int menuHeight;
    int targetX;
    int targetY;
    int stanceAnim;
    int maxHealth;
    int currentHealth;
    int forceStartX;
    int forceEndX;
    int forceStartY;
    int forceEndY;
    int regionX;
    static int activeCount;
    int regionY;
    static int updateCycle;
    int interactingId = -1940983775;
    int historyLength = 0;
    int stepIndex = 0;
    int turnIndex = 0;
    int screenX;
    int screenY;
    boolean running = false;
    int tileScale = 1093548749;
    int walkAnimId = 597073351;
    int turnAnimId = -204914649;
    int runAnimId = 1850759487;
    int idleAnimId = -125633893;
    int walkBackAnimId = -946961373;
    int walkRightAnimId = -1823978411;
    int walkLeftAnimId = 4348545;
    int appearanceHash = -1732914689;
    String displayName = null;
    boolean inCombat = false;
    int headIconId = -91011604;
    int skullIconId = 0;
    int prayerIconId = 0;
    int[] hitTypes = new int[4];
    int[] hitDamages = new int[4];
    int[] hitExpiry = new int[4];
    int graphicId = 980590312;
    int graphicTime = -357265433;
    int graphicHeight = 0;
    int graphicSpeed = 0;
    int animationId = 304340693;
    int animationDelay = 0;
    int chatTime = 0;
    int chatLines = 0;
    int chatColor = 0;
    int chatEffect = 0;
    int chatDelay = 0;
    int lastAttackerId = -1325550547;
    int attackStyle = 0;
    int hitCount = 0;
    int deathTick = 0;
    int spawnTick = -1461519176;
    int stunTicks = 0;
    int transformId = 656788448;
    /**
     * Path tiles with the newest at index 0; older tiles move toward index 9 as new ones are
     * pushed, and pathRun records for each tile whether it was queued as a run step.
     */
    int[] pathX = new int[10];
    int[] pathY = new int[10];
    boolean[] pathRun = new boolean[10];
    int lastCycle;
    int hitStart;
    int hitEnd;
    int hitDelay;
    int hitIndex;

    /** The model with the current frame of the actor's spot animation added, raised by its height. */
    final Model2 addGraphic(Model2 model) {
        // The model comes back unchanged when it is null, when lastAttackerId reads -1 (no
        // graphic) or when hitDelay reads -1 (no frame).
        if (model == null || this.lastAttackerId * -1444330405 == -1 || this.hitDelay * -2034852903 == -1) {
            return model;
        }
        Model2 graphic = SceneObject2.loadDefinition(this.lastAttackerId * -1444330405).getModel(this.hitDelay * -2034852903);
        if (graphic == null) {
            return model;
        }
        // hitStart is subtracted from every vertex Y of the loaded graphic model, shifting it
        // vertically relative to the actor before the two are merged.
        for (int v = 0; v < graphic.vertexCount; v++) {
            graphic.vertexY[v] -= this.hitStart * -678743773;
        }
        // Both models are combined into one new Model2 built from the two-element array.
        return new Model2(new Model2[]{model, graphic}, 2);
    }

    // Nearby tiles are queued onto the path; far ones (or shiftHeld) reset the path to the tile.
    final void setTargetTile(int localTileX, int localTileY, boolean shiftHeld) {
        // An interaction whose definition has backwardMask reading 1 is cleared before any new
        // tile is queued.
        if (this.interactingId * 1287875615 != -1 && FloorOverlay.getFloorUnderlay(this.interactingId * 1287875615).backwardMask * 1962873195 == 1) {
            this.interactingId = -1940983775;
        }

        if (!shiftHeld) {
            int dx = localTileX - this.pathX[0];
            int dy = localTileY - this.pathY[0];
            // Only targets within 8 tiles of the newest path tile on both axes are queued; for
            // example, pathX[0] = 50 with a target x of 57 gives dx = 7 and is queued, while 59
            // gives dx = 9 and resets the path.
            if (dx >= -8 && dx <= 8 && dy >= -8 && dy <= 8) {
                // The count is adjusted only while it reads below 9, so the shift loop below
                // writes at most pathX[9] and stays inside the ten-entry arrays.
                if (this.historyLength * -1429276161 < 9) {
                    this.historyLength -= 519240193;
                }

                // Entries shift one place toward the end, from the highest index down, so that no
                // entry is overwritten before it has been copied.
                for (int i = this.historyLength * -1429276161; i > 0; --i) {
                    this.pathX[i] = this.pathX[i - 1];
                    this.pathY[i] = this.pathY[i - 1];
                    this.pathRun[i] = this.pathRun[i - 1];
                }

                this.pathX[0] = localTileX;
                this.pathY[0] = localTileY;
                this.pathRun[0] = false;
                return;
            }
        }

        // A far or shift-held target drops the whole queue: the counters go to zero and the target
        // tile becomes the only entry.
        this.historyLength = 0;
        this.stepIndex = 0;
        this.turnIndex = 0;
        this.pathX[0] = localTileX;
        this.pathY[0] = localTileY;
        // The screen position jumps straight to the new tile, derived from the tile coordinates
        // plus tileScale, so the actor does not animate the move.
        this.screenX = this.pathX[0] * 577025920 + this.tileScale * 1705200320;
        this.screenY = this.pathY[0] * 1219883136 + this.tileScale * -708355776;
    }

    // Queues one step in the given direction (0-7).
    final void moveInDirection(int direction, boolean run) {
        // The step starts from the newest queued tile, not from the actor's current position, so
        // repeated calls chain steps.
        int nx = this.pathX[0];
        int ny = this.pathY[0];
        // Directions 0 to 7 map to: 0 = (-1,+1), 1 = (0,+1), 2 = (+1,+1), 3 = (-1,0), 4 = (+1,0),
        // 5 = (-1,-1), 6 = (0,-1), 7 = (+1,-1); any other value queues the same tile again.
        if (direction == 0) {
            --nx;
            ++ny;
        }

        if (direction == 1) {
            ++ny;
        }

        if (direction == 2) {
            ++nx;
            ++ny;
        }

        if (direction == 3) {
            --nx;
        }

        if (direction == 4) {
            ++nx;
        }

        if (direction == 5) {
            --nx;
            --ny;
        }

        if (direction == 6) {
            --ny;
        }

        if (direction == 7) {
            ++nx;
            --ny;
        }

        if (this.interactingId * 1287875615 != -1 && FloorOverlay.getFloorUnderlay(this.interactingId * 1287875615).backwardMask * 1962873195 == 1) {
            this.interactingId = -1940983775;
        }

        // The same cap as in setTargetTile, keeping the shift within the ten-entry path arrays.
        if (this.historyLength * -1429276161 < 9) {
            this.historyLength -= 519240193;
        }

        for (int i = this.historyLength * -1429276161; i > 0; --i) {
            this.pathX[i] = this.pathX[i - 1];
            this.pathY[i] = this.pathY[i - 1];
            this.pathRun[i] = this.pathRun[i - 1];
        }

        this.pathX[0] = nx;
        this.pathY[0] = ny;
        // Unlike queued click targets, which are stored as walking, a step records the run flag it
        // was given.
        this.pathRun[0] = run;
    }

    /**
     * The base actor reports false; subclasses may override this.
     */
    boolean isInteractable() {
        return false;
    }

    /**
     * The group is resolved by name first, and the file is then looked up by name within that
     * group before the sprite is decoded.
     */
    public static Sprite loadSpriteByName(Archive archive, String groupName, String fileName) {
        int groupId = archive.getGroupIdByName(groupName);
        int fileId = archive.getFileIdByName(groupId, fileName);
        return SpriteLoader.loadObject(archive, groupId, fileId);
    }

    /**
     * The first slot whose expiry time has passed takes the hit and lives 70 time units. For
     * example, at time 100, with slot 0 expiring at 150 and slot 1 at 90, slot 1 is used and
     * expires at 170; if all four slots are still live, the hit is dropped.
     */
    final void addHitmark(int hitType, int damage, int currentTime) {
        for (int slot = 0; slot < 4; ++slot) {
            if (this.hitExpiry[slot] <= currentTime) {
                this.hitTypes[slot] = hitType;
                this.hitDamages[slot] = damage;
                this.hitExpiry[slot] = currentTime + 70;
                return;
            }
        }

    }

    /**
     * The method returns false without touching ConfigHolder when the archive has no such file;
     * otherwise it passes the raw bytes to ConfigHolder.load.
     */
    static boolean loadBytesIfPresent(Archive archive, int groupId, int fileId) {
        byte[] data;
        if ((data = archive.getFile(groupId, fileId, null)) == null) {
            return false;
        } else {
            ConfigHolder.load(data);
            return true;
        }
    }

    /**
     * Only the two counters are cleared; the path arrays and turnIndex keep their values, unlike
     * the reset done in setTargetTile.
     */
    final void resetPathHistory() {
        this.historyLength = 0;
        this.stepIndex = 0;
    }

    /**
     * Printable means ASCII 32 to 126, code points 160 to 255, or one of the five extra code
     * points listed.
     */
    public static boolean isPrintableChar(char c) {
        if (c >= ' ' && c <= '~') {
            return true;
        } else if (c >= 160 && c <= 255) {
            return true;
        } else {
            return c == 8364 || c == 338 || c == 8212 || c == 339 || c == 376;
        }
    }

    /**
     * The resource is read from the classpath root through Loader's class loader, in chunks of up
     * to 20000 bytes, until read reports no more data; an IOException prints a stack trace and
     * yields null.
     */
    private static final byte[] readResource(String name) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[20000];
            InputStream resourceAsStream = Loader.class.getResourceAsStream("/" + name);

            int read;
            while ((read = resourceAsStream.read(buffer)) > 0) {
                stream.write(buffer, 0, read);
            }

            resourceAsStream.close();
            return stream.toByteArray();
        } catch (IOException ex) {
            IOException e = ex;
            ex.printStackTrace();
            return null;
        }
    }

    static void loadTitleScreen(Component component, Archive titleArchive, Archive spriteArchive, boolean clearLogin, int stage) {
        // Once the title screen is loaded, a later call does nothing unless stage is 4, in which
        // case it changes only NpcProtocol.loginIndex.
        if (NpcProtocol.loaded) {
            if (stage == 4) {
                NpcProtocol.loginIndex = 1063267524;
            }

        } else {
            NpcProtocol.loginIndex = stage * -807924943;

            int i;
            Rasterizer.clearPixels();
            titleArchive.getFileByName("title.jpg", "");

            // The two backgrounds and the logo come from classpath resources, not from the cache
            // archives.
            byte[] leftBgData = readResource("leftbg.jpg");
            byte[] rightBgData = readResource("rightbg.jpg");

            WorldUtil.leftBackground = new Sprite(leftBgData, component);
            NpcProtocol.mapCache = new Sprite(rightBgData, component);

            byte[] logoData = readResource("ecologo-client.jpg");
            TitleLogo.sprite = new Sprite(logoData, component);
            // The logo's width and height are written to standard output each time the title
            // screen is first built.
            System.out.printf("Dimms: %d, %d%n", TitleLogo.sprite.width, TitleLogo.sprite.height);

            NpcProtocol.spriteB = SceneHelper.loadFromArchive(spriteArchive, "titlebox", "");
            NpcProtocol.spriteC = SceneHelper.loadFromArchive(spriteArchive, "titlebutton", "");
            ModelDefinition.sharedFrames = SceneRenderer.loadMenuItems(spriteArchive, "runes", "");
            Pools.drawables = SceneRenderer.loadMenuItems(spriteArchive, "title_mute", "");
            NpcProtocol.spriteA = SceneHelper.loadFromArchive(spriteArchive, "options_radio_buttons,0", "");
            DefinitionIndex.cacheRef = SceneHelper.loadFromArchive(spriteArchive, "options_radio_buttons,2", "");
            // Colour ramps, 64 steps per segment, ending in white
            SceneObject.gradientPalette = new int[256];

            // First ramp: black to red in the top byte, then red to yellow through green, then
            // yellow toward white through blue, then solid white; for example, entry 96 is
            // 16711680 + (32 << 10) = 0xFF8000.
            for (i = 0; i < 64; ++i) {
                SceneObject.gradientPalette[i] = i * 262144;
            }

            for (i = 0; i < 64; ++i) {
                SceneObject.gradientPalette[i + 64] = 16711680 + (i << 10);
            }

            for (i = 0; i < 64; ++i) {
                SceneObject.gradientPalette[i + 128] = 16776960 + (i << 2);
            }

            for (i = 0; i < 64; ++i) {
                SceneObject.gradientPalette[i + 192] = 16777215;
            }

            SortEntry.sortPalette = new int[256];

            // Black to green, then green to cyan through blue, then cyan toward white through red,
            // then white.
            for (i = 0; i < 64; ++i) {
                SortEntry.sortPalette[i] = i << 10;
            }

            for (i = 0; i < 64; ++i) {
                SortEntry.sortPalette[i + 64] = 65280 + (i << 2);
            }

            for (i = 0; i < 64; ++i) {
                SortEntry.sortPalette[i + 128] = 65535 + i * 262144;
            }

            for (i = 0; i < 64; ++i) {
                SortEntry.sortPalette[i + 192] = 16777215;
            }

            DefinitionIndex.indexes = new int[256];

            // Black to blue, then blue to magenta through red, then magenta toward white through
            // green, then white.
            for (i = 0; i < 64; ++i) {
                DefinitionIndex.indexes[i] = i << 2;
            }

            for (i = 0; i < 64; ++i) {
                DefinitionIndex.indexes[i + 64] = 255 + i * 262144;
            }

            for (i = 0; i < 64; ++i) {
                DefinitionIndex.indexes[i + 128] = 16711935 + (i << 10);
            }

            for (i = 0; i < 64; ++i) {
                DefinitionIndex.indexes[i + 192] = 16777215;
            }

            HuffmanCodec.scratchBuffer = new int[256];
            WorldUtil.cachedNames = new int[32768];
            WorldUtil.sizes = new int[32768];
            ScriptEvent.play(null);
            SpriteTable.intRow = new int[32768];
            Projectile.scratch = new int[32768];
            // Username and password are cleared only when the caller asks for it, so a return to
            // the title can keep them.
            if (clearLogin) {
                NpcProtocol.username = "";
                NpcProtocol.password = "";
            }

            PathWriter.authenticatorValue = 0;
            NameEntry.authenticatorCode = "";
            NpcProtocol.titleVisible = true;
            NpcProtocol.titleAnimating = false;
            // When the audio player is not locked, GameState is set up with the group and file
            // named "scape main" in ClientCommands.fontSource; otherwise
            // BuildStage.resetDefaults(2) runs instead.
            if (!UpdateThread.audioPlayer.locked) {
                Archive fontArchive;
                int groupId = (fontArchive = ClientCommands.fontSource).getGroupId("scape main");
                int fileId = fontArchive.getFileIdByName(groupId, "");
                GameState.sequence = -438370161;
                GameState.fontArchive = fontArchive;
                GameState.maxCount = groupId * -534518349;
                GameState.loadedCount = fileId * 387363359;
                GameState.cycleCount = -1900323351;
                SoundResampler.enabled = false;
                Frame2.instanceCount = 46493510;
            } else {
                BuildStage.resetDefaults(2);
            }

            GameApplet.sendWindowMode(false);
            // Setting the flag here makes every later call take the short branch at the top.
            NpcProtocol.loaded = true;
            // panelX is half the difference between WidgetLayout.clickCount and
            // GameApplet.fixedWidth, each read through its multiplier, and it is the x at which
            // the left background is drawn.
            NpcProtocol.panelX = (WidgetLayout.clickCount * 2104430923 - GameApplet.fixedWidth * 1386143757) / 2 * -1646540671;
            NpcProtocol.offsetX = NpcProtocol.panelX * -2012744469 - 1809848210;
            WorldUtil.leftBackground.drawSprite(NpcProtocol.panelX * -468945023, 0);
            int mapCacheX = NpcProtocol.panelX * -468945023;
            // The right background starts 382 pixels right of titleX. The logo is centred on that
            // line, 18 pixels down, and drawn only when GameApplet.titleLogoHidden is false.
            NpcProtocol.mapCache.drawSprite(mapCacheX + 382, 0);
            if (!GameApplet.titleLogoHidden) {
                TitleLogo.sprite.drawSprite(mapCacheX + 382 - TitleLogo.sprite.width / 2, 18);
            }

        }
    }
}
