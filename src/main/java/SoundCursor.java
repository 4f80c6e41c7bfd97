/**
 * A sound, or part of a sound, that is played back subject to rate and
 * amplitude changes.
 */
public final class SoundCursor extends SoundStream {

    /**
     * Loop bounds are whole sample indices copied from the RawSound at construction. mix and skip
     * shift them left 8 bits to compare them with position. When loopEnd is not past loopStart,
     * both methods force loopCount to 0.
     */
    private int loopStart;
    private int loopEnd;
    /**
     * When set, looping runs back and forth between loop start and loop end, flipping the sign of
     * rate at each turn instead of jumping back to the start.
     */
    private boolean pingPong;
    /**
     * Position advance per output frame, with 8 fractional bits: 256 reads one sample per frame
     * and 128 reads half a sample. A negative value plays backward. The non-interpolating fast
     * paths in mixLoop and mixReverse apply only at exactly 256 and -256.
     */
    private int rate;
    /**
     * Base level the gains settle at. Integer.MIN_VALUE marks a fade-out started by fadeOut: the
     * gains ramp to zero and the cursor unlinks when they get there. getTarget reports that marker
     * as 0.
     */
    private int target;
    /**
     * Pan value passed to scaleLeft and scaleRight. At 8192 both channels get the plain target
     * level. Toward 0 the left channel rises and the right falls, and toward 16384 the reverse
     * happens. Any negative value gives left = level and right = -level.
     */
    private int volume;
    /**
     * Read position in the sample data with 8 fractional bits, so sample n starts at n << 8. mix
     * and skip keep it between -1 and data.length << 8. The value -1 is left after reverse
     * playback passes the start.
     */
    int position;
    /**
     * Current mono gain, used for output when SoundSystem.stereo is false; leftGain and rightGain
     * are the stereo gains. During a ramp all three move together, even though only one set is
     * written to out.
     */
    private int gain;
    private int leftGain;
    private int rightGain;
    /**
     * A negative value loops forever. A positive value is the number of loop passes still to play;
     * for pingPong this counts turns at either end. Zero plays on to the end of the data.
     */
    private int loopCount;
    /**
     * Output frames left in the current ramp; zero means the gains are steady. While a ramp runs,
     * gainStep, leftStep and rightStep are added to their gains once per frame.
     */
    private int rampSteps;
    private int gainStep;
    private int leftStep;
    private int rightStep;

    @Override
    final int getVolume() {
        // The level is gain * 3 / 64, so gain 1000 gives 46. The next line takes the absolute
        // value: for a negative x, x ^ (x >> 31) flips every bit, and adding x >>> 31 (which is 1)
        // completes the two's-complement negation.
        int level = this.gain * 3 >> 6;
        level = (level ^ level >> 31) + (level >>> 31);
        // When no loops are pending, the level drops in proportion to how far position has got
        // through the data. With position halfway through, 46 becomes 23.
        if (this.loopCount == 0) {
            level -= level * this.position / (((RawSound) this.buffer).data.length << 8);
        } else if (this.loopCount >= 0) {
            level -= level * this.loopStart / ((RawSound) this.buffer).data.length;
        }

        // The result is clamped so that it always fits in 0 to 255.
        if (level > 255) {
            level = 255;
        }

        return level;
    }

    /**
     * Ramps the target level to newTarget over up to steps frames, keeping the current pan
     * reported by getVolume2.
     */
    public final synchronized void fadeTo(int steps, int newTarget) {
        this.rampTo(steps, newTarget, this.getVolume2());
    }

    /**
     * Uses the default pan 8192, which gives both channels the plain target level. Position starts
     * at the first sample, and the gains start settled with no ramp.
     */
    private SoundCursor(RawSound buffer, int rate, int target) {
        this.buffer = buffer;
        this.loopStart = buffer.loopStart;
        this.loopEnd = buffer.loopEnd;
        this.pingPong = buffer.pingPong;
        this.rate = rate;
        this.target = target;
        this.volume = 8192;
        this.position = 0;
        this.initGains();
    }

    /**
     * Same as the constructor above, but with an explicit pan. initGains must run after target and
     * volume are set, because it derives all three gains from them.
     */
    private SoundCursor(RawSound buffer, int rate, int target, int volume) {
        this.buffer = buffer;
        this.loopStart = buffer.loopStart;
        this.loopEnd = buffer.loopEnd;
        this.pingPong = buffer.pingPong;
        this.rate = rate;
        this.target = target;
        this.volume = volume;
        this.position = 0;
        this.initGains();
    }

    /**
     * General creator for a SoundCursor. Returns null when the sound has no data.
     */
    public static SoundCursor create(RawSound sound, int rate, int target, int volume) {
        // Both factories refuse missing or empty data, so every cursor has at least one sample to
        // index. Callers must handle the null result.
        if (sound.data == null || sound.data.length == 0) {
            return null;
        } else {
            return new SoundCursor(sound, rate, target, volume);
        }
    }

    /**
     * Snaps all three gains to their settled values for the current target and pan, without
     * touching rampSteps. Every caller that can see the fade marker replaces it with 0 before
     * calling this.
     */
    private void initGains() {
        this.gain = this.target;
        this.leftGain = scaleLeft(this.target, this.volume);
        this.rightGain = scaleRight(this.target, this.volume);
    }

    /**
     * Takes effect on the next mix or skip; see the loopCount field for what each sign means.
     */
    public final synchronized void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Sets the target level to the argument times 64 at once (2 gives 128), keeping the current
     * pan. Position is not touched, and any running ramp is dropped.
     */
    public final synchronized void seek(int seconds) {
        this.setTarget(seconds << 6, this.getVolume2());
    }

    /**
     * Silences the cursor at once by setting target 0 with the current pan and dropping the ramp.
     * The argument is ignored, and position is unchanged.
     */
    private synchronized void resetPosition(int unused) {
        this.setTarget(0, this.getVolume2());
    }

