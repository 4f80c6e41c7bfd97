/*
 * Renders one tone of a sound effect as samples on a 16-bit scale. read parses the tone's
 * envelopes, harmonics, echo, timing and filter from a PacketBuffer into the fields, and it must
 * run before synthesize. SoundEffect.render calls synthesize with the sample count for duration at
 * 22050 Hz; it first steps every envelope once per sample to build frequency and amplitude tracks,
 * then sums each harmonic's waveform over those tracks, adds the echo, and filters last when the
 * filter has sections. NOISE comes from a fixed seed, so noise tones sound the same on every run.
 */
import java.util.Random;

/**
 * One tone of a SoundEffect: a waveform whose pitch and volume follow envelopes, with optional
 * vibrato and tremolo, up to 5 harmonics, an echo and a filter. Samples are 16-bit scale.
 */
final class SoundTone {

    private static final int[] NOISE = new int[4096];

    static {
        Random random = new Random(0L);
        for (int i = 0; i < NOISE.length; ++i) {
            NOISE[i] = random.nextBoolean() ? 32767 : -32767;
        }
    }

    /**
     * Mode is the waveform (1 square, 2 sine, 3 saw, 4 noise); levels are in Hz.
     */
    private VolumeEnvelope pitch;

    /**
     * Levels from 0 to 32767.
     */
    private VolumeEnvelope volume;

    private VolumeEnvelope vibratoRate;

    private VolumeEnvelope vibratoDepth;

    private VolumeEnvelope tremoloRate;

    private VolumeEnvelope tremoloDepth;

    private int[] harmonicVolumes = new int[5];

    private int[] harmonicSemitones = new int[5];

    private int[] harmonicDelays = new int[5];

    /**
     * Capped at 5 by read, the size of the harmonic arrays.
     */
    private int harmonicCount;

    /**
     * reverbDelay is in ms and reverbVolume in percent; synthesize skips the echo unless both are
     * positive.
     */
    private int reverbDelay;

    private int reverbVolume;

    int duration;

    /**
     * Start of the tone within the effect, in ms.
     */
    int timeLeft;

    private EqualizerFilter filter;

    private VolumeEnvelope filterEnvelope;

    /**
     * Pitch and volume envelopes; vibrato rate and depth envelopes, or a 0 byte; the same for
     * tremolo; a harmonic count byte and per harmonic its volume in percent, semitone offset
     * (signed byte) and delay in ms (short); echo delay (short, ms) and volume (byte, percent);
     * duration and start (shorts, ms); the filter.
     */
    final void read(PacketBuffer buffer) {
        this.pitch = readEnvelope(buffer);
        this.volume = readEnvelope(buffer);
        // vibratoDepth is read only after a present rate, so both are null together or both set;
        // synthesize relies on this when it checks the rate alone.
        if ((this.vibratoRate = readOptional(buffer)) != null) {
            this.vibratoDepth = readEnvelope(buffer);
        }

        if ((this.tremoloRate = readOptional(buffer)) != null) {
            this.tremoloDepth = readEnvelope(buffer);
        }

        this.harmonicCount = Math.min(5, buffer.readUnsignedByte());
        for (int h = 0; h < this.harmonicCount; ++h) {
            this.harmonicVolumes[h] = buffer.readUnsignedByte();
            // A signed offset, so negative values lower the harmonic's pitch.
            this.harmonicSemitones[h] = buffer.readByte();
            this.harmonicDelays[h] = buffer.readUnsignedShort();
        }

        this.reverbDelay = buffer.readUnsignedShort();
        this.reverbVolume = buffer.readUnsignedByte();
        this.duration = buffer.readUnsignedShort();
        this.timeLeft = buffer.readUnsignedShort();
        // A new filter and filter envelope on every read, so reading a tone again keeps no old
        // sections.
        this.filter = new EqualizerFilter();
        this.filterEnvelope = new VolumeEnvelope();
        this.readFilter(buffer);
    }

