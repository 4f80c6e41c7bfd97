/**
 * Base for audio sources that either add into an int sample buffer or advance without producing
 * output. mixOrSkip chooses between the two using the volatile enabled flag, so a disabled stream
 * keeps its timing. first and next let a parent walk its child streams.
 */
public abstract class SoundStream extends LinkNode {

    int order;

    ChannelSegment buffer;

    SoundStream next;

    StreamGroup group;

    protected abstract void mix(int[] samples, int off, int len);

    protected abstract void skip(int samples);

    protected abstract int getAvailable();

    protected abstract SoundStream next();

    protected abstract SoundStream first();

    volatile boolean enabled = true;

    int getVolume() {
        return 255;
    }

    final void mixOrSkip(int[] samples, int off, int len) {
        if (enabled) {
            mix(samples, off, len);
        } else {
            skip(len);
        }

    }

}