    /**
     * Mixes forward into out from offset until the sample position reaches
     * endPosition (8 fractional bits) or the output index reaches end.
     * edgeSample is interpolated against past the last sample.
     */
    private int mixLoop(int[] out, int offset, int endPosition, int end, int edgeSample) {
        // Each pass mixes under the running ramp, then either returns or starts the next ramp
        // through updateRamp. Once rampSteps is 0, the steady-gain code further down handles the
        // rest of the range.
        while (this.rampSteps > 0) {
            int rampEnd;
            // rampEnd is the output index where the ramp ends or the output range ends, whichever
            // comes first.
            if ((rampEnd = offset + this.rampSteps) > end) {
                rampEnd = end;
            }

            // While mixing, rampSteps is held as an absolute output index, so subtracting the
            // final offset below leaves the frames still to ramp. For example, 40 steps from
            // offset 100 become 140, and stopping at 130 leaves 10.
            this.rampSteps += offset;
            // At rate 256 on a whole sample no interpolation is needed, so the raw bytes are
            // scaled straight from data and position stays on whole samples.
            if (this.rate == 256 && (this.position & 255) == 0) {
                if (SoundSystem.stereo) {
                    byte[] data = ((RawSound) this.buffer).data;
                    int sample = this.position >> 8;
                    // The gains are shifted up 2 bits so that byte * (gain << 2) matches the
                    // interpolating path's ((byte << 8) * gain) >> 6. The steps get the same
                    // shift, and both are shifted back after the loops.
                    int left = this.leftGain << 2;
                    int right = this.rightGain << 2;
                    int leftDelta = this.leftStep << 2;
                    int rightDelta = this.rightStep << 2;
                    int stop;
                    // One frame is available for each whole sample left before endPosition. For
                    // example, sample 5 with endPosition 12 << 8 gives 7 frames; the count is then
                    // capped at rampEnd.
                    if ((stop = offset + (endPosition >> 8) - sample) > rampEnd) {
                        stop = rampEnd;
                    }

                    // The mono gain is not used for stereo output, but it is advanced by the same
                    // number of frames so it stays in step with the stereo gains.
                    this.gain += this.gainStep * (stop - offset);
                    // Stereo output interleaves left and right, so frame n lives at out[2n] and
                    // out[2n + 1].
                    int index = offset << 1;
                    int limit = stop << 1;
                    // four samples per pass, the rest one at a time
                    limit -= 6;
                    // Because index and limit are both even, index < limit - 6 means at least 8
                    // ints (4 frames) remain, so the unrolled body never writes past stop.
                    while (index < limit) {
                        byte value = data[sample++];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                        value = data[sample++];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                        value = data[sample++];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                        value = data[sample++];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                    }

                    // Restores the true limit so the 0 to 3 leftover frames are mixed one at a
                    // time.
                    limit += 6;
                    while (index < limit) {
                        byte value = data[sample++];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                    }

                    this.leftGain = left >> 2;
                    this.rightGain = right >> 2;
                    // Position stays on a whole sample, so the next call can take this fast path
                    // again. It lands at or past endPosition only when the range was finished.
                    this.position = sample << 8;
                    // offset is in frames again, as the caller and the rampSteps arithmetic
                    // expect.
                    offset = index >> 1;
                } else {
                    byte[] data = ((RawSound) this.buffer).data;
                    int sample = this.position >> 8;
                    // Mono output writes one int per frame, starting at out[offset].
                    int level = this.gain << 2;
                    int delta = this.gainStep << 2;
                    int stop;
                    if ((stop = offset + (endPosition >> 8) - sample) > rampEnd) {
                        stop = rampEnd;
                    }

                    // The stereo gains are not used here, but they are advanced by the frames
                    // about to be mixed so they stay in step with the mono gain.
                    this.leftGain += this.leftStep * (stop - offset);
                    this.rightGain += this.rightStep * (stop - offset);
                    // Lowering stop by 3 lets the unrolled loop run only while 4 or more frames
                    // remain; stop is raised back afterwards for the leftovers.
                    stop -= 3;
                    while (offset < stop) {
                        out[offset++] += data[sample++] * level;
                        level += delta;
                        out[offset++] += data[sample++] * level;
                        level += delta;
                        out[offset++] += data[sample++] * level;
                        level += delta;
                        out[offset++] += data[sample++] * level;
                        level += delta;
                    }

                    stop += 3;
                    while (offset < stop) {
                        out[offset++] += data[sample++] * level;
                        level += delta;
                    }

                    this.gain = level >> 2;
                    this.position = sample << 8;
                }
            } else if (SoundSystem.stereo) {
                byte[] data = ((RawSound) this.buffer).data;
                int pos = this.position;
                int left = this.leftGain;
                int right = this.rightGain;
                int leftDelta = this.leftStep;
                int rightDelta = this.rightStep;
                int step = this.rate;
                // Subtracting gainStep * offset here, then adding gainStep times the final offset
                // below, advances the unused mono gain by exactly the number of frames mixed.
                this.gain -= this.gainStep * offset;
                int stop;
                // Counts the frames whose next sample, data[sample + 1], still lies before
                // endPosition: ceil((endPosition - 256 - pos) / step). With endPosition 1024, pos
                // 0 and step 256, this is 1023 / 256 = 3 frames. A zero rate would divide by zero,
                // so it mixes to rampEnd instead, repeating one sample.
                if (step == 0 || (stop = offset + (endPosition - pos + step - 257) / step) > rampEnd) {
                    stop = rampEnd;
                }

                int index = offset << 1;
                int limit = stop << 1;
                while (index < limit) {
                    int sample = pos >> 8;
                    byte low = data[sample];
                    // Linear interpolation between neighbouring samples using the fractional part
                    // of pos, giving a value with 8 extra bits. For example, bytes 10 and 20 at
                    // fraction 128 give 2560 + 1280 = 3840, which is 15 << 8.
                    int value = (low << 8) + (data[sample + 1] - low) * (pos & 255);
                    // Multiplying by the gain and shifting right 6 gives the contribution to the
                    // mix. The left and right gains each take their own step per frame.
                    out[index++] += value * left >> 6;
                    left += leftDelta;
                    out[index++] += value * right >> 6;
                    right += rightDelta;
                    pos += step;
                }

                // Counts the remaining frames up to endPosition as ceil((endPosition - pos) /
                // step). Continuing the example above, pos 768 gives 511 / 256 = 1 frame.
                if (step == 0 || (stop = (index >> 1) + (endPosition - pos + step - 1) / step) > rampEnd) {
                    stop = rampEnd;
                }

                limit = stop << 1;
                while (index < limit) {
                    byte low = data[pos >> 8];
                    // The last sample in the range has no neighbour inside it, so it is blended
                    // toward edgeSample, chosen by mix. That is the loop start sample when
                    // wrapping, the loop's own last sample at a ping-pong turn, and 0 at the end
                    // of the data.
                    int value = (low << 8) + (edgeSample - low) * (pos & 255);
                    out[index++] += value * left >> 6;
                    left += leftDelta;
                    out[index++] += value * right >> 6;
                    right += rightDelta;
                    pos += step;
                }

                // Converts the interleaved index back into a frame count for the caller.
                offset = index >> 1;
                this.gain += this.gainStep * offset;
                this.leftGain = left;
                this.rightGain = right;
                this.position = pos;
            } else {
                byte[] data = ((RawSound) this.buffer).data;
                int pos = this.position;
                int level = this.gain;
                int delta = this.gainStep;
                int step = this.rate;
                // Same bookkeeping as the stereo path: subtract here and add back after mixing, so
                // the unused stereo gains advance by the frames mixed.
                this.leftGain -= this.leftStep * offset;
                this.rightGain -= this.rightStep * offset;
                int stop;
                if (step == 0 || (stop = offset + (endPosition - pos + step - 257) / step) > rampEnd) {
                    stop = rampEnd;
                }

                while (offset < stop) {
                    int sample = pos >> 8;
                    byte low = data[sample];
                    out[offset++] += ((low << 8) + (data[sample + 1] - low) * (pos & 255)) * level >> 6;
                    level += delta;
                    pos += step;
                }

                if (step == 0 || (stop = offset + (endPosition - pos + step - 1) / step) > rampEnd) {
                    stop = rampEnd;
                }

                while (offset < stop) {
                    byte low = data[pos >> 8];
                    out[offset++] += ((low << 8) + (edgeSample - low) * (pos & 255)) * level >> 6;
                    level += delta;
                    pos += step;
                }

                this.leftGain += this.leftStep * offset;
                this.rightGain += this.rightStep * offset;
                this.gain = level;
                this.position = pos;
            }

            // Turns rampSteps back into the frames still to ramp. A nonzero value means the output
            // or the source range ran out first, so the caller handles that boundary.
            this.rampSteps -= offset;
            if (this.rampSteps != 0) {
                return offset;
            }

            // Integer steps can stop short of the goal gains. updateRamp either sets up a
            // unit-step ramp to close the gap (and the loop runs again) or settles the gains. When
            // a fade-out reaches silence, it unlinks and returns true, and the whole output range
            // counts as done.
            if (this.updateRamp()) {
                return end;
            }
        }

        // The steady-gain paths below mirror the ramp paths above without any per-frame gain
        // steps; they run once per call and always return.
        if (this.rate == 256 && (this.position & 255) == 0) {
            if (SoundSystem.stereo) {
                byte[] data = ((RawSound) this.buffer).data;
                int sample = this.position >> 8;
                int left = this.leftGain << 2;
                int right = this.rightGain << 2;
                int stop;
                // Same frame count as the ramp fast path, capped at the end of the output range
                // instead of rampEnd.
                if ((stop = offset + (endPosition >> 8) - sample) > end) {
                    stop = end;
                }

                int index = offset << 1;
                int limit = stop << 1;
                limit -= 6;
                while (index < limit) {
                    byte value = data[sample++];
                    out[index++] += value * left;
                    out[index++] += value * right;
                    value = data[sample++];
                    out[index++] += value * left;
                    out[index++] += value * right;
                    value = data[sample++];
                    out[index++] += value * left;
                    out[index++] += value * right;
                    value = data[sample++];
                    out[index++] += value * left;
                    out[index++] += value * right;
                }

                limit += 6;
                while (index < limit) {
                    byte value = data[sample++];
                    out[index++] += value * left;
                    out[index++] += value * right;
                }

                this.position = sample << 8;
                // Returns the frames written; if it is less than end, position has reached
                // endPosition.
                return index >> 1;
            }

            byte[] data = ((RawSound) this.buffer).data;
            int sample = this.position >> 8;
            int level = this.gain << 2;
            int stop;
            if ((stop = offset + (endPosition >> 8) - sample) > end) {
                stop = end;
            }

            // The same 4-frame unrolling as above, with no gain change between frames.
            stop -= 3;
            while (offset < stop) {
                out[offset++] += data[sample++] * level;
                out[offset++] += data[sample++] * level;
                out[offset++] += data[sample++] * level;
                out[offset++] += data[sample++] * level;
            }

            stop += 3;
            while (offset < stop) {
                out[offset++] += data[sample++] * level;
            }

            this.position = sample << 8;
            return offset;
        }

        if (SoundSystem.stereo) {
            byte[] data = ((RawSound) this.buffer).data;
            int pos = this.position;
            int left = this.leftGain;
            int right = this.rightGain;
            int step = this.rate;
            int stop;
            // Same interpolation bounds as the ramp path; a zero rate fills to end with one
            // repeated sample.
            if (step == 0 || (stop = offset + (endPosition - pos + step - 257) / step) > end) {
                stop = end;
            }

            int index = offset << 1;
            int limit = stop << 1;
            while (index < limit) {
                int sample = pos >> 8;
                byte low = data[sample];
                int value = (low << 8) + (data[sample + 1] - low) * (pos & 255);
                out[index++] += value * left >> 6;
                out[index++] += value * right >> 6;
                pos += step;
            }

            // Frames blended against edgeSample before position reaches endPosition, as in the
            // ramp path.
            if (step == 0 || (stop = (index >> 1) + (endPosition - pos + step - 1) / step) > end) {
                stop = end;
            }

            limit = stop << 1;
            while (index < limit) {
                byte low = data[pos >> 8];
                int value = (low << 8) + (edgeSample - low) * (pos & 255);
                out[index++] += value * left >> 6;
                out[index++] += value * right >> 6;
                pos += step;
            }

            this.position = pos;
            return index >> 1;
        }

        byte[] data = ((RawSound) this.buffer).data;
        int pos = this.position;
        int level = this.gain;
        int step = this.rate;
        int stop;
        // Mono version of the interpolation, with one int per frame and the constant mono gain.
        if (step == 0 || (stop = offset + (endPosition - pos + step - 257) / step) > end) {
            stop = end;
        }

        while (offset < stop) {
            int sample = pos >> 8;
            byte low = data[sample];
            out[offset++] += ((low << 8) + (data[sample + 1] - low) * (pos & 255)) * level >> 6;
            pos += step;
        }

        if (step == 0 || (stop = offset + (endPosition - pos + step - 1) / step) > end) {
            stop = end;
        }

        while (offset < stop) {
            byte low = data[pos >> 8];
            out[offset++] += ((low << 8) + (edgeSample - low) * (pos & 255)) * level >> 6;
            pos += step;
        }

        this.position = pos;
        return offset;
    }

