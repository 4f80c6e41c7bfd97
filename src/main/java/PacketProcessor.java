/*
 * Decodes item definitions from the cache and reads framed server packets off the game connection,
 * applying each packet to shared client state held mostly in GameApplet's statics.
 * loadItemDefinition parses an opcode stream into a ModelDefinition, lets up to three template ids
 * pull fields from other definitions it loads recursively, applies the members rule and a few
 * per-id overrides, then caches the result. processNextPacket is called repeatedly; it keeps the
 * pending opcode and length in GameApplet between calls, so a partly arrived packet is resumed,
 * then dispatches on the opcode to update interfaces, inventories, chat, friends, clan, players,
 * camera and varps. Most numeric fields are written through one multiplier and read back through
 * another, so every comparison here goes through the read multiplier. Any unexpected exception
 * while handling a packet is reported and ends in logout.
 */
import java.awt.datatransfer.Clipboard;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the decoding and packet state below exists once and is shared by
 * every caller.
 */
public final class PacketProcessor
{

    static Clipboard clipboard;
    /** The language parameter; the login block sends it. */
    static int languageId;
    static int[] values;
    static int counter;
    static Map lookupMap = new HashMap();
    static NodeHashTable<SceneTile> objectCache = new NodeHashTable<>(1024);
    static LinkedNodes definitionPool = new LinkedNodes();

    static int loadCount = 0;
    /**
     * Counts player-update packets: processNextPacket adds one each time it handles opcode 79,
     * before any of that packet's payload is read.
     */
    public static int activeCount;

    /** The same as {@link #loadItemDefinition}. */
    static ModelDefinition getDefinition(int id) { return loadItemDefinition(id); }

    /**
     * Returns the definition for item id i, building it on first use: parse the opcode stream,
     * resolve any template ids by loading those definitions through this same method, apply the
     * members rule and the hard-coded per-id overrides, then cache it. The cache entry is stored
     * only at the very end, so template ids must not lead back to i.
     */
    public static ModelDefinition loadItemDefinition(int i)
    {
        // A cached entry is returned as it stands, skipping decoding and every post-processing
        // step below, so the overrides run once per id.
        ModelDefinition x = (ModelDefinition)ModelDefinition.modelCache.get(i);
        if (x != null)
            return x;

        // Missing data leaves the new definition with its constructor defaults; it still passes
        // through the template, members and override steps and is cached like any other.
        byte[] data = ModelDefinition.sharedCache.getFile(10, i, null);
        x = new ModelDefinition();
        // The id is kept on the definition in the same multiplied form the numeric fields use.
        x.cacheKey = i * -1222204029;

        if (data != null)
        {
            PacketBuffer buffer = new PacketBuffer(data);

            int opcode;
            // Each record is one opcode byte followed by its payload, and opcode 0 ends the list.
            // Opcodes not matched below consume no payload, so the data may hold only the listed
            // opcodes or ones that carry nothing; any other opcode with data would shift every
            // read after it.
            while ((opcode = buffer.readUnsignedByte()) != 0)
            {
                // Values are multiplied by a per-field constant as they are stored; code that
                // reads a field multiplies by the matching constant to get the plain number back.
                if (opcode == 1)
                    x.modelId = buffer.readUnsignedShort() * -1054390825;
                else if (opcode == 2)
                    x.name = buffer.readString();
                else if (opcode == 4)
                    x.ambientColor = buffer.readUnsignedShort() * 1014994651;
                else if (opcode == 5)
                    x.offsetX = buffer.readUnsignedShort() * -263973679;
                else if (opcode == 6)
                    x.offsetY = buffer.readUnsignedShort() * 78727147;
                else if (opcode == 7)
                {
                    x.offsetZ = buffer.readUnsignedShort() * 63991361;

                    // Opcode 7 is a signed 16-bit value sent unsigned: when the stored value reads
                    // back above 32767, 65536 is taken off in the field's multiplied form, so
                    // 65535 becomes -1 and 32768 becomes -32768.
                    if (x.offsetZ * 889627073 > 32767)
                        x.offsetZ -= 1849753600;
                }
                else if (opcode == 8)
                {
                    x.scaleX = buffer.readUnsignedShort() * 2102295875;

                    // The same signed 16-bit conversion as offsetZ, applied to scaleX with its own
                    // multiplier pair.
                    if (x.scaleX * -722274453 > 32767)
                        x.scaleX -= 2101542912;
                }
                else if (opcode == 11)
                    x.scaleY = -1951064907;
                else if (opcode == 12)
                    x.highlightColor = buffer.readInt() * -634828929;
                else if (opcode == 16)
                    x.flatShading = true;
                else if (opcode == 23)
                {
                    // Opcode 23 carries a short followed by a byte, read in that order into two
                    // fields; opcode 25 below has the same layout.
                    x.lightAmbient = buffer.readUnsignedShort() * -492117005;
                    x.lightDirection = buffer.readUnsignedByte() * -1813776585;
                }
                else if (opcode == 24)
                    x.specularPower = buffer.readUnsignedShort() * -959436883;
                else if (opcode == 25)
                {
                    x.lightDiffuse = buffer.readUnsignedShort() * 1976830921;
                    x.shadowStrength = buffer.readUnsignedByte() * -2010187323;
                }
                else if (opcode == 26)
                    x.sharpness = buffer.readUnsignedShort() * -277653161;
                else if (opcode >= 30 && opcode < 35)
                {
                    // Opcodes 30 to 34 fill menuActions[opcode - 30], so opcode 32 sets slot 2. A
                    // string equal to ChatText.hiddenAction, ignoring case, is stored as null
                    // instead.
                    x.menuActions[opcode - 30] = buffer.readString();

                    if (x.menuActions[opcode - 30].equalsIgnoreCase(ChatText.hiddenAction))
                        x.menuActions[opcode - 30] = null;
                }
                else if (opcode >= 35 && opcode < 40)
                    x.menuHotkeys[opcode - 35] = buffer.readString();
                else if (opcode == 40)
                {
                    // A count byte precedes that many (from, to) pairs. Each occurrence allocates
                    // new arrays, so a repeated opcode replaces the earlier pairs, and a count of
                    // 0 leaves empty arrays rather than null.
                    int count = buffer.readUnsignedByte();
                    x.recolorFrom = new short[count];
                    x.recolorTo = new short[count];

                    for (int i2 = 0; i2 < count; i2++)
                    {
                        // The casts keep only the low 16 bits, so an unsigned value of 65535 is
                        // stored as -1.
                        x.recolorFrom[i2] = (short)buffer.readUnsignedShort();
                        x.recolorTo[i2] = (short)buffer.readUnsignedShort();
                    }
                }
                else if (opcode == 41)
                {
                    // Same layout as opcode 40: a count byte and that many (from, to) pairs,
                    // replacing any earlier retexture arrays.
                    int count = buffer.readUnsignedByte();
                    x.retextureFrom = new short[count];
                    x.retextureTo = new short[count];

                    for (int i2 = 0; i2 < count; i2++)
                    {
                        x.retextureFrom[i2] = (short)buffer.readUnsignedShort();
                        x.retextureTo[i2] = (short)buffer.readUnsignedShort();
                    }
                }
                else if (opcode == 65)
                    x.hasFaceDirections = true;
                else if (opcode == 78)
                    x.ambientLight2 = buffer.readUnsignedShort() * -112306683;
                else if (opcode == 79)
                    x.lightSpread = buffer.readUnsignedShort() * 1830515813;
                else if (opcode == 90)
                    x.lightDepth = buffer.readUnsignedShort() * 1209387861;
                else if (opcode == 91)
                    x.lightBias = buffer.readUnsignedShort() * -2123626629;
                else if (opcode == 92)
                    x.shadowDepth = buffer.readUnsignedShort() * 16960105;
                else if (opcode == 93)
                    x.shadowBias = buffer.readUnsignedShort() * -522275853;
                else if (opcode == 95)
                    x.animationOffset = buffer.readUnsignedShort() * -147237813;
                else if (opcode == 97)
                    x.width = buffer.readUnsignedShort() * -1297858855;
                else if (opcode == 98)
                    x.height = buffer.readUnsignedShort() * -1236475361;
                else if (opcode >= 100 && opcode < 110)
                {
                    // Opcodes 100 to 109 fill slot opcode - 100 of two ten-element arrays created
                    // on the first such opcode; slots never sent stay 0. These values are stored
                    // as read, without a multiplier.
                    if (x.lodModelIds == null)
                    {
                        x.lodModelIds = new int[10];
                        x.lodDistances = new int[10];
                    }

                    x.lodModelIds[opcode - 100] = buffer.readUnsignedShort();
                    x.lodDistances[opcode - 100] = buffer.readUnsignedShort();
                }
                else if (opcode == 110)
                    x.scaleXFactor = buffer.readUnsignedShort() * 1977933367;
                else if (opcode == 111)
                    x.scaleZFactor = buffer.readUnsignedShort() * 1935238391;
                else if (opcode == 112)
                    x.scaleYFactor = buffer.readUnsignedShort() * -442090155;
                else if (opcode == 113)
                    x.screenX = buffer.readByte() * -437318773;
                else if (opcode == 114)
                    x.screenY = buffer.readByte() * 859393051;
                else if (opcode == 115)
                    x.shadowFactor = buffer.readUnsignedByte() * 2016092763;
                else if (opcode == 139)
                    x.shadowAlpha = buffer.readUnsignedShort() * -1221893825;
                else if (opcode == 140)
                    x.shadowColor = buffer.readUnsignedShort() * 1053045751;
                else if (opcode == 148)
                    x.lastModelKey = buffer.readUnsignedShort();
                else if (opcode == 149)
                    x.lastFrameKey = buffer.readUnsignedShort();
            }
        }

        // Runs after every decode, whether or not data was found, and before any template
        // definition is loaded.
        ModelDefinition.init();

        // First template: when height reads back as anything other than -1, it names a definition
        // x1 whose model, colour, offsets, scale and recolour/retexture arrays are copied, while
        // width names x2, which supplies name, flatShading and highlightColor. Both come through
        // this method, so they arrive fully resolved and are cached on the way.
        if (x.height * -993125921 != -1)
        {
            ModelDefinition x1 = loadItemDefinition(x.height * -993125921);
            ModelDefinition x2 = loadItemDefinition(x.width * -1776131735);
            x.modelId = x1.modelId;
            x.ambientColor = x1.ambientColor;
            x.offsetX = x1.offsetX;
            x.offsetY = x1.offsetY;
            x.animationOffset = x1.animationOffset;
            x.offsetZ = x1.offsetZ;
            x.scaleX = x1.scaleX;
            // The arrays are assigned by reference, so this definition and x1 hold the same array
            // objects afterwards.
            x.recolorFrom = x1.recolorFrom;
            x.recolorTo = x1.recolorTo;
            x.retextureFrom = x1.retextureFrom;
            x.retextureTo = x1.retextureTo;
            x.name = x2.name;
            x.flatShading = x2.flatShading;
            x.highlightColor = x2.highlightColor;
            // scaleY gets the same fixed constant that opcode 11 stores.
            x.scaleY = -1951064907;
        }

        // Second template, keyed by shadowColor: x1 supplies only model and placement fields, and
        // x2, keyed by shadowAlpha, supplies name, recolours, lighting, shading and menus. It runs
        // after the first template, so it overwrites the fields both blocks set when both apply.
        if (x.shadowColor * -1715175993 != -1)
        {
            ModelDefinition x1 = loadItemDefinition(x.shadowColor * -1715175993);
            ModelDefinition x2 = loadItemDefinition(x.shadowAlpha * -210825537);
            x.modelId = x1.modelId;
            x.ambientColor = x1.ambientColor;
            x.offsetX = x1.offsetX;
            x.offsetY = x1.offsetY;
            x.animationOffset = x1.animationOffset;
            x.offsetZ = x1.offsetZ;
            x.scaleX = x1.scaleX;
            x.recolorFrom = x2.recolorFrom;
            x.recolorTo = x2.recolorTo;
            x.retextureFrom = x2.retextureFrom;
            x.retextureTo = x2.retextureTo;
            x.name = x2.name;
            x.flatShading = x2.flatShading;
            x.scaleY = x2.scaleY;
            x.lightAmbient = x2.lightAmbient;
            x.specularPower = x2.specularPower;
            x.ambientLight2 = x2.ambientLight2;
            x.lightDiffuse = x2.lightDiffuse;
            x.sharpness = x2.sharpness;
            x.lightSpread = x2.lightSpread;
            x.lightDepth = x2.lightDepth;
            x.shadowDepth = x2.shadowDepth;
            x.lightBias = x2.lightBias;
            x.shadowBias = x2.shadowBias;
            x.shadowFactor = x2.shadowFactor;
            // menuActions is shared with x2 by reference, but menuHotkeys gets a new five-slot
            // array, so setting slot 4 below leaves x2's array unchanged.
            x.menuActions = x2.menuActions;
            x.menuHotkeys = new String[5];

            // Only slots 0 to 3 are copied; when x2 has no hotkeys those stay null and only slot 4
            // gets a value.
            if (x2.menuHotkeys != null)
            {
                for (int i1 = 0; i1 < 4; i1++)
                    x.menuHotkeys[i1] = x2.menuHotkeys[i1];
            }

            // Slot 4 always holds ChatText.defaultAction for this template, whatever x2 had there,
            // and highlightColor is zeroed.
            x.menuHotkeys[4] = ChatText.defaultAction;
            x.highlightColor = 0;
        }

        // Third template, keyed by the raw lastFrameKey: x1 gives model, placement, recolours and
        // scaleY, and x2, keyed by lastModelKey, gives only the name. highlightColor, flatShading
        // and hasFaceDirections are cleared, so the members rule below never applies to these
        // definitions.
        if (x.lastFrameKey != -1)
        {
            ModelDefinition x1 = loadItemDefinition(x.lastFrameKey);
            ModelDefinition x2 = loadItemDefinition(x.lastModelKey);
            x.modelId = x1.modelId;
            x.ambientColor = x1.ambientColor;
            x.offsetX = x1.offsetX;
            x.offsetY = x1.offsetY;
            x.animationOffset = x1.animationOffset;
            x.offsetZ = x1.offsetZ;
            x.scaleX = x1.scaleX;
            x.recolorFrom = x1.recolorFrom;
            x.recolorTo = x1.recolorTo;
            x.retextureFrom = x1.retextureFrom;
            x.retextureTo = x1.retextureTo;
            x.scaleY = x1.scaleY;
            x.name = x2.name;
            x.highlightColor = 0;
            x.flatShading = false;
            x.hasFaceDirections = false;
        }

        // Members rule: when GameApplet.members is false, a definition with flatShading set,
        // whether parsed or inherited from a template, gets ChatText.restrictedName as its name
        // and loses hasFaceDirections, both menus and shadowFactor. It runs after the templates,
        // so inherited flags count too.
        if (!GameApplet.members && x.flatShading)
        {
            x.name = ChatText.restrictedName;
            x.hasFaceDirections = false;
            x.menuActions = null;
            x.menuHotkeys = null;
            x.shadowFactor = 0;
        }

        // The per-id overrides run last, after the members rule, so they take precedence over
        // everything parsed or inherited. Ids 12020 and 13438 write into the existing menuHotkeys
        // array, which therefore has to be non-null for them at this point; ids 8148 and 1857
        // build new arrays instead.
        if (i == 12020)
        {
            x.name = "Dice Bag";
            x.menuHotkeys[0] = "Roll";
            x.menuHotkeys[1] = null;
            x.menuHotkeys[2] = null;
            x.menuHotkeys[3] = null;
            x.menuHotkeys[4] = null;
        }

        if (i == 13438)
        {
            x.name = "3rd Age Mystery Box";
            x.menuHotkeys[0] = "Open";
            x.menuHotkeys[1] = null;
            x.menuHotkeys[2] = null;
            x.menuHotkeys[3] = null;
            x.menuHotkeys[4] = null;
        }

        if (i == 8148)
        {
            x.name = "Pet Box";
            x.menuHotkeys = new String[] {
                    "Open", null, null, null, null
            };
        }

        // Id 1857 replaces both menus outright with five labelled entries each, ignoring any
        // parsed or inherited menus.
        if (i == 1857)
        {
            x.menuHotkeys = new String[5];
            x.menuHotkeys[0] = "0: Select";
            x.menuHotkeys[1] = "1: Equip";
            x.menuHotkeys[2] = "2: Op1";
            x.menuHotkeys[3] = "3: Op2";
            x.menuHotkeys[4] = "4: Drop";
            x.menuActions = new String[5];
            x.menuActions[0] = "action-0: ?";
            x.menuActions[1] = "action-1: ?";
            x.menuActions[2] = "action-2: pickup";
            x.menuActions[3] = "action-3: lay";
            x.menuActions[4] = "action-4: ?";
        }

        // Cached only after every step above, so later calls for i get the fully resolved
        // definition; the value is the first argument and the id the second.
        ModelDefinition.modelCache.put(x, i);
        return x;
    }

