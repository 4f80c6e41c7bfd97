/**
 * A song: the bytes of a standard MIDI file, and while its instruments load, the keys struck per
 * program (MidiSynthesizer.loadSequence).
 */
public final class MidiSequence {

    byte[] data;

    NodeHashTable holders;

    MidiSequence(PacketBuffer buffer) {
        // The buffer's backing array is kept from index 0, whatever the buffer's current offset.
        this.data = buffer.data;
    }
}
