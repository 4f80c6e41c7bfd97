/**
 * Pending event for SoundMixer: remaining holds its due time, and readSamples supplies its next
 * delay.
 */
public abstract class TimedNode extends LinkNode {

    int remaining;

    TimedNode() {
        throw new Error();
    }

    abstract int readSamples();
}
