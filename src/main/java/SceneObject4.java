/**
 * Animates a scene object placed at a tile. The constructor looks up the definition's animation,
 * advanceTime steps through its frame lengths, and getSource asks the definition for the current
 * frame's model, or for frame -1 once the animation is finished. Static helpers start a jingle or
 * a music track through GameState. addTileObject rebuilds a tile's ground-item pile: it ranks the
 * items by value, keeps up to three of different kinds, and attaches the pile to the scene tile
 * with a height taken from the models already on it.
 */
public final class SceneObject4 extends Renderable {

    /** The height of the applet window, as the canvas layout last saw it. */
    static int windowHeight;
    static int[][][] tileFlags;
    static FileRequest vorbisArchive;
    private int elapsedTicks = 0;
    private int frameIndex = 0;
    boolean finished = false;
    private int definitionId;
    int tileX;
    int tileY;
    int plane;
    int orientation;
    int extent;
    private Animation animation;
    protected static int spawnCount;

    SceneObject4(int definitionId, int x, int y, int plane, int orientation, int hw, int hh) {
        this.definitionId = definitionId * 900460523;
        this.tileX = x * -1536923887;
        this.tileY = y * 1448924049;
        this.plane = plane * -1657580653;
        this.orientation = orientation * -615285735;
        this.extent = (hw + hh) * 1745880721;
        int animationId;
        // A definition without an animation (index reading -1) is marked finished at once, so
        // getSource always asks for frame -1.
        if ((animationId = DefinitionIndex.loadDefinition(this.definitionId * 273203395).animIndex * 28936275) != -1) {
            this.finished = false;

            this.animation = FloorOverlay.getFloorUnderlay(animationId);
        } else {
            this.finished = true;
        }
    }

    // Advances the animation; marks it finished after the last frame.
    final void advanceTime(int milliseconds) {
        // Time builds up, and while it exceeds the current frame's length, that length is
        // subtracted and the frame advances. For example, lengths [5, 5] with 12 elapsed give 7 in
        // frame 1, then 2 past the last frame, which marks it finished.
        if (!this.finished) {
            this.elapsedTicks += milliseconds * -1637791935;
            do {
                // The test uses <=, so time exactly equal to the frame length stays on that frame.
                if (this.elapsedTicks * 1809795265 <= this.animation.frameLengths[this.frameIndex * -540453505]) {
                    return;
                }
                this.elapsedTicks -= this.animation.frameLengths[this.frameIndex * -540453505] * -1637791935;
                this.frameIndex += 1850239615;
            } while (this.frameIndex * -540453505 < this.animation.frameIds.length);

            this.finished = true;
        }

    }

    @Override
    protected final Model2 getSource() {
        SceneObject2 definition = DefinitionIndex.loadDefinition(this.definitionId * 273203395);
        Model2 model;
        if (this.finished) {
            model = definition.getModel(-1);
        } else {
            model = definition.getModel(this.frameIndex * -540453505);
        }

        if (model == null) {
            return null;
        } else {
            return model;
        }
    }

    /**
     * Plays jingle id (index 11) over the music when music is on; the music starts again once the
     * jingle has finished.
     */
    static void playJingle(int id) {
        // Nothing happens for id -1 or when musicVolume reads 0; otherwise the track is configured
        // and pendingSound is set.
        if (id != -1 && GameApplet.musicVolume * -250760527 != 0) {
            Globals.configureState(NetworkWorker.jingleArchive, id, 0, GameApplet.musicVolume * -250760527, false);
            GameApplet.pendingSound = true;
        }
    }

    static void setClickDestination(int i) {

        // A -1 id resets; any other id starts loading only if it differs from the last id,
        // currentMapId is not 0, and GameApplet.pendingSound is clear.
        if (i == -1 && !GameApplet.pendingSound) {
            RequestWorker.reset();
        } else if (i != -1 && GameApplet.soundVolume * -759346757 != i && GameApplet.musicVolume * -250760527 != 0 && !GameApplet.pendingSound) {
            Archive source = ClientCommands.fontSource;
            int mapId = GameApplet.musicVolume * -250760527;
            GameState.sequence = -438370161;
            GameState.fontArchive = source;
            GameState.maxCount = i * -534518349;
            GameState.loadedCount = 0;
            GameState.cycleCount = mapId * 1862121751;
            SoundResampler.enabled = false;
            Frame2.instanceCount = 46493510;
        }

        // The id is recorded on every path, so a later call with the same id does not restart
        // loading.
        GameApplet.soundVolume = i * -32697485;
    }

