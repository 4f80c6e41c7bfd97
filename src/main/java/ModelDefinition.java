/** An item definition from config group 10, decoded by PacketProcessor.loadItemDefinition. */
public final class ModelDefinition extends LinkedNode {
    static Archive sharedCache;
    static int counter;
    /** The title screen's rune sprites that shape the flames. */
    static IndexedSprite[] sharedFrames;
    static ObjectCache modelCache = new ObjectCache(64);
    /**
     * Holds lit item models keyed by item cache key, at most 50.
     */
    static ObjectCache shapeCache = new ObjectCache(50);
    static ObjectCache bitmapCache = new ObjectCache(200);
    int cacheKey;
    int modelId;
    String name = "null";
    int ambientColor = -1530229008;
    int offsetX;
    int offsetY;
    int offsetZ;
    int scaleX;
    int scaleY;
    int highlightColor = -634828929;
    boolean flatShading = false;
    int lightAmbient = 492117005;
    int lightDirection;
    int specularPower = 959436883;
    int lightDiffuse = -1976830921;
    int shadowStrength;
    int sharpness = 277653161;
    /**
     * Slot 2 of the item's actions defaults to ChatText.take; slot 4 of the hotkeys defaults to
     * ChatText.defaultAction.
     */
    String[] menuActions = {null, null, ChatText.take, null, null};
    String[] menuHotkeys = {null, null, null, null, ChatText.defaultAction};
    short[] recolorFrom;
    short[] recolorTo;
    short[] retextureFrom;
    short[] retextureTo;
    boolean hasFaceDirections = false;
    int ambientLight2 = 112306683;
    int lightSpread = -1830515813;
    int lightDepth = -1209387861;
    int lightBias = 2123626629;
    int shadowDepth = -16960105;
    int shadowBias = 522275853;
    int animationOffset;
    int width = 1297858855;
    int height = 1236475361;
    /**
     * Ten parallel slots each: item ids for stacks and the count each needs; a threshold of 0
     * marks an unused slot.
     */
    int[] lodModelIds;
    int[] lodDistances;
    int scaleXFactor = -227599488;
    int scaleZFactor = -1397589120;
    int scaleYFactor = -752964992;
    int screenX;
    int screenY;
    int shadowFactor;
    int shadowAlpha = 1221893825;
    int shadowColor = -1053045751;
    int lastModelKey = -1;
    int lastFrameKey = -1;

    /** The stack of count items uses the last stack model whose threshold count reaches; null when none does. */
    private ModelDefinition stackDefinition(int count) {
        // Single items, or items without a stack table, use their own model.
        if (this.lodModelIds == null || count <= 1) {
            return null;
        }
        int id = -1;
        // All ten slots are checked, so the last matching one wins: thresholds 2, 5 and 10 with
        // count 7 pick the slot of 5.
        for (int i = 0; i < 10; ++i) {
            if (count >= this.lodDistances[i] && this.lodDistances[i] != 0) {
                id = this.lodModelIds[i];
            }
        }
        return id == -1 ? null : PacketProcessor.loadItemDefinition(id);
    }

    /** The item's model, scaled and recoloured but not lit; null while it is not loaded. */
    final Model createTransformedModel(int count) {
        ModelDefinition stack = this.stackDefinition(count);
        if (stack != null) {
            // The stack item is asked with count 1, so it does not look up stacks of its own.
            return stack.createTransformedModel(1);
        }
        // Model.load may return null; the null is passed on to the caller.
        Model model = Model.load(ScriptInterpreter.currentScript, this.modelId * -1065714201, 0);
        if (model == null) {
            return null;
        }
        int scaleX = this.scaleXFactor * 192362375;
        int scaleY = this.scaleYFactor * -1066936323;
        int scaleZ = this.scaleZFactor * -1864065849;
        // Scaling is skipped when all three factors are 128.
        if (scaleX != 128 || scaleY != 128 || scaleZ != 128) {
            model.scale(scaleX, scaleY, scaleZ);
        }
        if (this.recolorFrom != null) {
            // recolorFrom and recolorTo are parallel: each face colour listed in the first is
            // replaced by the matching entry in the second.
            for (int i = 0; i < this.recolorFrom.length; ++i) {
                model.recolor(this.recolorFrom[i], this.recolorTo[i]);
            }
        }
        if (this.retextureFrom != null) {
            for (int i = 0; i < this.retextureFrom.length; ++i) {
                model.retexture(this.retextureFrom[i], this.retextureTo[i]);
            }
        }
        return model;
    }

    /** The lit model for a stack of count items, cached by item id; null while it is not loaded. */
    final Model2 getModel(int count) {
        ModelDefinition stack = this.stackDefinition(count);
        if (stack != null) {
            return stack.getModel(1);
        }
        // Stack items are cached under their own key, since the stack definition's getModel
        // handles them.
        Model2 lit = (Model2) shapeCache.get(this.cacheKey * 1539412267);
        if (lit == null) {
            Model model = this.createTransformedModel(1);
            if (model == null) {
                return null;
            }
            // Lighting happens once per item; later calls return the cached instance itself.
            lit = model.light(64 + this.screenX * 1037157411, 768 + this.screenY * 517891679, -50, -10, -50);
            shapeCache.put(lit, this.cacheKey * 1539412267);
        }
        return lit;
    }

    /** The hook run after an item's opcodes are read: items keep no derived state, so there is nothing to rebuild. */
    static void init() {
    }
}