    public final synchronized void setPosition(int newPosition) {
        // position has 8 fractional bits, so the upper bound is one step past the last sample.
        int limit = ((RawSound) this.buffer).data.length << 8;
        // Out-of-range values are pinned rather than rejected, into the same -1 to data.length <<
        // 8 range that mix and skip leave position in.
        if (newPosition < -1) {
            newPosition = -1;
        }

        if (newPosition > limit) {
            newPosition = limit;
        }

        this.position = newPosition;
    }

    public final synchronized int getTarget() {
        // Hides the fade-out marker, so callers see a fading cursor as having target 0.
        return this.target == Integer.MIN_VALUE ? 0 : this.target;
    }

    /**
     * Ends a running ramp at once by snapping the gains to the target; a pending fade-out becomes
     * a plain zero target. It does nothing when no ramp runs. Every end-of-data exit in mix and
     * skip calls it before unlink.
     */
    private void finishRamp() {
        if (this.rampSteps != 0) {
            if (this.target == Integer.MIN_VALUE) {
                this.target = 0;
            }

            this.rampSteps = 0;
            this.initGains();
        }

    }

    public final synchronized void rampTo(int steps, int newTarget, int newVolume) {
        // A step count of 0 applies the new level and pan at once.
        if (steps == 0) {
            this.setTarget(newTarget, newVolume);
        } else {
            int left = scaleLeft(newTarget, newVolume);
            int right = scaleRight(newTarget, newVolume);
            // If the stereo gains already match, only the ramp is cancelled; target and volume
            // keep their previous values.
            if (this.leftGain == left && this.rightGain == right) {
                this.rampSteps = 0;
            } else {
                // largest ends up as the biggest absolute change among the mono, left and right
                // gains.
                int largest = newTarget - this.gain;
                if (this.gain - newTarget > largest) {
                    largest = this.gain - newTarget;
                }

                if (left - this.leftGain > largest) {
                    largest = left - this.leftGain;
                }

                if (this.leftGain - left > largest) {
                    largest = this.leftGain - left;
                }

                if (right - this.rightGain > largest) {
                    largest = right - this.rightGain;
                }

                if (this.rightGain - right > largest) {
                    largest = this.rightGain - right;
                }

                // Capping steps at that change keeps the largest per-frame step at 1 or more after
                // integer division. For example, gain 0 to 100 with left 0 to 141 over 1000 steps
                // is cut to 141. Over 50 steps, gainStep is 2 and leftStep is 141 / 50 = 2,
                // leaving left 41 short, which updateRamp then closes one unit per frame.
                if (steps > largest) {
                    steps = largest;
                }

                this.rampSteps = steps;
                this.target = newTarget;
                this.volume = newVolume;
                this.gainStep = (newTarget - this.gain) / steps;
                this.leftStep = (left - this.leftGain) / steps;
                this.rightStep = (right - this.rightGain) / steps;
            }
        }
    }