    // Rebuilds the item pile of a tile: the most valuable item on top, then up to two items of other kinds.
    static final void addTileObject(int x, int y) {
        LinkQueue items;
        // A tile with no item list loses its pile in the scene.
        if ((items = GameApplet.groundItems[DataLoader.currentLevel * -1093536619][x][y]) == null) {
            SceneHolder.scene.removeItemPile(DataLoader.currentLevel * -1093536619, x, y);
            return;
        }
        long bestValue = -99999999L;
        DataLoader best = null;
        for (DataLoader item = (DataLoader) items.takeFirstAdvance(); item != null; item = (DataLoader) items.nextNode()) {
            ModelDefinition definition;
            // An item's value is its definition's highlightColor, multiplied by 1 + subId when
            // scaleY reads 1. For example, 100 with subId 4 gives 500; the strict > keeps the
            // first of equal values.
            long value = (definition = PacketProcessor.loadItemDefinition(item.archiveId * 1500342151)).highlightColor * -2063697793;
            if (definition.scaleY * 833352093 == 1) {
                value *= (long) (1 + item.subId * 640802101);
            }
            if (value > bestValue) {
                bestValue = value;
                best = item;
            }
        }
        if (best == null) {
            SceneHolder.scene.removeItemPile(DataLoader.currentLevel * -1093536619, x, y);
            return;
        }
        // The most valuable item is added at the head of the tile's list before the other two are
        // chosen.
        items.addFirst(best);
        DataLoader second = null;
        DataLoader third = null;
        // second is the first item of a kind other than best; third is the first item whose kind
        // differs from both. The item just chosen as second always matches second's kind, so it
        // cannot also become third.
        for (DataLoader item = (DataLoader) items.takeFirstAdvance(); item != null; item = (DataLoader) items.nextNode()) {
            if (best.archiveId * 1500342151 != item.archiveId * 1500342151) {
                if (second == null) {
                    second = item;
                }
                if (item.archiveId * 1500342151 != second.archiveId * 1500342151 && third == null) {
                    third = item;
                }
            }
        }
        // The tag packs x into the low 7 bits and y above them, plus a fixed high value.
        int tag = x + (y << 7) + 1610612736;
        ScaleRenderer scene = SceneHolder.scene;
        int plane = DataLoader.currentLevel * -1093536619;
        // Height is sampled at the tile centre: 64 units into a 128-unit tile on each axis.
        int height = TileHeights.getHeight(64 + (x << 7), (y << 7) + 64, DataLoader.currentLevel * -1093536619);
        SceneHelper pile;
        (pile = new SceneHelper()).topPanel = best;
        pile.mapX = x * 807165824 + 403582912;
        pile.mapY = y * -88815488 - 44407744;
        pile.width = height * 1265647705;
        pile.frame = tag * 1608567821;
        pile.bottomPanel = second;
        pile.sidePanel = third;
        int maxHeight = 0;
        Tile tile;
        if ((tile = scene.tiles[plane][x][y]) != null) {
            for (int i = 0; i < tile.objectCount * -1988543331; i++) {
                // Only objects whose config has the 0x100 bit and whose renderable is a Model2
                // count; after updateBounds, the largest sourceId among them sets the pile's
                // scale.
                if ((tile.objects[i].config * -924305457 & 0x100) == 256 && tile.objects[i].renderable instanceof Model2) {
                    Model2 model;
                    (model = (Model2) tile.objects[i].renderable).updateBounds();
                    if (model.sourceId * -695779227 > maxHeight) {
                        maxHeight = model.sourceId * -695779227;
                    }
                }
            }
        }
        pile.scale = maxHeight * 1620480151;
        // A missing tile is created so that the pile always has a tile to attach to.
        if (scene.tiles[plane][x][y] == null) {
            scene.tiles[plane][x][y] = new Tile(plane, x, y);
        }
        scene.tiles[plane][x][y].itemPile = pile;
    }
}
