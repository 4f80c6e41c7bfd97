/**
 * Signed 8-bit mono PCM at a sample rate, with an optional loop (played back and forth when
 * pingPong is set).
 */
public final class RawSound extends ChannelSegment {

    int sampleRate;

    byte[] data;

    int loopStart;

    int loopEnd;

    boolean pingPong;

    RawSound(int sampleRate, byte[] data, int loopStart, int loopEnd) {
        this.sampleRate = sampleRate;
        this.data = data;
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
    }

    RawSound(int sampleRate, byte[] data, int loopStart, int loopEnd, boolean pingPong) {
        this(sampleRate, data, loopStart, loopEnd);
        this.pingPong = pingPong;
    }

    /**
     * Converts this sound to the resampler's output rate, loop points included, and returns it.
     */
    final RawSound toRaw(SoundResampler resampler) {
        // The data and rate are replaced first, then the loop points are scaled by the same
        // resampler so they still mark the same audio.
        this.data = resampler.resample(this.data);
        this.sampleRate = resampler.scaleRate(this.sampleRate);
        // Points that were equal stay equal after scaling.
        if (this.loopStart == this.loopEnd) {
            this.loopStart = this.loopEnd = resampler.scaleIndex(this.loopStart);
        } else {
            this.loopStart = resampler.scaleIndex(this.loopStart);
            this.loopEnd = resampler.scaleIndex(this.loopEnd);
            // Two distinct points that scale to one index would collapse the loop, so the start
            // moves back one; e.g. 100 and 101 both mapping to 50 give 49 and 50.
            if (this.loopStart == this.loopEnd) {
                --this.loopStart;
            }
        }

        // The same object is returned, changed in place.
        return this;
    }
}
