/*
 * Runs the game client applet. init reads the page parameters, finds or creates a writable cache
 * directory and opens the cache files before it calls startApplet. startup picks the ports, fits
 * the key map to the JVM, attaches the input listeners and loads the saved preferences. Almost all
 * client state lives in the static fields below, which other classes read and write directly. Each
 * gameTick delivers finished file requests, steps the update-server connection and snapshots
 * keyboard and mouse input, then handles the title and login screens, the staged map load, the
 * game tick or reconnection. drawFrame starts a queued song, follows window resizes and, in game,
 * repaints only the interface rectangles that changed.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;
import java.net.Socket;

public class GameApplet extends BaseGameApplet {
    static boolean startupFlag = true;
    static boolean renderFlag = true;
    static boolean audioFlag = true;
    static boolean titleLogoHidden = true;
    static Sprite[] titleSprites;
    static FileRequest loaderA;
    static FileRequest loaderB;
    /**
     * Set by init from the parameter whose key parses to 3.
     */
    static int clientFlags;
    /**
     * Taken from parameter 7 in init.
     */
    static int gameMode = 0;
    /**
     * From parameter 9. When it reads nonzero, startup uses the local ports (40000 and 50000 plus
     * the world id) and turns on developerMode.
     */
    static int localMode = 0;
    /** The player's privilege level from login (2 and up may use the privileged commands). */
    static int rights;
    /** The ::displayfps commands turn this on and off. */
    static boolean showFps;
    /**
     * From parameter 10. It picks the local-mode ports in startup. On the title screen it also
     * picks which sign-up and help pages and which prompt text the buttons use: world 1, world 2,
     * or any other value.
     */
    static int worldId = -1172587151;
    /**
     * The raw text of parameter 11.
     */
    static String configString;
    /**
     * From parameter 12. While it reads 0, the title screen's world button, or a set
     * MouseSampler.tracker, may open the world list.
     */
    static int worldSelectLock = 0;
    /**
     * Set at the end of init, before startApplet, so that drawFrame can call replaceCanvas on the
     * running applet.
     */
    static GameApplet instance;
    /**
     * True only when parameter 2 equals ChatStrings.trueText, ignoring case.
     */
    static boolean lowDetailMode = false;
    /**
     * Primary when parameter 4 names the live build, secondary for any other build.
     */
    static RenderMode renderMode;
    /**
     * Turned on in startup when localMode is nonzero; this class never turns it off.
     */
    static boolean developerMode = false;
    /**
     * Time after which drawFrame rereads the window mode; 0 means no reread is pending. Each
     * canvas size change pushes it 500 ms ahead, so the reread waits until the size stops
     * changing.
     */
    static long resizeDeadline;
    /**
     * True when the window mode is 2 or more. startup sets it, and so does drawFrame once the
     * resize deadline passes.
     */
    static boolean resizableMode;
    /**
     * Advanced once per gameTick. drawFrame derives drawCycle and the phase of the tooltip text
     * effect from it.
     */
    static int tickCount = 0;
    /**
     * Wheel movement consumed this tick; it stays untouched when no wheel tracker could be
     * created.
     */
    static int mouseWheelRotation;
    /**
     * Terrain and object files still missing on the current state 25 pass; the loading percentage
     * is computed from it.
     */
    static int missingMapFiles;
    /**
     * Objects whose models were not ready on the current pass of the state 25 model check.
     */
    static int missingObjectFiles;
    /**
     * Phase the state 25 load is waiting on. drawFrame shows stage 1 as the map-file percentage,
     * stage 2 as 50 plus the object percentage, and any other value as plain loading text.
     */
    static int loadingStage;
    /** Login steps: 0 connect, 2 hello, 3 reply, 5 login block, 6 result, 7-8 wait, 9-10 session, 11-12 message. */
    static int loginStage;
    /** Small random offsets of the map view, set at login and drifted each tick. */
    static int cameraJitterX;
    static int cameraJitterY;
    static int cameraJitterZ;
    /** Set from the chosen world's flags and sent in the login block. */
    static boolean members;
    /** Holds the title flames still; their queued steps run once it is cleared. */
    static boolean paused;
    /** The component whose slot an interface-item action used, refreshed while its pending option is 0. */
    static int selectedSlot;
    static int selectedPendingOption;
    static int retryCount;
    static int idleTicks;
    static int delayTicks;
    /** Session state that the login resets; nothing else reads it yet. */
    static boolean connectPending;
    /** The login reply's flag byte; while set, each tick may send the mouse samples (packet 46). */
    static boolean chatEnabled;
    static boolean ready;
    static boolean loaded;
    static int cameraRoll;
    static int chatIndex;
    static int sceneFlag;
    static int lightFlag;
    static int weatherA;
    static int weatherB;
    static int bufferMark;
    static int cycleA;
    static int cycleB;
    static int cycleC;
    static int[] dirtyFlags = new int[32];
    static ObjectDefinition activeMenu;
    static Object pendingRequest;
    /**
     * Top-level client state. This class tests 0 (loading bar), 5, 10 and 11 (title screen), 20
     * (login), 25 (map load), 30 (in game), 40 and 45 (reconnect messages) and 1000. The fatal
     * error paths write one fixed value after calling showError.
     */
    static int gameState = 0;
    /**
     * Countdown of calls before handleConnection may run another connection step. The failure
     * branches reload it to pause retries.
     */
    private static int localConnectAttempts;
    /**
     * The pending socket-open task from Platform.taskManager; its dirty field reports when the
     * task has finished.
     */
    private static WorldUtil localConnector;
    /**
     * Update-server connection step, 0 to 4. It goes back to 0 after success or after any error.
     */
    private static int localConnectStep;
    /**
     * When the handshake was sent. Step 3 gives up 30 seconds later if nothing has arrived and the
     * state is past 5.
     */
    private static long localConnectStartedAt;
    /**
     * Connection failures since the last success. handleConnectionError counts one per call and
     * escalates after 2 or 4.
     */
    private static int connectFailures;
    static boolean showLoadingBar = true;
    static boolean objectCheckFlag = false;
    static boolean roofsVisible = true;
    static long sessionKey = -2561770266170829527L;
    /** Last sampled mouse position and the samples since it last moved, for the mouse recorder. */
    static int lastMouseX = 357731023;
    static int lastMouseY = 1290332263;
    static int mouseIdleCount = -1183622521;
    static boolean drawOverlay = true;
    static int currentOpcode = 0;
    static int packetLength = 0;
    static int prevPrevOpcode = 0;
    static int prevOpcode = 0;
    static int prevLength = 0;
    static int packetTimeout = 0;
    static int idleLogoutCycles = 0;
    static int logoutTimer = 0;
    static int systemUpdateTimer = 0;
    static PacketBuffer scratchBuffer = new PacketBuffer(new byte[5000]);
    static DefinitionIndex primaryIndex = DefinitionIndex.standard;
    static DefinitionIndex secondaryIndex = DefinitionIndex.standard;
    static int packetCounter = 0;
    static int hintType;
    static int hintTarget;
    static int hintPlayer;
    static int hintX;
    static int hintY;
    static Npc[] npcs;
    static int npcCount;
    static int[] npcIndices;
    /**
     * Outgoing game packets. This class queues opcode 141 (window mode and size), 69 (map load
     * finished) and 50 (widget dropped on a target) into it.
     */
    static BitBuffer outBuffer;
    static BitBuffer loginBuffer;
    static BitBuffer inBuffer;
    /** The same buffer as inBuffer, under the name the packet handlers use. */
    static BitBuffer packetBuffer;
    /**
     * Player update scratch lists with 2048 entries each, the same size as players and
     * appearanceBuffers.
     */
    static int[] updatedIds = new int[2048];
    static int updatedCount;
    static int[] removedIds = new int[2048];
    static int removedCount;
    static PacketBuffer[] updateBuffers = new PacketBuffer[2048];
    /** Orientation for each 3-bit facing code, in the direction order of Character.moveInDirection. */
    static int[] lookupArray = {768, 1024, 1280, 512, 1536, 256, 0, 1792};
    static int cameraX;
    static int cameraY;
    static int cameraZ;
    static int cameraPitchTarget;
    static int cameraYawTarget;
    static int shakeCycle;
    static int shakeIntensity;
    static int shakeSpeed;
    static boolean cameraLocked;
    static int cameraMoveSpeed;
    /**
     * Highest missingMapFiles seen during this load. The percentage is measured against the worst
     * count, so it does not jump back when more files turn up missing.
     */
    static int maxMissingMapFiles;
    /**
     * Highest missingObjectFiles seen during this load, used the same way for the object stage.
     */
    static int maxMissingObjectFiles;
    /**
     * One collision map per plane, four in all. The state 25 load resets them and fills them
     * through the tile and object loaders.
     */
    static CurrentCursor[] collisionMaps;
    /**
     * When set, the state 25 load builds the scene chunk by chunk from instanceChunks, and the
     * model check places every object region at base 10, 10.
     */
    static boolean instancedRegion;
    /**
     * Entry per plane and per 8-tile chunk of the 13 by 13 chunk scene. -1 marks an empty chunk.
     * Any other value is a packed template reference: template plane in bits 24-25, template chunk
     * X in bits 14-23, template chunk Y in bits 3-13 and rotation in bits 1-2.
     */
    static int[][][] instanceChunks;
    static int[] mapScaleSteps;
    static int minimapState;
    static int cameraAngleTarget;
    static int cameraAngleOffset;
    static int minimapZoom;
    static int minimapZoomDelta;
    static int minimapRotation;
    static int minimapRotationDelta;
    static int cameraFollowHeight;
    static int viewportScale;
    static int viewportOffset;
    static int fieldOfView;
    static int fogDepth;
    static int pendingRedrawFlags;
    static int zoomMinimum;
    static int zoomMaximum;
    static int zoomDefault;
    static int zoomStep;
    static boolean zoomLocked;
    static int cursorState;
    static int cameraPitch;
    static int cameraYaw;
    static int cameraZoom;
    static int actionX;
    static int actionY;
    static int actionDepth;
    static int actionFlags;
    static int selectedTargetX;
    static int selectedTargetY;
    static boolean targetSelected;
    static int flagX;
    static int flagY;
    /**
     * All eight overhead arrays are allocated in the static block with one shared length, so an
     * index that is valid in one addresses the matching entry in every other.
     */
    static int overheadCapacity;
    static int[] overheadX;
    static int[] overheadY;
    static int[] overheadHeight;
    static int[] overheadWidth;
    static int[] overheadColor;
    static int[] overheadEffect;
    static int[] overheadCycle;
    static String[] overheadText;
    static int overheadCount;
    /** Screen position of the entity being drawn, -1 when it is off screen. */
    static int screenX;
    static int screenY;
    /** Cycle stamp per local tile, so each tile's entities are added to the scene once a frame. */
    static int[][] tileCycles = new int[104][104];
    static int renderCycle;
    static int logoutDelay;
    static NameProfile nameFilter;
    static int interactionMode;
    static int minimapAngle;
    static boolean widgetDebug;
    /** Title assets that stay loaded after the title screen is left. */
    static boolean keepsTitleBackdrop;
    static boolean keepsCursor;
    static boolean keepsTitleLogo;
    /** Keys typed this tick, at most 128, for the key listeners of interface scripts. */
    static int keyEventCount;
    static int[] keyCodes = new int[128];
    static char[] keyChars = new char[128];
    static boolean menuOptionsFlag;
    static boolean menuResetFlag;
    static boolean sceneMenuDisabled;
    static boolean sliderActive;
    static int sliderSlack;
    /** Update stamps that interface listeners compare with their own last run. */
    /** Name and owner of the chat channel the player is in, null outside one. */
    static String clanName;
    static String friendListName;
    static String searchText;
    static String[] varpStrings = new String[2000];
    static boolean focused;
    // Reset or recorded by RegionLoader.reloadRegion when the scene moves to another region.
    static int lastPlane;
    static boolean loadingFlag;
    static int regionCounter;
    static boolean regionFlag;
    // State of the game tick in Model3.processGameTick: camera keys and jitter, the click marker,
    // item dragging, hover fading, input timing and the map functions of the minimap.
    static int angleJitterTimer;
    static int cameraAltitudeLimit;
    static int cameraDragLastX;
    static int cameraDragLastY;
    static int cameraJitterTimer;
    // The jitter steps start at the values the static block below gives under this file's other
    // names (cameraAngleTarget, minimapZoom, minimapRotation, viewportScale, fieldOfView).
    static int cameraJitterXStep = 993942234;
    static int cameraJitterYStep = -849707682;
    static int cameraJitterZStep = 1630497051;
    static int cameraPitchSpeed;
    static int cameraSendDelay;
    static int cameraYawSpeed;
    static int dragCycles;
    static int dragSourceSlot;
    static int dragTargetSlot;
    static int hoverFadeCycle;
    static int idleWriteCycles;
    static int mapFunctionCount;
    static int pitchJitterStep = 1679310403;
    static int yawJitterStep = 87705858;
    static boolean cameraChanged;
    static boolean dragStarted;
    static boolean focusSent;
    static boolean logoutRequested;
    static boolean minimapFlag;
    static long lastKeyTime;
    static int[] effectCycles = new int[5];
    static Sprite[] mapFunctionSprites = new Sprite[1000];
    static int[] mapFunctionX = new int[1000];
    static int[] mapFunctionY = new int[1000];
    static LinkQueue nameNotices = new LinkQueue();
    static boolean hasLoginData;
    /** Stamp of the last chat message, taken from tickCounter. */
    static int messageCycle;
    static DefinitionIndex attackOptionMode = DefinitionIndex.standard;
    static int[][] pathDistances;
    static int pathLength;
    static int actionSlotX;
    static int actionSlotY;
    static int lastRegionX;
    static int lastRegionY;
    static int regionChangeCycle;
    static int mapFlagCycle;
    static int runEnergy;
    static int weight;
    static int playerRights;
    static int membersLevel;
    static int systemUpdateCycle;
    static int chatEffectsCycle;
    static boolean hideRoofs;
    static int playerIndex;
    static int localPlayerIndex;
    static Player[] players;
    static int playerCount;
    static int[] playerIndices;
    static int detailMask;
    /** How a dragged item is dropped on another slot (setting kind 9). */
    static int dragMode;
    /** Setting kind 6, which nothing reads yet. */
    static int contrastLevel;
    static boolean optionFlag;
    static int carriedWeight;
    static String chatFilter = "";
    static int chatRestricted;
    static int friendListState;
    /** Cycle counter that stamps the last update of each client state group. */
    static int tickCounter;
    static int friendsUpdateTick;
    static int clanUpdateTick;
    static int statsUpdateTick;
    static int containerTick;
    static int playerSync;
    static long[] recentHashes = new long[100];
    static int recentHashIndex;
    static ObjectDefinition pendingComponent;
    /** Hint arrow: offsets within the tile and height above the ground. */
    static int viewOffsetX;
    static int viewOffsetY;
    static int viewAlpha;
    static int updateCount;
    static int[] updateIndices;
    static PacketBuffer[] appearanceBuffers;
    static int localPlayerId;
    static int chatEffects;
    static int publicChatMode;
    static int[] removedNpcs;
    /**
     * One packet opcode per player menu slot, 44 to 51. It matches the eight slots of
     * playerOptions and playerOptionPriorities.
     */
    static int[] playerOptionOpcodes;
    static String[] playerOptions;
    static boolean[] playerOptionPriorities;
    /**
     * Holds the same eight values as lookupArray.
     */
    static int[] directionAngles;
    static int focusedPlayerIndex;
    /**
     * Ground item queues per plane and local tile, 4 by 104 by 104 like the other scene grids.
     */
    static LinkQueue[][][] groundItems;
    /**
     * Spawns tied to the scene. After a map load, each entry whose hashSeed reads -1 is reset and
     * resolved again, and every other entry is unlinked.
     */
    static LinkQueue pendingSpawns;
    static LinkQueue projectiles;
    static LinkQueue graphicsObjects;
    static int[] skillExperience;
    static int[] skillLevels;
    static int[] skillBaseLevels;
    static int leftClickMenuMode;
    /**
     * While true, drawFrame draws the open menu instead of the hover tooltip.
     */
    static boolean menuOpen;
    /**
     * Number of used entries in the 500-slot menu arrays. The last used index is the top option:
     * it is drawn first in the menu and named in the tooltip.
     */
    static int menuOptionCount;
    static int[] menuArgumentsX;
    static int[] menuArgumentsY;
    static int[] menuOpcodes;
    static int[] menuIdentifiers;
    static String[] menuActions;
    static String[] menuTargets;
    /**
     * Tooltip anchor, reset at the start of every in-game frame. The tooltip is drawn only when
     * the interface drawing has set the X to something other than -1.
     */
    static int tooltipX;
    static int tooltipY;
    static int selectedItemSlot;
    static int hoverFadeLength;
    static int itemSelected;
    static String selectedItemName;
    static boolean spellSelected;
    static int selectedSpellWidget;
    static int selectedSpellFlags;
    static String selectedSpellName;
    static String selectedSpellTarget;
    /**
     * Root interface drawn each in-game frame; -1 when none is open.
     */
    static int rootInterface;
    static NodeHashTable openSubInterfaces;
    static int runEnergyDisplay;
    static int weightDisplay;
    static ObjectDefinition clickedWidget;
    static int widgetClickX;
    static int widgetClickY;
    static int widgetClickCycle;
    static int focusedWidgetId;
    static boolean inventoryChanged;
    static boolean statsChanged;
    static boolean miscChanged;
    static ObjectDefinition hoveredWidget;
    static ObjectDefinition draggedWidget;
    static ObjectDefinition dragParent;
    static int dragStartX;
    static int dragStartY;
    /** Where the mouse was pressed on an inventory item whose drag has started (Model3, SoundEffectQueue). */
    static int itemDragStartX;
    static int itemDragStartY;
    static ObjectDefinition dragTarget;
    static boolean dragWidgetValid;
    static int dragParentX;
    static int dragParentY;
    static boolean itemDragActive;
    static int dragOffsetX;
    static int dragOffsetY;
    static boolean dragMoved;
    static int dragCycle;
    /**
     * Up to 32 inventory, stat and varp changes can be recorded, each list with its own count.
     */
    static int[] changedInventories;
    static int changedInventoryCount;
    static int[] changedStats;
    static int changedStatCount;
    static int[] changedVarps;
    static int changedVarpCount;
    static int chatCycle;
    static int tradeMode;
    static int mapState;
    static int inventoryCycle;
    static int statCycle;
    static int varpCycle;
    /**
     * 2000 varp values, paired with the 2000 entries of varpStrings.
     */
    static int[] varps;
    static String[] chatLines;
    static LinkQueue scriptQueue;
    static LinkQueue mouseScriptQueue;
    static LinkQueue keyScriptQueue;
    static NodeHashTable widgetFlags;
    /**
     * Number of interface rectangles recorded while drawing the root interface, limited by the 100
     * slots of the rect arrays.
     */
    static int interfaceRectCount;
    static int drawCycle;
    /**
     * A dirty rect becomes a paint rect at the next in-game frame. A later partial paint copies it
     * to the canvas and clears the flag.
     */
    static boolean[] rectDirty;
    static boolean[] rectNeedsPaint;
    static boolean[] rectWasDirty;
    static int[] rectX;
    static int[] rectY;
    static int[] rectWidth;
    static int[] rectHeight;
    static int chatScrollPosition;
    static int mapIconCount;
    static int destinationFlagX;
    /**
     * Six chat colours as packed RGB: yellow, red, green, cyan, magenta and white.
     */
    static int[] chatColors;
    static int chatColorIndex;
    static int chatEffectIndex;
    static String chatInput;
    static long[] ignoreHashes;
    static int ignoreCount;
    static int friendsCount;
    static int[] soundIds;
    static int[] soundDelays;
    static long lastSoundTime;
    static String reportTarget;
    static String reportReason;
    static int minimapPlane;
    static int privateMessageCount;
    static int[] mapIconX;
    static int[] mapIconY;
    static Sprite[] mapIcons;
    static int musicTrack;
    static int musicTrackVolume;
    static int musicTrackDelay;
    static int musicVolume;
    static int soundVolume;
    static boolean resumeAudio;
    static int soundEffectVolume;
    static int areaSoundVolume;
    static int nextSongDelay;
    static int soundEffectCount;
    /**
     * Five parallel arrays of 50 sound effect slots.
     */
    static int[] soundEffectIds;
    static int[] soundEffectLoops;
    static int[] soundEffectDelays;
    static int[] soundEffectLocations;
    static SoundEffect[] soundEffects;
    static boolean cameraModified;
    /**
     * Five camera shake channels, one slot per channel in each of these arrays.
     */
    static boolean[] cameraShaking;
    static int[] shakeJitter;
    static int[] shakeAmplitudes;
    static int[] shakeFrequency;
    static int[] shakeTimers;
    static short fixedZoom;
    static short defaultZoomHeight;
    static short defaultZoomWidth;
    static short maximumZoomWidth;
    static short minimumWidth;
    static short maximumWidth;
    static short minimumHeight;
    static short maximumHeight;
    static int viewportWidth;
    static int viewportHeight;
    static int viewportX;
    static int viewportY;
    static int viewportZoom;
    static int scaledWidth;
    static int scaledHeight;
    static ClientCommands[] clientCommands;
    static PendingState pendingState;
    static int pendingStateCount;
    static SpriteFactory[] spriteFactories;
    static SceneKey sceneKey;
    static int lastWorldId;
    static int lastLoginWorld;
    static Container2[] containers;
    /** Music waits while this is set, and starts once nothing else plays. */
    static boolean pendingSound;
    static boolean clickTracking;
    /** The widget that shows the scene (content type 1337). */
    static ObjectDefinition lastWidget;

    static {
        localConnectStep = 0;
        localConnectAttempts = 0;
        connectFailures = 0;
        hintType = 0;
        hintTarget = 0;
        hintX = 0;
        hintY = 0;
        npcs = new Npc[32768];
        npcCount = 0;
        npcIndices = new int[32768];
        outBuffer = new BitBuffer(5000);
        loginBuffer = new BitBuffer(5000);
        packetBuffer = inBuffer = new BitBuffer(5000);
        cameraX = 0;
        cameraY = 0;
        cameraZ = 0;
        cameraPitchTarget = 0;
        cameraYawTarget = 0;
        shakeCycle = 0;
        shakeIntensity = 0;
        shakeSpeed = 0;
        cameraLocked = false;
        cameraMoveSpeed = 0;
        missingMapFiles = 0;
        maxMissingMapFiles = 1619520155;
        missingObjectFiles = 0;
        maxMissingObjectFiles = -1369685237;
        loadingStage = 0;
        collisionMaps = new CurrentCursor[4];
        instancedRegion = false;
        // 13 chunks of 8 tiles cover the 104-tile scene on each of the 4 planes.
        instanceChunks = new int[4][13][13];
        mapScaleSteps = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
        minimapState = 0;
        cameraAngleTarget = 993942234;
        cameraAngleOffset = 0;
        minimapZoom = -849707682;
        minimapZoomDelta = 0;
        minimapRotation = 1630497051;
        minimapRotationDelta = 0;
        cameraFollowHeight = 0;
        viewportScale = 87705858;
        viewportOffset = 0;
        fieldOfView = 1679310403;
        fogDepth = 0;
        pendingRedrawFlags = 0;
        zoomMinimum = 701003023;
        zoomMaximum = 1833510911;
        zoomDefault = 930044431;
        zoomStep = 1999767588;
        zoomLocked = false;
        cursorState = 0;
        cameraPitch = -1860349568;
        actionX = 0;
        actionY = 0;
        actionDepth = 0;
        actionFlags = 0;
        selectedTargetX = 0;
        selectedTargetY = 0;
        targetSelected = false;
        flagX = 0;
        flagY = 0;
        overheadCapacity = 1890038782;
        // overheadX uses the literal capacity and the other arrays read overheadCapacity, which
        // was just set to that same literal, so all eight lengths match.
        overheadX = new int[1890038782 * 2060170727];
        overheadY = new int[overheadCapacity * 2060170727];
        overheadHeight = new int[overheadCapacity * 2060170727];
        overheadWidth = new int[overheadCapacity * 2060170727];
        overheadColor = new int[overheadCapacity * 2060170727];
        overheadEffect = new int[overheadCapacity * 2060170727];
        overheadCycle = new int[overheadCapacity * 2060170727];
        overheadText = new String[overheadCapacity * 2060170727];
        pathDistances = new int[104][104];
        pathLength = 0;
        screenX = 1738216931;
        screenY = 1048260499;
        lastRegionX = 0;
        lastRegionY = 0;
        regionChangeCycle = 0;
        mapFlagCycle = 0;
        runEnergy = 0;
        weight = 0;
        playerRights = 0;
        membersLevel = 0;
        systemUpdateCycle = 0;
        chatEffectsCycle = 0;
        hideRoofs = false;
        playerIndex = 0;
        localPlayerIndex = 0;
        players = new Player[2048];
        playerCount = 0;
        playerIndices = new int[2048];
        updateCount = 0;
        updateIndices = new int[2048];
        appearanceBuffers = new PacketBuffer[2048];
        localPlayerIndex = 435565545;
        chatEffects = 0;
        publicChatMode = 0;
        removedNpcs = new int[1000];
        playerOptionOpcodes = new int[]{44, 45, 46, 47, 48, 49, 50, 51};
        playerOptions = new String[8];
        playerOptionPriorities = new boolean[8];
        directionAngles = new int[]{768, 1024, 1280, 512, 1536, 256, 0, 1792};
        focusedPlayerIndex = 787648439;
        groundItems = new LinkQueue[4][104][104];
        pendingSpawns = new LinkQueue();
        projectiles = new LinkQueue();
        graphicsObjects = new LinkQueue();
        skillExperience = new int[25];
        skillLevels = new int[25];
        skillBaseLevels = new int[25];
        leftClickMenuMode = 0;
        menuOpen = false;
        menuOptionCount = 0;
        menuArgumentsX = new int[500];
        menuArgumentsY = new int[500];
        menuOpcodes = new int[500];
        menuIdentifiers = new int[500];
        menuActions = new String[500];
        menuTargets = new String[500];
        tooltipX = 276627093;
        tooltipY = 1244965977;
        selectedItemSlot = 0;
        hoverFadeLength = 2022005938;
        itemSelected = 0;
        selectedItemName = null;
        spellSelected = false;
        selectedSpellWidget = 1832237769;
        selectedSpellFlags = -2106201685;
        selectedSpellName = null;
        selectedSpellTarget = null;
        rootInterface = 1855539973;
        openSubInterfaces = new NodeHashTable(8);
        runEnergyDisplay = 0;
        weightDisplay = 0;
        clickedWidget = null;
        widgetClickX = 0;
        widgetClickY = 0;
        widgetClickCycle = 0;
        detailMask = -1834997571;
        inventoryChanged = false;
        statsChanged = false;
        miscChanged = false;
        hoveredWidget = null;
        draggedWidget = null;
        dragParent = null;
        dragStartX = 0;
        dragStartY = 0;
        dragTarget = null;
        dragWidgetValid = false;
        dragParentX = -1418079215;
        dragParentY = -1618015443;
        itemDragActive = false;
        dragOffsetX = -70397561;
        dragOffsetY = 1380790065;
        dragMoved = false;
        tickCounter = -718730433;
        changedInventories = new int[32];
        changedInventoryCount = 0;
        changedStats = new int[32];
        changedStatCount = 0;
        changedVarps = new int[32];
        changedVarpCount = 0;
        chatCycle = 0;
        tradeMode = 0;
        mapState = 0;
        inventoryCycle = 0;
        statCycle = 0;
        varpCycle = 0;
        varps = new int[2000];
        chatLines = new String[1000];
        mouseWheelRotation = 0;
        scriptQueue = new LinkQueue();
        mouseScriptQueue = new LinkQueue();
        keyScriptQueue = new LinkQueue();
        widgetFlags = new NodeHashTable(512);
        interfaceRectCount = 0;
        drawCycle = 1337494590;
        rectDirty = new boolean[100];
        rectNeedsPaint = new boolean[100];
        rectWasDirty = new boolean[100];
        rectX = new int[100];
        rectY = new int[100];
        rectWidth = new int[100];
        rectHeight = new int[100];
        chatScrollPosition = 0;
        resizeDeadline = 0L;
        resizableMode = true;
        mapIconCount = 994247345;
        destinationFlagX = -1943197525;
        chatColors = new int[]{16776960, 16711680, 65280, 65535, 16711935, 16777215};
        chatColorIndex = 0;
        chatEffectIndex = 0;
        chatInput = "";
        ignoreHashes = new long[100];
        ignoreCount = 0;
        friendsCount = 0;
        soundIds = new int[128];
        soundDelays = new int[128];
        lastKeyTime = 1468476784576452353L;
        reportTarget = null;
        reportReason = null;
        minimapPlane = -1611844029;
        privateMessageCount = 0;
        mapIconX = new int[1000];
        mapIconY = new int[1000];
        mapIcons = new Sprite[1000];
        musicTrack = 0;
        musicTrackVolume = 0;
        musicTrackDelay = 0;
        musicVolume = 2109930159;
        soundVolume = 32697485;
        resumeAudio = false;
        soundEffectVolume = 631129145;
        areaSoundVolume = -1246157843;
        nextSongDelay = -1246157843;
        soundEffectCount = 0;
        soundEffectIds = new int[50];
        soundEffectLoops = new int[50];
        soundEffectDelays = new int[50];
        soundEffectLocations = new int[50];
        soundEffects = new SoundEffect[50];
        cameraModified = false;
        cameraShaking = new boolean[5];
        shakeJitter = new int[5];
        shakeAmplitudes = new int[5];
        shakeFrequency = new int[5];
        shakeTimers = new int[5];
        fixedZoom = 256;
        defaultZoomHeight = 205;
        defaultZoomWidth = 256;
        maximumZoomWidth = 320;
        minimumWidth = 1;
        maximumWidth = 32767;
        minimumHeight = 1;
        maximumHeight = 32767;
        viewportWidth = 0;
        viewportHeight = 0;
        viewportX = 0;
        viewportY = 0;
        viewportZoom = 0;
        scaledWidth = 0;
        scaledHeight = 0;
        clientCommands = new ClientCommands[400];
        pendingState = new PendingState();
        pendingStateCount = 0;
        spriteFactories = new SpriteFactory[400];
        sceneKey = new SceneKey();
        lastWorldId = -327244321;
        lastLoginWorld = 1642680743;
        containers = new Container2[8];
    }

    /**
     * Reads the fifteen page parameters, then resolves the cache directory and opens the cache
     * files. Any exception in the cache step goes to InputSource.reportError, and init still sets
     * instance and starts the applet at 765 by 503.
     */
    @Override
    public final void init() {
        String host;
        if (!(host = getDocumentBase().getHost().toLowerCase()).equals("gamehost.example") && !host.endsWith(".gamehost.example")
                && (!host.equals("gamesite.example") && !host.endsWith(".gamesite.example")
                && (!host.equals("othergame.example") && !host.endsWith(".othergame.example"))) && !host.endsWith("127.0.0.1")) {
            // strip trailing digits before comparing against the local network prefix
            for (; host.length() > 0 && host.charAt(host.length() - 1) >= '0' && host.charAt(host.length() - 1) <= '9'; host = host.substring(0,
                    host.length() - 1)) {}
            if (!host.endsWith("192.168.1.")) {}
        }

        // Parameters are read in this fixed order. Each key string, parsed as an integer, selects
        // the field it sets. A parameter the page does not supply leaves that field at its static
        // default, and keys with no case are ignored.
        PathWriter[] parameters = new PathWriter[]{PathWriter.membersParam, PathWriter.worldParam, PathWriter.buildParam,
                PathWriter.languageParam, PathWriter.modeParam, PathWriter.portParam, PathWriter.worldTypeParam,
                PathWriter.settingsParam, PathWriter.worldSelectParam, PathWriter.authParam, PathWriter.worldListParam,
                PathWriter.environmentParam, PathWriter.tokenParam, PathWriter.sessionParam, PathWriter.affiliateParam};
        for (int index = 0; index < 15; index++) {
            PathWriter parameter = parameters[index];
            String value;
            if ((value = Loader.getParameter(parameter.key)) != null) {
                switch (Integer.parseInt(parameter.key)) {
                    case 2:
                        if (value.equalsIgnoreCase(ChatStrings.trueText)) {
                            lowDetailMode = true;
                            break;
                        }
                        lowDetailMode = false;
                        break;
                    case 3:
                        clientFlags = Integer.parseInt(value) * -675594525;
                        break;
                    case 4:
                        // The build is looked up by id among BuildTypeList.all() and stored in
                        // ConfigHolder.build. Its suffix later names the preferences file in
                        // startup.
                        if ((ConfigHolder.build = (BuildType) ClientUtils.findById(BuildTypeList.all(), Integer.parseInt(value))) == BuildType.live) {
                            renderMode = RenderMode.primary;
                            break;
                        }
                        renderMode = RenderMode.secondary;
                        break;
                    case 6:
                        PacketProcessor.languageId = Integer.parseInt(value) * -557911611;
                        break;
                    case 7:
                        gameMode = Integer.parseInt(value) * -1614837605;
                        break;
                    case 9:
                        localMode = Integer.parseInt(value) * -73128997;
                        break;
                    case 10:
                        worldId = Integer.parseInt(value) * -1172587151;
                        break;
                    case 11:
                        configString = value;
                        break;
                    case 12:
                        worldSelectLock = Integer.parseInt(value) * -1553215559;
                        break;
                    case 13:
                        if (value.equalsIgnoreCase(ChatStrings.trueText)) {}
                        break;
                    case 14:
                        WorldListConfig.worldListUrl = value;
                        break;
                    // Matches the id against the id field of the four listed environments; when
                    // none matches, FrameSet.environment becomes null. Its directoryName later
                    // names the cache pointer file and the default cache folder.
                    case 15: {
                        int environmentId = Integer.parseInt(value);
                        CacheEnvironment[] environments = new CacheEnvironment[]{CacheEnvironment.production, CacheEnvironment.staging,
                                CacheEnvironment.development, CacheEnvironment.local};
                        CacheEnvironment found = null;
                        for (int environmentIndex = 0; environmentIndex < 4; environmentIndex++) {
                            if (environments[environmentIndex].id * 213306333 == environmentId) {
                                found = environments[environmentIndex];
                                break;
                            }
                        }
                        FrameSet.environment = found;
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        SortEntry.initialize();
        PortConfig.host = this.getCodeBase().getHost();
        Globals.configure(16, 16, false);
        String environmentName = FrameSet.environment.directoryName;

        try {
            Cp1252Encoder.indexCount = 1674653552;
            Cp1252Encoder.storeIndex = 0;

            // If os.name cannot be read, the name becomes Unknown. The lower-case copy is the one
            // the Windows test below uses.
            try {
                OsInfo.osName = System.getProperty("os.name");
            } catch (Exception ex) {
                OsInfo.osName = "Unknown";
            }

            OsInfo.osNameLower = OsInfo.osName.toLowerCase();

            // The home directory comes from user.home with a slash added. If that fails, it comes
            // from USERPROFILE on Windows or HOME elsewhere, and the last resort is ~/.
            try {
                if ((Cp1252Encoder.homeDirectory = System.getProperty("user.home")) != null) {
                    Cp1252Encoder.homeDirectory = Cp1252Encoder.homeDirectory + "/";
                }
            } catch (Exception ex) {
            }

            try {
                if (OsInfo.osNameLower.startsWith("win")) {
                    if (Cp1252Encoder.homeDirectory == null) {
                        Cp1252Encoder.homeDirectory = System.getenv("USERPROFILE");
                    }
                } else if (Cp1252Encoder.homeDirectory == null) {
                    Cp1252Encoder.homeDirectory = System.getenv("HOME");
                }

                if (Cp1252Encoder.homeDirectory != null) {
                    Cp1252Encoder.homeDirectory = Cp1252Encoder.homeDirectory + "/";
                }
            } catch (Exception ex) {
            }

            if (Cp1252Encoder.homeDirectory == null) {
                Cp1252Encoder.homeDirectory = "~/";
            }

            // Roots searched in this order for an existing cache, once for each of the two store
            // folder names below.
            Compression.cacheLocations = new String[]{"c:/rscache/", "/rscache/", "c:/windows/", "c:/winnt/", "c:/", Cp1252Encoder.homeDirectory, "/tmp/", ""};
            Cp1252Encoder.storeNames = new String[]{".jagex_cache_" + 0, ".file_store_" + 0};

            // Up to four attempts. Attempt 0 uses no suffix; attempts 1 to 3 append their number
            // to both the pointer file name and the default cache folder, so a locked cache moves
            // the client to a fresh pair. Example: attempt 2 reads the pointer file whose name
            // ends in the environment name, then 2, then .dat.
            int attempt = 0;
            attemptLoop:
            while (attempt < 4) {
                String suffix = attempt == 0 ? "" : "" + attempt;
                CacheFiles.dataFile = new File(Cp1252Encoder.homeDirectory, "jagex_cl_oldschool_" + environmentName + suffix + ".dat");
                String cachePath = null;
                String previousPath = null;
                boolean rewritePath = false;
                // The pointer file is read whole into a buffer sized to its length; a -1 read
                // before the buffer is full raises IOException.
                if (CacheFiles.dataFile.exists()) {
                    try {
                        LimitedFileStore store = new LimitedFileStore(CacheFiles.dataFile, "rw", 10000L);
                        PacketBuffer buffer = new PacketBuffer((int) store.file.length());
                        while (buffer.offset * 1736753585 < buffer.data.length) {
                            int read;
                            if ((read = store.read(buffer.data, buffer.offset * 1736753585, buffer.data.length - buffer.offset * 1736753585)) == -1) {
                                throw new IOException();
                            }
                            buffer.offset += read * 1303963473;
                        }

                        buffer.offset = 0;
                        int version;
                        // Pointer format: a version byte of 1 to 3 (anything else raises
                        // IOException); for versions 2 and 3 a flag byte; the cache path; and,
                        // when the flag is 1, a previous path. Versions 1 and 2 store plain
                        // strings, version 3 stores UTF-8 strings.
                        if ((version = buffer.readUnsignedByte()) <= 0 || version > 3) {
                            throw new IOException("" + version);
                        }

                        int hasPrevious = 0;
                        if (version > 1) {
                            hasPrevious = buffer.readUnsignedByte();
                        }

                        if (version <= 2) {
                            cachePath = buffer.readString();
                            if (hasPrevious == 1) {
                                previousPath = buffer.readString();
                            }
                        } else {
                            cachePath = buffer.readUtf8String();
                            if (hasPrevious == 1) {
                                previousPath = buffer.readUtf8String();
                            }
                        }

                        store.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // A saved path is dropped when its directory no longer exists or a test file
                    // cannot be written there, so the search below runs instead.
                    if (cachePath != null && !new File(cachePath).exists()) {
                        cachePath = null;
                    }

                    if (cachePath != null && !ComponentCanvas.testFileWrite(new File(cachePath, "test.dat"), true)) {
                        cachePath = null;
                    }
                }

                // On the first attempt only, look for an existing folder named root plus store
                // name plus oldschool that accepts a test write. Every root is tried for the first
                // store name before the second. A hit marks the pointer file for rewriting.
                if (cachePath == null && attempt == 0) {
                    searchLoop:
                    for (int nameIndex = 0; nameIndex < Cp1252Encoder.storeNames.length; nameIndex++) {
                        for (int locationIndex = 0; locationIndex < Compression.cacheLocations.length; locationIndex++) {
                            File directory;
                            if ((directory = new File(Compression.cacheLocations[locationIndex] + Cp1252Encoder.storeNames[nameIndex] + File.separatorChar + "oldschool"
                                    + File.separatorChar)).exists() && ComponentCanvas.testFileWrite(new File(directory, "test.dat"), true)) {
                                cachePath = directory.toString();
                                rewritePath = true;
                                break searchLoop;
                            }
                        }
                    }
                }

                // Nothing found: fall back to a folder under the home directory built from the
                // attempt suffix, the game folder and the environment name.
                if (cachePath == null) {
                    cachePath = Cp1252Encoder.homeDirectory + File.separatorChar + "jagexcache" + suffix + File.separatorChar + "oldschool"
                            + File.separatorChar + environmentName + File.separatorChar;
                    rewritePath = true;
                }

                // A previous path means the cache has moved. Every file is renamed into the new
                // folder; the first rename that fails stops the move and prints its trace. The
                // pointer is rewritten either way.
                if (previousPath != null) {
                    File previousDirectory = new File(previousPath);
                    File newDirectory = new File(cachePath);

                    try {
                        File[] previousFiles = previousDirectory.listFiles();
                        for (int fileIndex = 0; fileIndex < previousFiles.length; fileIndex++) {
                            File previousFile = previousFiles[fileIndex];
                            if (!previousFile.renameTo(new File(newDirectory, previousFile.getName()))) {
                                throw new IOException();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    rewritePath = true;
                }

                // Record the chosen path in the pointer file, with no previous path.
                if (rewritePath) {
                    PathWriter.writePathToFile(new File(cachePath), (String) null);
                }

                Cp1252Encoder.cacheDirectory = new File(cachePath);
                if (!Cp1252Encoder.cacheDirectory.exists()) {
                    Cp1252Encoder.cacheDirectory.mkdirs();
                }

                File[] cacheFiles;
                // listFiles returns null when the path is not a readable directory; the search
                // then stops with this path.
                if ((cacheFiles = Cp1252Encoder.cacheDirectory.listFiles()) == null) {
                    break;
                }

                // Each existing cache file must pass a write test that does not create the file.
                // One failing file starts the next attempt with the next suffix. After four failed
                // attempts the loop ends with the last attempt's folder.
                for (int fileIndex = 0; fileIndex < cacheFiles.length; fileIndex++) {
                    if (!ComponentCanvas.testFileWrite(cacheFiles[fileIndex], false)) {
                        attempt++;
                        continue attemptLoop;
                    }
                }

                break;
            }

            // Opens the main data file (limit 1048576000 bytes), the master index 255 file and one
            // index file per cache index, each wrapped in a RandomAccessBuffer. createLoader later
            // pairs the data file with one of these index files.
            Cp1252Encoder.setCacheDirectory(Cp1252Encoder.cacheDirectory);
            DataLoader.initRandomDat();
            Cp1252Encoder.dataFile = new RandomAccessBuffer(new LimitedFileStore(MapRegion.getCacheFile("main_file_cache.dat2"), "rw", 1048576000L), 5200, 0);
            Cp1252Encoder.masterIndexFile = new RandomAccessBuffer(new LimitedFileStore(MapRegion.getCacheFile("main_file_cache.idx255"), "rw", 1048576L), 6000, 0);
            WorldUtil.indexFiles = new RandomAccessBuffer[Cp1252Encoder.indexCount * 1014582983];

            for (int index = 0; index < Cp1252Encoder.indexCount * 1014582983; index++) {
                WorldUtil.indexFiles[index] = new RandomAccessBuffer(new LimitedFileStore(MapRegion.getCacheFile("main_file_cache.idx" + index), "rw",
                        1048576L), 6000, 0);
            }
        } catch (Exception ex) {
            InputSource.reportError((String) null, ex);
        }

        // instance must be set before startApplet, because drawFrame reaches the applet through
        // it.
        instance = this;
        startApplet(765, 503, 86);
    }

    /**
     * Chooses the game and fallback ports, fits the key map to the JVM, attaches input listeners
     * to the canvas, opens the shared index 255 store and loads the saved preferences. It then
     * applies their window mode and reports that mode to the server when the state is 25 or more.
     */
    @Override
    protected final void startup() {
        // Normal mode uses Loader.defaultPort and 443. Local mode uses 40000 and 50000 plus the
        // world id; world 7, for example, gives 40007 and 50007. The connection starts on the game
        // port, and handleConnectionError alternates between the two.
        PortConfig.gamePort = 1098229281 * (localMode * -134799277 == 0 ? Loader.defaultPort : 40000 + worldId * 1425499025);
        Frame2.fallbackPort = -417358633 * (localMode * -134799277 == 0 ? 443 : worldId * 1425499025 + 50000);
        SortEntry.currentPort = PortConfig.gamePort * 471081033;
        GameType.smallFont = NetworkConnection.smallFont;
        SceneKey.regularFont = NetworkConnection.regularFont;
        PacketWriter.boldFont = NetworkConnection.boldFont;
        SystemInfo.fancyFont = NetworkConnection.fancyFont;
        // The matched vendor's JVM reports punctuation keys as 186 to 223; other JVMs use
        // ASCII-like codes plus 192, 222 and 520. Both tables map onto the same internal codes:
        // comma arrives as 188 or 44 and becomes 71 either way. Codes 192 and 222 get different
        // targets in the two tables.
        if (NetworkWorker.vendor.toLowerCase().indexOf("microsoft") != -1) {
            CharMapper.keyCodeMap[186] = 57;
            CharMapper.keyCodeMap[187] = 27;
            CharMapper.keyCodeMap[188] = 71;
            CharMapper.keyCodeMap[189] = 26;
            CharMapper.keyCodeMap[190] = 72;
            CharMapper.keyCodeMap[191] = 73;
            CharMapper.keyCodeMap[192] = 58;
            CharMapper.keyCodeMap[219] = 42;
            CharMapper.keyCodeMap[220] = 74;
            CharMapper.keyCodeMap[221] = 43;
            CharMapper.keyCodeMap[222] = 59;
            CharMapper.keyCodeMap[223] = 28;
        } else {
            CharMapper.keyCodeMap[44] = 71;
            CharMapper.keyCodeMap[45] = 26;
            CharMapper.keyCodeMap[46] = 72;
            CharMapper.keyCodeMap[47] = 73;
            CharMapper.keyCodeMap[59] = 57;
            CharMapper.keyCodeMap[61] = 27;
            CharMapper.keyCodeMap[91] = 42;
            CharMapper.keyCodeMap[92] = 74;
            CharMapper.keyCodeMap[93] = 43;
            CharMapper.keyCodeMap[192] = 28;
            CharMapper.keyCodeMap[222] = 58;
            CharMapper.keyCodeMap[520] = 59;
        }

        Canvas canvas = HuffmanCodec.canvas;
        // With focus traversal off, Tab reaches the key listener instead of moving focus.
        canvas.setFocusTraversalKeysEnabled(false);
        canvas.addKeyListener(CharMapper.instance);
        canvas.addFocusListener(CharMapper.instance);
        canvas = HuffmanCodec.canvas;
        canvas.addMouseListener(MouseState.instance);
        canvas.addMouseMotionListener(MouseState.instance);
        canvas.addFocusListener(MouseState.instance);

        // Creating the wheel tracker may fail. Any Throwable leaves it null and wheel input off;
        // gameTick and drawFrame check for null before using it.
        MouseWheelTracker wheelTracker;
        try {
            wheelTracker = new MouseWheelTracker();
        } catch (Throwable ex) {
            wheelTracker = null;
        }

        RsaKeys.streamRef = wheelTracker;
        if (wheelTracker != null) {
            RsaKeys.streamRef.attach(HuffmanCodec.canvas);
        }

        // Shared store for index 255 with a 500000-byte limit; createLoader passes it to every
        // archive it builds.
        TerrainPatch.sharedCache = new FileStore(255, Cp1252Encoder.dataFile, Cp1252Encoder.masterIndexFile, 500000);
        LimitedFileStore preferencesFile = null;
        ComponentConfig preferences = new ComponentConfig();

        // Preferences are read whole from the file named with the build's suffix; any failure
        // keeps the default ComponentConfig. The file is closed in its own try, so an error on
        // close is ignored as well.
        try {
            preferencesFile = RegionLoader.openPreferences("", ConfigHolder.build.suffix, false);
            byte[] data = new byte[(int) preferencesFile.file.length()];

            int read;
            for (int offset = 0; offset < data.length; offset += read) {
                if ((read = preferencesFile.read(data, offset, data.length - offset)) == -1) {
                    throw new IOException();
                }
            }

            preferences = new ComponentConfig(new PacketBuffer(data));
        } catch (Exception ex) {
        }

        try {
            if (preferencesFile != null) {
                preferencesFile.close();
            }
        } catch (Exception ex) {
        }

        // Later code reads the preferences back from UpdateThread.audioPlayer, including the lock
        // flag the title screen toggles.
        UpdateThread.audioPlayer = preferences;
        PacketProcessor.clipboard = this.getToolkit().getSystemClipboard();
        Dialogs.initialize(this, null);
        if (localMode * -134799277 != 0) {
            developerMode = true;
        }

        // Window mode 2 and above means resizable. The resize deadline is cleared so that
        // drawFrame does not redo this step right away.
        int windowMode = UpdateThread.audioPlayer.defaultFlags * 1158077189;
        resizeDeadline = 0L;
        if (windowMode >= 2) {
            resizableMode = true;
        } else {
            resizableMode = false;
        }

        // In state 25 or later, the server is told the mode and the two sizes that also size the
        // root interface, as packet 141.
        ClientWindow.refresh();
        if (gameState * -684224463 >= 25) {
            outBuffer.writeOpcode(141);
            outBuffer.writeByte(MidiSynthesizer.getWindowMode());
            outBuffer.writeShort(WidgetLayout.clickCount * 2104430923);
            outBuffer.writeShort(HuffmanCodec.activeCount * -1064642111);
        }

        // fullRedraw makes the next drawFrame mark every interface rect dirty and repaint the
        // whole canvas.
        fullRedraw = true;
    }

    /**
     * Delivers every finished file request, then runs the rest of the tick once and returns from
     * inside the loop. Before that, it steps the update-server connection.
     */
    @Override
    protected final void gameTick() {
        tickCount += 650746889;
        // The connection is stepped only outside state 1000, and only when pumpDownloadQueue
        // returns false.
        if (gameState * -684224463 != 1000 && !WorldUtil.pumpDownloadQueue()) {
            this.handleConnection();
        }

        // Each pass takes one completed request under the queue lock and hands it to its
        // definition. Once the queue is empty, the input snapshot and the state handling run and
        // the method returns.
        while (true) {
            CacheEntry request;
            synchronized (RequestWorker.requestQueue) {
                request = (CacheEntry) RequestWorker.completedQueue.removeFirst();
            }

            if (request == null) {
                RsaKeys.retryConnection();
                ClientUtils.pump();
                // Key events captured by the listener are replayed under the listener's lock, so
                // the tick works from one consistent key state.
                synchronized (CharMapper.instance) {
                    CharMapper.idleTicks += 365711147;
                    CharMapper.readIndex = CharMapper.writeIndex * 776092841;
                    CharMapper.keyPressCount = 0;
                    // Events sit in a 128-slot ring whose indices wrap with & 127. When the write
                    // index reads negative, all 112 key states are cleared and queued events are
                    // dropped by moving the write index to the read index.
                    if (CharMapper.eventWriteIndex * -1022982525 >= 0) {
                        while (CharMapper.eventReadIndex * 20527529 != CharMapper.eventWriteIndex * -1022982525) {
                            int keyEvent = CharMapper.keyEvents[CharMapper.eventReadIndex * 20527529];
                            CharMapper.eventReadIndex = (CharMapper.eventReadIndex * 20527529 + 1 & 127) * -1409123687;
                            if (keyEvent < 0) {
                                // negative events are releases of the complemented key code
                                CharMapper.keyDown[~keyEvent] = false;
                            } else {
                                // A press is listed only on a change from up to down, so
                                // auto-repeat of a held key adds nothing. The list always keeps
                                // one slot free.
                                if (!CharMapper.keyDown[keyEvent] && CharMapper.keyPressCount * 81863853 < CharMapper.keyPresses.length - 1) {
                                    CharMapper.keyPresses[(CharMapper.keyPressCount -= 1947214043) * 81863853 - 1] = keyEvent;
                                }

                                CharMapper.keyDown[keyEvent] = true;
                            }
                        }
                    } else {
                        for (int key = 0; key < 112; ++key) {
                            CharMapper.keyDown[key] = false;
                        }

                        CharMapper.eventWriteIndex = CharMapper.eventReadIndex * -604903581;
                    }

                    CharMapper.writeIndex = CharMapper.typedWriteIndex * -1893425567;
                }

                // Copies the listener's live mouse fields into the per-tick fields under its lock.
                // The pending click in modifiers moves to lastClickTime, which login input tests
                // for button 1 or 4, and is cleared so each click is handled in one tick only.
                synchronized (MouseState.instance) {
                    MouseState.clickCount = MouseState.button * 1405368281;
                    MouseState.lastClickX = MouseState.mouseX * 1008788163;
                    MouseState.lastClickY = MouseState.mouseY * 1954754289;
                    MouseState.lastClickTime = MouseState.modifiers * -1237391709;
                    MouseState.clickX = MouseState.pressX * -1825792431;
                    MouseState.clickY = MouseState.pressY * 1805479901;
                    MouseState.lastEventTime = MouseState.pressTime * -1270734219713552515L;
                    MouseState.modifiers = 0;
                }

                if (RsaKeys.streamRef != null) {
                    int rotation = RsaKeys.streamRef.consumeWheelDelta();
                    mouseWheelRotation = rotation * 1547349623;
                }

                // States 0 and 5 clear pending work and zero the 32 tick and draw timing slots;
                // state 5 also handles title input.
                if (gameState * -684224463 == 0) {
                    BuildStage.clearPending();
                    BitBuffer.sharedBuffer2.reset();

                    for (int index = 0; index < 32; ++index) {
                        tickTimes[index] = 0L;
                    }

                    for (int index = 0; index < 32; ++index) {
                        drawTimes[index] = 0L;
                    }

                    SceneObject2.layer = 0;
                } else if (gameState * -684224463 == 5) {
                    handleLoginInput();
                    BuildStage.clearPending();
                    BitBuffer.sharedBuffer2.reset();

                    for (int index = 0; index < 32; ++index) {
                        tickTimes[index] = 0L;
                    }

                    for (int index = 0; index < 32; ++index) {
                        drawTimes[index] = 0L;
                    }

                    SceneObject2.layer = 0;
                } else if (gameState * -684224463 != 10 && gameState * -684224463 != 11) {
                    if (gameState * -684224463 == 20) {
                        handleLoginInput();
                        GameClient.runLoginState();
                    } else if (gameState * -684224463 == 25) {
                        ComponentRegistry.flushLoading(false);
                        missingMapFiles = 0;
                        boolean filesReady = true;

                        // Requests each region's terrain and object files that are not yet held;
                        // an id of -1 means the region has no such file. Object files are fetched
                        // with the region's key from SpriteTable.regionKeys. Each file still
                        // missing counts once.
                        for (int region = 0; region < ResourceLoader.tiles.length; ++region) {
                            if (Character.terrainFileIds[region] != -1 && ResourceLoader.tiles[region] == null) {
                                ResourceLoader.tiles[region] = NameEntry.mapsArchive.getFile(Character.terrainFileIds[region], 0, (int[]) null);
                                if (ResourceLoader.tiles[region] == null) {
                                    filesReady = false;
                                    missingMapFiles += 214469313;
                                }
                            }

                            if (WorldUtil.objectFileIds[region] != -1 && SpriteTable.objectData[region] == null) {
                                SpriteTable.objectData[region] = NameEntry.mapsArchive.getFile(WorldUtil.objectFileIds[region], 0, SpriteTable.regionKeys[region]);
                                if (SpriteTable.objectData[region] == null) {
                                    filesReady = false;
                                    missingMapFiles += 214469313;
                                }
                            }
                        }

                        // Files are still missing: record the map-file stage for the loading text
                        // and try again next tick.
                        if (!filesReady) {
                            loadingStage = 809934399;
                        } else {
                            missingObjectFiles = 0;
                            boolean objectsReady = true;

                            // every object placed inside the scene needs its models available
                            for (int region = 0; region < ResourceLoader.tiles.length; ++region) {
                                byte[] objectData;
                                if ((objectData = SpriteTable.objectData[region]) != null) {
                                    // A region id holds the region X in its high byte and Y in its
                                    // low byte, in 64-tile units, and the scene base is then
                                    // subtracted. Example: id 12850 has 50 in both bytes, so its
                                    // origin is 3200, 3200 before the subtraction.
                                    int baseX = (MapRegionData.regionIds[region] >> 8 << 6) - ComponentConfig.viewportMode * -1719983039;
                                    int baseY = ((MapRegionData.regionIds[region] & 255) << 6) - LocalObject.regionBaseY * 803568843;
                                    if (instancedRegion) {
                                        baseX = 10;
                                        baseY = 10;
                                    }

                                    boolean regionReady = true;
                                    PacketBuffer buffer = new PacketBuffer(objectData);
                                    int objectId = -1;
                                    int idOffset;
                                    // Object data is a run of id deltas, read as smart values,
                                    // with 0 ending the run. The id starts at -1, so a first delta
                                    // of 1 means id 0. Under each id come position deltas, 0
                                    // ending the id, each followed by an attribute byte whose top
                                    // six bits are the type.
                                    while ((idOffset = buffer.readUnsignedSmart()) != 0) {
                                        objectId += idOffset;
                                        int position = 0;
                                        boolean checked = false;
                                        while (true) {
                                            if (!checked) {
                                                int positionOffset;
                                                if ((positionOffset = buffer.readUnsignedSmart()) != 0) {
                                                    // position accumulates each delta minus 1. Its low 6
                                                    // bits are local Y and the next 6 bits local X.
                                                    // Example: a first delta of 130 gives position 129,
                                                    // so X 2 and Y 1. Higher bits are ignored here.
                                                    int localY = (position += positionOffset - 1) & 63;
                                                    int localX = position >> 6 & 63;
                                                    int type = buffer.readUnsignedByte() >> 2;
                                                    int sceneX = localX + baseX;
                                                    int sceneY = localY + baseY;
                                                    // Only placements strictly inside the scene (1 to
                                                    // 102 on each axis) are checked, and only the first
                                                    // such placement per id. The loop below then skips
                                                    // that id's remaining positions and attribute bytes.
                                                    if (sceneX > 0 && sceneY > 0 && sceneX < 103 && sceneY < 103) {
                                                        ObjectDefinition3 definition = LocTypeLoader.get(objectId);
                                                        if (type == 22) {
                                                            boolean checkFlag = objectCheckFlag;
                                                        }

                                                        boolean modelsReady;
                                                        // An object with no model list needs nothing.
                                                        // Otherwise every model id, masked to 16 bits, must
                                                        // be ready in the model archive.
                                                        if (definition.models == null) {
                                                            modelsReady = true;
                                                        } else {
                                                            boolean allReady = true;
                                                            for (int model = 0; model < definition.models.length; ++model) {
                                                                allReady &= LocTypeLoader.modelArchive.isFileReady(definition.models[model] & 65535, 0);
                                                            }
                                                            modelsReady = allReady;
                                                        }

                                                        if (!modelsReady) {
                                                            missingObjectFiles += 200080755;
                                                            regionReady = false;
                                                        }

                                                        checked = true;
                                                    }
                                                    continue;
                                                }
                                                break;
                                            }

                                            int positionOffset;
                                            if ((positionOffset = buffer.readUnsignedSmart()) == 0) {
                                                break;
                                            }

                                            buffer.readUnsignedByte();
                                        }
                                    }

                                    objectsReady &= regionReady;
                                }
                            }

                            // Some models are missing: record the object stage and retry next
                            // tick.
                            if (!objectsReady) {
                                loadingStage = 1619868798;
                            } else {
                                // If a progress stage was shown, show 100% once before the heavy
                                // work starts.
                                if (loadingStage * 1765953983 != 0) {
                                    WorldUtil.drawLoadingText(ChatText.loading + ChatStrings.lineBreak + ChatStrings.openParen + 100 + "%" + ChatStrings.closeParen, true);
                                }

                                ClientUtils.pump();
                                ObjectDefinition2.clearCaches();
                                ClientUtils.pump();
                                ObjectState.scene.clear();
                                ClientUtils.pump();
                                System.gc();

                                // The four collision maps and all tile flags are cleared so
                                // nothing from the previous region survives.
                                for (int plane = 0; plane < 4; ++plane) {
                                    collisionMaps[plane].reset();
                                }

                                for (int plane = 0; plane < 4; ++plane) {
                                    for (int tileX = 0; tileX < 104; ++tileX) {
                                        for (int tileY = 0; tileY < 104; ++tileY) {
                                            MapRegion.tileFlags[plane][tileX][tileY] = 0;
                                        }
                                    }
                                }

                                ClientUtils.pump();
                                // Scratch arrays for building terrain: 4 by 104 by 104 byte grids,
                                // grids 105 wide with one extra row and column, and 104-entry
                                // blend totals. They are dropped again once the load finishes.
                                MapRegion.hashSalt = -1368485481;
                                MapRegion.underlayIds = new byte[4][104][104];
                                MapRegion.overlayIds = new byte[4][104][104];
                                RsaKeys.regionData = new byte[4][104][104];
                                MapRegionData.overlayRotations = new byte[4][104][104];
                                SceneObject4.tileFlags = new int[4][105][105];
                                MapRegion.tileOverlays = new byte[4][105][105];
                                MapRegion.lightIntensity = new int[105][105];
                                TileColors.blendHues = new int[104];
                                MapRegion.blendSaturation = new int[104];
                                MapRegion.blendLightness = new int[104];
                                WorldUtil.counts = new int[104];
                                BlendTotals.tileCounts = new int[104];
                                int regionCount = ResourceLoader.tiles.length;
                                SoundResampler.releaseAll();
                                ComponentRegistry.flushLoading(true);
                                // Normal region: load terrain for every region, then flatten each
                                // region that has no terrain (only while
                                // SpriteFactory.frameCounter reads below 800). Finally load every
                                // region's objects into the scene and collision maps.
                                if (!instancedRegion) {
                                    for (int region = 0; region < regionCount; ++region) {
                                        int baseX = (MapRegionData.regionIds[region] >> 8 << 6) - ComponentConfig.viewportMode * -1719983039;
                                        int baseY = ((MapRegionData.regionIds[region] & 255) << 6) - LocalObject.regionBaseY * 803568843;
                                        byte[] terrain;
                                        if ((terrain = ResourceLoader.tiles[region]) != null) {
                                            ClientUtils.pump();
                                            SceneObject2.loadTiles(terrain, baseX, baseY, FloorOverlay.loadCounter * -305307080 - 48, SpriteFactory.frameCounter * 1126344264 - 48, collisionMaps);
                                        }
                                    }

                                    for (int region = 0; region < regionCount; ++region) {
                                        int baseX = (MapRegionData.regionIds[region] >> 8 << 6) - ComponentConfig.viewportMode * -1719983039;
                                        int baseY = ((MapRegionData.regionIds[region] & 255) << 6) - LocalObject.regionBaseY * 803568843;
                                        byte[] terrain;
                                        if ((terrain = ResourceLoader.tiles[region]) == null && SpriteFactory.frameCounter * -932948791 < 800) {
                                            ClientUtils.pump();
                                            Js5Client.flattenTiles(baseX, baseY, 64, 64);
                                        }
                                    }

                                    ComponentRegistry.flushLoading(true);

                                    for (int region = 0; region < regionCount; ++region) {
                                        byte[] objects;
                                        if ((objects = SpriteTable.objectData[region]) != null) {
                                            int baseX = (MapRegionData.regionIds[region] >> 8 << 6) - ComponentConfig.viewportMode * -1719983039;
                                            int baseY = ((MapRegionData.regionIds[region] & 255) << 6) - LocalObject.regionBaseY * 803568843;
                                            ClientUtils.pump();
                                            LocalObject.loadObjects(objects, baseX, baseY, ObjectState.scene, collisionMaps);
                                        }
                                    }
                                }

                                if (instancedRegion) {
                                    // instanced regions are assembled chunk by chunk from template regions
                                    for (int plane = 0; plane < 4; ++plane) {
                                        ClientUtils.pump();

                                        for (int chunkX = 0; chunkX < 13; ++chunkX) {
                                            for (int chunkY = 0; chunkY < 13; ++chunkY) {
                                                boolean found = false;
                                                int chunkData;
                                                // Example: template plane 1, chunk X 400, chunk Y
                                                // 401 and rotation 2 give region id 401/8 + (400/8
                                                // << 8) = 12850, with the template tiles starting at
                                                // X 0 and Y 8 inside that region.
                                                if ((chunkData = instanceChunks[plane][chunkX][chunkY]) != -1) {
                                                    int templatePlane = chunkData >> 24 & 3;
                                                    int rotation = chunkData >> 1 & 3;
                                                    int templateChunkX = chunkData >> 14 & 1023;
                                                    int templateChunkY = chunkData >> 3 & 2047;
                                                    int regionId = templateChunkY / 8 + (templateChunkX / 8 << 8);

                                                    for (int regionIndex = 0; regionIndex < MapRegionData.regionIds.length; ++regionIndex) {
                                                        if (regionId == MapRegionData.regionIds[regionIndex] && ResourceLoader.tiles[regionIndex] != null) {
                                                            byte[] terrain = ResourceLoader.tiles[regionIndex];
                                                            int tileX = chunkX << 3;
                                                            int tileY = chunkY << 3;
                                                            int templateX = (templateChunkX & 7) << 3;
                                                            int templateY = (templateChunkY & 7) << 3;
                                                            CurrentCursor[] maps = collisionMaps;

                                                            for (int offsetX = 0; offsetX < 8; ++offsetX) {
                                                                for (int offsetY = 0; offsetY < 8; ++offsetY) {
                                                                    // Clears bit 24 of the collision flags on the
                                                                    // chunk's tiles, leaving the scene's outer edge (0
                                                                    // and 103) untouched.
                                                                    if (offsetX + tileX > 0 && tileX + offsetX < 103 && tileY + offsetY > 0 && tileY + offsetY < 103) {
                                                                        maps[plane].flags[tileX + offsetX][tileY + offsetY] &= 0xfeffffff;
                                                                    }
                                                                }
                                                            }

                                                            // Every tile record of the template region is read
                                                            // in order. Tiles outside the template chunk are
                                                            // decoded with position -1 so the buffer moves past
                                                            // them; tiles inside it land, rotated, in the
                                                            // instance chunk.
                                                            PacketBuffer buffer = new PacketBuffer(terrain);

                                                            for (int sourcePlane = 0; sourcePlane < 4; ++sourcePlane) {
                                                                for (int sourceX = 0; sourceX < 64; ++sourceX) {
                                                                    for (int sourceY = 0; sourceY < 64; ++sourceY) {
                                                                        if (sourcePlane == templatePlane && sourceX >= templateX && sourceX < templateX + 8
                                                                                && sourceY >= templateY && sourceY < templateY + 8) {
                                                                            WorldUtil.decodeTile(buffer, plane, tileX + MapRegion.rotateCoord(sourceX & 7, sourceY & 7, rotation),
                                                                                    tileY + OrderComparator.rotateIndex(sourceX & 7, sourceY & 7, rotation), 0, 0, rotation);
                                                                        } else {
                                                                            WorldUtil.decodeTile(buffer, 0, -1, -1, 0, 0, 0);
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                }

                                                // A chunk whose template region has no terrain
                                                // loaded gets its tile flags from propagateTileFlags
                                                // instead.
                                                if (!found) {
                                                    BuildStage.propagateTileFlags(plane, chunkX << 3, chunkY << 3);
                                                }
                                            }
                                        }
                                    }

                                    // Chunks left empty on plane 0 are flattened, 8 by 8 tiles
                                    // each.
                                    for (int chunkX = 0; chunkX < 13; ++chunkX) {
                                        for (int chunkY = 0; chunkY < 13; ++chunkY) {
                                            int chunkData;
                                            if ((chunkData = instanceChunks[0][chunkX][chunkY]) == -1) {
                                                Js5Client.flattenTiles(chunkX << 3, chunkY << 3, 8, 8);
                                            }
                                        }
                                    }

                                    ComponentRegistry.flushLoading(true);

                                    // Objects of each template chunk are placed with the same
                                    // plane, offset and rotation as its terrain.
                                    for (int plane = 0; plane < 4; ++plane) {
                                        ClientUtils.pump();

                                        for (int chunkX = 0; chunkX < 13; ++chunkX) {
                                            for (int chunkY = 0; chunkY < 13; ++chunkY) {
                                                int chunkData;
                                                if ((chunkData = instanceChunks[plane][chunkX][chunkY]) != -1) {
                                                    int templatePlane = chunkData >> 24 & 3;
                                                    int rotation = chunkData >> 1 & 3;
                                                    int templateChunkX = chunkData >> 14 & 1023;
                                                    int templateChunkY = chunkData >> 3 & 2047;
                                                    int regionId = templateChunkY / 8 + (templateChunkX / 8 << 8);

                                                    for (int regionIndex = 0; regionIndex < MapRegionData.regionIds.length; ++regionIndex) {
                                                        if (regionId == MapRegionData.regionIds[regionIndex] && SpriteTable.objectData[regionIndex] != null) {
                                                            LocalObject.loadTemplateObjects(SpriteTable.objectData[regionIndex], plane, chunkX << 3, chunkY << 3, templatePlane,
                                                                    (templateChunkX & 7) << 3, (templateChunkY & 7) << 3, rotation, ObjectState.scene,
                                                                    collisionMaps);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                ComponentRegistry.flushLoading(true);
                                ObjectDefinition2.clearCaches();
                                ClientUtils.pump();
                                WorldUtil.shadeRegion(ObjectState.scene, collisionMaps);
                                ComponentRegistry.flushLoading(true);
                                int lowestPlane = MapRegion.hashSalt;
                                ObjectState.scene.setMinimumLevel(0);

                                // Once shading is done, tile objects are added for every scene
                                // tile.
                                for (int tileX = 0; tileX < 104; ++tileX) {
                                    for (int tileY = 0; tileY < 104; ++tileY) {
                                        SceneObject4.addTileObject(tileX, tileY);
                                    }
                                }

                                ClientUtils.pump();

                                // Spawns whose hashSeed reads -1 restart at stage 0 and are
                                // resolved again against the new scene; all others are unlinked
                                // from pendingSpawns.
                                for (ObjectState spawn = (ObjectState) pendingSpawns.first(); spawn != null; spawn = (ObjectState) pendingSpawns.next()) {
                                    if (spawn.hashSeed * -786095411 == -1) {
                                        spawn.stage = 0;
                                        CachedSprite.resolveTarget(spawn);
                                    } else {
                                        spawn.unlink();
                                    }
                                }

                                ObjectDefinition3.largeModelCache.clear();
                                // Outside instances, map groups in the ring one step beyond the
                                // loaded square are released. The square runs from (c - 6) / 8 to
                                // (c + 6) / 8 on each axis, where c is the centre the fields give.
                                // With c = 400 it spans 49 to 50, so rows and columns 48 and 51
                                // are released, both their m and l groups.
                                if (!instancedRegion) {
                                    int minChunkX = (FloorOverlay.loadCounter * 1572449351 - 6) / 8;
                                    int maxChunkX = (FloorOverlay.loadCounter * 1572449351 + 6) / 8;
                                    int minChunkY = (SpriteFactory.frameCounter * -932948791 - 6) / 8;
                                    int maxChunkY = (SpriteFactory.frameCounter * -932948791 + 6) / 8;

                                    // release map groups just outside the loaded area
                                    for (int groupX = minChunkX - 1; groupX <= maxChunkX + 1; ++groupX) {
                                        for (int groupY = minChunkY - 1; groupY <= maxChunkY + 1; ++groupY) {
                                            if (groupX < minChunkX || groupX > maxChunkX || groupY < minChunkY || groupY > maxChunkY) {
                                                NameEntry.mapsArchive.releaseGroup("m" + groupX + "_" + groupY);
                                                NameEntry.mapsArchive.releaseGroup("l" + groupX + "_" + groupY);
                                            }
                                        }
                                    }
                                }

                                // The load is complete: switch to state 30, drop the scratch
                                // arrays, queue packet 69 and zero the timing slots.
                                WorldUtil.setGameState(30);
                                ClientUtils.pump();
                                MapRegion.underlayIds = null;
                                MapRegion.overlayIds = null;
                                RsaKeys.regionData = null;
                                MapRegionData.overlayRotations = null;
                                SceneObject4.tileFlags = null;
                                MapRegion.tileOverlays = null;
                                MapRegion.lightIntensity = null;
                                TileColors.blendHues = null;
                                MapRegion.blendSaturation = null;
                                MapRegion.blendLightness = null;
                                WorldUtil.counts = null;
                                BlendTotals.tileCounts = null;
                                outBuffer.writeOpcode(69);
                                BitBuffer.sharedBuffer2.reset();

                                for (int index = 0; index < 32; ++index) {
                                    tickTimes[index] = 0L;
                                }

                                for (int index = 0; index < 32; ++index) {
                                    drawTimes[index] = 0L;
                                }

                                SceneObject2.layer = 0;
                            }
                        }
                    }
                } else {
                    handleLoginInput();
                }

                // Tested after the state handling, so a load that finished above and switched to
                // state 30 reaches the game tick in the same call.
                if (gameState * -684224463 == 30) {
                    Model3.processGameTick();
                    return;
                }

                if (gameState * -684224463 == 40 || gameState * -684224463 == 45) {
                    GameClient.runLoginState();
                }

                return;
            }

            // Delivers one finished request to its definition; the loop then looks for the next.
            request.definition.onDataReceived(request.loader, (int) request.key, request.data, false);
        }
    }

    /**
     * Stops the sprite cache, closes the game and update streams, clears the input listeners and
     * audio, then waits for pending request work before the final flush.
     */
    @Override
    protected final void shutdown() {
        if (SpriteFactory.spriteCache != null) {
            SpriteFactory.spriteCache.running = false;
        }

        SpriteFactory.spriteCache = null;
        if (NetworkConnection.stream != null) {
            NetworkConnection.stream.close();
            NetworkConnection.stream = null;
        }

        // Each listener is cleared inside its own lock, so a tick that is reading it finishes
        // first.
        if (CharMapper.instance != null) {
            synchronized (CharMapper.instance) {
                CharMapper.instance = null;
            }
        }

        if (MouseState.instance != null) {
            synchronized (MouseState.instance) {
                MouseState.instance = null;
            }
        }

        RsaKeys.streamRef = null;
        if (GameState.musicPlayer != null) {
            GameState.musicPlayer.shutdown();
        }

        if (Archive.config != null) {
            Archive.config.shutdown();
        }

        if (Globals.socketStream != null) {
            Globals.socketStream.close();
        }

        // While requests are still pending, the worker's count is set and this thread waits on the
        // lock until notified; an interrupt just ends the wait.
        synchronized (RequestWorker.lock) {
            if (RequestWorker.pendingCount * 1739579873 != 0) {
                RequestWorker.pendingCount = 953426465;

                try {
                    RequestWorker.lock.wait();
                } catch (InterruptedException ex) {
                }
            }
        }

        ClientUtils.flushAll();
    }

    /**
     * Steps the update-server connection once per call. Steps 0 to 4 are tested in order, so
     * several can complete in a single call: open the socket, wait for it, send the handshake,
     * read the one-byte reply, then install the stream and requeue requests. Any failure goes to
     * handleConnectionError.
     */
    private void handleConnection() {
        // Four or more failures counted in counterG are fatal: show the js5crc error and write the
        // stopped state.
        if (Globals.counterG * -1001122769 >= 4) {
            showError("js5crc", (byte) 2);
            gameState = -371691416;
            return;
        }

        // Four or more I/O failures are fatal in state 5 or below. In later states they reload the
        // retry countdown and restart the count.
        if (Globals.counterH * 195991739 >= 4) {
            if (gameState * -684224463 <= 5) {
                showError("js5io", (byte) 2);
                gameState = -371691416;
                return;
            }

            localConnectAttempts = -436727112;
            Globals.counterH = 1887421785;
        }

        // The countdown drops on every call, and a step runs only once it has run out.
        if ((localConnectAttempts -= 1069301281) * 469681633 + 1 <= 0) {
            try {
                if (localConnectStep * -302792499 == 0) {
                    localConnector = Platform.taskManager.enqueue(1, SortEntry.currentPort * 751829209, PortConfig.host);
                    localConnectStep -= 1048433659;
                }

                if (localConnectStep * -302792499 == 1) {
                    // The open task reports 2 on failure, which becomes error -1, and 1 once the
                    // socket is ready.
                    if (localConnector.dirty == 2) {
                        this.handleConnectionError(-1);
                        return;
                    }

                    if (localConnector.dirty == 1) {
                        localConnectStep -= 1048433659;
                    }
                }

                if (localConnectStep * -302792499 == 2) {
                    RegionLoader.pendingStream = new SocketStream((Socket) localConnector.cache, Platform.taskManager);
                    // Handshake of 5 bytes: the byte 15, then the int 88.
                    PacketBuffer handshake = new PacketBuffer(5);
                    handshake.writeByte(15);
                    handshake.writeInt(88);
                    RegionLoader.pendingStream.write(handshake.data, 0, 5);
                    localConnectStep -= 1048433659;
                    localConnectStartedAt = SoundResampler.nextTimestamp() * 6543028040007707241L;
                }

                if (localConnectStep * -302792499 == 3) {
                    // Past state 5, a silent server gets 30 seconds before error -2. In state 5
                    // and below, or whenever data is waiting, the reply is read at once. A nonzero
                    // reply is passed on as the error code.
                    if (gameState * -684224463 > 5 && RegionLoader.pendingStream.available() <= 0) {
                        if (SoundResampler.nextTimestamp() - 5478959463529956825L * localConnectStartedAt > 30000L) {
                            this.handleConnectionError(-2);
                            return;
                        }
                    } else {
                        int response = RegionLoader.pendingStream.read();
                        if (response != 0) {
                            this.handleConnectionError(response);
                            return;
                        }

                        localConnectStep -= 1048433659;
                    }
                }

                if (localConnectStep * -302792499 == 4) {
                    SocketStream stream = RegionLoader.pendingStream;
                    // loggedIn is true past state 20 and chooses the byte sendWindowMode writes.
                    boolean loggedIn = gameState * -684224463 > 20;
                    if (Globals.socketStream != null) {
                        try {
                            Globals.socketStream.close();
                        } catch (Exception ex) {
                        }

                        Globals.socketStream = null;
                    }

                    Globals.socketStream = stream;
                    sendWindowMode(loggedIn);
                    Js5.headerBuffer.offset = 0;
                    Globals.downloadBuffer = null;
                    PacketBuffer.hasher = null;
                    Globals.counterA = 0;

                    // requeue everything that was in flight on the previous connection
                    StringHasher pending;
                    // Requests from bufferSmall go back into buffer; those from bufferMedium go
                    // onto queue and into bufferLarge. The counters are adjusted to match.
                    while ((pending = (StringHasher) Globals.bufferSmall.removeFirst()) != null) {
                        Globals.buffer.put(pending, pending.key);
                        Globals.counterB += 913411167;
                        Globals.counterC -= 111830449;
                    }

                    while ((pending = (StringHasher) Globals.bufferMedium.removeFirst()) != null) {
                        Globals.queue.push(pending);
                        Globals.bufferLarge.put(pending, pending.key);
                        Globals.counterD += 61937553;
                        Globals.counterE += 434769637;
                    }

                    // A nonzero flagByte is sent in a 4-byte packet: 4, the byte, then a zero
                    // short. A write error closes the stream, drops it and counts one I/O failure.
                    if (Globals.flagByte != 0) {
                        try {
                            PacketBuffer keyPacket = new PacketBuffer(4);
                            keyPacket.writeByte(4);
                            keyPacket.writeByte(Globals.flagByte);
                            keyPacket.writeShort(0);
                            Globals.socketStream.write(keyPacket.data, 0, 4);
                        } catch (IOException ex) {
                            try {
                                Globals.socketStream.close();
                            } catch (Exception closeEx) {
                            }

                            Globals.counterH += 629140595;
                            Globals.socketStream = null;
                        }
                    }

                    // Success resets the step, the failure count and the pending socket, and
                    // stamps lastCycleTime.
                    Globals.counterF = 0;
                    Globals.lastCycleTime = SoundResampler.nextTimestamp() * 4667296355062474809L;
                    localConnector = null;
                    RegionLoader.pendingStream = null;
                    localConnectStep = 0;
                    connectFailures = 0;
                    return;
                }
            } catch (IOException ex) {
                // An I/O error in any step is reported as error -3.
                this.handleConnectionError(-3);
            }
        }
    }

    /**
     * Drops the pending socket, switches to the other port and counts a failure. The count and the
     * error code decide between an error screen with the stopped state and a retry countdown.
     * Example: a first failure with code 7 only switches the port; the second shows
     * js5connect_full in state 5 or below.
     */
    private void handleConnectionError(int errorCode) {
        localConnector = null;
        RegionLoader.pendingStream = null;
        localConnectStep = 0;
        // alternate between the primary and fallback ports
        if (SortEntry.currentPort * 751829209 != PortConfig.gamePort * -1805689375) {
            SortEntry.currentPort = PortConfig.gamePort * 471081033;
        } else {
            SortEntry.currentPort = Frame2.fallbackPort * 191036863;
        }

        // Codes 7 and 9 escalate after two failures, code 6 is fatal after two as
        // js5connect_outofdate, and any code escalates after four. Past state 5, the full and
        // general cases only delay the next try.
        if ((connectFailures -= 1057819419) * -1273386771 >= 2 && (errorCode == 7 || errorCode == 9)) {
            if (gameState * -684224463 <= 5) {
                showError("js5connect_full", (byte) 2);
                gameState = -371691416;
            } else {
                localConnectAttempts = -436727112;
            }
        } else if (connectFailures * -1273386771 >= 2 && errorCode == 6) {
            showError("js5connect_outofdate", (byte) 2);
            gameState = -371691416;
        } else if (connectFailures * -1273386771 >= 4) {
            if (gameState * -684224463 <= 5) {
                showError("js5connect", (byte) 2);
                gameState = -371691416;
            } else {
                localConnectAttempts = -436727112;
            }
        }
    }

    /**
     * Handles title-screen clicks and typing: the world list when it is open, the music lock
     * corner, the world button, then the login screen chosen by NpcProtocol.loginIndex (0, 1, 2,
     * 4, 5 or 6). Button 4 counts as a click unless ClientCommands.debugMode is set. Submitting
     * non-empty details moves to state 20.
     */
    private static void handleLoginInput() {
        if (NpcProtocol.worldSelectOpen) {
            if (MouseState.lastClickTime * 332680755 == 1 || !ClientCommands.debugMode && MouseState.lastClickTime * 332680755 == 4) {
                // Each world list header column has two targets on y 4 to 18: the first 15 px call
                // insertSorted(column, 0), and the next 66 px call insertSorted(column, 1). Columns
                // start at 280, 390, 500 and 610 plus xPadding, and the close area starts at 708.
                int worldColumnX = 280 + NpcProtocol.panelX * -468945023;
                if (MouseState.clickX * 1837550337 >= worldColumnX && MouseState.clickX * 1837550337 <= worldColumnX + 14 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickY * -1013575437 <= 18) {
                    SortedPointTable.sortWorlds(0, 0);
                    return;
                }

                if (MouseState.clickX * 1837550337 >= worldColumnX + 15 && MouseState.clickX * 1837550337 <= worldColumnX + 80 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickY * -1013575437 <= 18) {
                    SortedPointTable.sortWorlds(0, 1);
                    return;
                }

                int playersColumnX = 390 + NpcProtocol.panelX * -468945023;
                if (MouseState.clickX * 1837550337 >= playersColumnX && MouseState.clickX * 1837550337 <= playersColumnX + 14 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickY * -1013575437 <= 18) {
                    SortedPointTable.sortWorlds(1, 0);
                    return;
                }

                if (MouseState.clickX * 1837550337 >= playersColumnX + 15 && MouseState.clickX * 1837550337 <= playersColumnX + 80 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickY * -1013575437 <= 18) {
                    SortedPointTable.sortWorlds(1, 1);
                    return;
                }

                int locationColumnX = 500 + NpcProtocol.panelX * -468945023;
                if (MouseState.clickX * 1837550337 >= locationColumnX && MouseState.clickX * 1837550337 <= locationColumnX + 14 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickY * -1013575437 <= 18) {
                    SortedPointTable.sortWorlds(2, 0);
                    return;
                }

                if (MouseState.clickX * 1837550337 >= locationColumnX + 15 && MouseState.clickX * 1837550337 <= locationColumnX + 80 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickY * -1013575437 <= 18) {
                    SortedPointTable.sortWorlds(2, 1);
                    return;
                }

                int typeColumnX = 610 + NpcProtocol.panelX * -468945023;
                if (MouseState.clickX * 1837550337 >= typeColumnX && MouseState.clickX * 1837550337 <= typeColumnX + 14 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickY * -1013575437 <= 18) {
                    SortedPointTable.sortWorlds(3, 0);
                    return;
                }

                if (MouseState.clickX * 1837550337 >= typeColumnX + 15 && MouseState.clickX * 1837550337 <= typeColumnX + 80 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickY * -1013575437 <= 18) {
                    SortedPointTable.sortWorlds(3, 1);
                    return;
                }

                // The close area is 50 px wide, starting at 708 plus the panel offset, with y from
                // 4 to 20. Closing redraws the left background and the map sprite and, unless
                // titleLogoHidden is set, the logo centred on 382 plus the panel offset.
                if (MouseState.clickX * 1837550337 >= 708 + NpcProtocol.panelX * -468945023 && MouseState.clickY * -1013575437 >= 4
                        && MouseState.clickX * 1837550337 <= 708 + NpcProtocol.panelX * -468945023 + 50 && MouseState.clickY * -1013575437 <= 20) {
                    NpcProtocol.worldSelectOpen = false;
                    WorldUtil.leftBackground.drawSprite(NpcProtocol.panelX * -468945023, 0);
                    NpcProtocol.mapCache.drawSprite(382 + NpcProtocol.panelX * -468945023, 0);
                    if (!titleLogoHidden) {
                        TitleLogo.sprite.drawSprite(382 + NpcProtocol.panelX * -468945023 - TitleLogo.sprite.width / 2, 18);
                        return;
                    }
                } else if (NpcProtocol.hoveredWorld * 624623853 != -1) {
                    SortEntry world = PacketHandler.objectNodes[NpcProtocol.hoveredWorld * 624623853];
                    WorldSwitcher.switchWorld(world);
                    NpcProtocol.worldSelectOpen = false;
                    WorldUtil.leftBackground.drawSprite(NpcProtocol.panelX * -468945023, 0);
                    NpcProtocol.mapCache.drawSprite(NpcProtocol.panelX * -468945023 + 382, 0);
                    if (!titleLogoHidden) {
                        TitleLogo.sprite.drawSprite(382 + NpcProtocol.panelX * -468945023 - TitleLogo.sprite.width / 2, 18);
                    }
                    return;
                }
            }
        } else {
            // A click in the 50 px corner at the bottom right (y 453 and below) flips the saved
            // lock flag and persists it. Unlocking requests the title track by name; locking calls
            // RequestWorker.reset.
            if ((MouseState.lastClickTime * 332680755 == 1 || !ClientCommands.debugMode && MouseState.lastClickTime * 332680755 == 4)
                    && MouseState.clickX * 1837550337 >= 765 + NpcProtocol.panelX * -468945023 - 50 && MouseState.clickY * -1013575437 >= 453) {
                UpdateThread.audioPlayer.locked = !UpdateThread.audioPlayer.locked;
                MouseState.persistSettings();
                if (!UpdateThread.audioPlayer.locked) {
                    RsaKeys.requestFileByName(ClientCommands.fontSource, "scape main", "", 255, false);
                } else {
                    RequestWorker.reset();
                }
            }

            // In states other than 5, pendingSimulation is updated; the login screens below run
            // only in states 10 and 11.
            if (gameState * -684224463 != 5) {
                NpcProtocol.pendingSimulation -= 2005965371;
                if (gameState * -684224463 == 10 || gameState * -684224463 == 11) {
                    // With worldSelectLock at 0, the world button (x 5 to 105 past the panel
                    // offset, y 463 to 498) opens the list when openWorldList succeeds. When
                    // MouseSampler.tracker is set, the list opens without a click.
                    if (worldSelectLock * 1017874057 == 0) {
                        if (MouseState.lastClickTime * 332680755 == 1 || !ClientCommands.debugMode && MouseState.lastClickTime * 332680755 == 4) {
                            int worldButtonX = 5 + NpcProtocol.panelX * -468945023;
                            if (MouseState.clickX * 1837550337 >= worldButtonX && MouseState.clickX * 1837550337 <= worldButtonX + 100 && MouseState.clickY * -1013575437 >= 463
                                    && MouseState.clickY * -1013575437 <= 498) {
                                if (ResourceLoader.openWorldList()) {
                                    NpcProtocol.worldSelectOpen = true;
                                }

                                return;
                            }
                        }

                        if (MouseSampler.tracker != null && ResourceLoader.openWorldList()) {
                            NpcProtocol.worldSelectOpen = true;
                        }
                    }

                    // Button 4 becomes 1 unless debugMode is set, so the checks below only test
                    // for 1.
                    int button = MouseState.lastClickTime * 332680755;
                    int clickX = MouseState.clickX * 1837550337;
                    int clickY = MouseState.clickY * -1013575437;
                    if (!ClientCommands.debugMode && button == 4) {
                        button = 1;
                    }

                    // Screen 0. The buttons are 150 by 40, centred 80 px either side of 180 plus
                    // offsetX, with y from 271 to 311. The left button opens an account page
                    // chosen by world id 1, 2 or other, and the strip at y 346 to 360 opens a help
                    // page. The right button shows the sign-in prompt (world-specific on worlds 1
                    // and 2) and changes screen.
                    if (NpcProtocol.loginIndex * -1261736495 == 0) {
                        int newUserX = NpcProtocol.offsetX * 23501379 + 180 - 80;
                        if (button == 1 && clickX >= newUserX - 75 && clickX <= newUserX + 75 && clickY >= 271 && clickY <= 311) {
                            if (worldId * 1425499025 == 1) {
                                WorldUtil.openJsUrl("http://wiki.server.example/wiki/Getting_Started/Economy#Creating_Your_Account", true, false);
                            } else if (worldId * 1425499025 == 2) {
                                WorldUtil.openJsUrl("http://wiki.server.example/wiki/Getting_Started/PvP#Creating_Your_Account", true, false);
                            } else {
                                WorldUtil.openJsUrl(ScriptEvent.buildSiteUrl("secure", true) + "community/index.php?/register/", true, false);
                            }
                        }

                        if (button == 1 && clickY >= 346 && clickY < 361) {
                            if (worldId * 1425499025 == 1) {
                                WorldUtil.openJsUrl("http://wiki.server.example/wiki/Getting_Started/Economy#Creating_Your_Account", true, false);
                                return;
                            }

                            if (worldId * 1425499025 == 2) {
                                WorldUtil.openJsUrl("http://wiki.server.example/wiki/Getting_Started/PvP#Creating_Your_Account", true, false);
                                return;
                            }

                            WorldUtil.openJsUrl("http://wiki.server.example/", true, false);
                            return;
                        }

                        int existingUserX = 180 + NpcProtocol.offsetX * 23501379 + 80;
                        if (button == 1 && clickX >= existingUserX - 75 && clickX <= existingUserX + 75 && clickY >= 271 && clickY <= 311) {
                            if (worldId * 1425499025 == 1) {
                                NpcProtocol.responseTop = ChatText.economyCreateTop;
                                NpcProtocol.responseMiddle = ChatText.economyCreateMiddle;
                                NpcProtocol.responseBottom = ChatText.economyCreateBottom;
                                NpcProtocol.loginIndex = -807924943;
                                NpcProtocol.currentField = 0;
                                return;
                            }

                            if (worldId * 1425499025 == 2) {
                                NpcProtocol.responseTop = ChatText.pvpCreateTop;
                                NpcProtocol.responseMiddle = ChatText.pvpCreateMiddle;
                                NpcProtocol.responseBottom = ChatText.pvpCreateBottom;
                                NpcProtocol.loginIndex = -807924943;
                                NpcProtocol.currentField = 0;
                                return;
                            }

                            NpcProtocol.responseTop = ChatText.enterDetailsTop;
                            NpcProtocol.responseMiddle = ChatText.enterDetailsMiddle;
                            NpcProtocol.responseBottom = ChatText.enterDetailsBottom;
                            NpcProtocol.loginIndex = -1615849886;
                            NpcProtocol.currentField = 0;
                        }

                        return;
                    }

                    if (NpcProtocol.loginIndex * -1261736495 != 1) {
                        // Screen 2: clicks select the username row (y 246 to 260) or the password
                        // row (y 261 to 275), open the support page, submit or cancel.
                        if (NpcProtocol.loginIndex * -1261736495 == 2) {
                            if (button == 1 && clickY >= 246 && clickY < 261) {
                                NpcProtocol.currentField = 0;
                            }

                            if (button == 1 && clickY >= 261 && clickY < 276) {
                                NpcProtocol.currentField = 510740173;
                            }

                            if (button == 1 && clickY >= 346 && clickY < 361) {
                                if (worldId * 1425499025 != 1) {
                                    int currentWorld = worldId * 1425499025;
                                }

                                WorldUtil.openJsUrl("http://pvp.server.example/index.php?/forum/63-general-support/", true, false);
                                return;
                            }

                            // The username is trimmed, and an empty username or password shows a
                            // message instead. Otherwise the mode is trustedLogin when the saved
                            // preferences hold the username's hash, newLogin when they do not, and
                            // the state goes to 20.
                            int loginButtonX = 180 + NpcProtocol.offsetX * 23501379 - 80;
                            if (button == 1 && clickX >= loginButtonX - 75 && clickX <= loginButtonX + 75 && clickY >= 301 && clickY <= 341) {
                                if ((NpcProtocol.username = NpcProtocol.username.trim()).length() == 0) {
                                    Dialogs.showMessage(ChatText.emptyUsernameTop, ChatText.emptyUsernameMiddle, ChatText.emptyUsernameBottom);
                                    return;
                                }

                                if (NpcProtocol.password.length() == 0) {
                                    Dialogs.showMessage(ChatText.emptyPasswordTop, ChatText.emptyPasswordMiddle, ChatText.emptyPasswordBottom);
                                    return;
                                }

                                Dialogs.showMessage(ChatText.connectingTop, ChatText.connectingMiddle, ChatText.connectingBottom);
                                NpcProtocol.mode = UpdateThread.audioPlayer.params.containsKey(Integer.valueOf(StringHasher.hashString(NpcProtocol.username)))
                                        ? ScriptMode.trustedLogin : ScriptMode.newLogin;
                                WorldUtil.setGameState(20);
                                return;
                            }

                            // Cancel clears both fields and the authenticator entry, returns to
                            // screen 0 and resets rememberDevice to true.
                            int cancelButtonX = 260 + NpcProtocol.offsetX * 23501379;
                            if (button == 1 && clickX >= cancelButtonX - 75 && clickX <= cancelButtonX + 75 && clickY >= 301 && clickY <= 341) {
                                NpcProtocol.loginIndex = 0;
                                NpcProtocol.username = "";
                                NpcProtocol.password = "";
                                PathWriter.authenticatorValue = 0;
                                NameEntry.authenticatorCode = "";
                                NpcProtocol.rememberDevice = true;
                            }

                            // Typed keys: ModelCache.lastId holds the key code tested here and
                            // SpriteFactory.separator the character. Key 13 cancels as above, 85
                            // deletes the last character, 84 and 80 switch fields, and 84 in the
                            // password field submits like the button. Characters must appear in
                            // usernameCharacters; the username holds up to 320 and the password up
                            // to 20.
                            while (SoundLoader.pollEvent()) {
                                boolean validCharacter = false;

                                for (int index = 0; index < NpcProtocol.usernameCharacters.length(); ++index) {
                                    if (SpriteFactory.separator == NpcProtocol.usernameCharacters.charAt(index)) {
                                        validCharacter = true;
                                        break;
                                    }
                                }

                                if (ModelCache.lastId * 875997027 == 13) {
                                    NpcProtocol.loginIndex = 0;
                                    NpcProtocol.username = "";
                                    NpcProtocol.password = "";
                                    PathWriter.authenticatorValue = 0;
                                    NameEntry.authenticatorCode = "";
                                    NpcProtocol.rememberDevice = true;
                                } else if (NpcProtocol.currentField * -763095547 == 0) {
                                    if (ModelCache.lastId * 875997027 == 85 && NpcProtocol.username.length() > 0) {
                                        NpcProtocol.username = NpcProtocol.username.substring(0, NpcProtocol.username.length() - 1);
                                    }

                                    if (ModelCache.lastId * 875997027 == 84 || ModelCache.lastId * 875997027 == 80) {
                                        NpcProtocol.currentField = 510740173;
                                    }

                                    if (validCharacter && NpcProtocol.username.length() < 320) {
                                        NpcProtocol.username = NpcProtocol.username + SpriteFactory.separator;
                                    }
                                } else if (NpcProtocol.currentField * -763095547 == 1) {
                                    if (ModelCache.lastId * 875997027 == 85 && NpcProtocol.password.length() > 0) {
                                        NpcProtocol.password = NpcProtocol.password.substring(0, NpcProtocol.password.length() - 1);
                                    }

                                    if (ModelCache.lastId * 875997027 == 84 || ModelCache.lastId * 875997027 == 80) {
                                        NpcProtocol.currentField = 0;
                                    }

                                    if (ModelCache.lastId * 875997027 == 84) {
                                        if ((NpcProtocol.username = NpcProtocol.username.trim()).length() == 0) {
                                            Dialogs.showMessage(ChatText.emptyUsernameTop, ChatText.emptyUsernameMiddle, ChatText.emptyUsernameBottom);
                                            return;
                                        }

                                        if (NpcProtocol.password.length() == 0) {
                                            Dialogs.showMessage(ChatText.emptyPasswordTop, ChatText.emptyPasswordMiddle, ChatText.emptyPasswordBottom);
                                            return;
                                        }

                                        Dialogs.showMessage(ChatText.connectingTop, ChatText.connectingMiddle, ChatText.connectingBottom);
                                        NpcProtocol.mode = UpdateThread.audioPlayer.params.containsKey(Integer.valueOf(StringHasher.hashString(NpcProtocol.username)))
                                                ? ScriptMode.trustedLogin : ScriptMode.newLogin;
                                        WorldUtil.setGameState(20);
                                        return;
                                    }

                                    if (validCharacter && NpcProtocol.password.length() < 20) {
                                        NpcProtocol.password = NpcProtocol.password + SpriteFactory.separator;
                                    }
                                }
                            }

                            return;
                        }

                        // Screen 4, the authenticator. The code must be exactly 6 characters; it
                        // is parsed as an integer and stored. The mode depends on rememberDevice,
                        // which the box at y 263 to 296 toggles. A link opens the page for
                        // disabling the authenticator, and cancel clears everything.
                        if (NpcProtocol.loginIndex * -1261736495 == 4) {
                            int submitButtonX = NpcProtocol.offsetX * 23501379 + 180 - 80;
                            if (button == 1 && clickX >= submitButtonX - 75 && clickX <= submitButtonX + 75 && clickY >= 301 && clickY <= 341) {
                                NameEntry.authenticatorCode.trim();
                                if (NameEntry.authenticatorCode.length() != 6) {
                                    Dialogs.showMessage(ChatText.invalidCodeTop, ChatText.invalidCodeMiddle, ChatText.invalidCodeBottom);
                                    return;
                                }

                                PathWriter.authenticatorValue = Integer.parseInt(NameEntry.authenticatorCode) * 1721221401;
                                NameEntry.authenticatorCode = "";
                                NpcProtocol.mode = NpcProtocol.rememberDevice ? ScriptMode.rememberedAuth : ScriptMode.authCode;
                                Dialogs.showMessage(ChatText.connectingTop, ChatText.connectingMiddle, ChatText.connectingBottom);
                                WorldUtil.setGameState(20);
                                return;
                            }

                            if (button == 1 && clickX >= NpcProtocol.offsetX * 23501379 + 180 - 9 && clickX <= 180 + NpcProtocol.offsetX * 23501379 + 130
                                    && clickY >= 263 && clickY <= 296) {
                                NpcProtocol.rememberDevice = !NpcProtocol.rememberDevice;
                            }

                            if (button == 1 && clickX >= NpcProtocol.offsetX * 23501379 + 180 - 34 && clickX <= 180 + NpcProtocol.offsetX * 23501379 + 34
                                    && clickY >= 351 && clickY <= 363) {
                                WorldUtil.openJsUrl(ScriptEvent.buildSiteUrl("secure", true) + "m=totp-authenticator/disableTOTPRequest", true, false);
                            }

                            int cancelButtonX = NpcProtocol.offsetX * 23501379 + 180 + 80;
                            if (button == 1 && clickX >= cancelButtonX - 75 && clickX <= cancelButtonX + 75 && clickY >= 301 && clickY <= 341) {
                                NpcProtocol.loginIndex = 0;
                                NpcProtocol.username = "";
                                NpcProtocol.password = "";
                                PathWriter.authenticatorValue = 0;
                                NameEntry.authenticatorCode = "";
                            }

                            // Typing accepts only codeCharacters, up to 6; key 13 cancels, 85
                            // deletes and 84 submits as the button does.
                            while (SoundLoader.pollEvent()) {
                                boolean validCharacter = false;

                                for (int index = 0; index < NpcProtocol.codeCharacters.length(); ++index) {
                                    if (SpriteFactory.separator == NpcProtocol.codeCharacters.charAt(index)) {
                                        validCharacter = true;
                                        break;
                                    }
                                }

                                if (ModelCache.lastId * 875997027 == 13) {
                                    NpcProtocol.loginIndex = 0;
                                    NpcProtocol.username = "";
                                    NpcProtocol.password = "";
                                    PathWriter.authenticatorValue = 0;
                                    NameEntry.authenticatorCode = "";
                                } else {
                                    if (ModelCache.lastId * 875997027 == 85 && NameEntry.authenticatorCode.length() > 0) {
                                        NameEntry.authenticatorCode = NameEntry.authenticatorCode.substring(0, NameEntry.authenticatorCode.length() - 1);
                                    }

                                    if (ModelCache.lastId * 875997027 == 84) {
                                        NameEntry.authenticatorCode.trim();
                                        if (NameEntry.authenticatorCode.length() != 6) {
                                            Dialogs.showMessage(ChatText.invalidCodeTop, ChatText.invalidCodeMiddle, ChatText.invalidCodeBottom);
                                            return;
                                        }

                                        PathWriter.authenticatorValue = Integer.parseInt(NameEntry.authenticatorCode) * 1721221401;
                                        NameEntry.authenticatorCode = "";
                                        NpcProtocol.mode = NpcProtocol.rememberDevice ? ScriptMode.rememberedAuth : ScriptMode.authCode;
                                        Dialogs.showMessage(ChatText.connectingTop, ChatText.connectingMiddle, ChatText.connectingBottom);
                                        WorldUtil.setGameState(20);
                                        return;
                                    }

                                    if (validCharacter && NameEntry.authenticatorCode.length() < 6) {
                                        NameEntry.authenticatorCode = NameEntry.authenticatorCode + SpriteFactory.separator;
                                    }
                                }
                            }
                        } else if (NpcProtocol.loginIndex * -1261736495 == 5) {
                            int recoverButtonX = 180 + NpcProtocol.offsetX * 23501379 - 80;
                            if (button == 1 && clickX >= recoverButtonX - 75 && clickX <= recoverButtonX + 75 && clickY >= 301 && clickY <= 341) {
                                SoundLoader.requestPasswordReset();
                                return;
                            }

                            int backButtonX = 80 + NpcProtocol.offsetX * 23501379 + 180;
                            if (button == 1 && clickX >= backButtonX - 75 && clickX <= backButtonX + 75 && clickY >= 301 && clickY <= 341) {
                                NpcProtocol.responseTop = ChatText.enterDetailsTop;
                                NpcProtocol.responseMiddle = ChatText.enterDetailsMiddle;
                                NpcProtocol.responseBottom = ChatText.enterDetailsBottom;
                                NpcProtocol.loginIndex = -1615849886;
                                NpcProtocol.currentField = 0;
                                NpcProtocol.password = "";
                            }

                            while (SoundLoader.pollEvent()) {
                                boolean validCharacter = false;

                                for (int index = 0; index < NpcProtocol.usernameCharacters.length(); ++index) {
                                    if (SpriteFactory.separator == NpcProtocol.usernameCharacters.charAt(index)) {
                                        validCharacter = true;
                                        break;
                                    }
                                }

                                if (ModelCache.lastId * 875997027 == 13) {
                                    NpcProtocol.responseTop = ChatText.enterDetailsTop;
                                    NpcProtocol.responseMiddle = ChatText.enterDetailsMiddle;
                                    NpcProtocol.responseBottom = ChatText.enterDetailsBottom;
                                    NpcProtocol.loginIndex = -1615849886;
                                    NpcProtocol.currentField = 0;
                                    NpcProtocol.password = "";
                                } else {
                                    if (ModelCache.lastId * 875997027 == 85 && NpcProtocol.username.length() > 0) {
                                        NpcProtocol.username = NpcProtocol.username.substring(0, NpcProtocol.username.length() - 1);
                                    }

                                    if (ModelCache.lastId * 875997027 == 84) {
                                        SoundLoader.requestPasswordReset();
                                        return;
                                    }

                                    if (validCharacter && NpcProtocol.username.length() < 320) {
                                        NpcProtocol.username = NpcProtocol.username + SpriteFactory.separator;
                                    }
                                }
                            }
                        } else if (NpcProtocol.loginIndex * -1261736495 == 6) {
                            while (true) {
                                if (!SoundLoader.pollEvent()) {
                                    if (button == 1 && clickY >= 301 && clickY <= 341) {
                                        NpcProtocol.responseTop = ChatText.enterDetailsTop;
                                        NpcProtocol.responseMiddle = ChatText.enterDetailsMiddle;
                                        NpcProtocol.responseBottom = ChatText.enterDetailsBottom;
                                        NpcProtocol.loginIndex = -1615849886;
                                        NpcProtocol.currentField = 0;
                                        NpcProtocol.password = "";
                                    }
                                    return;
                                }

                                if (ModelCache.lastId * 875997027 == 84 || ModelCache.lastId * 875997027 == 13) {
                                    NpcProtocol.responseTop = ChatText.enterDetailsTop;
                                    NpcProtocol.responseMiddle = ChatText.enterDetailsMiddle;
                                    NpcProtocol.responseBottom = ChatText.enterDetailsBottom;
                                    NpcProtocol.loginIndex = -1615849886;
                                    NpcProtocol.currentField = 0;
                                    NpcProtocol.password = "";
                                }
                            }
                        }
                    } else {
                        while (SoundLoader.pollEvent()) {
                            if (ModelCache.lastId * 875997027 == 84) {
                                NpcProtocol.responseTop = ChatText.enterDetailsTop;
                                NpcProtocol.responseMiddle = ChatText.enterDetailsMiddle;
                                NpcProtocol.responseBottom = ChatText.enterDetailsBottom;
                                NpcProtocol.loginIndex = -1615849886;
                                NpcProtocol.currentField = 0;
                            } else if (ModelCache.lastId * 875997027 == 13) {
                                NpcProtocol.loginIndex = 0;
                            }
                        }

                        int continueButtonX = NpcProtocol.offsetX * 23501379 + 180 - 80;
                        if (button == 1 && clickX >= continueButtonX - 75 && clickX <= continueButtonX + 75 && clickY >= 301 && clickY <= 341) {
                            NpcProtocol.responseTop = ChatText.enterDetailsTop;
                            NpcProtocol.responseMiddle = ChatText.enterDetailsMiddle;
                            NpcProtocol.responseBottom = ChatText.enterDetailsBottom;
                            NpcProtocol.loginIndex = -1615849886;
                            NpcProtocol.currentField = 0;
                        }

                        int cancelButtonX = 260 + NpcProtocol.offsetX * 23501379;
                        if (button == 1 && clickX >= cancelButtonX - 75 && clickX <= cancelButtonX + 75 && clickY >= 301 && clickY <= 341) {
                            NpcProtocol.loginIndex = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once per frame. It starts a queued song and handles window resizes and canvas
     * replacement. It then draws the screen for the current state and copies it to the canvas, in
     * game only the rectangles that changed.
     */
    @Override
    protected final void drawFrame() {
        boolean songStarted;
        songLoad:
        {
            try {
                // Sequence 2 means a song is waiting. Its MIDI is parsed once from the archive
                // group and file and kept until loadSequence at 22050 Hz returns true, so later
                // frames try again. Missing song data leaves everything pending for the next
                // frame.
                if (GameState.sequence * 216145519 == 2) {
                    if (Model3.midiSequence == null) {
                        Archive archive = GameState.fontArchive;
                        int group = GameState.maxCount * -853454469;
                        int file = GameState.loadedCount * -1483716129;
                        byte[] songData = archive.getFile(group, file);
                        Model3.midiSequence = songData != null ? new MidiSequence(new PacketBuffer(songData)) : null;
                        if (Model3.midiSequence == null) {
                            songStarted = false;
                            break songLoad;
                        }
                    }

                    if (WorldUtil.soundLoader == null) {
                        WorldUtil.soundLoader = new SoundLoader(GameState.trackArchive, GameState.sampleArchive);
                    }

                    // Once loadSequence succeeds, the song starts at the stored volume and every
                    // pending field is cleared so it is not started twice.
                    if (GameState.textureStore.loadSequence(Model3.midiSequence, GameState.patchArchive, WorldUtil.soundLoader, 22050)) {
                        GameState.textureStore.clearInstrumentCache();
                        GameState.textureStore.setMasterVolume(GameState.cycleCount * 1521159847);
                        GameState.textureStore.start(Model3.midiSequence, SoundResampler.enabled);
                        GameState.sequence = 0;
                        Model3.midiSequence = null;
                        WorldUtil.soundLoader = null;
                        GameState.fontArchive = null;
                        songStarted = true;
                    } else {
                        songStarted = false;
                    }
                } else {
                    songStarted = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GameState.textureStore.reset();
                GameState.sequence = 0;
                Model3.midiSequence = null;
                WorldUtil.soundLoader = null;
                GameState.fontArchive = null;
                songStarted = false;
            }
        }

        if (songStarted && resumeAudio && GameState.musicPlayer != null) {
            GameState.musicPlayer.restart();
        }

        if (gameState * -684224463 == 10 || gameState * -684224463 == 20 || gameState * -684224463 == 30) {
            // In states 10, 20 and 30, a passed resize deadline rereads the window mode and
            // refreshes the layout. Past state 25 it also reports the mode as packet 141.
            if (4890424432757411589L * resizeDeadline != 0L && SoundResampler.nextTimestamp() > resizeDeadline * 4890424432757411589L) {
                int windowMode = MidiSynthesizer.getWindowMode();
                resizeDeadline = 0L;
                if (windowMode >= 2) {
                    resizableMode = true;
                } else {
                    resizableMode = false;
                }

                ClientWindow.refresh();
                if (gameState * -684224463 >= 25) {
                    outBuffer.writeOpcode(141);
                    outBuffer.writeByte(MidiSynthesizer.getWindowMode());
                    outBuffer.writeShort(WidgetLayout.clickCount * 2104430923);
                    outBuffer.writeShort(HuffmanCodec.activeCount * -1064642111);
                }

                fullRedraw = true;
            } else if (replaceCanvasRequested) {
                Component canvas = HuffmanCodec.canvas;
                canvas.removeKeyListener(CharMapper.instance);
                canvas.removeFocusListener(CharMapper.instance);
                CharMapper.eventWriteIndex = -245266475;
                canvas = HuffmanCodec.canvas;
                canvas.removeMouseListener(MouseState.instance);
                canvas.removeMouseMotionListener(MouseState.instance);
                canvas.removeFocusListener(MouseState.instance);
                MouseState.button = 0;
                if (RsaKeys.streamRef != null) {
                    RsaKeys.streamRef.detach(HuffmanCodec.canvas);
                }

                instance.replaceCanvas();
                HuffmanCodec.canvas.setBackground(Color.black);
                canvas = HuffmanCodec.canvas;
                canvas.setFocusTraversalKeysEnabled(false);
                canvas.addKeyListener(CharMapper.instance);
                canvas.addFocusListener(CharMapper.instance);
                canvas = HuffmanCodec.canvas;
                canvas.addMouseListener(MouseState.instance);
                canvas.addMouseMotionListener(MouseState.instance);
                canvas.addFocusListener(MouseState.instance);
                if (RsaKeys.streamRef != null) {
                    RsaKeys.streamRef.attach(HuffmanCodec.canvas);
                }

                if (rootInterface * 1787246131 != -1) {
                    Model3.playEffects(false);
                }

                layoutChanged = true;
            }
        }

        Dimension canvasSize;
        // Any size change restarts the 500 ms resize deadline, so while a window is being dragged,
        // the mode is reread only once it holds still.
        if ((canvasSize = getCanvasSize()).width != Config.windowWidth * 1822130227 || canvasSize.height != SceneObject4.windowHeight * -733282123 || layoutChanged) {
            ClientWindow.refresh();
            resizeDeadline = (SoundResampler.nextTimestamp() + 500L) * 2121214902543181261L;
            layoutChanged = false;
        }

        boolean redraw = false;
        if (fullRedraw) {
            fullRedraw = false;
            redraw = true;

            // A full redraw marks all 100 interface rectangles dirty and repaints the canvas borders.
            for (int index = 0; index < 100; ++index) {
                rectDirty[index] = true;
            }
        }

        if (redraw) {
            MapRegion.drawViewportBars();
        }

        // State 0 draws the loading bar; states 5, 10, 11 and 20 draw the title interface in the
        // final else.
        if (gameState * -684224463 == 0) {
            WorldListConfig.drawLoadingScreen(NpcProtocol.loadingBarWidth * 719550867, NpcProtocol.statusText, (String) null, redraw);
        } else if (gameState * -684224463 != 5 && gameState * -684224463 != 10 && gameState * -684224463 != 11 && gameState * -684224463 != 20) {
            if (gameState * -684224463 == 25) {
                // The high-water counts keep each percentage measured against the most files ever
                // missing on this load; the object stage starts its text at 50.
                if (loadingStage * 1765953983 == 1) {
                    if (missingMapFiles * 1226769729 > maxMissingMapFiles * -1773605997) {
                        maxMissingMapFiles = missingMapFiles * -975398821;
                    }

                    int percent = (maxMissingMapFiles * 1514013366 - missingMapFiles * 1208944306) / (maxMissingMapFiles * -1773605997);
                    WorldUtil.drawLoadingText(ChatText.loading + ChatStrings.lineBreak + ChatStrings.openParen + percent + "%" + ChatStrings.closeParen, false);
                } else if (loadingStage * 1765953983 == 2) {
                    if (missingObjectFiles * 2022338491 > maxMissingObjectFiles * -980029277) {
                        maxMissingObjectFiles = missingObjectFiles * -1436238327;
                    }

                    int percent = 50 + (maxMissingObjectFiles * -1756823594 - missingObjectFiles * -1962290554) / (maxMissingObjectFiles * -980029277);
                    WorldUtil.drawLoadingText(ChatText.loading + ChatStrings.lineBreak + ChatStrings.openParen + percent + "%" + ChatStrings.closeParen, false);
                } else {
                    WorldUtil.drawLoadingText(ChatText.loading, false);
                }
            } else if (gameState * -684224463 == 30) {
                // In game, rect dirty flags become paint flags; they are kept in rectWasDirty and
                // cleared, and redrawing the root interface may set new ones.
                if (rootInterface * 1787246131 != -1) {
                    HuffmanCodec.releaseVoice(rootInterface * 1787246131);
                }

                for (int index = 0; index < interfaceRectCount * -2099955589; ++index) {
                    if (rectDirty[index]) {
                        rectNeedsPaint[index] = true;
                    }

                    rectWasDirty[index] = rectDirty[index];
                    rectDirty[index] = false;
                }

                drawCycle = tickCount * -90122983;
                tooltipX = 276627093;
                tooltipY = 1244965977;
                SpriteFactory.font = null;
                if (rootInterface * 1787246131 != -1) {
                    interfaceRectCount = 0;
                    GameLoop.drawSprite(rootInterface * 1787246131, 0, 0, WidgetLayout.clickCount * 2104430923, HuffmanCodec.activeCount * -1064642111, 0, 0, -1);
                }

                Rasterizer.resetClip();
                // Without an open menu, a tooltip is shown when there are at least two options or
                // an item or spell is selected. Its text is the use text for a selected item, the
                // spell name for a spell, or else the top option. Beyond two options it adds a
                // white count: 5 options show 3 more.
                if (!menuOpen) {
                    if (tooltipX * 1187980099 != -1) {
                        int textX = tooltipX * 1187980099;
                        int textY = tooltipY * -1807211497;
                        if (menuOptionCount * 1324290403 >= 2 || itemSelected * -1710049223 != 0 || spellSelected) {
                            String tooltip;
                            if (itemSelected * -1710049223 == 1 && menuOptionCount * 1324290403 < 2) {
                                tooltip = ChatText.useItem + ChatText.targetSeparator + selectedItemName + " " + ChatStrings.arrow;
                            } else if (spellSelected && menuOptionCount * 1324290403 < 2) {
                                tooltip = selectedSpellName + ChatText.targetSeparator + selectedSpellTarget + " " + ChatStrings.arrow;
                            } else {
                                int option = menuOptionCount * 1324290403 - 1;
                                if (menuTargets[option].length() > 0) {
                                    tooltip = menuActions[option] + ChatText.targetSeparator + menuTargets[option];
                                } else {
                                    tooltip = menuActions[option];
                                }
                            }

                            if (menuOptionCount * 1324290403 > 2) {
                                tooltip = tooltip + SettingsUpdater.colorTag(16777215) + " /" + " " + (menuOptionCount * 1324290403 - 2) + ChatText.moreOptions;
                            }

                            WorldUtil.boldFont.drawWithEffect(tooltip, textX + 4, textY + 15, 16777215, 0, tickCount * 1026470457 / 1000);
                        }
                    }
                } else {
                    // Open menu: a grey box, a black title strip 16 px high and a black outline.
                    // Options are drawn from the last index down: that one sits at menuY + 31 and
                    // each lower index 15 px further down, so with 3 options index 0 is at menuY +
                    // 61. The option under the mouse is drawn yellow.
                    int menuX = ObjectState.currentId * 681506315;
                    int menuY = Model3.menuY * 1953108583;
                    int menuWidth = NpcProtocol.pendingCount * 1712819025;
                    int menuHeight = Character.menuHeight * -2090618933;
                    Rasterizer.fillRect(menuX, menuY, menuWidth, menuHeight, 6116423);
                    Rasterizer.fillRect(menuX + 1, menuY + 1, menuWidth - 2, 16, 0);
                    Rasterizer.drawRectOutline(menuX + 1, menuY + 18, menuWidth - 2, menuHeight - 19, 0);
                    WorldUtil.boldFont.draw(ChatText.chooseOption, menuX + 3, menuY + 14, 6116423, -1);
                    int mouseX = MouseState.lastClickX * -1031552075;
                    int mouseY = MouseState.lastClickY * 1941423145;

                    for (int option = 0; option < menuOptionCount * 1324290403; ++option) {
                        int optionY = menuY + 31 + (menuOptionCount * 1324290403 - 1 - option) * 15;
                        int color = 16777215;
                        if (mouseX > menuX && mouseX < menuWidth + menuX && mouseY > optionY - 13 && mouseY < optionY + 3) {
                            color = 16776960;
                        }

                        ClippedSprite font = WorldUtil.boldFont;
                        String optionText;
                        if (menuTargets[option].length() > 0) {
                            optionText = menuActions[option] + ChatText.targetSeparator + menuTargets[option];
                        } else {
                            optionText = menuActions[option];
                        }

                        font.draw(optionText, menuX + 3, optionY, color, 0);
                    }

                    // Entities overlapped by the menu box are marked, using the same box.
                    Renderable.markOverlappingEntities(ObjectState.currentId * 681506315, Model3.menuY * 1953108583, NpcProtocol.pendingCount * 1712819025, Character.menuHeight * -2090618933);
                }

                // The frame rate is drawn in yellow, 60 px left of the width passed to the root
                // interface.
                if (showFps) {
                    WorldUtil.boldFont.draw("Fps:" + BaseGameApplet.fps, WidgetLayout.clickCount * 2104430923 - 60, 20, 16776960, 0);
                }

                // Area sounds follow the local player's screen position, then pendingRedrawFlags
                // is cleared for the next frame.
                UrlRequest.updateAreaSounds(DataLoader.currentLevel * -1093536619, Player.localPlayer.screenX * -1051150961, Player.localPlayer.screenY * -844883935, pendingRedrawFlags * -880137347);
                pendingRedrawFlags = 0;
            } else if (gameState * -684224463 == 40) {
                WorldUtil.drawLoadingText(ChatText.connectionLost + ChatStrings.lineBreak + ChatText.reconnecting, false);
            } else if (gameState * -684224463 == 45) {
                WorldUtil.drawLoadingText(ChatText.pleaseWait, false);
            }
        } else {
            FileStore.drawInterface(WorldUtil.boldFont, WorldUtil.smallFont, NetworkWorker.regularFont, redraw);
        }

        // In game without a full redraw, only rects marked for painting are copied, each clipped
        // to its bounds. If the graphics fail, the canvas is asked to repaint instead.
        if (gameState * -684224463 == 30 && !redraw) {
            try {
                Graphics graphics = HuffmanCodec.canvas.getGraphics();

                for (int index = 0; index < interfaceRectCount * -2099955589; ++index) {
                    if (rectNeedsPaint[index]) {
                        InputSource.surface.paintClipped(graphics, rectX[index], rectY[index], rectWidth[index], rectHeight[index]);
                        rectNeedsPaint[index] = false;
                    }
                }
            } catch (Exception ex) {
                HuffmanCodec.canvas.repaint();
            }
            return;
        }

        // Otherwise the whole surface is copied, which covers every rect, so all paint flags are
        // cleared.
        if (gameState * -684224463 > 0) {
            try {
                Graphics graphics = HuffmanCodec.canvas.getGraphics();
                InputSource.surface.paint(graphics, 0, 0);

                for (int index = 0; index < interfaceRectCount * -2099955589; ++index) {
                    rectNeedsPaint[index] = false;
                }
            } catch (Exception ex) {
                HuffmanCodec.canvas.repaint();
            }
        }
    }

    /**
     * createLoader builds the archive for one cache index. The local store stays null when the
     * main data file could not be opened, and the shared index 255 store is always passed in.
     */
    static FileRequest createLoader(int index, boolean releaseFiles, boolean releaseGroups, boolean priority) {
        FileStore store = null;
        if (Cp1252Encoder.dataFile != null) {
            store = new FileStore(index, Cp1252Encoder.dataFile, WorldUtil.indexFiles[index], 1000000);
        }

        return new FileRequest(store, TerrainPatch.sharedCache, index, releaseFiles, releaseGroups, priority);
    }

    /**
     * Tells the update server whether the client is logged in, in 4 bytes: 2 if logged in, 3 if
     * not, then a zero 3-byte value. A write error closes and drops the stream and counts one
     * failure in counterH; handleConnection treats four such failures as fatal during loading.
     */
    public static void sendWindowMode(boolean loggedIn) {
        if (Globals.socketStream != null) {
            try {
                PacketBuffer packet = new PacketBuffer(4);
                packet.writeByte(loggedIn ? 2 : 3);
                packet.writeMedium(0);
                Globals.socketStream.write(packet.data, 0, 4);
            } catch (IOException ex) {
                try {
                    Globals.socketStream.close();
                } catch (Exception closeEx) {
                }

                Globals.counterH += 629140595;
                Globals.socketStream = null;
            }
        }
    }

    /**
     * Builds the sound output for slot 0 or 1. Any other slot throws IllegalArgumentException, and
     * a zero sample rate throws IllegalStateException. It tries a JavaSoundOutput, falls back to a
     * NullSoundOutput on any Throwable, and returns a plain Config if that fails too. The first
     * output created while threadPriority reads above 0 also starts the shared UpdateThread.
     */
    public static final Config createAudioPlayer(NetworkWorker worker, Component component, int playerId, int bufferSize) {
        if (Config.sampleRate * -46901051 == 0) {
            throw new IllegalStateException();
        } else if (playerId >= 0 && playerId < 2) {
            // Buffer sizes below 256 are raised to 256.
            if (bufferSize < 256) {
                bufferSize = 256;
            }

            try {
                JavaSoundOutput player = new JavaSoundOutput();
                // The mix buffer holds 256 samples per channel, so 512 ints in stereo.
                player.mixBuffer = new int[(Config.stereo ? 2 : 1) << 8];
                player.readPos = bufferSize * -582636057;
                player.attach(component);
                // The output buffer is rounded up past the next 1024 boundary: 256 becomes 1024,
                // 1024 becomes 2048 and 3000 becomes 3072. Sizes over 16384 are replaced by the
                // fixed cap.
                player.bufferSize = ((bufferSize & ~0x3ff) + 1024) * -1384104685;
                if (player.bufferSize * -1450371813 > 16384) {
                    player.bufferSize = 256163840;
                }

                player.open(player.bufferSize * -1450371813);
                if (Config.threadPriority * -1683473421 > 0 && Config.updateThread == null) {
                    Config.updateThread = new UpdateThread();
                    Config.updateThread.engine = worker;
                    worker.submitThreadTask(2, Config.threadPriority * -1683473421, Config.updateThread);
                }

                // Each slot takes one output. A second output for a taken slot throws; here that
                // falls through to the null output and, when that throws as well, to a plain
                // Config.
                if (Config.updateThread != null) {
                    if (Config.updateThread.updaters[playerId] != null) {
                        throw new IllegalArgumentException();
                    }

                    Config.updateThread.updaters[playerId] = player;
                }

                return player;
            } catch (Throwable ex) {
                try {
                    NullSoundOutput player;
                    (player = new NullSoundOutput(worker, playerId)).mixBuffer = new int[(Config.stereo ? 2 : 1) << 8];
                    player.readPos = bufferSize * -582636057;
                    player.bufferSize = 256163840;
                    player.open(player.bufferSize * -1450371813);
                    if (Config.threadPriority * -1683473421 > 0 && Config.updateThread == null) {
                        Config.updateThread = new UpdateThread();
                        Config.updateThread.engine = worker;
                        worker.submitThreadTask(2, Config.threadPriority * -1683473421, Config.updateThread);
                    }

                    if (Config.updateThread != null) {
                        if (Config.updateThread.updaters[playerId] != null) {
                            throw new IllegalArgumentException();
                        }

                        Config.updateThread.updaters[playerId] = player;
                    }

                    return player;
                } catch (Throwable fallbackEx) {
                    return new Config();
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Packs an HSL colour into 16 bits for inputs 0 to 255: hue / 4 in bits 10 to 15, saturation /
     * 32 in bits 7 to 9 and lightness / 2 in bits 0 to 6. Saturation halves at each lightness
     * threshold passed: above 179, 192, 217 and 243. Example: hue 128, saturation 200 and
     * lightness 200 halve the saturation twice to 50, giving (32 << 10) + (1 << 7) + 100 = 32996.
     */
    static final int packHsl(int hue, int saturation, int lightness) {
        if (lightness > 179) {
            saturation /= 2;
        }

        if (lightness > 192) {
            saturation /= 2;
        }

        if (lightness > 217) {
            saturation /= 2;
        }

        if (lightness > 243) {
            saturation /= 2;
        }

        return (saturation / 32 << 7) + (hue / 4 << 10) + lightness / 2;
    }

    /**
     * Frees what the title screen still holds after its images are dropped: the title music,
     * when stopMusic is set.
     */
    static void releaseTitle(boolean stopMusic) {
        if (stopMusic) {
            RequestWorker.reset();
        }
    }

    /**
     * True when the menu entry at index has opcode 1007, including its 3007 form, since opcodes of
     * 2000 or more lose 2000. A negative index, such as the top index of an empty menu, gives
     * false.
     */
    static final boolean isSpecialItem(int index) {
        if (index < 0) {
            return false;
        } else {
            int opcode = menuOpcodes[index];
            if (opcode >= 2000) {
                opcode -= 2000;
            }

            return opcode == 1007;
        }
    }

    /**
     * Runs each tick while a widget is dragged. Before the drag is valid it only waits, dropping
     * the widget after more than one cycle. Once valid, it clamps the widget inside its parent and
     * runs the drag script. On mouse release it either drops the widget onto dragTarget or treats
     * the press as a plain click.
     */
    static final void handleItemDrag() {
        ComponentConfig.updateVarpFlag(draggedWidget);
        MouseSampler.dragCycles += 136802995;
        if (!itemDragActive || !dragWidgetValid) {
            if (MouseSampler.dragCycles * 1969654907 > 1) {
                draggedWidget = null;
            }

        } else {
            // The widget position is the mouse less dragStartX and dragStartY, clamped below.
            int mouseX = MouseState.lastClickX * -1031552075;
            int mouseY = MouseState.lastClickY * 1941423145;
            int dragX = mouseX - dragStartX * 493969285;
            int dragY = mouseY - dragStartY * -1974758323;

            // keep the dragged widget inside its parent
            if (dragX < dragParentX * 456811279) {
                dragX = dragParentX * 456811279;
            }

            if (draggedWidget.cacheStampC * 2096072399 + dragX > dragParentX * 456811279 + dragParent.cacheStampC * 2096072399) {
                dragX = dragParent.cacheStampC * 2096072399 + dragParentX * 456811279 - draggedWidget.cacheStampC * 2096072399;
            }

            if (dragY < dragParentY * -1802796197) {
                dragY = dragParentY * -1802796197;
            }

            if (dragY + draggedWidget.cacheStampD * 539675235 > dragParentY * -1802796197 + dragParent.cacheStampD * 539675235) {
                dragY = dragParent.cacheStampD * 539675235 + dragParentY * -1802796197 - draggedWidget.cacheStampD * 539675235;
            }

            int deltaX = dragX - dragOffsetX * -409412663;
            int deltaY = dragY - dragOffsetY * 568342063;
            // Movement counts only after more dragCycles than the widget's rarity value, and once
            // X or Y is further than lodLevel from dragOffset. After that, dragMoved stays set for
            // the rest of the drag.
            int deadZone = draggedWidget.lodLevel * 1658015637;
            if (MouseSampler.dragCycles * 1969654907 > draggedWidget.rarity * 244194293 && (deltaX > deadZone || deltaX < -deadZone || deltaY > deadZone || deltaY < -deadZone)) {
                dragMoved = true;
            }

            // Script coordinates are relative to the parent, plus its spareA and spareB values.
            int relativeX = dragX - dragParentX * 456811279 + dragParent.spareA * 706996303;
            int relativeY = dragY - dragParentY * -1802796197 + dragParent.spareB * -650026719;
            ScriptEvent event;
            // The paramsP script runs on every tick of a drag that has moved.
            if (draggedWidget.paramsP != null && dragMoved) {
                (event = new ScriptEvent()).target = draggedWidget;
                event.localX = relativeX * -2053567695;
                event.localY = relativeY * 1536383743;
                event.script = draggedWidget.paramsP;
                ObjectDefinition.trimCaches(event);
            }

            // The mouse is released (clickCount reads 0): the drag ends this tick and
            // draggedWidget is cleared.
            if (MouseState.clickCount * 445478637 == 0) {
                // A drag that moved runs paramsQ with the drop target. When there is a target and
                // resolveRoot finds one for the dragged widget, it also sends packet 50 with both
                // widgets' key and mapping values.
                if (dragMoved) {
                    if (draggedWidget.paramsQ != null) {
                        (event = new ScriptEvent()).target = draggedWidget;
                        event.localX = relativeX * -2053567695;
                        event.localY = relativeY * 1536383743;
                        event.dropTarget = dragTarget;
                        event.script = draggedWidget.paramsQ;
                        ObjectDefinition.trimCaches(event);
                    }

                    if (dragTarget != null && Projectile.resolveRoot(draggedWidget) != null) {
                        outBuffer.writeOpcode(50);
                        outBuffer.writeIntMiddle(dragTarget.cacheKeyHigh * 1582464481);
                        outBuffer.writeIntMiddle(draggedWidget.cacheKeyHigh * 1582464481);
                        outBuffer.writeShort(dragTarget.cacheKeyLow * -1395083971);
                        outBuffer.writeShort(draggedWidget.cacheKeyLow * -1395083971);
                        outBuffer.writeShortAdd(draggedWidget.defaultMapping * -181409537);
                        outBuffer.writeShortAdd(dragTarget.defaultMapping * -181409537);
                    }
                } else if (leftClickMenuMode * -696348949 != 1 && !isSpecialItem(menuOptionCount * 1324290403 - 1) || menuOptionCount * 1324290403 <= 2) {
                    if (menuOptionCount * 1324290403 > 0) {
                        Frame2.flushPending(dragStartX * 493969285 + dragOffsetX * -409412663, dragOffsetY * 568342063 + dragStartY * -1974758323);
                    }
                } else {
                    Projectile.placeTooltip(dragStartX * 493969285 + dragOffsetX * -409412663, dragOffsetY * 568342063 + dragStartY * -1974758323);
                }

                draggedWidget = null;
            }
        }
    }
}
