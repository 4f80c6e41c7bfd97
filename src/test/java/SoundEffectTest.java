/*
 * Renders the sine effect that MidiSynthesizerTest builds, then checks its sample rate, its
 * length, its loudness by peak sample and its pitch by counting upward zero crossings. The second
 * test runs the same samples through SoundResampler, once at equal rates and once doubled.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundEffectTest {

    @Test
    public void synthesizesATone() throws Exception {
        SoundEffect effect = new SoundEffect(new PacketBuffer(MidiSynthesizerTest.sineEffect()));
        RawSound sound = effect.render();
        assertEquals(22050, sound.sampleRate);
        assertEquals(11025, sound.data.length); // 500 ms at 22050 Hz
        int peak = 0;
        int crossings = 0;
        for (int i = 1; i < sound.data.length; i++) {
            peak = Math.max(peak, Math.abs(sound.data[i]));
            // Each negative-to-non-negative step marks one cycle, so a 440 Hz tone gives about 220
            // crossings in 0.5 s.
            if (sound.data[i - 1] < 0 && sound.data[i] >= 0) {
                crossings++;
            }
        }
        assertTrue(peak > 50); // 16000 of 32767 is about 62 in 8 bits
        assertEquals(220, crossings, 2); // 440 Hz over half a second
    }

    @Test
    public void resamplerConvertsFromItsSourceRate() throws Exception {
        byte[] tone = new SoundEffect(new PacketBuffer(MidiSynthesizerTest.sineEffect())).render().data;
        // With equal source and target rates, the output must be the same samples.
        assertArrayEquals(tone, new SoundResampler(44100, 44100).resample(tone));
        byte[] doubled = new SoundResampler(22050, 44100).resample(tone);
        // Doubling 11025 samples gives 22050, and the resampled array holds 14 more, 22064 in all.
        assertEquals(2 * tone.length + 14, doubled.length);
        int peak = 0;
        int crossings = 0;
        for (int i = 1; i < doubled.length; i++) {
            peak = Math.max(peak, Math.abs(doubled[i]));
            if (doubled[i - 1] < 0 && doubled[i] >= 0) {
                crossings++;
            }
        }
        assertEquals(220, crossings, 2); // still 440 Hz, at twice the samples
        assertEquals(62, peak, 6); // and as loud, give or take the filter's ripple
    }
}