    public final synchronized int getRate() {
        // Reports the speed without its sign; direction is only visible through the sign of the
        // field.
        return this.rate >= 0 ? this.rate : -this.rate;
    }

    public final boolean isRamping() {
        return this.rampSteps != 0;
    }

    @Override
    protected final SoundStream first() {
        return null;
    }

    /**
     * Sets the playback rate, keeping the current playback direction.
     */
    public final synchronized void setRate(int rate) {
        // The sign of the current rate decides the direction. While playing forward, a negative
        // argument plays backward. While playing backward, the argument is negated, so a negative
        // one plays forward.
        if (this.rate >= 0) {
            this.rate = rate;
        } else {
            this.rate = -rate;
        }
    }

    @Override
    protected final int getAvailable() {
        // Reports nothing to mix only when target is 0 and no ramp runs, the same test mix uses to
        // skip instead of mixing.
        return this.target == 0 && this.rampSteps == 0 ? 0 : 1;
    }

    @Override
    public final synchronized void mix(int[] buffer, int start, int len) {
        // Silent and steady: position advances as if mixed, without touching out, so timing and
        // loop counts still progress.
        if (this.target == 0 && this.rampSteps == 0) {
            this.skip(len);
            return;
        }

        RawSound raw = (RawSound) this.buffer;
        // Loop bounds and the data end are converted to the 8-fractional-bit scale of position.
        int loopStartPos = this.loopStart << 8;
        int loopEndPos = this.loopEnd << 8;
        int sampleEnd = raw.data.length << 8;
        int loopLength;
        // A loop with no length cannot be wrapped, since the modulo and division below would
        // divide by zero, so looping is turned off.
        if ((loopLength = loopEndPos - loopStartPos) <= 0) {
            this.loopCount = 0;
        }

        int index = start;
        int end = len + start;
        // Before the start: moving backward or standing still ends playback; moving forward
        // restarts from sample 0. The -1 left by reverse play-out lands here.
        if (this.position < 0) {
            if (this.rate <= 0) {
                this.finishRamp();
                unlink();
                return;
            }

            this.position = 0;
        }

        // At or past the end: moving forward or standing still ends playback; moving backward
        // starts from the last fractional position in the data.
        if (this.position >= sampleEnd) {
            if (this.rate >= 0) {
                this.finishRamp();
                unlink();
                return;
            }

            this.position = sampleEnd - 1;
        }

        if (this.loopCount < 0) {
            if (this.pingPong) {
                if (this.rate < 0) {
                    // Reverse leg of a ping-pong loop, mixed down to loop start. If position is
                    // still at or above loop start, the output filled first and nothing more is
                    // done.
                    index = this.mixReverse(buffer, start, loopStartPos, end, raw.data[this.loopStart]);
                    if (this.position >= loopStartPos) {
                        return;
                    }

                    // Reflects across loop start and flips the rate to forward. With loop start
                    // 1024, reaching 1000 lands at 2047 - 1000 = 1047.
                    this.position = loopStartPos + loopStartPos - 1 - this.position;
                    this.rate = -this.rate;
                }

                while (true) {
                    // Forward leg to loop end. The final frame blends against the loop's own last
                    // sample, since playback turns there.
                    int next = this.mixLoop(buffer, index, loopEndPos, end, raw.data[this.loopEnd - 1]);
                    if (this.position < loopEndPos) {
                        return;
                    }

                    // Reflects across loop end in the same way, then mixes the reverse leg from
                    // wherever the forward leg stopped in out.
                    this.position = loopEndPos + loopEndPos - 1 - this.position;
                    this.rate = -this.rate;
                    index = this.mixReverse(buffer, next, loopStartPos, end, raw.data[this.loopStart]);
                    if (this.position >= loopStartPos) {
                        return;
                    }

                    this.position = loopStartPos + loopStartPos - 1 - this.position;
                    this.rate = -this.rate;
                }
            }

            if (this.rate < 0) {
                while (true) {
                    // Plain loop played backward: the frame before loop start blends against the
                    // loop's last sample, because that sample comes next in reverse order.
                    index = this.mixReverse(buffer, index, loopStartPos, end, raw.data[this.loopEnd - 1]);
                    if (this.position >= loopStartPos) {
                        return;
                    }

                    // Wraps back below loop end by the same overshoot, modulo the loop length.
                    // With a loop from 1024 to 3072 (length 2048), position 1000 becomes 3071 -
                    // 2071 % 2048 = 3048, 24 below the end just as 1000 was 24 below the start.
                    this.position = loopEndPos - 1 - (loopEndPos - 1 - this.position) % loopLength;
                }
            }

            while (true) {
                index = this.mixLoop(buffer, index, loopEndPos, end, raw.data[this.loopStart]);
                if (this.position < loopEndPos) {
                    return;
                }

                // Forward wrap: position 3100 with the same loop becomes 1024 + 2076 % 2048 =
                // 1052.
                this.position = loopStartPos + (this.position - loopStartPos) % loopLength;
            }
        }

        // Breaking out of this block skips to the play-out toward the end or start of the data
        // once loopCount reaches 0.
        looping: {
            if (this.loopCount > 0) {
                if (this.pingPong) {
                    if (this.rate < 0) {
                        index = this.mixReverse(buffer, start, loopStartPos, end, raw.data[this.loopStart]);
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        this.position = loopStartPos + loopStartPos - 1 - this.position;
                        this.rate = -this.rate;
                        // In ping-pong mode each turn, at either end, uses up one count.
                        if (--this.loopCount == 0) {
                            break looping;
                        }
                    }

                    do {
                        index = this.mixLoop(buffer, index, loopEndPos, end, raw.data[this.loopEnd - 1]);
                        if (this.position < loopEndPos) {
                            return;
                        }

                        this.position = loopEndPos + loopEndPos - 1 - this.position;
                        this.rate = -this.rate;
                        // When the last count is used at the loop-end turn, rate is already
                        // negative, so the play-out after the block runs backward to the start of
                        // the data.
                        if (--this.loopCount == 0) {
                            break;
                        }

                        index = this.mixReverse(buffer, index, loopStartPos, end, raw.data[this.loopStart]);
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        this.position = loopStartPos + loopStartPos - 1 - this.position;
                        this.rate = -this.rate;
                    } while (--this.loopCount != 0);
                } else {
                    if (this.rate < 0) {
                        while (true) {
                            index = this.mixReverse(buffer, index, loopStartPos, end, raw.data[this.loopEnd - 1]);
                            if (this.position >= loopStartPos) {
                                return;
                            }

                            int wraps;
                            // wraps is how many loop lengths the position has fallen below loop
                            // end. If that uses up the remaining count, position moves up by only
                            // loopCount lengths and plays out backward. For example, count 3 and
                            // position 1000 in the 1024 to 3072 loop give 2071 / 2048 = 1 wrap,
                            // position 3048 and 2 counts left.
                            if ((wraps = (loopEndPos - 1 - this.position) / loopLength) >= this.loopCount) {
                                this.position += loopLength * this.loopCount;
                                this.loopCount = 0;
                                break looping;
                            }

                            this.position += loopLength * wraps;
                            this.loopCount -= wraps;
                        }
                    }

                    while (true) {
                        index = this.mixLoop(buffer, index, loopEndPos, end, raw.data[this.loopStart]);
                        if (this.position < loopEndPos) {
                            return;
                        }

                        int wraps;
                        // Forward version: with count 1 and position 3100, one wrap uses the last
                        // count, so position becomes 1052 and play-out continues forward to the
                        // end of the data.
                        if ((wraps = (this.position - loopStartPos) / loopLength) >= this.loopCount) {
                            this.position -= loopLength * this.loopCount;
                            this.loopCount = 0;
                            break;
                        }

                        this.position -= loopLength * wraps;
                        this.loopCount -= wraps;
                    }
                }
            }
        }

        // Play-out with no loop left. Edge sample 0 treats the space beyond the data as silence.
        if (this.rate < 0) {
            this.mixReverse(buffer, index, 0, end, 0);
            if (this.position < 0) {
                // Final position -1 is a special value
                this.position = -1;
                this.finishRamp();
                unlink();
                return;
            }
        } else {
            this.mixLoop(buffer, index, sampleEnd, end, 0);
            // Reaching the end parks position at data.length << 8, which makes the next mix or
            // skip stop at once.
            if (this.position >= sampleEnd) {
                this.position = sampleEnd;
                this.finishRamp();
                unlink();
            }
        }
    }

