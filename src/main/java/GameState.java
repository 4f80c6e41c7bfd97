/**
 * Shared static slots for archives, a synthesizer, a config and counters; RequestWorker.reset
 * resets textureStore and sequence and clears fontArchive.
 */
public final class GameState {
    public static int cycleCount;
    public static Archive patchArchive;
    public static Archive sampleArchive;
    public static MidiSynthesizer textureStore;
    public static Archive trackArchive;
    public static Config musicPlayer;
    public static Archive fontArchive;
    public static int loadedCount;
    public static int maxCount;
    public static int sequence = 0;
}
