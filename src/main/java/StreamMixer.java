/**
 * Renders the voices in streams for a MidiSynthesizer, plus faded-out cursors handed to an inner
 * SoundMixer. mix and skip run the inner mixer first, then process each busy voice in chunks
 * capped by its volumeLevel; after each full chunk renderVoice is called, and a true result ends
 * that voice's work for the call. On channels with flag bit 4 and a negative filterEnv, a 20-bit
 * phase accumulator restarts the voice's cursor each time it wraps.
 */
public final class StreamMixer extends SoundStream {

    static int counter;

    LinkQueue streams;

    SoundMixer mixer;

    private MidiSynthesizer voiceManager;

    /**
     * Voices without a cursor are skipped, and null is returned once the queue is exhausted.
     */
    protected final SoundStream next() {
        Voice v;
        do {
            if ((v = (Voice) this.streams.nextNode()) == null) {
                return null;
            }
        } while (v.cursor == null);

        return v.cursor;
    }

    protected final int getAvailable() {
        return 0;
    }

    /**
     * Starts from the first voice and falls through to next when it has no cursor, so only cursors
     * that exist are returned.
     */
    protected final SoundStream first() {
        Voice v = (Voice) this.streams.takeFirstAdvance();
        if (v == null) {
            return null;
        } else {
            return v.cursor == null ? this.next() : v.cursor;
        }
    }

    protected final void skip(int samples) {
        this.mixer.skip(samples);

        for (Voice v = (Voice) this.streams.takeFirstAdvance(); v != null; v = (Voice) this.streams.nextNode()) {
            if (!this.voiceManager.isVoiceFree(v)) {
                int remaining = samples;

                do {
                    // With 300 samples and a volumeLevel of 128, the voice advances 128 samples
                    // and then asks renderVoice; a true result stops it there.
                    if (remaining > v.volumeLevel * 1112154377) {
                        this.advanceVoice(v, v.volumeLevel * 1112154377);
                        remaining -= v.volumeLevel * 1112154377;
                        continue;
                    }

                    this.advanceVoice(v, remaining);
                    // When the rest fits within the cap, volumeLevel is reduced by the samples
                    // used, so the next call resumes the countdown.
                    v.volumeLevel -= remaining * 537115961;
                    break;
                } while (!this.voiceManager.renderVoice(v, null, 0, remaining));
            }
        }

    }

    /**
     * Phase grows by pitch per sample, and one period is 1048576. When a skip crosses a period,
     * the cursor is recreated from the sound and only the samples past the wrap are skipped on the
     * new cursor.
     */
    private void advanceVoice(Voice v, int samples) {
        if ((this.voiceManager.channelFlags[v.channel * 2114974573] & 4) != 0 && v.filterEnv * 719007803 < 0) {
            int pitch = this.voiceManager.pitchScale[v.channel * 2114974573] / (Config.sampleRate * -46901051);
            // This rounds up: with pitch 1000 and phase 1048000, (1000 + 1048575 - 1048000) / 1000
            // = 1 sample until the wrap.
            int samplesUntilPeriod = (pitch + 1048575 - v.phase * 516106269) / pitch;
            v.phase = (samples * pitch + v.phase * 516106269 & 1048575) * -600778187;
            if (samplesUntilPeriod <= samples) {
                // When generalControl is 0, the new cursor keeps the old cursor's target;
                // otherwise it starts at 0 and updateVoiceVolume is called.
                if (this.voiceManager.generalControl[v.channel * 2114974573] == 0) {
                    v.cursor = SoundCursor.create(v.sound, v.cursor.getRate(), v.cursor.getTarget(), v.cursor.getVolume2());
                } else {
                    v.cursor = SoundCursor.create(v.sound, v.cursor.getRate(), 0, v.cursor.getVolume2());
                    this.voiceManager.updateVoiceVolume(v, v.instrument.startOffsets[v.key * -795828631] < 0);
                }

                if (v.instrument.startOffsets[v.key * -795828631] < 0) {
                    v.cursor.setLoopCount(-1);
                }

                // The skip left on the new cursor is the phase remaining after the wrap divided by
                // pitch.
                samples = v.phase * 516106269 / pitch;
            }
        }

        v.cursor.skip(samples);
    }

