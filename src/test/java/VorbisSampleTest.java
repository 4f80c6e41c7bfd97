/*
 * Decodes a generated Vorbis tone through SoundLoader.loadSound from an Archive filled in memory,
 * and checks its rate, length, level and pitch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

public class VorbisSampleTest {

    private static byte[] resource(String name) throws Exception {
        try (InputStream in = VorbisSampleTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void decodesAVorbisSample() throws Exception {
        // Group 0 holds the shared setup header, group 1 a quarter second of a 440 Hz sine at half
        // scale, both made with a stock Vorbis encoder (mono, 22050 Hz).
        Archive samples = new Archive(false, false) {
        };
        samples.fileData = new Object[][]{{resource("/vorbis-setup.bin")}, {resource("/vorbis-tone.bin")}};
        RawSound sound = new SoundLoader(samples, samples).loadSound(1, null);
        assertEquals(22050, sound.sampleRate);
        // A quarter second at 22050 Hz is 5512.5 samples, of which 5512 are expected.
        assertEquals(5512, sound.data.length);
        int peak = 0;
        int crossings = 0;
        for (int i = 1; i < sound.data.length; i++) {
            peak = Math.max(peak, Math.abs(sound.data[i]));
            if (sound.data[i - 1] < 0 && sound.data[i] >= 0) {
                crossings++;
            }
        }
        assertTrue(peak > 56 && peak < 72);
        // 440 Hz over 0.25 s is 110 cycles, each with one rise from negative to non-negative; the
        // tolerance of 2 allows for the ends.
        assertEquals(110, crossings, 2);
    }
}