    @Override
    public final synchronized void skip(int count) {
        // Advances the ramp by count frames. A ramp that ends within them jumps straight to its
        // final gains.
        if (this.rampSteps > 0) {
            if (count >= this.rampSteps) {
                if (this.target == Integer.MIN_VALUE) {
                    this.target = 0;
                    this.rightGain = 0;
                    this.leftGain = 0;
                    this.gain = 0;
                    unlink();
                    // A fade-out that completes here stops the cursor, so position only advances
                    // by the frames the fade lasted.
                    count = this.rampSteps;
                }

                this.rampSteps = 0;
                this.initGains();
            } else {
                // Partial ramp: the gains move linearly by the skipped frames, just as mixing
                // would have moved them.
                this.gain += this.gainStep * count;
                this.leftGain += this.leftStep * count;
                this.rightGain += this.rightStep * count;
                this.rampSteps -= count;
            }
        }

        RawSound raw = (RawSound) this.buffer;
        int loopStartPos = this.loopStart << 8;
        int loopEndPos = this.loopEnd << 8;
        int sampleEnd = raw.data.length << 8;
        int loopLength;
        // Same zero-length loop guard as in mix.
        if ((loopLength = loopEndPos - loopStartPos) <= 0) {
            this.loopCount = 0;
        }

        if (this.position < 0) {
            if (this.rate <= 0) {
                this.finishRamp();
                unlink();
                return;
            }

            this.position = 0;
        }

        if (this.position >= sampleEnd) {
            if (this.rate >= 0) {
                this.finishRamp();
                unlink();
                return;
            }

            this.position = sampleEnd - 1;
        }

        // Moves the whole distance at once; the checks below then fold any overshoot back into the
        // loop or stop at the data bounds.
        this.position += this.rate * count;
        if (this.loopCount < 0) {
            if (!this.pingPong) {
                if (this.rate < 0) {
                    if (this.position >= loopStartPos) {
                        return;
                    }

                    // Same reverse wrap formula as mix: 1000 in the 1024 to 3072 loop becomes
                    // 3048.
                    this.position = loopEndPos - 1 - (loopEndPos - 1 - this.position) % loopLength;
                    return;
                }

                if (this.position < loopEndPos) {
                    return;
                }

                // Same forward wrap formula as mix: 3100 becomes 1052.
                this.position = loopStartPos + (this.position - loopStartPos) % loopLength;
                return;
            }

            if (this.rate < 0) {
                if (this.position >= loopStartPos) {
                    return;
                }

                this.position = loopStartPos + loopStartPos - 1 - this.position;
                this.rate = -this.rate;
            }

            // Ping-pong: reflects at loop end and then at loop start until position lies inside
            // the loop, flipping the rate at each reflection.
            while (this.position >= loopEndPos) {
                this.position = loopEndPos + loopEndPos - 1 - this.position;
                this.rate = -this.rate;
                if (this.position >= loopStartPos) {
                    return;
                }

                this.position = loopStartPos + loopStartPos - 1 - this.position;
                this.rate = -this.rate;
            }
        } else {
            looping: {
                if (this.loopCount > 0) {
                    if (this.pingPong) {
                        if (this.rate < 0) {
                            if (this.position >= loopStartPos) {
                                return;
                            }

                            // Each reflection uses one count, as in mix; running out breaks to the
                            // end-of-data checks.
                            this.position = loopStartPos + loopStartPos - 1 - this.position;
                            this.rate = -this.rate;
                            if (--this.loopCount == 0) {
                                break looping;
                            }
                        }

                        do {
                            if (this.position < loopEndPos) {
                                return;
                            }

                            this.position = loopEndPos + loopEndPos - 1 - this.position;
                            this.rate = -this.rate;
                            if (--this.loopCount == 0) {
                                break;
                            }

                            if (this.position >= loopStartPos) {
                                return;
                            }

                            this.position = loopStartPos + loopStartPos - 1 - this.position;
                            this.rate = -this.rate;
                        } while (--this.loopCount != 0);
                    } else if (this.rate < 0) {
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        int wraps;
                        // Same wrap count as mix. If the overshoot needs fewer passes than remain,
                        // position wraps and the method returns; otherwise all passes are spent
                        // and the end-of-data checks follow.
                        if ((wraps = (loopEndPos - 1 - this.position) / loopLength) < this.loopCount) {
                            this.position += loopLength * wraps;
                            this.loopCount -= wraps;
                            return;
                        }

                        this.position += loopLength * this.loopCount;
                        this.loopCount = 0;
                    } else {
                        if (this.position < loopEndPos) {
                            return;
                        }

                        int wraps;
                        // Forward counterpart: leftover overshoot beyond the last pass stays in
                        // position, so the checks below can end playback.
                        if ((wraps = (this.position - loopStartPos) / loopLength) < this.loopCount) {
                            this.position -= loopLength * wraps;
                            this.loopCount -= wraps;
                            return;
                        }

                        this.position -= loopLength * this.loopCount;
                        this.loopCount = 0;
                    }
                }
            }

            // Past the start going backward, or past the end going forward, the cursor parks at -1
            // or data.length << 8 and unlinks.
            if (this.rate < 0) {
                if (this.position < 0) {
                    // Final position -1 is a special value
                    this.position = -1;
                    this.finishRamp();
                    unlink();
                    return;
                }
            } else if (this.position >= sampleEnd) {
                this.position = sampleEnd;
                this.finishRamp();
                unlink();
            }
        }
    }