    protected final void mix(int[] samples, int off, int len) {
        this.mixer.mix(samples, off, len);

        for (Voice v = (Voice) this.streams.takeFirstAdvance(); v != null; v = (Voice) this.streams.nextNode()) {
            if (!this.voiceManager.isVoiceFree(v)) {
                int remaining = off;
                int samplesLeft = len;

                do {
                    if (samplesLeft > v.volumeLevel * 1112154377) {
                        this.mixVoice(v, samples, remaining, v.volumeLevel * 1112154377, remaining + samplesLeft);
                        remaining += v.volumeLevel * 1112154377;
                        samplesLeft -= v.volumeLevel * 1112154377;
                        continue;
                    }

                    this.mixVoice(v, samples, remaining, samplesLeft, remaining + samplesLeft);
                    v.volumeLevel -= samplesLeft * 537115961;
                    break;
                } while (!this.voiceManager.renderVoice(v, samples, remaining, samplesLeft));
            }
        }

    }

    StreamMixer(MidiSynthesizer voiceManager) {
        this.streams = new LinkQueue();
        this.mixer = new SoundMixer();
        this.voiceManager = voiceManager;
    }

    /**
     * Uses the same phase logic as advanceVoice, but the old cursor fades out while the new one
     * fades toward the old target. A still-ramping old cursor is moved to the inner mixer.
     */
    private void mixVoice(Voice v, int[] samples, int remaining, int samplesLeft, int off) {
        if ((this.voiceManager.channelFlags[v.channel * 2114974573] & 4) != 0 && v.filterEnv * 719007803 < 0) {
            // Pitch is the channel's pitch scale per output sample, and the divisions below need
            // it to be non-zero.
            int pitch = this.voiceManager.pitchScale[v.channel * 2114974573] / (Config.sampleRate * -46901051);

            while (true) {
                int samplesUntilPeriod;
                // If no period ends within this chunk, only the phase advances, and the final mix
                // at the end renders the samples.
                if ((samplesUntilPeriod = (pitch + 1048575 - v.phase * 516106269) / pitch) > samplesLeft) {
                    v.phase += pitch * samplesLeft * -600778187;
                    break;
                }

                v.cursor.mix(samples, remaining, samplesUntilPeriod);
                remaining += samplesUntilPeriod;
                samplesLeft -= samplesUntilPeriod;
                // Subtracting 1048576 brings the phase back within one period after the wrap.
                v.phase += (pitch * samplesUntilPeriod - 1048576) * -600778187;
                // The fade lasts a hundredth of the sample rate, capped at 262144 / pitch. At
                // 22050 and pitch 4096 that is min(220, 64) = 64 samples.
                int fadeSamples = Config.sampleRate * -46901051 / 100;
                int loopLength = 262144 / pitch;
                if (loopLength < fadeSamples) {
                    fadeSamples = loopLength;
                }

                SoundCursor oldCursor = v.cursor;
                if (this.voiceManager.generalControl[v.channel * 2114974573] == 0) {
                    v.cursor = SoundCursor.create(v.sound, oldCursor.getRate(), oldCursor.getTarget(), oldCursor.getVolume2());
                } else {
                    v.cursor = SoundCursor.create(v.sound, oldCursor.getRate(), 0, oldCursor.getVolume2());
                    this.voiceManager.updateVoiceVolume(v, v.instrument.startOffsets[v.key * -795828631] < 0);
                    v.cursor.fadeTo(fadeSamples, oldCursor.getTarget());
                }

                if (v.instrument.startOffsets[v.key * -795828631] < 0) {
                    v.cursor.setLoopCount(-1);
                }

                oldCursor.fadeOut(fadeSamples);
                // The old cursor mixes from the wrap point to off, the end of the whole request,
                // so its fade-out overlaps the new cursor.
                oldCursor.mix(samples, remaining, off - remaining);
                if (oldCursor.isRamping()) {
                    // A cursor that is still ramping is placed first in the inner mixer's streams
                    // and keeps fading on later calls.
                    this.mixer.add(oldCursor);
                }

            }
        }

        v.cursor.mix(samples, remaining, samplesLeft);
    }

    static int resolveIndex(ObjectDefinition t) {
        // The lookup is keyed by the high cache key shifted left 32 plus the low key; without an
        // entry, the definition's own flagBits are returned.
        IntValueNode node = (IntValueNode) GameApplet.widgetFlags.get(((long) (t.cacheKeyHigh * 1582464481) << 32) + t.cacheKeyLow * -1395083971);
        return node != null ? node.value : t.flagBits * 770935883;
    }

}
