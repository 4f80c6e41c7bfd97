/**
 * Queues a sound effect that the server asks for; MouseSampler.processEffects plays the queue.
 */
final class SoundEffects {

    /**
     * Nothing is queued at zero volume or once 50 sounds wait. The sound is not positional.
     */
    static void play(int soundId, int loops, int delay) {
        // The queue holds at most 50 sounds, and nothing is queued while the volume is 0; the same
        // slot index is used in all five arrays, so they must stay in step.
        if (GameApplet.soundEffectVolume * 696556151 != 0 && GameApplet.soundEffectCount * 1104054789 < 50) {
            int slot = GameApplet.soundEffectCount * 1104054789;
            GameApplet.soundEffectIds[slot] = soundId;
            GameApplet.soundEffectLoops[slot] = loops;
            GameApplet.soundEffectDelays[slot] = delay;
            // Every array slot is written, so values left by an earlier sound in this slot cannot
            // carry over.
            GameApplet.soundEffects[slot] = null;
            GameApplet.soundEffectLocations[slot] = 0;
            GameApplet.soundEffectCount += 1213510349;
        }
    }
}
