/** Finds where above an entity its overhead marks are drawn. */
public final class ScenePositioner {

    /** Projects the point height units above the entity's feet into GameApplet.screenX/screenY. */
    static void applyAdjustment(Character entity, int height) {
        // Only delegates; the projection itself is done in MidiSynthesizer.applyAdjustment, so
        // changes to it belong there.
        MidiSynthesizer.applyAdjustment(entity, height);
    }
}