    /**
     * Mixes backward into out from offset until the sample position drops below
     * endPosition (8 fractional bits) or the output index reaches end.
     * edgeSample is interpolated against before the first sample.
     */
    private int mixReverse(int[] out, int offset, int endPosition, int end, int edgeSample) {
        // Same ramp loop as mixLoop, including rampSteps held as an absolute index during each
        // pass, but stepping downward through the data.
        while (this.rampSteps > 0) {
            int rampEnd;
            if ((rampEnd = offset + this.rampSteps) > end) {
                rampEnd = end;
            }

            this.rampSteps += offset;
            // At rate -256 on a whole sample, the bytes are read straight from data going down,
            // with the same 2-bit gain shift as the forward fast path.
            if (this.rate == -256 && (this.position & 255) == 0) {
                if (SoundSystem.stereo) {
                    byte[] data = ((RawSound) this.buffer).data;
                    int sample = this.position >> 8;
                    int left = this.leftGain << 2;
                    int right = this.rightGain << 2;
                    int leftDelta = this.leftStep << 2;
                    int rightDelta = this.rightStep << 2;
                    int stop;
                    // Frames until the sample index drops below endPosition >> 8, counting both
                    // ends. For example, sample 10 with endPosition 4 << 8 gives 10 - 3 = 7
                    // frames, samples 10 down to 4.
                    if ((stop = offset + sample - ((endPosition >> 8) - 1)) > rampEnd) {
                        stop = rampEnd;
                    }

                    // Keeps the unused mono gain in step with the stereo gains, as in mixLoop.
                    this.gain += this.gainStep * (stop - offset);
                    int index = offset << 1;
                    int limit = stop << 1;
                    // four samples per pass, the rest one at a time
                    limit -= 6;
                    while (index < limit) {
                        byte value = data[sample--];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                        value = data[sample--];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                        value = data[sample--];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                        value = data[sample--];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                    }

                    limit += 6;
                    while (index < limit) {
                        byte value = data[sample--];
                        out[index++] += value * left;
                        left += leftDelta;
                        out[index++] += value * right;
                        right += rightDelta;
                    }

                    this.leftGain = left >> 2;
                    this.rightGain = right >> 2;
                    // sample has stepped one below the last sample mixed, so position ends under
                    // endPosition when the range was finished, which is what the caller tests.
                    this.position = sample << 8;
                    offset = index >> 1;
                } else {
                    byte[] data = ((RawSound) this.buffer).data;
                    int sample = this.position >> 8;
                    int level = this.gain << 2;
                    int delta = this.gainStep << 2;
                    int stop;
                    if ((stop = offset + sample - ((endPosition >> 8) - 1)) > rampEnd) {
                        stop = rampEnd;
                    }

                    // Keeps the unused stereo gains in step with the mono gain.
                    this.leftGain += this.leftStep * (stop - offset);
                    this.rightGain += this.rightStep * (stop - offset);
                    stop -= 3;
                    while (offset < stop) {
                        out[offset++] += data[sample--] * level;
                        level += delta;
                        out[offset++] += data[sample--] * level;
                        level += delta;
                        out[offset++] += data[sample--] * level;
                        level += delta;
                        out[offset++] += data[sample--] * level;
                        level += delta;
                    }

                    stop += 3;
                    while (offset < stop) {
                        out[offset++] += data[sample--] * level;
                        level += delta;
                    }

                    this.gain = level >> 2;
                    this.position = sample << 8;
                }
            } else if (SoundSystem.stereo) {
                byte[] data = ((RawSound) this.buffer).data;
                int pos = this.position;
                int left = this.leftGain;
                int right = this.rightGain;
                int leftDelta = this.leftStep;
                int rightDelta = this.rightStep;
                int step = this.rate;
                // Subtract now and add back with the final offset, so the mono gain moves by the
                // frames mixed.
                this.gain -= this.gainStep * offset;
                int stop;
                // Counts the frames while data[sample - 1] is still at or above endPosition, that
                // is, while pos is at least endPosition + 256. With endPosition 1024, pos 2560 and
                // step -256: (1024 + 256 - 2560 - 256) / -256 = 6 frames.
                if (step == 0 || (stop = offset + (endPosition + 256 - pos + step) / step) > rampEnd) {
                    stop = rampEnd;
                }

                int index = offset << 1;
                int limit = stop << 1;
                while (index < limit) {
                    int sample = pos >> 8;
                    byte low = data[sample - 1];
                    // Blends data[sample - 1] and data[sample] by the fractional part of pos, on
                    // the same 8-extra-bit scale as mixLoop.
                    int value = (low << 8) + (data[sample] - low) * (pos & 255);
                    out[index++] += value * left >> 6;
                    left += leftDelta;
                    out[index++] += value * right >> 6;
                    right += rightDelta;
                    pos += step;
                }

                // Remaining frames while pos is at or above endPosition. Continuing the example,
                // pos 1024 gives (1024 - 1024 - 256) / -256 = 1 frame.
                if (step == 0 || (stop = (index >> 1) + (endPosition - pos + step) / step) > rampEnd) {
                    stop = rampEnd;
                }

                limit = stop << 1;
                while (index < limit) {
                    // The lowest sample of the range has no lower neighbour inside it, so it is
                    // blended with edgeSample, the sample mix chooses to precede it in playback
                    // order.
                    int value = (edgeSample << 8) + (data[pos >> 8] - edgeSample) * (pos & 255);
                    out[index++] += value * left >> 6;
                    left += leftDelta;
                    out[index++] += value * right >> 6;
                    right += rightDelta;
                    pos += step;
                }

                offset = index >> 1;
                this.gain += this.gainStep * offset;
                this.leftGain = left;
                this.rightGain = right;
                this.position = pos;
            } else {
                byte[] data = ((RawSound) this.buffer).data;
                int pos = this.position;
                int level = this.gain;
                int delta = this.gainStep;
                int step = this.rate;
                // Same subtract-then-add bookkeeping for the stereo gains in mono mode.
                this.leftGain -= this.leftStep * offset;
                this.rightGain -= this.rightStep * offset;
                int stop;
                if (step == 0 || (stop = offset + (endPosition + 256 - pos + step) / step) > rampEnd) {
                    stop = rampEnd;
                }

                while (offset < stop) {
                    int sample = pos >> 8;
                    byte low = data[sample - 1];
                    out[offset++] += ((low << 8) + (data[sample] - low) * (pos & 255)) * level >> 6;
                    level += delta;
                    pos += step;
                }

                if (step == 0 || (stop = offset + (endPosition - pos + step) / step) > rampEnd) {
                    stop = rampEnd;
                }

                while (offset < stop) {
                    out[offset++] += ((edgeSample << 8) + (data[pos >> 8] - edgeSample) * (pos & 255)) * level >> 6;
                    level += delta;
                    pos += step;
                }

                this.leftGain += this.leftStep * offset;
                this.rightGain += this.rightStep * offset;
                this.gain = level;
                this.position = pos;
            }

            // Same ramp exit as mixLoop: return while frames remain, otherwise let updateRamp
            // close the gap or end a finished fade-out.
            this.rampSteps -= offset;
            if (this.rampSteps != 0) {
                return offset;
            }

            if (this.updateRamp()) {
                return end;
            }
        }

        // Steady-gain paths mirror the ramp paths with no per-frame gain steps.
        if (this.rate == -256 && (this.position & 255) == 0) {
            if (SoundSystem.stereo) {
                byte[] data = ((RawSound) this.buffer).data;
                int sample = this.position >> 8;
                int left = this.leftGain << 2;
                int right = this.rightGain << 2;
                int stop;
                // Same inclusive sample count as the ramp fast path, capped at end.
                if ((stop = offset + sample - ((endPosition >> 8) - 1)) > end) {
                    stop = end;
                }

                int index = offset << 1;
                int limit = stop << 1;
                limit -= 6;
                while (index < limit) {
                    byte value = data[sample--];
                    out[index++] += value * left;
                    out[index++] += value * right;
                    value = data[sample--];
                    out[index++] += value * left;
                    out[index++] += value * right;
                    value = data[sample--];
                    out[index++] += value * left;
                    out[index++] += value * right;
                    value = data[sample--];
                    out[index++] += value * left;
                    out[index++] += value * right;
                }

                limit += 6;
                while (index < limit) {
                    byte value = data[sample--];
                    out[index++] += value * left;
                    out[index++] += value * right;
                }

                this.position = sample << 8;
                return index >> 1;
            }

            byte[] data = ((RawSound) this.buffer).data;
            int sample = this.position >> 8;
            int level = this.gain << 2;
            int stop;
            if ((stop = offset + sample - ((endPosition >> 8) - 1)) > end) {
                stop = end;
            }

            stop -= 3;
            while (offset < stop) {
                out[offset++] += data[sample--] * level;
                out[offset++] += data[sample--] * level;
                out[offset++] += data[sample--] * level;
                out[offset++] += data[sample--] * level;
            }

            stop += 3;
            while (offset < stop) {
                out[offset++] += data[sample--] * level;
            }

            this.position = sample << 8;
            return offset;
        }

        if (SoundSystem.stereo) {
            byte[] data = ((RawSound) this.buffer).data;
            int pos = this.position;
            int left = this.leftGain;
            int right = this.rightGain;
            int step = this.rate;
            int stop;
            // Same bounds as the ramp path; a zero rate fills to end with one repeated blend.
            if (step == 0 || (stop = offset + (endPosition + 256 - pos + step) / step) > end) {
                stop = end;
            }

            int index = offset << 1;
            int limit = stop << 1;
            while (index < limit) {
                int sample = pos >> 8;
                byte low = data[sample - 1];
                int value = (low << 8) + (data[sample] - low) * (pos & 255);
                out[index++] += value * left >> 6;
                out[index++] += value * right >> 6;
                pos += step;
            }

            if (step == 0 || (stop = (index >> 1) + (endPosition - pos + step) / step) > end) {
                stop = end;
            }

            limit = stop << 1;
            while (index < limit) {
                int value = (edgeSample << 8) + (data[pos >> 8] - edgeSample) * (pos & 255);
                out[index++] += value * left >> 6;
                out[index++] += value * right >> 6;
                pos += step;
            }

            this.position = pos;
            return index >> 1;
        }

        byte[] data = ((RawSound) this.buffer).data;
        int pos = this.position;
        int level = this.gain;
        int step = this.rate;
        int stop;
        // Mono reverse interpolation with a constant gain.
        if (step == 0 || (stop = offset + (endPosition + 256 - pos + step) / step) > end) {
            stop = end;
        }

        while (offset < stop) {
            int sample = pos >> 8;
            byte low = data[sample - 1];
            out[offset++] += ((low << 8) + (data[sample] - low) * (pos & 255)) * level >> 6;
            pos += step;
        }

        if (step == 0 || (stop = offset + (endPosition - pos + step) / step) > end) {
            stop = end;
        }

        while (offset < stop) {
            out[offset++] += ((edgeSample << 8) + (data[pos >> 8] - edgeSample) * (pos & 255)) * level >> 6;
            pos += step;
        }

        this.position = pos;
        return offset;
    }