    /**
     * Stores one (h1, h2) pair at position index of the CachedSprite kept under slot in
     * CachedSprite.pool, creating the entry when the pool has none and growing its two parallel
     * arrays when index lies past their end. The inventory handlers pass itemId - 1 and the
     * amount, so an empty slot (item 0) is stored as -1, the same value used to pad new positions.
     */
    private static void setSlotValue(int slot, int index, int h1, int h2) {
        CachedSprite p = (CachedSprite)CachedSprite.pool.get(slot);
        if (p == null) {
            p = new CachedSprite();
            CachedSprite.pool.put(p, slot);
        }

        // Growth makes both arrays exactly index + 1 long: with length 3 and index 5, positions 0
        // to 2 are copied, 3 and 4 get -1 and 0, and 5 is written below. Only xOffsets' length is
        // checked, so yOffsets must always be kept the same length.
        if (p.xOffsets.length <= index) {
            int[] tempX = new int[index + 1];
            int[] tempY = new int[index + 1];

            for (int s = 0; s < p.xOffsets.length; s++) {
                tempX[s] = p.xOffsets[s];
                tempY[s] = p.yOffsets[s];
            }

            for (int s = p.xOffsets.length; s < index; s++) {
                tempX[s] = -1;
                tempY[s] = 0;
            }

            p.xOffsets = tempX;
            p.yOffsets = tempY;
        }

        p.xOffsets[index] = h1;
        p.yOffsets[index] = h2;
    }

    /**
     * Installs the four archives on ObjectDefinition and sizes definitionCache and usedFlags to
     * the number of file ids in idxA; each row of definitionCache starts out null. It must run
     * before any code reads those statics, and calling it again discards every cached row.
     */
    public static void initStores(Archive idxA, Archive sprites, Archive models, Archive textures) {
        ObjectDefinition.archiveIndexA = idxA;
        ObjectDefinition.spriteArchive = sprites;
        ObjectDefinition.modelArchive = models;
        ObjectDefinition.textureArchive = textures;
        ObjectDefinition.definitionCache = new ObjectDefinition[ObjectDefinition.archiveIndexA.fileIds.length][];
        ObjectDefinition.usedFlags = new boolean[ObjectDefinition.archiveIndexA.fileIds.length];
    }