    /**
     * Section counts (feed-forward in the high nibble, feedback in the low one), and when either
     * is set: the gain at start and end (shorts), a byte whose bit ch * 4 + section marks a
     * section that moves, each section's start frequency and attenuation (shorts), then the end
     * pair of each moving section, and the filter envelope's points if anything moves.
     */
    private void readFilter(PacketBuffer buffer) {
        EqualizerFilter filter = this.filter;
        int counts = buffer.readUnsignedByte();
        // A counts byte of 0x21 gives 2 feed-forward sections and 1 feedback section.
        filter.orderCount[0] = counts >> 4;
        filter.orderCount[1] = counts & 15;
        // With no sections the rest of the filter is absent from the stream, and synthesize skips
        // filtering since both counts are 0.
        if (counts == 0) {
            return;
        }

        filter.gainEnvelope[0] = buffer.readUnsignedShort();
        filter.gainEnvelope[1] = buffer.readUnsignedShort();
        int moving = buffer.readUnsignedByte();
        for (int ch = 0; ch < 2; ++ch) {
            for (int section = 0; section < filter.orderCount[ch]; ++section) {
                filter.frequencies[ch][0][section] = buffer.readUnsignedShort();
                filter.amplitudes[ch][0][section] = buffer.readUnsignedShort();
            }
        }

        for (int ch = 0; ch < 2; ++ch) {
            for (int section = 0; section < filter.orderCount[ch]; ++section) {
                // The moving bit is ch * 4 + section: feedback section 2 is bit 6.
                if ((moving & 1 << (ch << 2) + section) != 0) {
                    filter.frequencies[ch][1][section] = buffer.readUnsignedShort();
                    filter.amplitudes[ch][1][section] = buffer.readUnsignedShort();
                } else {
                    // A still section copies its start values to its end, so end equals start.
                    filter.frequencies[ch][1][section] = filter.frequencies[ch][0][section];
                    filter.amplitudes[ch][1][section] = filter.amplitudes[ch][0][section];
                }
            }
        }

        if (moving != 0 || filter.gainEnvelope[1] != filter.gainEnvelope[0]) {
            this.filterEnvelope.readPoints(buffer);
        }
    }

    private static VolumeEnvelope readEnvelope(PacketBuffer buffer) {
        VolumeEnvelope envelope = new VolumeEnvelope();
        envelope.read(buffer);
        return envelope;
    }

    private static VolumeEnvelope readOptional(PacketBuffer buffer) {
        // Looks at the byte without reading it; a nonzero byte belongs to the envelope, so it is
        // left for envelope.read.
        if (buffer.data[buffer.offset * 1736753585] == 0) {
            buffer.readUnsignedByte();
            return null;
        }

        return readEnvelope(buffer);
    }

    /**
     * The envelope's level for the next of count samples, between its start and end levels.
     */
    private static int level(VolumeEnvelope envelope, int count) {
        // nextSample is scaled so that 65536 means the end level: start 100, end 300 and 32768
        // give 200. Each call advances the envelope, so each envelope must be read exactly once
        // per sample.
        return envelope.startLevel + (int) ((long) (envelope.endLevel - envelope.startLevel) * envelope.nextSample(count) >> 16);
    }

    /**
     * One sample of the waveform at a phase, where 65536 is one period.
     */
    private static int wave(int mode, int phase) {
        // Only the phase within one period counts; the saw runs from -32768 at phase 0 up to
        // 32767, noise maps 65536 phases onto the 4096 table entries, and any other mode is
        // silent.
        phase &= 65535;
        if (mode == 1) {
            return phase < 32768 ? 32767 : -32767;
        } else if (mode == 2) {
            return (int) (Math.sin(phase * (Math.PI / 32768.0D)) * 32767.0D);
        } else if (mode == 3) {
            return phase - 32768;
        } else {
            return mode == 4 ? NOISE[phase >> 4] : 0;
        }
    }

