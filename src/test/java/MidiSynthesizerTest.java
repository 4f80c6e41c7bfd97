/*
 * Builds a one-note MIDI sequence, an instrument table and a sine sound effect in memory, then
 * checks that the synthesizer plays them audibly. sineEffect writes the effect bytes, and
 * SoundEffectTest reuses them. archiveOf wraps any byte array as the only entry of an archive's
 * fileData. audible scans the mixed buffer. The test sets the global sample rate and mono output
 * first, and only then constructs the synthesizer and calls loadSequence, start and mix in that
 * order.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class MidiSynthesizerTest {

    /** Sound effect file: one 440 Hz sine tone of 500 ms, nine empty slots, no loop. */
    static byte[] sineEffect() throws IOException {
        // DataOutputStream writes every int and short big-endian, so the bytes come out in the
        // order written here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2); // pitch envelope: sine, 440 Hz throughout, two points
        out.writeInt(440);
        out.writeInt(440);
        out.writeByte(2);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(65535);
        out.writeShort(65535);
        out.writeByte(0); // volume envelope: level 16000 throughout
        out.writeInt(16000);
        out.writeInt(16000);
        out.writeByte(2);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(65535);
        out.writeShort(65535);
        out.writeByte(0); // no vibrato
        out.writeByte(0); // no tremolo
        out.writeByte(1); // one harmonic at full volume
        out.writeByte(100);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0); // no echo
        out.writeByte(0);
        out.writeShort(500); // duration
        out.writeShort(0); // start
        out.writeByte(0); // no filter
        // Slots 1 to 9 take one zero byte each, so the loop writes exactly nine bytes before the
        // two closing shorts.
        for (int slot = 1; slot < 10; slot++) {
            out.writeByte(0);
        }
        out.writeShort(0);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    static Archive archiveOf(byte[] file) {
        // The empty braces make an anonymous subclass of Archive; nothing else about it is
        // configured.
        Archive archive = new Archive(false, false) {
        };
        // One group holding one file, so the given bytes sit at fileData[0][0].
        archive.fileData = new Object[][]{{file}};
        return archive;
    }

    /**
     * Returns true at the first sample whose magnitude exceeds 1000; an empty or near-silent
     * buffer gives false.
     */
    static boolean audible(int[] samples) {
        for (int sample : samples) {
            if (Math.abs(sample) > 1000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsANoteOfASequenceThroughTheSynthesizer() throws IOException {
        // Program 0 maps every key to synthesized sample 0 (id 1), rooted at key 60.
        byte[] instrument = {
            16, // volume scale
            1, 0, 0, 0, 0, 0, 0, 0, 0, 0, // one envelope: no points, no decay, no vibrato
            1, 0, 127, 0, 1, 60, 0, (byte) 128, 64, 0, 0, // keys 0-127
        };
        // Each event is a delta time in ticks followed by status and data bytes. The 96-tick delta
        // equals the header's 96 ticks per quarter note, so the note off falls exactly one quarter
        // note after the note on.
        byte[] track = {
            0, (byte) 0xc0, 0, // program 0
            0, (byte) 0x90, 60, 127, // note on, key 60
            96, (byte) 0x80, 60, 0, // note off a quarter note later
            0, (byte) 0xff, 0x2f, 0, // end of track
        };
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // A standard MIDI header chunk ("MThd", length 6) for format 0, one track and 96 ticks per
        // quarter note, followed by one "MTrk" chunk whose length is the track array's.
        out.writeInt(0x4d546864);
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeInt(0x4d54726b);
        out.writeInt(track.length);
        out.write(track);

        // These statics are set before new MidiSynthesizer() and the loading that follows it.
        Config.sampleRate = -1170216006; // 22050
        Config.stereo = false;
        MidiSynthesizer synthesizer = new MidiSynthesizer();
        MidiSequence song = new MidiSequence(new PacketBuffer(file.toByteArray()));
        // Sound effect archive holding the sine effect as its only file; the second archive is
        // empty.
        SoundLoader loader = new SoundLoader(archiveOf(sineEffect()), archiveOf(new byte[0]));
        // The assertion requires loading to succeed on the first call with these in-memory
        // archives.
        assertTrue(synthesizer.loadSequence(song, archiveOf(instrument), loader, 22050));
        synthesizer.start(song, false);
        assertTrue(synthesizer.isPlaying());

        // 4410 samples are 0.2 s at 22050 Hz.
        int[] samples = new int[4410];
        synthesizer.mix(samples, 0, samples.length);
        assertTrue(audible(samples));
    }
}