    /**
     * Tries to read and apply one server packet. It returns false when there is no connection,
     * when bytes for the next step have not arrived, or after a world-switch or logout packet; it
     * returns true after a packet is handled and also after an error has been reported and dealt
     * with, so a caller looping until false stops once input runs dry.
     */
    static final boolean processNextPacket()
    {
        if (NetworkConnection.stream == null)
            return false;

        try
        {
            // availableData is counted down as header bytes are consumed, so the later checks
            // compare against what is left after the opcode and length bytes.
            int availableData = NetworkConnection.stream.available();

            if (availableData == 0)
                return false;

            // A new opcode is read only when none is pending; it then stays in currentOpcode
            // across calls, so if the length or payload is still incomplete the next call resumes
            // at the length steps without rereading it. The expected length comes from
            // EntityRenderer.entityFrames indexed by opcode.
            if (GameApplet.currentOpcode * -2146869835 == -1) {
                NetworkConnection.stream.read(GameApplet.packetBuffer.data, 0, 1);
                GameApplet.packetBuffer.offset = 0;
                GameApplet.currentOpcode = GameApplet.packetBuffer.readOpcode() * 426797213;
                GameApplet.packetLength = EntityRenderer.entityFrames[GameApplet.currentOpcode * -2146869835] * 20645833;
                --availableData;
            }

            // A table length of -1 means the real length follows as one byte; with no byte left
            // the method returns and the pending opcode is kept for the next call.
            if (GameApplet.packetLength * 1964753529 == -1)
            {
                if (availableData <= 0)
                    return false;

                NetworkConnection.stream.read(GameApplet.packetBuffer.data, 0, 1);
                // Masking with 0xff keeps lengths 128 to 255 from turning negative.
                GameApplet.packetLength = (GameApplet.packetBuffer.data[0] & 0xff) * 20645833;
                --availableData;
            }

            // A table length of -2 means a two-byte length follows, so at least two bytes must
            // already be available.
            if (GameApplet.packetLength * 1964753529 == -2)
            {
                if (availableData <= 1)
                    return false;

                NetworkConnection.stream.read(GameApplet.packetBuffer.data, 0, 2);
                GameApplet.packetBuffer.offset = 0;
                GameApplet.packetLength = GameApplet.packetBuffer.readUnsignedShort() * 20645833;
                availableData -= 2;
            }

            // The payload is read only once all of it is available. For example, a length of 10
            // with 6 bytes buffered returns false; the opcode and resolved length stay stored, so
            // a later call with 10 or more bytes reads the whole payload without touching the
            // header again.
            if (availableData < GameApplet.packetLength * 1964753529)
                return false;

            GameApplet.packetBuffer.offset = 0;
            NetworkConnection.stream.read(GameApplet.packetBuffer.data, 0, GameApplet.packetLength * 1964753529);
            // packetTimeout is cleared on every complete packet, before it is handled.
            GameApplet.packetTimeout = 0;
            // Shifts the history one place: prevLength takes prevOpcode's old value, prevOpcode
            // takes prevPrevOpcode's, and prevPrevOpcode takes the current opcode. prevOpcode and
            // prevLength appear in the error reports at the end.
            GameApplet.prevLength = GameApplet.prevOpcode * -1789153887;
            GameApplet.prevOpcode = GameApplet.prevPrevOpcode * 956357557;
            GameApplet.prevPrevOpcode = GameApplet.currentOpcode * -1381983527;
            // Opcode 2 sets gameMode from one short and prints the new value to standard output.
            // Every handler ends by writing -426797213 to currentOpcode, which is -1 in the
            // multiplied form used when the opcode is read, so the next call starts a fresh
            // header.
            if (GameApplet.currentOpcode * -2146869835 == 2) {
                int flag = GameApplet.packetBuffer.readUnsignedShort();
                GameApplet.gameMode = flag * 1718530509 * -1893770233;
                System.out.println(new StringBuilder().append("flag updated: ").append(GameApplet.gameMode * -456057453).toString());
                GameApplet.currentOpcode = -426797213;
                return true;
            }

            // Opcode 193 opens interfaceId of the given type under parentUid. A sub-interface
            // already open there is closed first, with true as the second argument only when it
            // holds a different interface id.
            if (GameApplet.currentOpcode * -2146869835 == 193) {
                int interfaceId = GameApplet.packetBuffer.readUnsignedShortSub();
                int type = GameApplet.packetBuffer.readUnsignedByteSub();
                int parentUid = GameApplet.packetBuffer.readIntLE();
                LocalObject existing = (LocalObject)GameApplet.openSubInterfaces.get(parentUid);
                if (existing != null) {
                    LocalObject.close(existing, interfaceId != existing.interfaceId * -1385416029);
                }

                LocalObject.open(parentUid, interfaceId, type);
                GameApplet.currentOpcode = -426797213;
                return true;
            }

            if (GameApplet.currentOpcode * -2146869835 == 239) {
                // Opcode 239 carries a 15-bit colour with 5 bits per channel, and each channel is
                // moved to the top of its 8-bit byte. For example 0x7FFF gives 31, 31 and 31 and
                // an rgb of 0xF8F8F8. The component is refreshed only when the value actually
                // changes.
                int packedColor = GameApplet.packetBuffer.readUnsignedShortLE();
                int componentUid = GameApplet.packetBuffer.readIntMixed();
                int red = packedColor >> 10 & 31;
                int green = packedColor >> 5 & 31;
                int blue = packedColor & 31;
                // Prints the raw and split values to standard output on every such packet.
                System.out.println(new StringBuilder().append("recolor ").append(packedColor).append(" ").append(componentUid).append(" ").append(red).append(" ").append(green).append(" ").append(blue).toString());
                int rgb = (red << 19) + (green << 11) + (blue << 3);
                ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                if (rgb != component.category * 1480230763) {
                    component.category = rgb * -963482301;
                    ComponentConfig.updateVarpFlag(component);
                }

                GameApplet.currentOpcode = -426797213;
                return true;
            }

            // The ten opcodes tested here are not handled in this chain; they go to
            // PacketHandler.handlePacket in the else branch at the end. Every other opcode is
            // tried in turn below, and one that matches nothing is reported and causes a logout.
            if (GameApplet.currentOpcode * -2146869835 != 160 && GameApplet.currentOpcode * -2146869835 != 113 && GameApplet.currentOpcode * -2146869835 != 245 && GameApplet.currentOpcode * -2146869835 != 197 && GameApplet.currentOpcode * -2146869835 != 101 && GameApplet.currentOpcode * -2146869835 != 244 && GameApplet.currentOpcode * -2146869835 != 145 && GameApplet.currentOpcode * -2146869835 != 95 && GameApplet.currentOpcode * -2146869835 != 186 && GameApplet.currentOpcode * -2146869835 != 63) {
                if (GameApplet.currentOpcode * -2146869835 == 225) {
                    // Opcode 225 reads nothing itself and calls Config.applySetting(true).
                    Config.applySetting(true);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 104) {
                    // Opcode 104 is a chat message with a sender, a timestamp and a message id
                    // built from a high part read as an unsigned short and a low part read by
                    // readMedium: (high << 32) + low, so high 1 and low 5 give 4294967301. The
                    // message is dropped when its id is among the last 100 seen, or when its
                    // identity is droppable and the sender name is reserved.
                    String senderName = GameApplet.packetBuffer.readString();
                    long timestamp = GameApplet.packetBuffer.readLong();
                    long idHigh = (long)GameApplet.packetBuffer.readUnsignedShort();
                    long idLow = (long)GameApplet.packetBuffer.readMedium();
                    Priority identity = (Priority)ClientUtils.findById(ObjectDefinition.getPresetOps(), GameApplet.packetBuffer.readUnsignedByte());
                    long messageId = (idHigh << 32) + idLow;
                    boolean shouldIgnore = false;

                    // Linear scan of the 100-entry ring of recent message ids; a match ends the
                    // scan early.
                    for (int index = 0; index < 100; ++index) {
                        if (messageId == GameApplet.recentHashes[index]) {
                            shouldIgnore = true;
                            break;
                        }
                    }

                    if (identity.droppable && SceneHelper.isReservedName(senderName)) {
                        shouldIgnore = true;
                    }

                    // Nothing is recorded or shown while chatRestricted reads back non-zero.
                    // Otherwise the id is stored at the ring index, which then advances modulo
                    // 100, so the 101st accepted message overwrites the oldest entry.
                    if (!shouldIgnore && GameApplet.chatRestricted * -246740433 == 0) {
                        GameApplet.recentHashes[(GameApplet.recentHashIndex * 1965929751)] = messageId;
                        GameApplet.recentHashIndex = (GameApplet.recentHashIndex * 1965929751 + 1) % 100 * -1112616281;
                        BitBuffer buffer = GameApplet.packetBuffer;
                        String decoded;
                        try {
                            // The text is a length followed by coded bytes: the length is capped
                            // at 32767, WorldUtil.huffman.decode returns how many input bytes it
                            // used, the read position moves on by that many in its multiplied
                            // form, and WorldUtil.decodeCp1252 turns the output into a string.
                            int bytesDecoded = buffer.readSmartUnsigned();
                            if (bytesDecoded > 32767) {
                                bytesDecoded = 32767;
                            }

                            byte[] byteDecoded = new byte[bytesDecoded];
                            buffer.offset += WorldUtil.huffman.decode(buffer.data, buffer.offset * 1736753585, byteDecoded, 0, bytesDecoded) * 1303963473;
                            decoded = WorldUtil.decodeCp1252(byteDecoded, 0, bytesDecoded);
                        } catch (Exception exception) {
                            // undecodable message text is replaced by a placeholder
                            decoded = "Cabbage";
                        }

                        // Text is capitalised by word first and then sanitised; every chat handler
                        // below applies the same pair in that order.
                        String text = TextCodec.sanitize(NameFormatter.capitalizeWords(decoded));
                        // An identity whose index reads back as anything other than -1 puts an
                        // image tag for that index in front of the sender name; the message goes
                        // out as type 9 with the timestamp turned into a string by
                        // NameCodec.longToName.
                        if (identity.index * 1684664313 != -1) {
                            IsaacCipher.addMessage(9, WorldUtil.imgTag(identity.index * 1684664313) + senderName, text, NameCodec.longToName(timestamp));
                        } else {
                            IsaacCipher.addMessage(9, senderName, text, NameCodec.longToName(timestamp));
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 252) {
                    // Opcode 252 updates only the listed slots of an inventory. A componentUid
                    // below -70000 adds 32768 to containerId, and any negative uid means there is
                    // no component to update, only the CachedSprite pool entry.
                    int componentUid = GameApplet.packetBuffer.readInt();
                    int containerId = GameApplet.packetBuffer.readUnsignedShort();
                    if (componentUid < -70000) {
                        containerId += 32768;
                    }

                    ObjectDefinition component;
                    if (componentUid >= 0) {
                        component = ComponentRegistry.getComponent(componentUid);
                    } else {
                        component = null;
                    }

                    while(true) {
                        // Entries are read until the payload ends; the check comes first, so a
                        // payload with no entries still refreshes the component, clears the caches
                        // and records the container as changed.
                        if (GameApplet.packetBuffer.offset * 1736753585 >= GameApplet.packetLength * 1964753529) {
                            if (component != null) {
                                ComponentConfig.updateVarpFlag(component);
                            }

                            ScriptEvent.clearCaches();
                            // The change counter is advanced and the container is written at the
                            // new count minus one, masked to 0..31, so the ring keeps the last 32
                            // changes and the 33rd reuses slot 0. Masking with 0x7fff removes the
                            // 32768 added for uids below -70000.
                            GameApplet.changedInventories[(GameApplet.changedInventoryCount += 1158399665) * -84622767 - 1 & 31] = containerId & '\u7fff';
                            GameApplet.currentOpcode = -426797213;
                            return true;
                        }

                        // Each entry names its own slot. Item 0 means empty and carries no amount;
                        // otherwise the amount is one byte, and 255 means the real amount follows
                        // as a full int, so 254 is the largest one-byte amount.
                        int slot = GameApplet.packetBuffer.readSmartUnsigned();
                        int itemId = GameApplet.packetBuffer.readUnsignedShort();
                        int amount = 0;
                        if (itemId != 0) {
                            amount = GameApplet.packetBuffer.readUnsignedByte();
                            if (amount == 255) {
                                amount = GameApplet.packetBuffer.readInt();
                            }
                        }

                        // Slots outside the component's arrays are skipped there but still stored
                        // in the pool, where setSlotValue grows the arrays as needed.
                        if (component != null && slot >= 0 && slot < component.tileHeights.length) {
                            component.tileHeights[slot] = itemId;
                            component.tileHeightsAux[slot] = amount;
                        }

                        setSlotValue(containerId, slot, itemId - 1, amount);
                    }
                }

                if (GameApplet.currentOpcode * -2146869835 == 5) {
                    // Opcode 5 points CurrentCursor.selected at whatever sub-interface is open
                    // under the given key.
                    int key = GameApplet.packetBuffer.readIntLE();
                    CurrentCursor.selected = GameApplet.openSubInterfaces.get(key);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 234) {
                    // Opcodes 234 and 196 both hand the payload to NpcProtocol.readLocalNpcs, with
                    // false and true respectively.
                    NpcProtocol.readLocalNpcs(false);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 188) {
                    // The read position is moved by a fixed amount before verifyChecksum runs;
                    // when it passes, 24 bytes starting 28 before the resulting position are
                    // written at the start of Cp1252Encoder.primaryStore, if one is open. Write
                    // failures are swallowed.
                    GameApplet.packetBuffer.offset -= 2143728420;
                    if (GameApplet.packetBuffer.verifyChecksum()) {
                        BitBuffer buffer = GameApplet.packetBuffer;
                        int start = GameApplet.packetBuffer.offset * 1736753585 - 28;
                        if (Cp1252Encoder.primaryStore != null) {
                            try {
                                Cp1252Encoder.primaryStore.seek(0L);
                                Cp1252Encoder.primaryStore.write(buffer.data, start, 24);
                            } catch (Exception exception) {
                                ;
                            }
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 58) {
                    // Opcode 58 reads no payload: it sets friendListState and stamps
                    // friendsUpdateTick with the current tick.
                    GameApplet.friendListState = -1812119817;
                    GameApplet.friendsUpdateTick = GameApplet.tickCounter * 1609802529;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 235) {
                    // Opcode 235 replaces an inventory's full contents. Component and pool slots
                    // are wiped first, to 0/0 and -1/0, so any slot past the sent count ends up
                    // empty; slots are then filled in order starting at 0, with the same uid rules
                    // as opcode 252.
                    int componentUid = GameApplet.packetBuffer.readInt();
                    int containerId = GameApplet.packetBuffer.readUnsignedShort();
                    if (componentUid < -70000) {
                        containerId += 32768;
                    }

                    ObjectDefinition component;
                    if (componentUid >= 0) {
                        component = ComponentRegistry.getComponent(componentUid);
                    } else {
                        component = null;
                    }

                    if (component != null) {
                        for (int index = 0; index < component.tileHeights.length; ++index) {
                            component.tileHeights[index] = 0;
                            component.tileHeightsAux[index] = 0;
                        }
                    }

                    CachedSprite p = (CachedSprite)CachedSprite.pool.get(containerId);
                    if (p != null) {
                        for (int index = 0; index < p.xOffsets.length; ++index) {
                            p.xOffsets[index] = -1;
                            p.yOffsets[index] = 0;
                        }
                    }

                    int slotCount = GameApplet.packetBuffer.readUnsignedShort();

                    for (int slot = 0; slot < slotCount; ++slot) {
                        // Unlike opcode 252, every slot here carries an amount byte even when the
                        // item is 0, and the 255 escape reads the full amount with readIntLE
                        // rather than readInt.
                        int itemId = GameApplet.packetBuffer.readUnsignedShort();
                        int amount = GameApplet.packetBuffer.readUnsignedByte();
                        if (amount == 255) {
                            amount = GameApplet.packetBuffer.readIntLE();
                        }

                        if (component != null && slot < component.tileHeights.length) {
                            component.tileHeights[slot] = itemId;
                            component.tileHeightsAux[slot] = amount;
                        }

                        setSlotValue(containerId, slot, itemId - 1, amount);
                    }

                    if (component != null) {
                        ComponentConfig.updateVarpFlag(component);
                    }

                    // Completes like opcode 252: refresh the component, clear the script caches
                    // and record the container in the 32-entry changed ring.
                    ScriptEvent.clearCaches();
                    GameApplet.changedInventories[(GameApplet.changedInventoryCount += 1158399665) * -84622767 - 1 & 31] = containerId & '\u7fff';
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 248) {
                    // Opcode 248 plays a sound: id, loop count, then delay, in that order.
                    int soundId = GameApplet.packetBuffer.readUnsignedShort();
                    int loops = GameApplet.packetBuffer.readUnsignedByte();
                    int delay = GameApplet.packetBuffer.readUnsignedShort();
                    SoundEffects.play(soundId, loops, delay);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 67) {
                    // Opcode 67 writes the same constant into interactingId on every present NPC
                    // and player; empty array slots are skipped.
                    for (int index = 0; index < GameApplet.npcs.length; ++index) {
                        if (GameApplet.npcs[index] != null) {
                            GameApplet.npcs[index].interactingId = -1940983775;
                        }
                    }

                    for (int index = 0; index < GameApplet.players.length; ++index) {
                        if (GameApplet.players[index] != null) {
                            GameApplet.players[index].interactingId = -1940983775;
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 38) {
                    // Opcode 38 replaces the whole clan channel. clanUpdateTick is stamped first,
                    // and an empty payload means leaving the channel: names, member count and
                    // member list are all cleared.
                    GameApplet.clanUpdateTick = GameApplet.tickCounter * 1312885291;
                    if (GameApplet.packetLength * 1964753529 == 0) {
                        GameApplet.friendListName = null;
                        GameApplet.clanName = null;
                        PlayerName.clanMemberCount = 0;
                        WorldUtil.clanMembers = null;
                        GameApplet.currentOpcode = -426797213;
                        return true;
                    }

                    GameApplet.clanName = GameApplet.packetBuffer.readString();
                    // Values that are not positive, not below the upper bound, or divisible by 37
                    // give a null owner name.
                    long encodedName = GameApplet.packetBuffer.readLong();
                    long remainingName = encodedName;
                    String decodedName;
                    // base-37 encoded name
                    if (encodedName > 0L && encodedName < 6582952005840035281L && encodedName % 37L != 0L) {
                        int length = 0;

                        // Digits are taken least significant first and the builder is reversed at
                        // the end. For example 39 = 1 x 37 + 2 yields digit 2 then digit 1, so the
                        // name is alphabet[1] followed by alphabet[2], the two characters the
                        // length loop counted.
                        for (long value = encodedName; value != 0L; value /= 37L) {
                            ++length;
                        }

                        StringBuilder builder = new StringBuilder(length);

                        while (remainingName != 0L) {
                            long previous = remainingName;
                            remainingName /= 37L;
                            builder.append(WidgetLinker.alphabet[(int)(previous - remainingName * 37L)]);
                        }

                        decodedName = builder.reverse().toString();
                    } else {
                        decodedName = null;
                    }

                    GameApplet.friendListName = decodedName;
                    // kickRank is read as a signed byte.
                    ClanMember.kickRank = GameApplet.packetBuffer.readByte();
                    int memberCount = GameApplet.packetBuffer.readUnsignedByte();
                    // A member count of 255 ends the packet here: channel name, owner and kick
                    // rank are updated but the previous member list and count are kept.
                    if (memberCount == 255) {
                        GameApplet.currentOpcode = -426797213;
                        return true;
                    }

                    PlayerName.clanMemberCount = memberCount * 1168379141;
                    // The list always has 100 slots, so a count above 100 cannot be stored;
                    // single-member updates from opcode 177 insert into this same array later.
                    ClanMember[] entries = new ClanMember[100];

                    for (int index = 0; index < PlayerName.clanMemberCount * -1787316275; ++index) {
                        entries[index] = new ClanMember();
                        entries[index].name = GameApplet.packetBuffer.readString();
                        entries[index].normalizedName = NameFormatter.sanitizeName(entries[index].name, GameApplet.nameFilter);
                        entries[index].world = GameApplet.packetBuffer.readUnsignedShort() * -1785505117;
                        entries[index].rank = GameApplet.packetBuffer.readByte();
                        // One trailing string per member is read and discarded.
                        GameApplet.packetBuffer.readString();
                        // When an entry names the local player, its rank is copied into
                        // CachedSprite.flags.
                        if (entries[index].name.equals(Player.localPlayer.name)) {
                            CachedSprite.flags = entries[index].rank;
                        }
                    }

                    // Bubble sort by normalizedName: each pass moves the largest remaining name to
                    // the end and shrinks the range by one, and a pass with no swap stops early.
                    // Opcode 177 relies on this ascending order for its insertions.
                    int remaining = PlayerName.clanMemberCount * -1787316275;

                    while (remaining > 0) {
                        boolean sorted = true;
                        --remaining;

                        for (int i = 0; i < remaining; ++i) {
                            if (entries[i].normalizedName.compareTo(entries[i + 1].normalizedName) > 0) {
                                ClanMember temp = entries[i];
                                entries[i] = entries[i + 1];
                                entries[i + 1] = temp;
                                sorted = false;
                            }
                        }

                        if (sorted) {
                            break;
                        }
                    }

                    WorldUtil.clanMembers = entries;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 120) {
                    // Opcode 120 sets hasAnimation from a byte read by readUnsignedByteNeg,
                    // refreshing the component only on change.
                    int componentUid = GameApplet.packetBuffer.readInt();
                    boolean animated = GameApplet.packetBuffer.readUnsignedByteNeg() == 1;
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (component.hasAnimation != animated) {
                        component.hasAnimation = animated;
                        ComponentConfig.updateVarpFlag(component);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 49) {
                    // Opcode 49 starts camera shake slot index with three parameters and restarts
                    // that slot's timer.
                    int index = GameApplet.packetBuffer.readUnsignedByte();
                    int first = GameApplet.packetBuffer.readUnsignedByte();
                    int second = GameApplet.packetBuffer.readUnsignedByte();
                    int third = GameApplet.packetBuffer.readUnsignedByte();
                    GameApplet.cameraShaking[index] = true;
                    GameApplet.shakeJitter[index] = first;
                    GameApplet.shakeAmplitudes[index] = second;
                    GameApplet.shakeFrequency[index] = third;
                    GameApplet.shakeTimers[index] = 0;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 33) {
                    // Opcode 33 empties the component's item array and refreshes it; unlike opcode
                    // 235 it leaves the CachedSprite pool entry as it was.
                    int componentUid = GameApplet.packetBuffer.readInt();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);

                    for (int index = 0; index < component.tileHeights.length; ++index) {
                        component.tileHeights[index] = -1;
                        component.tileHeights[index] = 0;
                    }

                    ComponentConfig.updateVarpFlag(component);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 60) {
                    // Opcode 60 shows a type 6 chat line from senderName, decoded as in opcode 104
                    // but without the duplicate, reserved-name or restriction checks.
                    String senderName = GameApplet.packetBuffer.readString();
                    BitBuffer buffer = GameApplet.packetBuffer;
                    String decoded;
                    try {
                        int bytesDecoded = buffer.readSmartUnsigned();
                        if (bytesDecoded > 32767) {
                            bytesDecoded = 32767;
                        }

                        byte[] byteDecoded = new byte[bytesDecoded];
                        buffer.offset += WorldUtil.huffman.decode(buffer.data, buffer.offset * 1736753585, byteDecoded, 0, bytesDecoded) * 1303963473;
                        decoded = WorldUtil.decodeCp1252(byteDecoded, 0, bytesDecoded);
                    } catch (Exception exception) {
                        decoded = "Cabbage";
                    }

                    WorldUtil.showMessage(6, senderName, TextCodec.sanitize(NameFormatter.capitalizeWords(decoded)));
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 78) {
                    // Opcode 78 is a game message of the given type, optionally tagged with a
                    // name. Type 69 is not shown at all: its text goes to WorldUtil.openJsUrl. A
                    // reserved name hides the message, but all its fields are still read.
                    int messageType = GameApplet.packetBuffer.readSmartUnsigned();
                    boolean isIgnored = GameApplet.packetBuffer.readUnsignedByte() == 1;
                    String ignoredName = "";
                    boolean isRestricted = false;
                    if (isIgnored) {
                        ignoredName = GameApplet.packetBuffer.readString();
                        if (SceneHelper.isReservedName(ignoredName)) {
                            isRestricted = true;
                        }
                    }

                    String msgText = GameApplet.packetBuffer.readString();
                    if (messageType == 69) {
                        WorldUtil.openJsUrl(msgText, true, false);
                        GameApplet.currentOpcode = -426797213;
                        return true;
                    }

                    if (!isRestricted) {
                        WorldUtil.showMessage(messageType, ignoredName, msgText);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 195) {
                    // Opcode 195 updates friends until the payload ends. Each record has a rename
                    // flag, the name, the previous name, a world, a rank and a flag byte whose bit
                    // 1 sets roofsHidden and bit 0 sets enabled.
                    while(GameApplet.packetBuffer.offset * 1736753585 < GameApplet.packetLength * 1964753529) {
                        boolean incoming = false;
                        if (GameApplet.packetBuffer.readUnsignedByte() == 1) {
                            incoming = true;
                        }

                        String addedIgnoreName = GameApplet.packetBuffer.readString();
                        String addedIgnorePrev = GameApplet.packetBuffer.readString();
                        int worldId = GameApplet.packetBuffer.readUnsignedShort();
                        int rank = GameApplet.packetBuffer.readUnsignedByte();
                        int flags = GameApplet.packetBuffer.readUnsignedByte();
                        boolean roofsFlag = (flags & 2) != 0;
                        boolean enabledFlag = (flags & 1) != 0;
                        // A non-zero world brings a string, a byte and an int that are read and
                        // dropped; one more string follows in every record.
                        if (worldId > 0) {
                            GameApplet.packetBuffer.readString();
                            GameApplet.packetBuffer.readUnsignedByte();
                            GameApplet.packetBuffer.readInt();
                        }

                        GameApplet.packetBuffer.readString();

                        ClientCommands existingIgnore;
                        for (int index = 0; index < GameApplet.friendsCount * 389772333; ++index) {
                            existingIgnore = GameApplet.clientCommands[index];
                            // Without the rename flag the record matches an entry by name and
                            // updates it; with it, the entry whose name equals the previous name
                            // is renamed and keeps its other fields.
                            if (!incoming) {
                                if (addedIgnoreName.equals(existingIgnore.name)) {
                                    // When the stored world changes, nameNotices is checked first:
                                    // a pending notice for this name going the other way, world 0
                                    // against non-zero, is removed instead of adding a new one.
                                    // For example, if a notice with world 0 is waiting and the
                                    // name now reports world 5, that notice is unlinked and none
                                    // is added.
                                    if (existingIgnore.count * -261257351 != worldId) {
                                        boolean addEntry = true;

                                        for (NameEntry entry = (NameEntry)GameApplet.nameNotices.first(); entry != null; entry = (NameEntry)GameApplet.nameNotices.next()) {
                                            if (entry.name.equals(addedIgnoreName)) {
                                                if (worldId != 0 && entry.world == 0) {
                                                    entry.unlink();
                                                    addEntry = false;
                                                } else if (worldId == 0 && entry.world != 0) {
                                                    entry.unlink();
                                                    addEntry = false;
                                                }
                                            }
                                        }

                                        if (addEntry) {
                                            GameApplet.nameNotices.addLast(new NameEntry(addedIgnoreName, worldId));
                                        }

                                        existingIgnore.count = worldId * -802999607;
                                    }

                                    existingIgnore.label = addedIgnorePrev;
                                    existingIgnore.index = rank * -764597223;
                                    existingIgnore.roofsHidden = roofsFlag;
                                    existingIgnore.enabled = enabledFlag;
                                    // Setting the name to null marks the record as matched, so it
                                    // is not appended below.
                                    addedIgnoreName = null;
                                    break;
                                }
                            } else if (addedIgnorePrev.equals(existingIgnore.name)) {
                                existingIgnore.name = addedIgnoreName;
                                existingIgnore.label = addedIgnorePrev;
                                addedIgnoreName = null;
                                break;
                            }
                        }

                        // An unmatched record becomes a new entry while there are fewer than 400;
                        // later ones are dropped.
                        if (addedIgnoreName != null && GameApplet.friendsCount * 389772333 < 400) {
                            existingIgnore = new ClientCommands();
                            GameApplet.clientCommands[(GameApplet.friendsCount * 389772333)] = existingIgnore;
                            existingIgnore.name = addedIgnoreName;
                            existingIgnore.label = addedIgnorePrev;
                            existingIgnore.count = worldId * -802999607;
                            existingIgnore.index = rank * -764597223;
                            existingIgnore.roofsHidden = roofsFlag;
                            existingIgnore.enabled = enabledFlag;
                            GameApplet.friendsCount += 681507749;
                        }
                    }

                    // friendListState and friendsUpdateTick are set once, after the whole list has
                    // been read.
                    GameApplet.friendListState = 670727662;
                    GameApplet.friendsUpdateTick = GameApplet.tickCounter * 1609802529;
                    int remaining = GameApplet.friendsCount * 389772333;

                    // Bubble sort where a pair swaps when the second entry's count equals
                    // GameApplet.worldId and the first's does not, else when only the first has
                    // count 0, else when only the second has roofsHidden, else when only the
                    // second is enabled. Each rule is tried only when the earlier ones did not
                    // swap, and a pass with no swap ends the sort.
                    while (remaining > 0) {
                        boolean sorted = true;
                        --remaining;

                        for (int i = 0; i < remaining; ++i) {
                            boolean swap = false;
                            ClientCommands entry1 = GameApplet.clientCommands[i];
                            ClientCommands entry2 = GameApplet.clientCommands[i + 1];
                            if (GameApplet.worldId * 1425499025 != entry1.count * -261257351 && GameApplet.worldId * 1425499025 == entry2.count * -261257351) {
                                swap = true;
                            }

                            if (!swap && entry1.count * -261257351 == 0 && entry2.count * -261257351 != 0) {
                                swap = true;
                            }

                            if (!swap && !entry1.roofsHidden && entry2.roofsHidden) {
                                swap = true;
                            }

                            if (!swap && !entry1.enabled && entry2.enabled) {
                                swap = true;
                            }

                            if (swap) {
                                ClientCommands temp = GameApplet.clientCommands[i];
                                GameApplet.clientCommands[i] = GameApplet.clientCommands[i + 1];
                                GameApplet.clientCommands[i + 1] = temp;
                                sorted = false;
                            }
                        }

                        if (sorted) {
                            break;
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 167) {
                    // Opcode 167 updates one skill: level, experience and the skill index, each
                    // read with its own variant.
                    ScriptEvent.clearCaches();
                    int level = GameApplet.packetBuffer.readUnsignedByteSub();
                    int experience = GameApplet.packetBuffer.readIntMixedLE();
                    int skill = GameApplet.packetBuffer.readUnsignedByteAdd();
                    GameApplet.skillExperience[skill] = experience;
                    GameApplet.skillLevels[skill] = level;
                    // The base level starts at 1 and becomes index + 2 for every threshold in
                    // ExperienceTable.levelPoints the experience reaches; with an ascending table
                    // and experience between levelPoints[0] and levelPoints[1] it ends at 2, and
                    // reaching all 98 thresholds gives 99.
                    GameApplet.skillBaseLevels[skill] = 1;

                    for (int index = 0; index < 98; ++index) {
                        if (experience >= ExperienceTable.levelPoints[index]) {
                            GameApplet.skillBaseLevels[skill] = index + 2;
                        }
                    }

                    // The skill goes into the 32-entry changedStats ring the same way containers
                    // go into changedInventories.
                    GameApplet.changedStats[(GameApplet.changedStatCount -= 1644873877) * -44417725 - 1 & 31] = skill;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 133) {
                    // Opcode 133 sets player option slot 1 to 8, stored at index slot - 1; other
                    // slot values are read and ignored. The text null, in any case, clears the
                    // option, and a priority byte of 0 sets the matching priority flag true.
                    int priority = GameApplet.packetBuffer.readUnsignedByteSub();
                    int slot = GameApplet.packetBuffer.readUnsignedByteNeg();
                    String tabLabel = GameApplet.packetBuffer.readString();
                    if (slot > 0 && slot <= 8) {
                        if (tabLabel.equalsIgnoreCase("null")) {
                            tabLabel = null;
                        }

                        GameApplet.playerOptions[slot - 1] = tabLabel;
                        GameApplet.playerOptionPriorities[slot - 1] = priority == 0;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 14) {
                    // Opcode 14 sets groundColor from a signed value. A value of -1 always
                    // refreshes even when unchanged, and pendingB and pendingC are reset with it.
                    int componentUid = GameApplet.packetBuffer.readIntMixedLE();
                    int color = GameApplet.packetBuffer.readSmartSigned();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (color != component.groundColor * -335970573 || color == -1) {
                        component.groundColor = color * 1616693819;
                        component.pendingB = 0;
                        component.pendingC = 0;
                        ComponentConfig.updateVarpFlag(component);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 105) {
                    // Opcode 105 sets overlayId to a fixed type and overlayTexture to the texture,
                    // refreshing only when the type reads back as something other than 2 or the
                    // texture differs.
                    int componentUid = GameApplet.packetBuffer.readIntMixedLE();
                    int texture = GameApplet.packetBuffer.readUnsignedShortSub();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (component.overlayId * 1661118609 != 2 || texture != component.overlayTexture * -982469919) {
                        component.overlayId = -1119080222;
                        component.overlayTexture = texture * 999821601;
                        ComponentConfig.updateVarpFlag(component);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 61) {
                    ScriptEvent.clearCaches();
                    // Opcode 61 sets carriedWeight from a signed value and stamps statsUpdateTick,
                    // after clearing the script caches.
                    GameApplet.carriedWeight = GameApplet.packetBuffer.readSmartSigned() * 1914240165;
                    GameApplet.statsUpdateTick = GameApplet.tickCounter * 108236717;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 37) {
                    // Opcode 37 sets three values, read as LE, Sub and Sub, and refreshes when any
                    // one of them differs.
                    int componentUid = GameApplet.packetBuffer.readIntMixed();
                    int iconX = GameApplet.packetBuffer.readUnsignedShortLE();
                    int iconY = GameApplet.packetBuffer.readUnsignedShortSub();
                    int iconFlags = GameApplet.packetBuffer.readUnsignedShortSub();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (iconX != component.mapIconX * -1788131197 || iconY != component.mapIconY * 1096480275 || component.mapIconFlags * -1256377801 != iconFlags) {
                        component.mapIconX = iconX * 193807915;
                        component.mapIconY = iconY * 1932084251;
                        component.mapIconFlags = iconFlags * 866853767;
                        ComponentConfig.updateVarpFlag(component);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 159) {
                    // Opcode 159 sets one int flag for a range of a component's children. The end
                    // index comes first, then the uid, the value and the start; 0xffff for either
                    // index means -1.
                    int end = GameApplet.packetBuffer.readUnsignedShortLE();
                    if (end == '\uffff') {
                        end = -1;
                    }

                    int componentUid = GameApplet.packetBuffer.readIntMixed();
                    int value = GameApplet.packetBuffer.readIntLE();
                    int start = GameApplet.packetBuffer.readUnsignedShort();
                    if (start == '\uffff') {
                        start = -1;
                    }

                    int index = start;

                    // Each key puts the uid in the high 32 bits and the index in the low ones, so
                    // uid 5 and index 3 give 21474836483. Any existing node is unlinked before
                    // inserting, so a key never holds two values. When start is past end nothing
                    // is written.
                    while (index <= end) {
                        long key = (long)index + ((long)componentUid << 32);
                        LinkNode node = GameApplet.widgetFlags.find(key);
                        if (node != null) {
                            node.unlink();
                        }

                        GameApplet.widgetFlags.insert(new IntValueNode(value), key);
                        ++index;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 230) {
                    // Opcode 230 sets the hint arrow. Type 1 reads a target index; types 2 to 6
                    // pick view offsets by type and read a position and a byte; type 10 reads a
                    // player index. Other types read nothing more.
                    GameApplet.hintType = GameApplet.packetBuffer.readUnsignedByte() * 1260862725;
                    if (GameApplet.hintType * 1066731469 == 1) {
                        GameApplet.hintTarget = GameApplet.packetBuffer.readUnsignedShort() * -377558041;
                    }

                    if (GameApplet.hintType * 1066731469 >= 2 && GameApplet.hintType * 1066731469 <= 6) {
                        if (GameApplet.hintType * 1066731469 == 2) {
                            GameApplet.viewOffsetX = -1570029248;
                            GameApplet.viewOffsetY = -1777288512;
                        }

                        if (GameApplet.hintType * 1066731469 == 3) {
                            GameApplet.viewOffsetX = 0;
                            GameApplet.viewOffsetY = -1777288512;
                        }

                        if (GameApplet.hintType * 1066731469 == 4) {
                            GameApplet.viewOffsetX = 1154908800;
                            GameApplet.viewOffsetY = -1777288512;
                        }

                        if (GameApplet.hintType * 1066731469 == 5) {
                            GameApplet.viewOffsetX = -1570029248;
                            GameApplet.viewOffsetY = 0;
                        }

                        if (GameApplet.hintType * 1066731469 == 6) {
                            GameApplet.viewOffsetX = -1570029248;
                            GameApplet.viewOffsetY = 740390272;
                        }

                        // hintType is overwritten with a fixed constant before the position is
                        // read, so the type 10 check below sees that value rather than the
                        // original 2 to 6.
                        GameApplet.hintType = -1773241846;
                        GameApplet.hintX = GameApplet.packetBuffer.readUnsignedShort() * -1482462703;
                        GameApplet.hintY = GameApplet.packetBuffer.readUnsignedShort() * 2099856463;
                        GameApplet.viewAlpha = GameApplet.packetBuffer.readUnsignedByte() * 1818408695;
                    }

                    if (GameApplet.hintType * 1066731469 == 10) {
                        GameApplet.hintPlayer = GameApplet.packetBuffer.readUnsignedShort() * 1031675027;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 51) {
                    // Opcode 51 puts an item model on a component, with 0xffff meaning no item.
                    // What is copied depends on dataLoaded: without it only overlay, offsets and a
                    // scaled value are set; with it the item id and scale are stored and more
                    // model fields are copied.
                    int componentUid = GameApplet.packetBuffer.readInt();
                    int itemId = GameApplet.packetBuffer.readUnsignedShortAdd();
                    if (itemId == '\uffff') {
                        itemId = -1;
                    }

                    int scale = GameApplet.packetBuffer.readUnsignedShortSub();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (!component.dataLoaded) {
                        // No item on a component without dataLoaded just clears overlayId and
                        // returns without a refresh.
                        if (itemId == -1) {
                            component.overlayId = 0;
                            GameApplet.currentOpcode = -426797213;
                            return true;
                        }

                        ModelDefinition modelDefinition = loadItemDefinition(itemId);
                        component.overlayId = 2056806852;
                        component.overlayTexture = itemId * 999821601;
                        component.mapIconX = modelDefinition.offsetX * -2103748037;
                        component.mapIconY = modelDefinition.offsetY * -2128308079;
                        // The value is divided by scale, so a scale of 0 throws
                        // ArithmeticException, which the outer handler reports before logging out.
                        component.mapIconFlags = modelDefinition.ambientColor * -1569860500 / scale * 866853767;
                    } else {
                        component.defaultMapping = itemId * 801052415;
                        component.pendingA = scale * -117852123;
                        ModelDefinition modelDefinition = loadItemDefinition(itemId);
                        component.mapIconX = modelDefinition.offsetX * -2103748037;
                        component.mapIconY = modelDefinition.offsetY * -2128308079;
                        component.bounceZ = modelDefinition.animationOffset * -1263339933;
                        component.bounceX = modelDefinition.offsetZ * 615584475;
                        component.bounceY = modelDefinition.scaleX * -798173031;
                        component.mapIconFlags = modelDefinition.ambientColor * 690567109;
                        // seedC takes one of two constants depending on whether the definition's
                        // scaleY reads back as 1.
                        if (modelDefinition.scaleY * 833352093 == 1) {
                            component.seedC = 1465661813;
                        } else {
                            component.seedC = -1363643670;
                        }

                        // mapIconFlags is rescaled by extraCount when that is positive, otherwise
                        // by sizeY when that is positive, and left as copied when both are zero or
                        // less.
                        if (component.extraCount * -726159965 > 0) {
                            component.mapIconFlags = component.mapIconFlags * -1549383968 / (component.extraCount * -726159965) * 866853767;
                        } else if (component.sizeY * -769280817 > 0) {
                            component.mapIconFlags = component.mapIconFlags * -1549383968 / (component.sizeY * -769280817) * 866853767;
                        }
                    }

                    ComponentConfig.updateVarpFlag(component);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 16) {
                    // Opcode 16 hands the payload to Config.loadRegions(false).
                    Config.loadRegions(false);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 153) {
                    // Opcode 153 sets the chunk base and then runs a batch of sub-packets: each
                    // begins with an opcode byte stored in currentOpcode and is read by
                    // PacketHandler.handlePacket, which must consume exactly its own bytes or the
                    // next sub-opcode is taken from the wrong place.
                    ChunkState.baseX = GameApplet.packetBuffer.readUnsignedByteNeg() * 1231171733;
                    ChunkState.baseY = GameApplet.packetBuffer.readUnsignedByteNeg() * -559168027;

                    while(GameApplet.packetBuffer.offset * 1736753585 < GameApplet.packetLength * 1964753529) {
                        GameApplet.currentOpcode = GameApplet.packetBuffer.readUnsignedByte() * 426797213;
                        PacketHandler.handlePacket();
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 117) {
                    // Opcode 117 is the full interface state. endOffset marks the payload end; the
                    // read position is 0 at this point, so it equals the length.
                    int endOffset = GameApplet.packetLength * 1964753529 + GameApplet.packetBuffer.offset * 1736753585;
                    int rootId = GameApplet.packetBuffer.readUnsignedShort();
                    int objectCount = GameApplet.packetBuffer.readUnsignedShort();
                    // A new root interface triggers its loading steps and marks all 100 dirty
                    // rectangles; the same root skips both.
                    if (GameApplet.rootInterface * 1787246131 != rootId) {
                        GameApplet.rootInterface = rootId * -1855539973;
                        Model3.playEffects(false);
                        CachedSprite.ensureLoaded(GameApplet.rootInterface * 1787246131);
                        WidgetLinker.runLoadScripts(GameApplet.rootInterface * 1787246131);

                        for (int index = 0; index < 100; ++index) {
                            GameApplet.rectDirty[index] = true;
                        }
                    }

                    // Mark and sweep: every sub-interface listed is opened, or closed and reopened
                    // when its interface id differs, and then marked; the pass below closes every
                    // open one left unmarked and clears the marks for the next time.
                    for (int index = 0; index < objectCount; ++index) {
                        int parentUid = GameApplet.packetBuffer.readInt();
                        int interfaceId = GameApplet.packetBuffer.readUnsignedShort();
                        int type = GameApplet.packetBuffer.readUnsignedByte();
                        LocalObject object = (LocalObject)GameApplet.openSubInterfaces.get(parentUid);
                        if (object != null && interfaceId != object.interfaceId * -1385416029) {
                            LocalObject.close(object, true);
                            object = null;
                        }

                        if (object == null) {
                            object = LocalObject.open(parentUid, interfaceId, type);
                        }

                        object.marked = true;
                    }

                    for (LocalObject object = (LocalObject)GameApplet.openSubInterfaces.startIteration(); object != null; object = (LocalObject)GameApplet.openSubInterfaces.nextInIteration()) {
                        if (object.marked) {
                            object.marked = false;
                        } else {
                            LocalObject.close(object, true);
                        }
                    }

                    // Flags are rebuilt from scratch in a new 512-size table, unlike opcode 159,
                    // which edits the existing one. Each range record is uid, start, end and
                    // value, with start..end inclusive.
                    GameApplet.widgetFlags = new NodeHashTable(512);

                    while(GameApplet.packetBuffer.offset * 1736753585 < endOffset) {
                        int componentUid = GameApplet.packetBuffer.readInt();
                        int start = GameApplet.packetBuffer.readUnsignedShort();
                        int end = GameApplet.packetBuffer.readUnsignedShort();
                        int value = GameApplet.packetBuffer.readInt();

                        for (int index = start; index <= end; ++index) {
                            long key = (long)index + ((long)componentUid << 32);
                            GameApplet.widgetFlags.insert(new IntValueNode(value), key);
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 79) {
                    // Opcode 79 is the player update. The first part is read as bits: one bit says
                    // whether the local player changed, and a two-bit type then gives no move, one
                    // step, two steps or a placement.
                    ++PacketProcessor.activeCount;
                    GameApplet.removedCount = 0;
                    GameApplet.updatedCount = 0;
                    GameApplet.packetBuffer.startBitAccess();
                    int localUpdate = GameApplet.packetBuffer.readBits(1);
                    if (localUpdate != 0) {
                        int moveType = GameApplet.packetBuffer.readBits(2);
                        if (moveType == 0) {
                            // Index 2047 is queued in updatedIds, so the mask loop below reads a
                            // block for players[2047].
                            GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = 2047;
                        } else if (moveType == 1) {
                            // Type 1 is one step in a three-bit direction through moveInDirection
                            // with false; type 2 below takes two steps, each with true.
                            int direction = GameApplet.packetBuffer.readBits(3);
                            Player.localPlayer.moveInDirection(direction, false);
                            int updateRequired = GameApplet.packetBuffer.readBits(1);
                            if (updateRequired == 1) {
                                GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = 2047;
                            }
                        } else if (moveType == 2) {
                            int firstDirection = GameApplet.packetBuffer.readBits(3);
                            Player.localPlayer.moveInDirection(firstDirection, true);
                            int secondDirection = GameApplet.packetBuffer.readBits(3);
                            Player.localPlayer.moveInDirection(secondDirection, true);
                            int updateRequired = GameApplet.packetBuffer.readBits(1);
                            if (updateRequired == 1) {
                                GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = 2047;
                            }
                        } else if (moveType == 3) {
                            // Type 3 reads y before x, seven bits each, with the teleported bit
                            // between them; the update bit and a two-bit level follow, and
                            // setTargetTile gets x first.
                            int localY = GameApplet.packetBuffer.readBits(7);
                            int teleported = GameApplet.packetBuffer.readBits(1);
                            int localX = GameApplet.packetBuffer.readBits(7);
                            int updateRequired = GameApplet.packetBuffer.readBits(1);
                            if (updateRequired == 1) {
                                GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = 2047;
                            }

                            DataLoader.currentLevel = GameApplet.packetBuffer.readBits(2) * 1191917245;
                            Player.localPlayer.setTargetTile(localX, localY, teleported == 1);
                        }
                    }

                    // An eight-bit count says how many of the currently tracked players stay
                    // listed; those from that index on are queued for removal. A count above
                    // playerCount throws, which the outer handler reports and ends with logout.
                    int trackedCount = GameApplet.packetBuffer.readBits(8);
                    if (trackedCount < GameApplet.playerCount * -796710281) {
                        int index = trackedCount;

                        while(index < GameApplet.playerCount * -796710281) {
                            GameApplet.removedIds[(GameApplet.removedCount += 880507307) * -807159549 - 1] = GameApplet.playerIndices[index];
                            ++index;
                        }
                    }

                    if (trackedCount > GameApplet.playerCount * -796710281) {
                        throw new RuntimeException("");
                    }

                    // The index list is rebuilt in place: each retained player is appended at the
                    // new count, which never passes the read index, because at most one entry is
                    // written per entry read.
                    GameApplet.playerCount = 0;

                    for (int index = 0; index < trackedCount; ++index) {
                        int npcIndex = GameApplet.playerIndices[index];
                        Player entity = GameApplet.players[npcIndex];
                        // A zero bit keeps the player unchanged. Otherwise the type is 0 (keep and
                        // queue a mask block), 1 (one step), 2 (two steps) or 3 (queue for removal
                        // and do not re-list); the step forms end with a bit that queues a mask
                        // block.
                        int moved = GameApplet.packetBuffer.readBits(1);
                        if (moved == 0) {
                            GameApplet.playerIndices[(GameApplet.playerCount -= 549466297) * -796710281 - 1] = npcIndex;
                            // lastCycle is stamped with the current tick for every player kept;
                            // the removal pass uses it to spare anyone still listed.
                            entity.lastCycle = GameApplet.tickCount * 489897939;
                        } else {
                            int moveType = GameApplet.packetBuffer.readBits(2);
                            if (moveType == 0) {
                                GameApplet.playerIndices[(GameApplet.playerCount -= 549466297) * -796710281 - 1] = npcIndex;
                                entity.lastCycle = GameApplet.tickCount * 489897939;
                                GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = npcIndex;
                            } else if (moveType == 1) {
                                GameApplet.playerIndices[(GameApplet.playerCount -= 549466297) * -796710281 - 1] = npcIndex;
                                entity.lastCycle = GameApplet.tickCount * 489897939;
                                entity.moveInDirection(GameApplet.packetBuffer.readBits(3), false);
                                int updateRequired = GameApplet.packetBuffer.readBits(1);
                                if (updateRequired == 1) {
                                    GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = npcIndex;
                                }
                            } else if (moveType == 2) {
                                GameApplet.playerIndices[(GameApplet.playerCount -= 549466297) * -796710281 - 1] = npcIndex;
                                entity.lastCycle = GameApplet.tickCount * 489897939;
                                entity.moveInDirection(GameApplet.packetBuffer.readBits(3), true);
                                entity.moveInDirection(GameApplet.packetBuffer.readBits(3), true);
                                int updateRequired = GameApplet.packetBuffer.readBits(1);
                                if (updateRequired == 1) {
                                    GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = npcIndex;
                                }
                            } else if (moveType == 3) {
                                GameApplet.removedIds[(GameApplet.removedCount += 880507307) * -807159549 - 1] = npcIndex;
                            }
                        }
                    }

                    // SpriteTable.readSprites is called between the movement bits and the
                    // per-player mask blocks.
                    SpriteTable.readSprites();

                    for (int index = 0; index < GameApplet.updatedCount * -435618589; ++index) {
                        int npcIndex = GameApplet.updatedIds[index];
                        Player entity = GameApplet.players[npcIndex];
                        // The mask is one byte, extended by a second byte shifted left 8 when bit
                        // 128 is set. For example 0x81 then 0x02 gives 0x281, selecting the blocks
                        // for 1, 128 and 512.
                        int mask = GameApplet.packetBuffer.readUnsignedByte();
                        if ((mask & 128) != 0) {
                            mask += GameApplet.packetBuffer.readUnsignedByte() << 8;
                        }

                        // The blocks are read in the fixed order 64, 1, 256, 2, 8, 1024, 4, 32,
                        // 16, then 512, which has to match the order of their data in the payload;
                        // reading a present block out of turn shifts every read after it.
                        if ((mask & 64) != 0) {
                            // Block 64 adds a hitmark from two values at the current tick, then
                            // reads two more bytes into interactX and footprint; block 512 at the
                            // end does the same with different read variants.
                            entity.addHitmark(GameApplet.packetBuffer.readUnsignedShortSub(), GameApplet.packetBuffer.readUnsignedByteAdd(), GameApplet.tickCount * 1026470457);
                            entity.graphicId = GameApplet.tickCount * 1810132455 - 2012164012;
                            entity.interactX = GameApplet.packetBuffer.readUnsignedByte() * -1158152579;
                            entity.footprint = GameApplet.packetBuffer.readUnsignedByteAdd() * 1033095941;
                        }

                        if ((mask & 1) != 0) {
                            entity.graphicTime = GameApplet.packetBuffer.readUnsignedShortSub() * 357265433;
                            // The wire value 0xffff is replaced by a fixed constant.
                            if (entity.graphicTime * 1253370921 == '\uffff') {
                                entity.graphicTime = -357265433;
                            }
                        }

                        if ((mask & 256) != 0) {
                            entity.lastAttackerId = GameApplet.packetBuffer.readUnsignedShort() * 1325550547;
                            // The packed int holds hitStart in its high 16 bits and, in its low 16
                            // bits, a delay added to the current tick: 0x00050010 gives hitStart 5
                            // and hitEnd 16 ticks from now. hitDelay is set only when hitEnd lies
                            // in the future.
                            int packed = GameApplet.packetBuffer.readIntLE();
                            entity.hitStart = (packed >> 16) * 1119651467;
                            entity.hitEnd = (GameApplet.tickCount * 1026470457 + (packed & '\uffff')) * 433468627;
                            entity.hitDelay = 0;
                            entity.hitIndex = 0;
                            if (entity.hitEnd * -1244118181 > GameApplet.tickCount * 1026470457) {
                                entity.hitDelay = 708692887;
                            }

                            if (entity.lastAttackerId * -1444330405 == '\uffff') {
                                entity.lastAttackerId = -1325550547;
                            }
                        }

                        if ((mask & 2) != 0) {
                            // Block 2 is forced text. A leading ~ is stripped and the rest also
                            // goes to chat as type 2; for the local player the text goes to chat
                            // as it is.
                            entity.displayName = GameApplet.packetBuffer.readString();
                            if (entity.displayName.charAt(0) == '~') {
                                entity.displayName = entity.displayName.substring(1);
                                WorldUtil.showMessage(2, entity.name, entity.displayName);
                            } else if (Player.localPlayer == entity) {
                                WorldUtil.showMessage(2, entity.name, entity.displayName);
                            }

                            entity.inCombat = false;
                            entity.skullIconId = 0;
                            entity.prayerIconId = 0;
                            entity.headIconId = 2010966242;
                        }

                        if ((mask & 8) != 0) {
                            // Block 8 is appearance: a length byte, then that many bytes copied
                            // with readBytesAdd into a new buffer, which is kept in updateBuffers
                            // for this index and parsed by updateAppearance.
                            int length = GameApplet.packetBuffer.readUnsignedByte();
                            byte[] appearanceData = new byte[length];
                            PacketBuffer appearanceBuffer = new PacketBuffer(appearanceData);
                            GameApplet.packetBuffer.readBytesAdd(appearanceData, 0, length);
                            GameApplet.updateBuffers[npcIndex] = appearanceBuffer;
                            entity.updateAppearance(appearanceBuffer);
                        }

                        if ((mask & 1024) != 0) {
                            // Block 1024 is forced movement: four coordinate bytes, two shorts
                            // offset by the current tick, and one byte into stanceAnim; it also
                            // resets historyLength and stepIndex.
                            entity.forceStartX = GameApplet.packetBuffer.readUnsignedByteAdd() * 1337821425;
                            entity.forceStartY = GameApplet.packetBuffer.readUnsignedByteNeg() * -1220278451;
                            entity.forceEndX = GameApplet.packetBuffer.readUnsignedByteNeg() * -843099727;
                            entity.forceEndY = GameApplet.packetBuffer.readUnsignedByteSub() * -753515983;
                            entity.targetY = (GameApplet.packetBuffer.readUnsignedShort() + GameApplet.tickCount * 1026470457) * -607885345;
                            entity.targetX = (GameApplet.packetBuffer.readUnsignedShortSub() + GameApplet.tickCount * 1026470457) * 1210315727;
                            entity.stanceAnim = GameApplet.packetBuffer.readUnsignedByteAdd() * 884983917;
                            entity.historyLength = -519240193;
                            entity.stepIndex = 0;
                        }

                        if ((mask & 4) != 0) {
                            entity.graphicHeight = GameApplet.packetBuffer.readUnsignedShortLE() * 72414077;
                            entity.graphicSpeed = GameApplet.packetBuffer.readUnsignedShortLE() * 246722269;
                        }

                        if ((mask & 32) != 0) {
                            // Block 32 is public chat: an effect short whose high byte goes to
                            // skullIconId and low byte to prayerIconId, the identity, an auto-chat
                            // flag and the byte length of the coded text. start records where the
                            // text begins so the position can be set past it afterwards.
                            int colorEffect = GameApplet.packetBuffer.readUnsignedShortSub();
                            Priority identity = (Priority)ClientUtils.findById(ObjectDefinition.getPresetOps(), GameApplet.packetBuffer.readUnsignedByteAdd());
                            boolean autoChat = GameApplet.packetBuffer.readUnsignedByteNeg() == 1;
                            int length = GameApplet.packetBuffer.readUnsignedByteNeg();
                            int start = GameApplet.packetBuffer.offset * 1736753585;
                            if (entity.name != null && entity.appearance != null) {
                                boolean ignored = false;
                                if (identity.droppable && SceneHelper.isReservedName(entity.name)) {
                                    ignored = true;
                                }

                                // Text is decoded only for a player with a name and appearance,
                                // not ignored, not hidden, and while chatRestricted reads back 0.
                                // The bytes are copied into scratchBuffer and decoded there, so
                                // the decoder never moves packetBuffer's position.
                                if (!ignored && GameApplet.chatRestricted * -246740433 == 0 && !entity.hidden) {
                                    GameApplet.scratchBuffer.offset = 0;
                                    GameApplet.packetBuffer.readBytes(GameApplet.scratchBuffer.data, 0, length);
                                    GameApplet.scratchBuffer.offset = 0;
                                    PacketBuffer sbuf = GameApplet.scratchBuffer;
                                    String decoded;
                                    try {
                                        int bytesDecoded1 = sbuf.readSmartUnsigned();
                                        if (bytesDecoded1 > 32767) {
                                            bytesDecoded1 = 32767;
                                        }

                                        byte[] byteDecoded1 = new byte[bytesDecoded1];
                                        sbuf.offset += WorldUtil.huffman.decode(sbuf.data, sbuf.offset * 1736753585, byteDecoded1, 0, bytesDecoded1) * 1303963473;
                                        decoded = WorldUtil.decodeCp1252(byteDecoded1, 0, bytesDecoded1);
                                    } catch (Exception exception) {
                                        decoded = "Cabbage";
                                    }

                                    String text = TextCodec.sanitize(NameFormatter.capitalizeWords(decoded));
                                    entity.displayName = text.trim();
                                    entity.skullIconId = (colorEffect >> 8) * 1394262111;
                                    entity.prayerIconId = (colorEffect & 255) * 856626875;
                                    entity.headIconId = 2010966242;
                                    entity.inCombat = autoChat;
                                    entity.moving = Player.localPlayer != entity && identity.droppable && GameApplet.chatFilter != "" && text.toLowerCase().indexOf(GameApplet.chatFilter) == -1;
                                    int messageType;
                                    // Message type: preemptible identities use 1, or 91 for
                                    // auto-chat; others use 2, or 90 for auto-chat.
                                    if (identity.preemptible) {
                                        messageType = autoChat ? 91 : 1;
                                    } else {
                                        messageType = autoChat ? 90 : 2;
                                    }

                                    if (identity.index * 1684664313 != -1) {
                                        WorldUtil.showMessage(messageType, WorldUtil.imgTag(identity.index * 1684664313) + entity.name, text);
                                    } else {
                                        WorldUtil.showMessage(messageType, entity.name, text);
                                    }
                                }
                            }

                            // The position is always set just past the text, in the offset's
                            // multiplied form, so skipped or undecoded messages still leave the
                            // following blocks aligned.
                            GameApplet.packetBuffer.offset = (start + length) * 1303963473;
                        }

                        if ((mask & 16) != 0) {
                            // Block 16 starts an animation, with 0xffff meaning -1, passing one
                            // more byte along.
                            int animation = GameApplet.packetBuffer.readUnsignedShortLE();
                            if (animation == '\uffff') {
                                animation = -1;
                            }

                            PixelAnimation.setAnimation(entity, animation, GameApplet.packetBuffer.readUnsignedByteAdd());
                        }

                        if ((mask & 512) != 0) {
                            entity.addHitmark(GameApplet.packetBuffer.readUnsignedShortSub(), GameApplet.packetBuffer.readUnsignedByte(), GameApplet.tickCount * 1026470457);
                            entity.graphicId = GameApplet.tickCount * 1810132455 - 2012164012;
                            entity.interactX = GameApplet.packetBuffer.readUnsignedByteSub() * -1158152579;
                            entity.footprint = GameApplet.packetBuffer.readUnsignedByteNeg() * 1033095941;
                        }
                    }

                    // Players queued for removal are dropped only when their lastCycle is not this
                    // tick, so anyone also kept in the list during this packet survives.
                    for (int index = 0; index < GameApplet.removedCount * -807159549; ++index) {
                        int npcIndex = GameApplet.removedIds[index];
                        if (GameApplet.players[npcIndex].lastCycle * 354830915 != GameApplet.tickCount * 1026470457) {
                            GameApplet.players[npcIndex] = null;
                        }
                    }

                    // The payload must be consumed exactly; any difference throws with both
                    // numbers, and the outer handler reports it and logs out.
                    if (GameApplet.packetBuffer.offset * 1736753585 != GameApplet.packetLength * 1964753529) {
                        throw new RuntimeException(GameApplet.packetBuffer.offset * 1736753585 + ChatStrings.separator + GameApplet.packetLength * 1964753529);
                    }

                    // Every listed index must point at a player; a null one throws the same way.
                    for (int index = 0; index < GameApplet.playerCount * -796710281; ++index) {
                        if (GameApplet.players[GameApplet.playerIndices[index]] == null) {
                            throw new RuntimeException(index + ChatStrings.separator + GameApplet.playerCount * -796710281);
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 182) {
                    // Opcode 182 locks the camera and sets its move target: tile x, tile y,
                    // height, speed and acceleration. An acceleration of 100 or more jumps there
                    // at once, with height taken from TileHeights at the current level minus
                    // moveHeight.
                    GameApplet.cameraLocked = true;
                    CameraTarget.moveX = GameApplet.packetBuffer.readUnsignedByte() * -2125036847;
                    CameraTarget.moveY = GameApplet.packetBuffer.readUnsignedByte() * -844963033;
                    CameraTarget.moveHeight = GameApplet.packetBuffer.readUnsignedShort() * -862136053;
                    CameraTarget.moveSpeed = GameApplet.packetBuffer.readUnsignedByte() * 1473239971;
                    CameraTarget.moveAcceleration = GameApplet.packetBuffer.readUnsignedByte() * 1052421375;
                    if (CameraTarget.moveAcceleration * 1935430399 >= 100) {
                        GameApplet.cameraX = 50846400 + CameraTarget.moveX * -1021657728;
                        GameApplet.cameraY = CameraTarget.moveY * 2037303424 - 1907030592;
                        GameApplet.cameraZ = (TileHeights.getHeight(GameApplet.cameraX * -1967123133, GameApplet.cameraY * 681386919, DataLoader.currentLevel * -1093536619) - CameraTarget.moveHeight * -984470877) * 653219559;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 155) {
                    // Opcode 155 unlocks the camera and stops all five shake slots.
                    GameApplet.cameraLocked = false;

                    for (int index = 0; index < 5; ++index) {
                        GameApplet.cameraShaking[index] = false;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 154) {
                    // Opcode 154 runs a script. The signature has one character per argument, s
                    // for a string and anything else for an int, and arguments are read from the
                    // last character back to the first, with the script id last into slot 0. With
                    // signature is, the string for slot 2 is read first, then the int for slot 1,
                    // then the id.
                    String signature = GameApplet.packetBuffer.readString();
                    Object[] arguments = new Object[signature.length() + 1];
                    for (int index = signature.length() - 1; index >= 0; --index) {
                        if (signature.charAt(index) == 's') {
                            arguments[index + 1] = GameApplet.packetBuffer.readString();
                        } else {
                            arguments[index + 1] = GameApplet.packetBuffer.readInt();
                        }
                    }

                    arguments[0] = GameApplet.packetBuffer.readInt();
                    ScriptEvent event = new ScriptEvent();
                    event.script = arguments;
                    // The finished event is handed to ObjectDefinition.trimCaches.
                    ObjectDefinition.trimCaches(event);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 24) {
                    // Opcode 24 sets two action slot values from one byte each, with 255 read as
                    // 0.
                    GameApplet.actionSlotX = GameApplet.packetBuffer.readUnsignedByte() * -2075522063;
                    if (GameApplet.actionSlotX * -1846442735 == 255) {
                        GameApplet.actionSlotX = 0;
                    }

                    GameApplet.actionSlotY = GameApplet.packetBuffer.readUnsignedByte() * -700155223;
                    if (GameApplet.actionSlotY * -1524315751 == 255) {
                        GameApplet.actionSlotY = 0;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 4) {
                    // Opcode 4 places the local player: x, y, then a byte whose upper bits give
                    // the level and bit 0 the teleport flag, so 5 gives level 2 with the flag set.
                    int localX = GameApplet.packetBuffer.readUnsignedByteNeg();
                    int localY = GameApplet.packetBuffer.readUnsignedByteSub();
                    int planeAndFlag = GameApplet.packetBuffer.readUnsignedByte();
                    DataLoader.currentLevel = (planeAndFlag >> 1) * 1191917245;
                    Player.localPlayer.setTargetTile(localX, localY, (planeAndFlag & 1) == 1);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 172) {
                    // Opcode 172 sets a fixed overlay type with the local player's appearance key
                    // as its texture and always refreshes.
                    int componentUid = GameApplet.packetBuffer.readIntMixed();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    component.overlayId = -1678620333;
                    component.overlayTexture = Player.localPlayer.appearance.computeKey() * 999821601;
                    ComponentConfig.updateVarpFlag(component);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 47) {
                    // Opcode 47 sets a varp to an int. serverValues always takes it; clientValues
                    // and SettingsUpdater.apply change only when the client copy differs, and the
                    // id goes into the 32-entry changedVarps ring either way.
                    int varpId = GameApplet.packetBuffer.readUnsignedShortSub();
                    int value = GameApplet.packetBuffer.readIntLE();
                    VarpStore.serverValues[varpId] = value;
                    if (VarpStore.clientValues[varpId] != value) {
                        VarpStore.clientValues[varpId] = value;
                        SettingsUpdater.apply(varpId);
                    }

                    GameApplet.changedVarps[(GameApplet.changedVarpCount -= 1071090989) * -539970213 - 1 & 31] = varpId;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 106) {
                    GameApplet.interactionMode = GameApplet.packetBuffer.readUnsignedByte() * -713504813;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 242) {
                    // Opcode 242: a flag byte of 1 brings a long that is subtracted from the
                    // current timestamp to set Timing.lastTime, followed by data read into a new
                    // ElementList; any other flag clears SceneHelper.sharedFont. playerSync is
                    // stamped either way.
                    boolean hasData = GameApplet.packetBuffer.readUnsignedByte() == 1;

                    if (hasData) {
                        Timing.lastTime = (SoundResampler.nextTimestamp() - GameApplet.packetBuffer.readLong()) * 1300896244636982313L;
                        SceneHelper.sharedFont = new ElementList(GameApplet.packetBuffer);
                    } else {
                        SceneHelper.sharedFont = null;
                    }

                    GameApplet.playerSync = GameApplet.tickCounter * 554463163;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 144) {
                    // Opcode 144 sets the chunk base with y read before x, the reverse of opcodes
                    // 153 and 54.
                    ChunkState.baseY = GameApplet.packetBuffer.readUnsignedByteAdd() * -559168027;
                    ChunkState.baseX = GameApplet.packetBuffer.readUnsignedByte() * 1231171733;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 250) {
                    GameApplet.publicChatMode = GameApplet.packetBuffer.readUnsignedByte() * -1443662223;
                    GameApplet.tradeMode = GameApplet.packetBuffer.readUnsignedByte() * 1525861331;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 89) {
                    // Opcode 89 resets a container's pool entry, if there is one, and records the
                    // container as changed even when there is none.
                    int containerId = GameApplet.packetBuffer.readUnsignedShort();
                    CachedSprite p = (CachedSprite)CachedSprite.pool.get(containerId);
                    if (p != null) {
                        p.reset();
                    }

                    GameApplet.changedInventories[(GameApplet.changedInventoryCount += 1158399665) * -84622767 - 1 & 31] = containerId & '\u7fff';
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 173) {
                    // Opcode 173 restores every client varp that differs from its server value,
                    // applying and recording each one; matching ones are left alone.
                    for (int index = 0; index < VarpStore.clientValues.length; ++index) {
                        if (VarpStore.clientValues[index] != VarpStore.serverValues[index]) {
                            VarpStore.clientValues[index] = VarpStore.serverValues[index];
                            SettingsUpdater.apply(index);
                            GameApplet.changedVarps[(GameApplet.changedVarpCount -= 1071090989) * -539970213 - 1 & 31] = index;
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 174) {
                    // Opcode 174 scrolls a component of type 0. The position is capped at
                    // animationId minus cacheStampD and then raised to 0 if negative: with 300 and
                    // 100, 250 becomes 200, and a negative difference always yields 0. A refresh
                    // happens only on change.
                    int componentUid = GameApplet.packetBuffer.readInt();
                    int scrollPosition = GameApplet.packetBuffer.readUnsignedShortAdd();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (component != null && component.type * -1878336627 == 0) {
                        if (scrollPosition > component.animationId * -124837617 - component.cacheStampD * 539675235) {
                            scrollPosition = component.animationId * -124837617 - component.cacheStampD * 539675235;
                        }

                        if (scrollPosition < 0) {
                            scrollPosition = 0;
                        }

                        if (component.spareB * -650026719 != scrollPosition) {
                            component.spareB = scrollPosition * 1811636961;
                            ComponentConfig.updateVarpFlag(component);
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 31) {
                    // Opcode 31 updates ignore entries until the payload ends. Bit 0 of the flag
                    // byte makes the record a rename, matched by previous name; otherwise it is
                    // matched by name. Each record ends with a discarded string, and unmatched
                    // ones are added while fewer than 400.
                    while (GameApplet.packetBuffer.offset * 1736753585 < GameApplet.packetLength * 1964753529) {
                        int flags = GameApplet.packetBuffer.readUnsignedByte();
                        boolean playerOnline = false;
                        if ((flags & 1) == 1) {
                            playerOnline = true;
                        }

                        String friendNameObf = GameApplet.packetBuffer.readString();
                        String friendPrevNameObf = GameApplet.packetBuffer.readString();
                        GameApplet.packetBuffer.readString();

                        for (int index = 0; index < GameApplet.ignoreCount * 601840989; ++index) {
                            SpriteFactory entry = GameApplet.spriteFactories[index];
                            if (playerOnline) {
                                if (friendPrevNameObf.equals(entry.title)) {
                                    entry.title = friendNameObf;
                                    entry.label = friendPrevNameObf;
                                    friendNameObf = null;
                                    break;
                                }
                            } else if (friendNameObf.equals(entry.title)) {
                                entry.title = friendNameObf;
                                entry.label = friendPrevNameObf;
                                friendNameObf = null;
                                break;
                            }
                        }

                        if (friendNameObf != null && GameApplet.ignoreCount * 601840989 < 400) {
                            SpriteFactory entry = new SpriteFactory();
                            GameApplet.spriteFactories[(GameApplet.ignoreCount * 601840989)] = entry;
                            entry.title = friendNameObf;
                            entry.label = friendPrevNameObf;
                            GameApplet.ignoreCount += 1879695093;
                        }
                    }

                    GameApplet.friendsUpdateTick = GameApplet.tickCounter * 1609802529;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 198) {
                    // Opcode 198 switches worlds: host, id and flags are read, the game state
                    // becomes 45, the connection is closed and dropped, and
                    // WorldSwitcher.switchWorld is called. It returns false, and with the stream
                    // now null later calls return false at once until a new connection is set.
                    SortEntry frames = new SortEntry();
                    frames.host = GameApplet.packetBuffer.readString();
                    frames.id = GameApplet.packetBuffer.readUnsignedShort() * -469751453;
                    frames.flags = GameApplet.packetBuffer.readInt() * 1718530509;
                    WorldUtil.setGameState(45);
                    NetworkConnection.stream.close();
                    NetworkConnection.stream = null;
                    WorldSwitcher.switchWorld(frames);
                    GameApplet.currentOpcode = -426797213;
                    return false;
                }

                if (GameApplet.currentOpcode * -2146869835 == 161) {
                    // Opcode 161 replaces PacketBuffer.writer with what Projectile.findByType
                    // returns for one byte.
                    PacketBuffer.writer = Projectile.findByType(GameApplet.packetBuffer.readUnsignedByte());
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 139) {
                    // Opcode 139 fires action 0 on the root interface when one is set; opcode 107
                    // fires action 1.
                    if (GameApplet.rootInterface * 1787246131 != -1) {
                        WidgetLayout.triggerWidgetAction(GameApplet.rootInterface * 1787246131, 0);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 124) {
                    BitBuffer buffer = GameApplet.packetBuffer;
                    int length = GameApplet.packetLength;
                    // Opcode 124 lets SmoothClock.readRequest read its payload from the shared
                    // buffer.
                    SmoothClock.readRequest(buffer);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 99) {
                    // Opcode 99 is chat like opcode 104 without the timestamp, and a reserved
                    // sender name is always dropped, whatever the identity. It shares the
                    // 100-entry ring of recent ids with 104, so an id seen by either is dropped by
                    // both.
                    String senderName = GameApplet.packetBuffer.readString();
                    long idHigh = (long)GameApplet.packetBuffer.readUnsignedShort();
                    long idLow = (long)GameApplet.packetBuffer.readMedium();
                    Priority identity = (Priority)ClientUtils.findById(ObjectDefinition.getPresetOps(), GameApplet.packetBuffer.readUnsignedByte());
                    long messageId = idLow + (idHigh << 32);
                    boolean shouldIgnore = false;

                    for (int index = 0; index < 100; ++index) {
                        if (messageId == GameApplet.recentHashes[index]) {
                            shouldIgnore = true;
                            break;
                        }
                    }

                    if (SceneHelper.isReservedName(senderName)) {
                        shouldIgnore = true;
                    }

                    if (!shouldIgnore && GameApplet.chatRestricted * -246740433 == 0) {
                        GameApplet.recentHashes[(GameApplet.recentHashIndex * 1965929751)] = messageId;
                        GameApplet.recentHashIndex = (1 + GameApplet.recentHashIndex * 1965929751) % 100 * -1112616281;
                        BitBuffer buffer = GameApplet.packetBuffer;
                        String decoded;
                        try {
                            int bytesDecoded = buffer.readSmartUnsigned();
                            if (bytesDecoded > 32767) {
                                bytesDecoded = 32767;
                            }

                            byte[] byteDecoded = new byte[bytesDecoded];
                            buffer.offset += WorldUtil.huffman.decode(buffer.data, buffer.offset * 1736753585, byteDecoded, 0, bytesDecoded) * 1303963473;
                            decoded = WorldUtil.decodeCp1252(byteDecoded, 0, bytesDecoded);
                        } catch (Exception exception) {
                            decoded = "Cabbage";
                        }

                        String text = TextCodec.sanitize(NameFormatter.capitalizeWords(decoded));
                        int messageType;
                        // Preemptible identities show as type 7, others as type 3.
                        if (identity.preemptible) {
                            messageType = 7;
                        } else {
                            messageType = 3;
                        }

                        if (identity.index * 1684664313 != -1) {
                            WorldUtil.showMessage(messageType, WorldUtil.imgTag(identity.index * 1684664313) + senderName, text);
                        } else {
                            WorldUtil.showMessage(messageType, senderName, text);
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 196) {
                    NpcProtocol.readLocalNpcs(true);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 136) {
                    // Opcode 136 logs out and returns false, so the caller's loop stops.
                    logout();
                    GameApplet.currentOpcode = -426797213;
                    return false;
                }

                if (GameApplet.currentOpcode * -2146869835 == 190) {
                    // Opcode 190 sets a varp from a signed byte, read before the varp id, and
                    // otherwise follows opcode 47; negative bytes stay negative in both stores.
                    byte value = GameApplet.packetBuffer.readByteSub();
                    int varpId = GameApplet.packetBuffer.readUnsignedShortSub();
                    VarpStore.serverValues[varpId] = value;
                    if (VarpStore.clientValues[varpId] != value) {
                        VarpStore.clientValues[varpId] = value;
                        SettingsUpdater.apply(varpId);
                    }

                    GameApplet.changedVarps[(GameApplet.changedVarpCount -= 1071090989) * -539970213 - 1 & 31] = varpId;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 107) {
                    // Opcode 107 moves the sub-interface open under sourceUid to targetUid.
                    // Whatever is open at targetUid is closed first, with true as the second
                    // argument unless it holds the same interface id as the one being moved, and
                    // the moved object is relinked under the target key.
                    int targetUid = GameApplet.packetBuffer.readIntLE();
                    int sourceUid = GameApplet.packetBuffer.readIntMixed();
                    LocalObject source = (LocalObject)GameApplet.openSubInterfaces.get(sourceUid);
                    LocalObject target = (LocalObject)GameApplet.openSubInterfaces.get(targetUid);
                    if (target != null) {
                        LocalObject.close(target, source == null || target.interfaceId * -1385416029 != source.interfaceId * -1385416029);
                    }

                    if (source != null) {
                        source.unlink();
                        GameApplet.openSubInterfaces.put(source, targetUid);
                    }

                    // Both components are refreshed, the target's children are laid out again
                    // using the definitionCache row given by the upper 16 bits of cacheKeyHigh,
                    // and the root interface gets action 1.
                    ObjectDefinition sourceComponent = ComponentRegistry.getComponent(sourceUid);
                    if (sourceComponent != null) {
                        ComponentConfig.updateVarpFlag(sourceComponent);
                    }

                    ObjectDefinition targetComponent = ComponentRegistry.getComponent(targetUid);
                    if (targetComponent != null) {
                        ComponentConfig.updateVarpFlag(targetComponent);
                        WidgetChildren.layout(ObjectDefinition.definitionCache[targetComponent.cacheKeyHigh * 1582464481 >>> 16], targetComponent, true);
                    }

                    if (GameApplet.rootInterface * 1787246131 != -1) {
                        WidgetLayout.triggerWidgetAction(GameApplet.rootInterface * 1787246131, 1);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 231) {
                    // Opcode 231 passes a track id, 0xffff meaning -1, to
                    // SceneObject4.setClickDestination.
                    int trackId = GameApplet.packetBuffer.readUnsignedShort();
                    if (trackId == '\uffff') {
                        trackId = -1;
                    }

                    SceneObject4.setClickDestination(trackId);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 175) {
                    // Opcode 175 reads a value, 0xffff meaning -1, and one more short that is
                    // discarded, then calls SceneObject4.playJingle.
                    int value = GameApplet.packetBuffer.readUnsignedShortLE();
                    if (value == '\uffff') {
                        value = -1;
                    }

                    GameApplet.packetBuffer.readShortLEAdd();
                    SceneObject4.playJingle(value);
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 135) {
                    // Opcode 135 sets systemUpdateTimer from a short and stamps statsUpdateTick.
                    GameApplet.systemUpdateTimer = GameApplet.packetBuffer.readUnsignedShort() * 772647426;
                    GameApplet.statsUpdateTick = GameApplet.tickCounter * 108236717;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 233) {
                    String settings;
                    // Opcode 233 stores the settings string in configString and builds a settings
                    // cookie from the applet's cookie prefix and domain parameters. An empty
                    // string gives an expiry in 1970 with Max-Age 0, which deletes the cookie;
                    // otherwise it expires 94608000 seconds, 1095 days, from now, matching
                    // Max-Age. Errors here are swallowed and configString is already set.
                    GameApplet.configString = settings = GameApplet.packetBuffer.readString();

                    try {
                        String prefix = GameApplet.instance.getParameter(PathWriter.cookiePrefix.key);
                        String domain = GameApplet.instance.getParameter(PathWriter.cookieDomain.key);
                        String cookieBase = prefix + "settings=" + settings + "; version=1; path=/; domain=" + domain;
                        String cookie;
                        if (settings.length() == 0) {
                            cookie = cookieBase + "; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Max-Age=0";
                        } else {
                            cookie = cookieBase + "; Expires=" + FloorOverlay.formatHttpDate(SoundResampler.nextTimestamp() + 94608000000L) + "; Max-Age=94608000";
                        }

                        GameApplet applet = GameApplet.instance;
                        new StringBuilder("document.cookie=\"").append(cookie).append("\"");
                    } catch (Throwable throwable) {
                        ;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 131) {
                    // Opcode 131 locks the camera and sets a look-at target; with acceleration of
                    // 100 or more the angles are set at once.
                    GameApplet.cameraLocked = true;
                    CameraTarget.lookX = GameApplet.packetBuffer.readUnsignedByte() * 660111577;
                    CameraTarget.lookY = GameApplet.packetBuffer.readUnsignedByte() * 690044465;
                    CameraTarget.lookHeight = GameApplet.packetBuffer.readUnsignedShort() * -766471883;
                    CameraTarget.lookSpeed = GameApplet.packetBuffer.readUnsignedByte() * -138722029;
                    CameraTarget.lookAcceleration = GameApplet.packetBuffer.readUnsignedByte() * -1775269453;
                    if (CameraTarget.lookAcceleration * -817214085 >= 100) {
                        // The target point is the tile x and y scaled up with 64 added, at the
                        // terrain height minus lookHeight.
                        int focusX = CameraTarget.lookX * 704623744 + 64;
                        int focusY = CameraTarget.lookY * -1750243200 + 64;
                        int focusZ = TileHeights.getHeight(focusX, focusY, DataLoader.currentLevel * -1093536619) - CameraTarget.lookHeight * 276298013;
                        int deltaX = focusX - GameApplet.cameraX * -1967123133;
                        int deltaZ = focusZ - GameApplet.cameraZ * 113597655;
                        int deltaY = focusY - GameApplet.cameraY * 681386919;
                        // Angles use a 2048-unit circle: 325.949 is 2048 divided by 2 pi, and
                        // masking with 0x7ff wraps the result into 0..2047. Yaw uses the negated
                        // factor, so it turns the opposite way from atan2. Pitch is then clamped
                        // to 128..383 through its multiplied form.
                        GameApplet.cameraPitchTarget = ((int)(Math.atan2(deltaZ, (int)Math.sqrt(deltaX * deltaX + deltaY * deltaY)) * 325.949) & 0x7ff) * 34393649;
                        GameApplet.cameraYawTarget = ((int)(Math.atan2(deltaX, deltaY) * -325.949) & 0x7ff) * -112245797;
                        if (GameApplet.cameraPitchTarget * -1557542191 < 128) {
                            GameApplet.cameraPitchTarget = 107419776;
                        }

                        if (GameApplet.cameraPitchTarget * -1557542191 > 383) {
                            GameApplet.cameraPitchTarget = 287865679;
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 177) {
                    // Opcode 177 changes one clan member. A rank of -128 means removal; any other
                    // rank adds or updates.
                    String memberName = GameApplet.packetBuffer.readString();
                    int world = GameApplet.packetBuffer.readUnsignedShort();
                    byte rank = GameApplet.packetBuffer.readByte();
                    boolean removed = false;
                    if (rank == -128) {
                        removed = true;
                    }

                    if (!removed) {
                        GameApplet.packetBuffer.readString();
                        ClanMember entry = new ClanMember();
                        entry.name = memberName;
                        entry.normalizedName = NameFormatter.sanitizeName(entry.name, GameApplet.nameFilter);
                        entry.world = world * -1785505117;
                        entry.rank = rank;

                        int position;
                        // The list is kept sorted by normalizedName, so the scan walks back from
                        // the end: an equal name updates world and rank in place and returns, and
                        // the first smaller name stops the scan. With members b and d and a new c,
                        // the scan stops at b's index 0, d moves to 2 and c goes in at 1.
                        for (position = PlayerName.clanMemberCount * -1787316275 - 1; position >= 0; --position) {
                            int comparison = WorldUtil.clanMembers[position].normalizedName.compareTo(entry.normalizedName);
                            if (comparison == 0) {
                                WorldUtil.clanMembers[position].world = world * -1785505117;
                                WorldUtil.clanMembers[position].rank = rank;
                                if (memberName.equals(Player.localPlayer.name)) {
                                    CachedSprite.flags = rank;
                                }

                                GameApplet.clanUpdateTick = GameApplet.tickCounter * 1312885291;
                                GameApplet.currentOpcode = -426797213;
                                return true;
                            }

                            if (comparison < 0) {
                                break;
                            }
                        }

                        // A full array drops the new member.
                        if (WorldUtil.clanMembers != null && PlayerName.clanMemberCount * -1787316275 >= WorldUtil.clanMembers.length) {
                            GameApplet.currentOpcode = -426797213;
                            return true;
                        }

                        for (int index = PlayerName.clanMemberCount * -1787316275 - 1; index > position; --index) {
                            WorldUtil.clanMembers[index + 1] = WorldUtil.clanMembers[index];
                        }

                        // With no members a new 100-slot array is created; the shift above moved
                        // nothing, and the new entry goes in at index 0.
                        if (PlayerName.clanMemberCount * -1787316275 == 0) {
                            WorldUtil.clanMembers = new ClanMember[100];
                        }

                        WorldUtil.clanMembers[position + 1] = entry;
                        PlayerName.clanMemberCount += 1168379141;
                        if (memberName.equals(Player.localPlayer.name)) {
                            CachedSprite.flags = rank;
                        }
                    } else {
                        if (PlayerName.clanMemberCount * -1787316275 == 0) {
                            GameApplet.currentOpcode = -426797213;
                            return true;
                        }

                        int index;
                        // Removal needs both the exact name and the world to match; the entries
                        // after it shift down one place and the freed last slot is nulled.
                        for (index = 0; index < PlayerName.clanMemberCount * -1787316275 && (!WorldUtil.clanMembers[index].name.equals(memberName) || world != WorldUtil.clanMembers[index].world * -206755573); index++) {
                        }

                        if (index < PlayerName.clanMemberCount * -1787316275) {
                            for (; index < PlayerName.clanMemberCount * -1787316275 - 1; index++) {
                                WorldUtil.clanMembers[index] = WorldUtil.clanMembers[index + 1];
                            }

                            PlayerName.clanMemberCount -= 1168379141;
                            WorldUtil.clanMembers[PlayerName.clanMemberCount * -1787316275] = null;
                        }
                    }

                    GameApplet.clanUpdateTick = GameApplet.tickCounter * 1312885291;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 20) {
                    // Opcode 20 sets the component's text, refreshing only when it differs.
                    int componentUid = GameApplet.packetBuffer.readIntMixedLE();
                    String text = GameApplet.packetBuffer.readString();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (!text.equals(component.nameText)) {
                        component.nameText = text;
                        ComponentConfig.updateVarpFlag(component);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 80) {
                    // Opcode 80 moves a component, with y read before x. A change, or non-zero
                    // mapColorC/D, resets those two, refreshes and lays out the component, and a
                    // type 0 component also lays out its children using the definitionCache row
                    // given by the uid's upper 16 bits.
                    int positionY = GameApplet.packetBuffer.readUnsignedShortSubLE();
                    int positionX = GameApplet.packetBuffer.readUnsignedShortAddLE();
                    int componentUid = GameApplet.packetBuffer.readIntMixed();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (component.offsetX * 1254348635 != positionX || component.offsetY * 1905475965 != positionY || component.mapColorC * 282167005 != 0 || component.mapColorD * -1554609611 != 0) {
                        component.offsetX = positionX * 1530429651;
                        component.offsetY = positionY * -1351876651;
                        component.mapColorC = 0;
                        component.mapColorD = 0;
                        ComponentConfig.updateVarpFlag(component);
                        WorldUtil.layoutSprite(component);
                        if (component.type * -1878336627 == 0) {
                            WidgetChildren.layout(ObjectDefinition.definitionCache[componentUid >> 16], component, false);
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 54) {
                    // Opcode 54 clears one 8 by 8 chunk on the current level: every ground item
                    // list there is dropped, with SceneObject4.addTileObject called for each tile
                    // that had one, and pending spawns in the chunk get hashSeed 0. The spawn test
                    // compares offsetY with the x range and speed with the y range.
                    ChunkState.baseX = GameApplet.packetBuffer.readUnsignedByteAdd() * 1231171733;
                    ChunkState.baseY = GameApplet.packetBuffer.readUnsignedByteNeg() * -559168027;

                    for (int tileX = ChunkState.baseX * -1886971203; tileX < 8 + ChunkState.baseX * -1886971203; ++tileX) {
                        for (int tileY = ChunkState.baseY * 616951789; tileY < 8 + ChunkState.baseY * 616951789; ++tileY) {
                            if (GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY] != null) {
                                GameApplet.groundItems[DataLoader.currentLevel * -1093536619][tileX][tileY] = null;
                                SceneObject4.addTileObject(tileX, tileY);
                            }
                        }
                    }

                    for (ObjectState state = (ObjectState)GameApplet.pendingSpawns.first(); state != null; state = (ObjectState)GameApplet.pendingSpawns.next()) {
                        if (state.offsetY * 754007907 >= ChunkState.baseX * -1886971203 && state.offsetY * 754007907 < ChunkState.baseX * -1886971203 + 8 && state.speed * 1618190275 >= ChunkState.baseY * 616951789 && state.speed * 1618190275 < 8 + ChunkState.baseY * 616951789 && DataLoader.currentLevel * -1093536619 == state.x * -1806974757) {
                            state.hashSeed = 0;
                        }
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 26) {
                    // Opcode 26 fills container slot containerIndex. A second byte of 0 makes an
                    // empty Container2 and moves the read position on by a fixed step; otherwise
                    // the position goes back one byte so the Container2 constructor starts at the
                    // byte just checked.
                    int containerIndex = GameApplet.packetBuffer.readUnsignedByte();
                    if (GameApplet.packetBuffer.readUnsignedByte() == 0) {
                        GameApplet.containers[containerIndex] = new Container2();
                        GameApplet.packetBuffer.offset += 1996506034;
                    } else {
                        GameApplet.packetBuffer.offset -= 1303963473;
                        GameApplet.containers[containerIndex] = new Container2(GameApplet.packetBuffer, false);
                    }

                    GameApplet.containerTick = GameApplet.tickCounter * -1454914357;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 115) {
                    ScriptEvent.clearCaches();
                    // Opcode 115 sets run energy from one byte, after clearing the script caches,
                    // and stamps statsUpdateTick.
                    GameApplet.runEnergy = GameApplet.packetBuffer.readUnsignedByte() * 1641176015;
                    GameApplet.statsUpdateTick = GameApplet.tickCounter * 108236717;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 142) {
                    // Opcode 142 joins two shorts, the high half read first, into one int: high 1
                    // and low 2 give 65538. It sets spareC without a refresh.
                    int high = GameApplet.packetBuffer.readUnsignedShortAdd();
                    int componentUid = GameApplet.packetBuffer.readInt();
                    int low = GameApplet.packetBuffer.readUnsignedShortSub();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    component.spareC = ((high << 16) + low) * -999881371;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 111) {
                    // Opcode 111 works like opcode 105 but for overlay type 1, with the texture
                    // read before the uid.
                    int texture = GameApplet.packetBuffer.readUnsignedShortLE();
                    int componentUid = GameApplet.packetBuffer.readIntLE();
                    ObjectDefinition component = ComponentRegistry.getComponent(componentUid);
                    if (component.overlayId * 1661118609 != 1 || texture != component.overlayTexture * -982469919) {
                        component.overlayId = -559540111;
                        component.overlayTexture = texture * 999821601;
                        ComponentConfig.updateVarpFlag(component);
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 181) {
                    // Opcode 181 closes the sub-interface under parentUid, then refreshes and
                    // clears pendingComponent if one is set.
                    int parentUid = GameApplet.packetBuffer.readInt();
                    LocalObject object = (LocalObject)GameApplet.openSubInterfaces.get(parentUid);
                    if (object != null) {
                        LocalObject.close(object, true);
                    }

                    if (GameApplet.pendingComponent != null) {
                        ComponentConfig.updateVarpFlag(GameApplet.pendingComponent);
                        GameApplet.pendingComponent = null;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 45) {
                    // Opcode 45 sets the root interface. Errors while loading it are swallowed and
                    // all 100 dirty flags are set either way, whereas opcode 117 sets them only
                    // when the root changes.
                    int rootId = GameApplet.packetBuffer.readUnsignedShortSub();

                    try {
                        GameApplet.rootInterface = rootId * -1855539973;
                        Model3.playEffects(false);
                        CachedSprite.ensureLoaded(rootId);
                        WidgetLinker.runLoadScripts(GameApplet.rootInterface * 1787246131);
                    } catch (Exception exception) {
                        ;
                    }

                    for (int index = 0; index < 100; ++index) {
                        GameApplet.rectDirty[index] = true;
                    }

                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                if (GameApplet.currentOpcode * -2146869835 == 28) {
                    // Opcode 28 zeroes both stores for every varp id below the count that has a
                    // definition, clears the script caches and moves changedVarpCount by a fixed
                    // amount.
                    for (int index = 0; index < ClientUtils.seed * -1601269221; ++index) {
                        ClientUtils definition = DataLoader.loadDefinition(index);
                        if (definition != null) {
                            VarpStore.serverValues[index] = 0;
                            VarpStore.clientValues[index] = 0;
                        }
                    }

                    ScriptEvent.clearCaches();
                    GameApplet.changedVarpCount += 84826720;
                    GameApplet.currentOpcode = -426797213;
                    return true;
                }

                // An opcode that matched nothing is reported with the opcode, prevOpcode,
                // prevLength and packet length, then the client logs out; the method then returns
                // true from the end.
                InputSource.reportError(GameApplet.currentOpcode * -2146869835 + ChatStrings.separator + GameApplet.prevOpcode * -1223323799 + ChatStrings.separator + GameApplet.prevLength * -1483162423 + ChatStrings.separator + GameApplet.packetLength * 1964753529, null);
                logout();
            } else {
                // Opcodes from the list above are handled entirely by PacketHandler.handlePacket.
                PacketHandler.handlePacket();
                GameApplet.currentOpcode = -426797213;
                return true;
            }
        } catch (IOException ioException) {
            // A read failure leaves the world through WorldUtil.leaveWorld without resetting the
            // opcode, and the method returns true.
            WorldUtil.leaveWorld();
        } catch (Exception exception) {
            // Other exceptions build a report from the opcode history, the packet length, the
            // local player's first path point offset by the viewport and region bases, and up to
            // the first 50 payload bytes, then report it and log out.
            String report = GameApplet.currentOpcode * -2146869835 + ChatStrings.separator + GameApplet.prevOpcode * -1223323799 + ChatStrings.separator + GameApplet.prevLength * -1483162423 + ChatStrings.separator + GameApplet.packetLength * 1964753529 + ChatStrings.separator + (ComponentConfig.viewportMode * -1719983039 + Player.localPlayer.pathX[0]) + ChatStrings.separator + (Player.localPlayer.pathY[0] + LocalObject.regionBaseY * 803568843) + ChatStrings.separator;

            for (int index = 0; index < GameApplet.packetLength * 1964753529 && index < 50; ++index) {
                report = report + GameApplet.packetBuffer.data[index] + ChatStrings.separator;
            }

            InputSource.reportError(report, exception);
            logout();
        }

        return true;
    }

    /** Closes the game connection, forgets every player and NPC, and returns to the login screen. */
    static void logout() {
        // A second call finds the stream null and skips the close.
        if (NetworkConnection.stream != null) {
            NetworkConnection.stream.close();
            NetworkConnection.stream = null;
        }

        // Both entity arrays are emptied and both counts zeroed before game state 10 is set.
        java.util.Arrays.fill(GameApplet.players, null);
        java.util.Arrays.fill(GameApplet.npcs, null);
        GameApplet.playerCount = 0;
        GameApplet.npcCount = 0;
        WorldUtil.setGameState(10);
    }

    /**
     * Queues a new CameraState spanning func's footprint from the given position: the far corner
     * is the position plus the footprint size, and rotations 1 and 3 swap width and length. When
     * func has actions the state keeps func as its source and updates it before being appended to
     * CameraState.pool.
     */
    static void spawnProjectile(int projectileType, int sourceHeight, int targetHeight, ObjectDefinition3 func, int rotation) {
        CameraState proj = new CameraState();
        proj.plane = projectileType * -1603653567;
        proj.minX = sourceHeight * -729203072;
        proj.minY = targetHeight * 1031704448;
        int sx = func.width * 1832905927;
        int sy = func.length * 1221908201;
        // A footprint of width 2 and length 3 at rotation 1 covers 3 along x and 2 along y.
        if (rotation == 1 || rotation == 3) {
            sx = func.length * 1221908201;
            sy = func.width * 1832905927;
        }

        proj.maxX = (sx + sourceHeight) * 1016622720;
        proj.maxY = (sy + targetHeight) * 815341184;
        proj.mode = func.mapFunctionId * 136265569;
        proj.scrollX = func.clipX * 948119936;
        proj.scrollY = func.clipZ * 1077586367;
        proj.scrollZ = func.clipOffsetX * -1990256399;
        proj.bounds = func.originalColors;
        if (func.actions != null) {
            proj.source = func;
            proj.update();
        }

        CameraState.pool.addLast(proj);
        // Math.random is below 1, so when scrollZ is larger than scrollY the result is at least
        // scrollY and below scrollZ, all taken through their read multipliers.
        if (proj.bounds != null) {
            // random delay between the configured minimum and maximum
            proj.baseX = (proj.scrollY * 478375745 + (int)(Math.random() * (proj.scrollZ * 623135975 - proj.scrollY * 478375745))) * 55643609;
        }
    }

}
