/**
 * A synthesized sound effect: up to 10 tones, each starting timeLeft ms in, mixed into 8-bit PCM at
 * 22050 Hz, with an optional loop (loopStart to loopEnd, in ms).
 */
public final class SoundEffect {

    SoundTone[] tracks = new SoundTone[10];

    int loopStart;

    int loopEnd;

    /**
     * Ten tone slots, a 0 byte for an empty one, then the loop start and end as shorts.
     */
    SoundEffect(PacketBuffer buffer) {
        for (int k = 0; k < 10; ++k) {
            // A nonzero byte starts a tone, and SoundTone.read consumes it as part of that tone's
            // data; a zero byte is consumed on its own.
            if (buffer.data[buffer.offset * 1736753585] != 0) {
                this.tracks[k] = new SoundTone();
                this.tracks[k].read(buffer);
            } else {
                buffer.readUnsignedByte();
            }
        }

        this.loopStart = buffer.readUnsignedShort();
        this.loopEnd = buffer.readUnsignedShort();
    }

    /**
     * Null while the file is not available.
     */
    static SoundEffect load(Archive archive, int group, int file) {
        byte[] data = archive.getFile(group, file);
        return data == null ? null : new SoundEffect(new PacketBuffer(data));
    }

    final RawSound render() {
        // The effect lasts until the latest tone ends, measured as duration plus start, in ms.
        int duration = 0;
        for (int k = 0; k < 10; ++k) {
            if (this.tracks[k] != null && this.tracks[k].duration + this.tracks[k].timeLeft > duration) {
                duration = this.tracks[k].duration + this.tracks[k].timeLeft;
            }
        }

        // Milliseconds become samples at 22050 Hz: 500 ms gives 11025 samples.
        int count = duration * 22050 / 1000;
        int[] mix = new int[count];
        for (int k = 0; k < 10; ++k) {
            SoundTone tone = this.tracks[k];
            if (tone != null) {
                int length = tone.duration * 22050 / 1000;
                int start = tone.timeLeft * 22050 / 1000;
                int[] samples = tone.synthesize(length, tone.duration);
                // Each tone is rendered at its own length and added at its start sample; the bound
                // keeps every write inside mix.
                for (int i = 0; i < length && start + i < count; ++i) {
                    mix[start + i] += samples[i];
                }
            }
        }

        byte[] data = new byte[count];
        for (int i = 0; i < count; ++i) {
            // The shift by 8 turns the 16-bit-scale sum into 8-bit and the result is clamped: a
            // sum of 40000 gives 156, which becomes 127.
            int value = mix[i] >> 8;
            data[i] = (byte) (value < -128 ? -128 : (value > 127 ? 127 : value));
        }

        int loopFrom = this.loopStart * 22050 / 1000;
        int loopTo = this.loopEnd * 22050 / 1000;
        // A loop that is empty, reversed or ends past the sound is replaced by 0 and 0.
        if (loopFrom >= loopTo || loopTo > count) {
            loopFrom = loopTo = 0;
        }

        return new RawSound(22050, data, loopFrom, loopTo);
    }
}
