public class SoundResampler {
    static String label;
    int inputCount;
    int outputRate;
    int[][] kernel;
    public static boolean enabled;

    /**
     * Removes both sound cursors of every area sound from the mixer before the list is cleared,
     * because clearing first would leave them playing with nothing pointing at them. Nulling keeps
     * a second removal from happening.
     */
    static void releaseAll() {
        for (CameraState task = (CameraState) CameraState.pool.first(); task != null; task = (CameraState) CameraState.pool.next()) {
            if (task.cachedView != null) {
                MouseSampler.scene.release(task.cachedView);
                task.cachedView = null;
            }
            if (task.view != null) {
                MouseSampler.scene.release(task.view);
                task.view = null;
            }
        }
        CameraState.pool.clear();
    }

    final int scaleIndex(int index) {
        if (kernel != null) {
            // The long cast widens before the multiply by index, so that product cannot overflow
            // int. The +6 matches the offset of each kernel row's center.
            index = 6 + (int) ((long) (outputRate * -1116962311) * index / (inputCount * -654581349));
        }

        return index;
    }

    /**
     * Spreads every input sample over the 14 output samples around its position with the kernel
     * row of its phase, so the output is 6 samples late, as scaleIndex assumes. Without a kernel
     * the input is returned as it is.
     */
    final byte[] resample(byte[] input) {
        if (kernel == null) {
            return input;
        }

        int inCount = inputCount * -654581349;
        int outCount = outputRate * -1116962311;
        int[] sums = new int[(int) ((long) input.length * outCount / inCount) + 14];
        int position = 0;
        int phase = 0;

        for (int i = 0; i < input.length; ++i) {
            int sample = input[i];
            int[] taps = kernel[phase];
            for (int tap = 0; tap < 14; ++tap) {
                sums[position + tap] += sample * taps[tap];
            }

            phase += outCount;
            int step = phase / inCount;
            position += step;
            phase -= step * inCount;
        }

        byte[] output = new byte[sums.length];
        for (int i = 0; i < output.length; ++i) {
            int value = sums[i] + 32768 >> 16;
            output[i] = (byte) (value < -128 ? -128 : (value > 127 ? 127 : value));
        }

        return output;
    }

    final int scaleRate(int rate) {
        return kernel == null ? rate : (int) ((long) rate * (outputRate * -1116962311) / (inputCount * -654581349));
    }

    /**
     * A target equal to the source rate builds no kernel, so scaleIndex then returns its input
     * unchanged. Both rates are reduced by their gcd: 22050 to 44100 gives gcd 22050 and one phase
     * row. Going down, the taps are a sinc at the output rate scaled by out/in; going up, a sinc at
     * the input rate with a gain of 1, which interpolates between the input samples.
     */
    public SoundResampler(int sourceRate, int targetRate) {
        if (targetRate != sourceRate) {
            int gcd = MathUtils.gcd(sourceRate, targetRate);
            int inRed = sourceRate / gcd;
            int outRed = targetRate / gcd;
            inputCount = inRed * -1587962733;
            outputRate = outRed * 1229090889;

            this.kernel = new int[inRed][14];

            // Hamming-windowed sinc taps, one row per input phase
            for (int phase = 0; phase < inRed; ++phase) {
                int[] taps = this.kernel[phase];
                // Each phase gets a fractional center, so phase 1 of 3 gives 6.333.
                double center = (double) phase / inRed + 6.0D;

                int start;
                // Taps run from floor(center - 6) to ceil(center + 7), clamped to the 14 kernel
                // slots.
                if ((start = (int) Math.floor(center - 7.0D + 1.0D)) < 0) {
                    start = 0;
                }

                int end;
                if ((end = (int) Math.ceil(center + 7.0D)) > 14) {
                    end = 14;
                }

                double ratio = Math.min(1.0D, (double) outRed / inRed);

                for (int tap = start; tap < end; ++tap) {
                    double angle = 3.141592653589793D * ((double) tap - center)
                            * Math.min(1.0D, (double) inRed / outRed);
                    double gain = ratio;
                    // Near zero the sinc limit is used instead, which avoids dividing by zero.
                    if (angle < -1.0E-4D || angle > 1.0E-4D) {
                        gain = ratio * (Math.sin(angle) / angle);
                    }

                    // Taps are scaled by 65536 and rounded to nearest. A tap sitting exactly on
                    // the center holds 65536 times the ratio, since the window is 1 there.
                    taps[tap] = (int) Math.floor(0.5D
                            + gain * (0.54D + 0.46D * Math.cos((tap - center) * 0.2243994752564138D)) * 65536.0D);
                }
            }

        }
    }

    /**
     * Returns null unless every frame file in the group is decoded, along with the base named by
     * its first two bytes read big-endian. The loop keeps checking after a miss. An exception
     * while building also yields null.
     */
    public static FrameSet loadIfComplete(Archive frames, Archive bases, int group, boolean flag) {
        boolean complete = true;
        int[] fileIds = frames.groupFileIds[group];

        for (int file = 0; file < fileIds.length; ++file) {
            byte[] data;
            if ((data = frames.getFileDecoded(group, fileIds[file])) == null) {
                complete = false;
            } else if (bases.getFileDecoded((data[0] & 255) << 8 | data[1] & 255, 0) == null) {
                complete = false;
            }
        }

        if (!complete) {
            return null;
        } else {
            try {
                return new FrameSet(frames, bases, group, false);
            } catch (Exception exception) {
                return null;
            }
        }
    }

    /**
     * If the clock stepped back since the last call, the gap is added to drift so results never go
     * below an earlier one. With last 1000 and now 990, drift grows by 10 and the call returns
     * 1000. Synchronized because the shared state is read and updated together.
     */
    public static synchronized long nextTimestamp() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis < WorldUtil.lastTimestamp * -938124017927801503L) {
            WorldUtil.drift += (-938124017927801503L * WorldUtil.lastTimestamp - currentTimeMillis) * -5929094679775521999L;
        }

        WorldUtil.lastTimestamp = currentTimeMillis * -3133561478630560095L;
        return currentTimeMillis + WorldUtil.drift * 2252224825361966545L;
    }

    static int spriteCount(int id) {
        SpriteTable table;
        // Unknown ids count as zero sprites.
        if ((table = (SpriteTable) PacketProcessor.lookupMap.get(id)) == null) {
            return 0;
        } else {
            return table.count * 20030413;
        }
    }

    /**
     * -1 and unused entries are ignored. Definitions of type 2 survive, and the row is dropped
     * only when none of them remain. The used flag is cleared only when a definition row existed.
     */
    public static void clearEntry(int index) {
        if (index != -1 && ObjectDefinition.usedFlags[index]) {
            Archive archive = ObjectDefinition.archiveIndexA;
            for (int file = 0; file < archive.fileData[index].length; ++file) {
                archive.fileData[index][file] = null;
            }

            if (ObjectDefinition.definitionCache[index] != null) {
                boolean allCleared = true;

                for (int slot = 0; slot < ObjectDefinition.definitionCache[index].length; ++slot) {
                    if (ObjectDefinition.definitionCache[index][slot] != null) {
                        if (ObjectDefinition.definitionCache[index][slot].type * -1878336627 != 2) {
                            ObjectDefinition.definitionCache[index][slot] = null;
                        } else {
                            allCleared = false;
                        }
                    }
                }

                if (allCleared) {
                    ObjectDefinition.definitionCache[index] = null;
                }

                ObjectDefinition.usedFlags[index] = false;
            }
        }
    }

    /**
     * Only the two-rate constructor can be used.
     */
    SoundResampler() {
        throw new Error();
    }

}
