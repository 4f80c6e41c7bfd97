/**
 * A MIDI program: for each of the 128 keys, the sample to play and how (root pitch, gain, pan,
 * exclusive group, envelope). Ints that MidiSynthesizer reads encoded are stored encoded.
 */
public final class Instrument extends LinkNode {

    /**
     * Stored multiplied by a constant.
     */
    int volumeScale;

    /**
     * The constructor never fills these sounds, so every entry is null until they are set.
     */
    RawSound[] sounds = new RawSound[128];

    /**
     * Sample id of each key plus one (bit 0 of the id picks a Vorbis sample over a synthesized
     * one, bits 2 and up the index), or 0 once loaded or when the key is unused.
     */
    int[] pendingIds = new int[128];

    /**
     * Root pitch in 1/256 semitones; a negative value marks a looping sample.
     */
    short[] startOffsets = new short[128];

    /**
     * Raw gain byte 0..255 of each key.
     */
    int[] gains = new int[128];

    /**
     * Pan of each key, 64 is the channel's own.
     */
    byte[] velocities = new byte[128];

    /**
     * Exclusive group of each key, or -1.
     */
    int[] groups = new int[128];

    /**
     * Keys in one range share the same envelope object, so a change to it reaches all of those
     * keys.
     */
    DataBlock[] envelopes = new DataBlock[128];

    /**
     * Layout: volume scale byte; envelope count byte and the envelopes; key range count byte, then
     * per range first key, last key, sample id plus one (short, 0 for none), root (signed short),
     * gain, pan, group + 1 and envelope index, one byte each unless said.
     */
    Instrument(byte[] bytes) {
        PacketBuffer buffer = new PacketBuffer(bytes);
        this.volumeScale = buffer.readUnsignedByte() * 511101199;
        // One count byte, so an instrument has at most 255 envelopes.
        DataBlock[] shapes = new DataBlock[buffer.readUnsignedByte()];

        for (int index = 0; index < shapes.length; ++index) {
            shapes[index] = readEnvelope(buffer);
        }

        // Ranges are applied in order, so a later range overwrites any keys it shares with an
        // earlier one.
        for (int ranges = buffer.readUnsignedByte(); ranges > 0; --ranges) {
            int first = buffer.readUnsignedByte();
            int last = buffer.readUnsignedByte();
            int sample = buffer.readUnsignedShort();
            int root = buffer.readShort();
            int gain = buffer.readUnsignedByte();
            byte pan = buffer.readByte();
            // A stored 0 becomes group -1, meaning none.
            int group = buffer.readUnsignedByte() - 1;
            // The envelope index must be less than the envelope count read above, or the array
            // access throws.
            DataBlock shape = shapes[buffer.readUnsignedByte()];

            // Keys first to last inclusive, so 60..62 sets keys 60, 61 and 62; a first key above
            // the last sets nothing, and a key above 127 throws.
            for (int key = first; key <= last; ++key) {
                this.pendingIds[key] = sample;
                this.startOffsets[key] = (short) root;
                this.gains[key] = gain;
                this.velocities[key] = pan;
                this.groups[key] = group;
                this.envelopes[key] = shape;
            }
        }
    }

    /**
     * Attack and release points as (position, gain) byte pairs, gain 64 being unity; then decay,
     * decay, attack and release rate factors, and vibrato rate, depth and delay.
     */
    private static DataBlock readEnvelope(PacketBuffer buffer) {
        DataBlock envelope = new DataBlock();
        int points = buffer.readUnsignedByte();
        if (points > 0) {
            // Two bytes per point, so 3 points take 6 bytes.
            envelope.extraData = new byte[points << 1];
            buffer.readBytes(envelope.extraData, 0, points << 1);
        }

        points = buffer.readUnsignedByte();
        if (points > 0) {
            envelope.data = new byte[points << 1];
            buffer.readBytes(envelope.data, 0, points << 1);
        }

        // Each field is stored multiplied by a constant; the three read with readByte are signed.
        envelope.typeId = buffer.readUnsignedByte() * 1148047857;
        envelope.length = buffer.readByte() * -512476909;
        envelope.offset = buffer.readByte() * 82887611;
        envelope.flags = buffer.readByte() * -1824239391;
        envelope.startTime = buffer.readUnsignedByte() * -1016419175;
        envelope.capacity = buffer.readUnsignedByte() * 1778739331;
        envelope.endTime = buffer.readUnsignedByte() * 871211463;
        return envelope;
    }
}