    private boolean updateRamp() {
        // Called only when a ramp's frames have run out, so rampSteps is 0 on entry. Works out the
        // exact goal gains; the fade marker means all three are zero.
        int goal;
        int right;
        int left;
        if ((goal = this.target) == Integer.MIN_VALUE) {
            right = 0;
            left = 0;
            goal = 0;
        } else {
            left = scaleLeft(goal, this.volume);
            right = scaleRight(goal, this.volume);
        }

        // Goal reached. A fade-out stops the cursor, zeroes everything and returns true; otherwise
        // the gains are settled and false is returned with rampSteps still 0.
        if (this.gain == goal && this.leftGain == left && this.rightGain == right) {
            if (this.target == Integer.MIN_VALUE) {
                this.target = 0;
                this.rightGain = 0;
                this.leftGain = 0;
                this.gain = 0;
                unlink();
                return true;
            } else {
                this.initGains();
                return false;
            }
        }

        // Otherwise each gain moves 1 per frame toward its goal, for as many frames as the
        // smallest nonzero gap, so no gain passes its goal. For example, gain 2 short and left 5
        // short give a 2-frame ramp; the next call finds gain done and ramps left the other 3.
        if (this.gain < goal) {
            this.gainStep = 1;
            this.rampSteps = goal - this.gain;
        } else if (this.gain > goal) {
            this.gainStep = -1;
            this.rampSteps = this.gain - goal;
        } else {
            this.gainStep = 0;
        }

        if (this.leftGain < left) {
            this.leftStep = 1;
            if (this.rampSteps == 0 || this.rampSteps > left - this.leftGain) {
                this.rampSteps = left - this.leftGain;
            }
        } else if (this.leftGain > left) {
            this.leftStep = -1;
            if (this.rampSteps == 0 || this.rampSteps > this.leftGain - left) {
                this.rampSteps = this.leftGain - left;
            }
        } else {
            this.leftStep = 0;
        }

        if (this.rightGain < right) {
            this.rightStep = 1;
            if (this.rampSteps == 0 || this.rampSteps > right - this.rightGain) {
                this.rampSteps = right - this.rightGain;
            }
        } else if (this.rightGain > right) {
            this.rightStep = -1;
            if (this.rampSteps == 0 || this.rampSteps > this.rightGain - right) {
                this.rampSteps = this.rightGain - right;
            }
        } else {
            this.rightStep = 0;
        }

        return false;
    }

