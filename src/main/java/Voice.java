/**
 * One sounding MIDI note: the instrument sample it plays, its cursor, and the envelope state that
 * MidiSynthesizer advances each block. Ints keep the synthesizer's encoded form.
 */
public final class Voice extends LinkNode {

    int channel;

    /**
     * Null once detach has run, as are sound, envelope and cursor.
     */
    Instrument instrument;

    RawSound sound;

    DataBlock envelope;

    int group;

    int key;

    int gain;

    int velocity;

    int position;

    int pitchSlope;

    int pitchDelta;

    int volumeEnv;

    int pitchEnv;

    int pitchEnvSeg;

    /**
     * Negative while the key is held; counts up from 0 once it is released.
     */
    int filterEnv;

    int filterEnvSeg;

    int sustainPedal;

    int lifetime;

    int vibratoPhase;

    int volumeLevel;

    int phase;

    SoundCursor cursor;

    /** The same as {@link #unlink}: takes the voice off its list. */
    final void clear() { this.unlink(); }

    /**
     * Lets go of the sample and its cursor; the voice stays listed until it is unlinked.
     */
    final void detach() {
        // Only these four references are cleared; int state such as key, position and filterEnv
        // keeps its values until assigned again, and list membership is left to unlink.
        this.instrument = null;
        this.sound = null;
        this.envelope = null;
        this.cursor = null;
    }
}
