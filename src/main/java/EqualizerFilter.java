/**
 * Audio filter whose coefficients are interpolated over time
 */

public final class EqualizerFilter {

    private static float gain;

    static int gainFixed;

    /**
     * Holds the number of two-pole sections per channel. Each section adds two coefficients, so
     * the eight-slot rows hold at most four sections.
     */
    int[] orderCount = new int[2];

    /**
     * Indexed as [channel][start or end][section], like amplitudes. The time argument blends entry
     * 0 into entry 1.
     */
    int[][][] frequencies = new int[2][2][4];

    int[][][] amplitudes = new int[2][2][4];

    int[] gainEnvelope = new int[2];

    /**
     * These rows are static and shared, so each computeCoefficients call overwrites the previous
     * results for that channel.
     */
    private static float[][] coefficients = new float[2][8];

    static int[][] fixedCoefficients = new int[2][8];

    private float attenuation(int channel, int section, float time) {
        // Interpolates the section's amplitude by time (the start value at 0, the end value at 1),
        // then turns the scaled value into the radius 1 - 10^(-x/20).
        float attenuationDb = this.amplitudes[channel][0][section] + (this.amplitudes[channel][1][section] - this.amplitudes[channel][0][section]) * time;
        return 1.0F - (float) Math.pow(10.0D, -attenuationDb * 0.0015258789F / 20.0F);
    }

    private float normalizedFrequency(int channel, int section, float frequency) {
        float cents = this.frequencies[channel][0][section] + frequency * (this.frequencies[channel][1][section] - this.frequencies[channel][0][section]);
        // Each fixed step of the interpolated value multiplies the frequency by the same factor.
        // The result is then scaled by pi / 11025.
        float hertz = 32.703197F * (float) Math.pow(2.0D, cents * 0.00012207031F);
        return 3.1415927F * hertz / 11025.0F;
    }

    /**
     * Returns the number of coefficients written, which is twice orderCount, or 0 for a channel
     * with no sections. Only a call with channel 0 updates gain and gainFixed.
     */
    final int computeCoefficients(int channel, float time) {
        if (channel == 0) {
            float gainDb = this.gainEnvelope[0] + (this.gainEnvelope[1] - this.gainEnvelope[0]) * time;
            gain = (float) Math.pow(0.1D, gainDb * 0.0030517578F / 20.0F);
            gainFixed = (int) (gain * 65536.0F);
        }

        if (this.orderCount[channel] == 0) {
            return 0;
        } else {
            float firstAttenuation = this.attenuation(channel, 0, time);
            coefficients[channel][0] = -2.0F * firstAttenuation * (float) Math.cos(this.normalizedFrequency(channel, 0, time));
            coefficients[channel][1] = firstAttenuation * firstAttenuation;

            int section;
            // Multiplies the polynomial built so far (with an implied leading 1) by 1 + linear*z +
            // squared*z^2. The top terms are set first and the loop runs downward, so each update
            // still reads the old lower terms.
            for (section = 1; section < this.orderCount[channel]; ++section) {
                float sectionAttenuation = this.attenuation(channel, section, time);
                float linear = -2.0F * sectionAttenuation * (float) Math.cos(this.normalizedFrequency(channel, section, time));
                float squared = sectionAttenuation * sectionAttenuation;
                coefficients[channel][(section << 1) + 1] = coefficients[channel][(section << 1) - 1] * squared;
                coefficients[channel][section << 1] = coefficients[channel][(section << 1) - 1] * linear + coefficients[channel][(section << 1) - 2] * squared;

                for (int term = (section << 1) - 1; term >= 2; --term) {
                    coefficients[channel][term] += coefficients[channel][term - 1] * linear + coefficients[channel][term - 2] * squared;
                }

                coefficients[channel][1] += coefficients[channel][0] * linear + squared;
                coefficients[channel][0] += linear;
            }

            // The overall gain scales only channel 0's coefficients.
            if (channel == 0) {
                for (section = 0; section < this.orderCount[0] << 1; ++section) {
                    coefficients[0][section] *= gain;
                }
            }

            for (section = 0; section < this.orderCount[channel] << 1; ++section) {
                // Converts to 16.16 fixed point; for example, 0.5 becomes 32768.
                fixedCoefficients[channel][section] = (int) (coefficients[channel][section] * 65536.0F);
            }

            return this.orderCount[channel] << 1;
        }
    }


}