    public final synchronized int getVolume2() {
        // Any negative pan is reported as -1, which scaleLeft and scaleRight treat like any other
        // negative value.
        return this.volume < 0 ? -1 : this.volume;
    }

    private static int scaleRight(int level, int pan) {
        // Returns level * sqrt(pan / 8192), rounded, where 0.0001220703125 is 1/8192. Pan 8192
        // gives level, 16384 about 1.414 times level and 0 gives 0; a negative pan gives -level.
        return pan < 0 ? -level : (int) ((double) level * Math.sqrt((double) pan * 0.0001220703125D) + 0.5D);
    }

    @Override
    protected final SoundStream next() {
        return null;
    }

    public final synchronized void fadeOut(int steps) {
        // A step count of 0 silences at once and unlinks.
        if (steps == 0) {
            this.resetPosition(0);
            unlink();
        } else if (this.leftGain == 0 && this.rightGain == 0) {
            this.rampSteps = 0;
            this.target = 0;
            this.gain = 0;
            unlink();
        } else {
            // largest becomes the biggest absolute gain among the three.
            int largest = -this.gain;
            if (this.gain > largest) {
                largest = this.gain;
            }

            if (-this.leftGain > largest) {
                largest = -this.leftGain;
            }

            if (this.leftGain > largest) {
                largest = this.leftGain;
            }

            if (-this.rightGain > largest) {
                largest = -this.rightGain;
            }

            if (this.rightGain > largest) {
                largest = this.rightGain;
            }

            // Capped as in rampTo, so the largest per-frame step is at least 1 after division.
            if (steps > largest) {
                steps = largest;
            }

            this.rampSteps = steps;
            // The marker makes updateRamp and skip unlink once the gains reach zero, and makes
            // getTarget report 0 in the meantime.
            this.target = Integer.MIN_VALUE;
            this.gainStep = -this.gain / steps;
            this.leftStep = -this.leftGain / steps;
            this.rightStep = -this.rightGain / steps;
        }
    }

    private static int scaleLeft(int level, int pan) {
        // Mirror of scaleRight: level * sqrt((16384 - pan) / 8192), so pan 0 turns 100 into 141
        // and 16384 gives 0. For any pan from 0 to 16384, the squares of the left and right
        // results sum to twice the squared level, keeping total power constant across the pan.
        return pan < 0 ? level : (int) ((double) level * Math.sqrt((double) (16384 - pan) * 0.0001220703125D) + 0.5D);
    }

    public final synchronized void reverse(boolean unused) {
        // Always sets playback backward at the current speed; the argument is ignored. The
        // absolute value uses the same sign-mask step as getVolume.
        this.rate = (this.rate ^ this.rate >> 31) + (this.rate >>> 31);
        this.rate = -this.rate;
    }

    public static SoundCursor createScaled(RawSound sound, int unused, int level) {
        // Builds a cursor with a rate derived from the sound's sample rate (shifted into 8
        // fractional bits) and SoundSystem.sampleRate, the default pan 8192 and target level << 6.
        // It returns null for missing or empty data, and the second argument is ignored.
        return sound.data != null && sound.data.length != 0 ? new SoundCursor(sound, (int) (((long) sound.sampleRate << 8) * 100L / (SoundSystem.sampleRate * -395137804)), level << 6) : null;
    }

    /**
     * Applies a new target and pan at once and drops any ramp in progress; a pending fade-out
     * marker is overwritten as well.
     */
    private synchronized void setTarget(int newTarget, int newVolume) {
        this.target = newTarget;
        this.volume = newVolume;
        this.rampSteps = 0;
        this.initGains();
    }
}
