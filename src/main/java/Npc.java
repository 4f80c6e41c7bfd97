/** A non-player character: an actor whose looks and animations come from its NPC definition. */
public final class Npc extends Character {
    /**
     * Holds the NPC definition; while it is null the NPC is not interactable and getSource gives
     * no model.
     */
    NpcDefinition camera;

    final boolean isInteractable() {
        return this.camera != null;
    }

    /** The definition's model, lit once and cached, then animated by the sequence and the movement animation. */
    protected final Model2 getSource() {
        NpcDefinition definition = this.camera;
        // A definition with transforms is replaced by the one its varbit or varp selects; when
        // that selects none, nothing is drawn.
        if (definition != null && definition.transformIds != null) {
            definition = definition.resolveTransform();
        }
        if (definition == null) {
            return null;
        }
        // The lit model is cached by definition id, so lighting runs once per definition; while a
        // part is unloaded nothing is cached and null is returned.
        Model2 model = (Model2) NpcDefinition.modelCache.get(definition.id * 1380254665);
        if (model == null) {
            Model unlit = definition.buildModel(definition.modelIds);
            if (unlit == null) {
                return null;
            }
            model = unlit.light(64, 768, -50, -10, -50);
            NpcDefinition.modelCache.put(model, definition.id * 1380254665);
        }
        Animation sequence = null;
        // An interaction animation plays only while chatEffect is 0.
        if (this.interactingId * 1287875615 != -1 && this.chatEffect * -82959261 == 0) {
            sequence = FloorOverlay.getFloorUnderlay(this.interactingId * 1287875615);
        }
        Animation movement = null;
        // With a sequence playing, a movement animation equal to walkAnimId is dropped instead of
        // blended.
        if (this.animationId * -1834510973 != -1 && (sequence == null || this.animationId * -1834510973 != this.walkAnimId * -71832567)) {
            movement = FloorOverlay.getFloorUnderlay(this.animationId * -1834510973);
        }
        // Both animations are blended, one is used alone, or the cached lit model is used
        // unchanged, and addGraphic is applied in every case.
        if (sequence != null && movement != null) {
            return this.addGraphic(sequence.animateBlended(model, this.chatLines * -1478048169, movement, this.animationDelay));
        }
        if (sequence != null) {
            return this.addGraphic(sequence.animate(model, this.chatLines * -1478048169));
        }
        return this.addGraphic(movement != null ? movement.animate(model, this.animationDelay) : model);
    }
}
