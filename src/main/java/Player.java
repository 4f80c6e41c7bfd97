/** Another player or the local one: an actor with a name, an appearance and an optional loc model. */
public class Player extends Character {
    /** The local player, kept in slot 2047 of the player list. */
    static Player localPlayer;
    /** Skull icons drawn above players, indexed by their skull id. */
    static Sprite[] pkIconSprites;
    /**
     * Set from the appearance block by updateAppearance.
     */
    String name;
    /**
     * Null until the first appearance block; while null the player is not interactable and
     * getSource gives no model.
     */
    SceneKey appearance;
    int combatLevel;
    boolean hidden;
    /**
     * A loc model that getSource merges into the body only while the cycle lies between
     * modelStartCycle and modelEndCycle.
     */
    Model2 model;
    int modelStartCycle;
    int modelEndCycle;
    /**
     * tileX and tileZ give the loc's position, and getSource subtracts the player's to get the
     * loc's offset.
     */
    int tileX;
    int tileZ;
    int offsetX;
    int boundMinX;
    int boundMinY;
    int boundMaxX;
    int boundMaxY;
    int hashA = -534242947;
    int hashB = -1625392379;
    int team;
    int skillLevel;
    boolean lowPriority;
    int renderHeight;

    final boolean isInteractable() {
        return this.appearance != null;
    }

    /** The appearance model, animated by the sequence and the movement animation. */
    protected final Model2 getSource() {
        if (this.appearance == null) {
            return null;
        }
        Animation sequence = null;
        if (this.interactingId * 1287875615 != -1 && this.chatEffect * -82959261 == 0) {
            sequence = FloorOverlay.getFloorUnderlay(this.interactingId * 1287875615);
        }
        Animation movement = null;
        if (this.animationId * -1834510973 != -1 && (sequence == null || this.animationId * -1834510973 != this.walkAnimId * -71832567)) {
            movement = FloorOverlay.getFloorUnderlay(this.animationId * -1834510973);
        }
        // The appearance builds and animates the body itself, while Npc animates a cached model in
        // its getSource.
        Model2 body = this.appearance.buildModel(sequence, this.chatLines * -1478048169, movement, this.animationDelay);
        // Start is inclusive and end exclusive: with start 100 and end 150 the loc shows on cycles
        // 100 to 149.
        int cycle = GameApplet.tickCount * 1026470457;
        if (body != null && this.model != null && cycle >= this.modelStartCycle * -106872329 && cycle < this.modelEndCycle * -1632611687) {
            // The loc keeps its own place and facing: it is moved by its offset from the player and
            // turned back by the player's orientation, which the renderer turns the whole model by.
            Model2 loc = this.model.copyForAnimation(true);
            int dx = this.tileX * 930521813 - this.screenX * -1051150961;
            int dy = this.offsetX * 1665622937 - this.renderHeight * 901097003;
            int dz = this.tileZ * 2024598523 - this.screenY * -844883935;
            // Negating the orientation and masking with 2047 gives an index 0..2047, e.g.
            // orientation 512 becomes 1536.
            int sin = Geometry.sinTable[-(this.regionX * 1933495885) & 2047];
            int cos = Geometry.cosTable[-(this.regionX * 1933495885) & 2047];
            for (int v = 0; v < loc.vertexCount; v++) {
                int x = loc.vertexX[v] + dx;
                int z = loc.vertexZ[v] + dz;
                loc.vertexX[v] = z * sin + x * cos >> 16;
                // Height is added without rotating, since turning about the vertical axis leaves y
                // unchanged.
                loc.vertexY[v] += dy;
                loc.vertexZ[v] = z * cos - x * sin >> 16;
            }
            // Body and loc are merged into a new model on every call.
            body = new Model2(new Model2[]{body, loc}, 2);
        }
        return this.addGraphic(body);
    }

    /**
     * Layout: u8 female flag, s8 skull and s8 prayer head icons (-1 for none), 12 equipment slots
     * (u8 0 for empty, else u16 id: 256 plus a kit id or 512 plus an item id), 5 u8 colours, 7 u16
     * animations (stand, turn, walk, walk back, walk left, walk right, run; 65535 for none), the
     * name as a string, u8 combat level and u16 skill level. The team is the sum of the worn items'
     * teams.
     */
    final void updateAppearance(PacketBuffer buffer) {
        // Reading restarts at offset 0, so the buffer must hold this block alone from its start.
        buffer.offset = 0;
        // Only the byte value 1 gives female; any other value gives false.
        boolean female = buffer.readUnsignedByte() == 1;
        this.hashA = buffer.readByte() * 534242947;
        this.hashB = buffer.readByte() * 1625392379;
        int[] equipment = new int[12];
        int team = 0;
        for (int slot = 0; slot < 12; ++slot) {
            int high = buffer.readUnsignedByte();
            // A zero byte marks an empty slot and uses one byte; otherwise it is the high half of
            // a u16, so bytes 2 and 10 give 522, item 10.
            equipment[slot] = high == 0 ? 0 : (high << 8) + buffer.readUnsignedByte();
            // Only ids of 512 and up are items and add their shadowFactor to the team; kit ids 256
            // to 511 add nothing.
            if (equipment[slot] >= 512) {
                team += PacketProcessor.loadItemDefinition(equipment[slot] - 512).shadowFactor * -986104365;
            }
        }
        this.team = team * -65883381;
        int[] colors = new int[5];
        for (int i = 0; i < 5; ++i) {
            colors[i] = buffer.readUnsignedByte();
        }
        // Each readAnim consumes two bytes, so these fields must follow the wire order exactly.
        this.walkAnimId = readAnim(buffer) * -597073351;
        this.turnAnimId = readAnim(buffer) * 204914649;
        this.idleAnimId = readAnim(buffer) * 125633893;
        this.walkBackAnimId = readAnim(buffer) * 946961373;
        this.walkLeftAnimId = readAnim(buffer) * -4348545;
        this.walkRightAnimId = readAnim(buffer) * 1823978411;
        this.appearanceHash = readAnim(buffer) * 1732914689;
        this.name = buffer.readString();
        this.combatLevel = buffer.readUnsignedByte() * -522156165;
        this.skillLevel = buffer.readUnsignedShort() * -161541663;
        // The SceneKey is created once and reused; later blocks only reconfigure it.
        if (this.appearance == null) {
            this.appearance = new SceneKey();
        }
        this.appearance.setConfig(equipment, colors, female, -1);
    }

    /**
     * 65535 becomes -1.
     */
    private static int readAnim(PacketBuffer buffer) {
        int value = buffer.readUnsignedShort();
        return value == 65535 ? -1 : value;
    }
}