    /**
     * Renders count samples that span ms milliseconds.
     */
    final int[] synthesize(int count, int ms) {
        int[] out = new int[count];
        // Returning the empty array here also keeps ms from being 0 in the later divisions by ms.
        if (count <= 0 || ms <= 0) {
            return out;
        }

        VolumeEnvelope[] envelopes = {this.pitch, this.volume, this.vibratoRate, this.vibratoDepth, this.tremoloRate, this.tremoloDepth, this.filterEnvelope};
        // Every envelope restarts, so each call renders from the start; absent optional envelopes
        // are skipped.
        for (VolumeEnvelope envelope : envelopes) {
            if (envelope != null) {
                envelope.reset();
            }
        }

        int[] frequencies = new int[count];
        int[] amplitudes = new int[count];
        int vibratoPhase = 0;
        int tremoloPhase = 0;
        for (int i = 0; i < count; ++i) {
            int frequency = level(this.pitch, count);
            int amplitude = level(this.volume, count);
            if (this.vibratoRate != null) {
                int rate = level(this.vibratoRate, count);
                // wave returns up to ±32767 and the shift by 15 divides by 32768, so the depth
                // level is the swing in Hz.
                frequency += (int) ((long) level(this.vibratoDepth, count) * wave(this.vibratoRate.mode, vibratoPhase) >> 15);
                // The phase step is the rate times 65536 / 22050 per sample: 5 Hz adds 14 per
                // sample.
                vibratoPhase += rate * 65536 / 22050;
            }

            if (this.tremoloRate != null) {
                int rate = level(this.tremoloRate, count);
                amplitude += (int) ((long) level(this.tremoloDepth, count) * wave(this.tremoloRate.mode, tremoloPhase) >> 15);
                tremoloPhase += rate * 65536 / 22050;
            }

            frequencies[i] = frequency;
            amplitudes[i] = amplitude;
        }

        for (int h = 0; h < this.harmonicCount; ++h) {
            // The ratio turns semitones into a frequency factor (+12 doubles it) and Hz into phase
            // per sample: 440 Hz at 0 semitones steps about 1307.
            double ratio = Math.pow(2.0D, this.harmonicSemitones[h] / 12.0D) * 65536.0D / 22050.0D;
            // The delay in ms becomes samples through count / ms.
            int delay = this.harmonicDelays[h] * count / ms;
            int phase = 0;
            for (int i = delay; i < count; ++i) {
                // The product is taken in long because amplitude, wave and volume together pass
                // the int range; the harmonic follows the tracks from i - delay, so it is shifted
                // later in time rather than shortened at its start.
                out[i] += (int) ((long) wave(this.pitch.mode, phase) * amplitudes[i - delay] * this.harmonicVolumes[h] / 100 >> 15);
                phase += (int) (frequencies[i - delay] * ratio);
            }
        }

        if (this.reverbDelay > 0 && this.reverbVolume > 0) {
            int delay = this.reverbDelay * count / ms;
            for (int i = delay; i < count; ++i) {
                // The loop runs forward over out itself, so out[i - delay] already holds its own
                // echo and the echoes repeat: at volume 50 each repeat is half the one before.
                out[i] += out[i - delay] * this.reverbVolume / 100;
            }
        }

        if (this.filter.orderCount[0] > 0 || this.filter.orderCount[1] > 0) {
            // The filter reads the unfiltered input from this copy while out takes the filtered
            // output that the feedback terms read.
            int[] input = out.clone();
            int forward = 0;
            int feedback = 0;
            for (int i = 0; i < count; ++i) {
                float position = this.filterEnvelope.nextSample(count) / 65536.0F;
                // The filter envelope advances every sample, but coefficients are only recomputed
                // every 128 samples; the returned counts bound the loops below.
                if ((i & 127) == 0) {
                    forward = this.filter.computeCoefficients(0, position);
                    feedback = this.filter.computeCoefficients(1, position);
                }

                long sum = (long) input[i] * EqualizerFilter.gainFixed;
                // k < i keeps the first samples from reading before index 0.
                for (int k = 0; k < forward && k < i; ++k) {
                    sum += (long) input[i - 1 - k] * EqualizerFilter.fixedCoefficients[0][k];
                }

                for (int k = 0; k < feedback && k < i; ++k) {
                    sum -= (long) out[i - 1 - k] * EqualizerFilter.fixedCoefficients[1][k];
                }

                // The sum is scaled back by 65536 after the long products.
                out[i] = (int) (sum >> 16);
            }
        }

        return out;
    }
}
