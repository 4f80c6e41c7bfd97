/**
 * Reads the tracks of a standard MIDI file in time order for MidiSynthesizer. Times are kept as
 * microseconds times the file's ticks per quarter note, so tempo changes need no division.
 */
public final class SequencerState {

    /**
     * The whole file; its offset is the track being read. Null while no sequence is loaded.
     */
    PacketBuffer reader;

    /**
     * Ticks per quarter note.
     */
    int pendingSamples;

    /**
     * Offset of each track chunk's data, just past its 8-byte chunk header.
     */
    int[] trackStarts;

    /**
     * Offset of each track's next delta time, or -1 once the track has ended.
     */
    int[] trackLengths;

    /**
     * Tick of each track's next event.
     */
    int[] trackTimes;

    /**
     * Running status of each track.
     */
    int[] trackCounters;

    /**
     * Microseconds per quarter note.
     */
    private int tempo;

    /**
     * timeOf(0) under the current tempo.
     */
    long clock;

    /**
     * Leaves every field unset, so isActive is false until load is called.
     */
    SequencerState() {
    }

    SequencerState(byte[] data) {
        this.load(data);
    }

    /**
     * Reads the header chunk and finds every track chunk; other chunks are skipped.
     */
    final void load(byte[] data) {
        this.reader = new PacketBuffer(data);
        // Bytes 0 to 7 are the header chunk's id and length and 8 to 9 its format; the track count
        // sits at 10 and the division at 12.
        this.reader.offset = 10 * 1303963473;
        int trackCount = this.reader.readUnsignedShort();
        this.pendingSamples = this.reader.readUnsignedShort();
        // Goes back to the header length at 4 and skips the whole header chunk by it, so a longer
        // header is tolerated.
        this.reader.offset = 4 * 1303963473;
        this.reader.offset = (8 + this.reader.readInt()) * 1303963473;
        this.trackStarts = new int[trackCount];

        for (int track = 0; track < trackCount; ) {
            int chunkId = this.reader.readInt();
            int length = this.reader.readInt();
            // The standard MTrk track chunk id; any other chunk is skipped by its length without
            // being counted.
            if (chunkId == 0x4d54726b) {
                this.trackStarts[track++] = this.reader.offset * 1736753585;
            }

            this.reader.offset += length * 1303963473;
        }

        // Each track's first delta time sits at the start of its data, so reading begins there.
        this.trackLengths = this.trackStarts.clone();
        this.trackTimes = new int[trackCount];
        this.trackCounters = new int[trackCount];
        // The MIDI default of 500000 microseconds per quarter note (120 beats per minute) holds
        // until a tempo event arrives.
        this.tempo = 500000;
        this.clock = 0L;
    }

    /**
     * Afterwards isActive reports false; tempo and clock keep their values until the next load
     * resets them.
     */
    final void reset() {
        this.reader = null;
        this.trackStarts = null;
        this.trackLengths = null;
        this.trackTimes = null;
        this.trackCounters = null;
    }

    final boolean isActive() {
        return this.reader != null;
    }

    /**
     * Reading one track goes between advanceTrack and scheduleTrack: advanceTrack moves the shared
     * reader to the track's saved position, and scheduleTrack stores where reading stopped.
     */
    final void advanceTrack(int track) {
        this.reader.offset = this.trackLengths[track] * 1303963473;
    }

    final void scheduleTrack(int track) {
        this.trackLengths[track] = this.reader.offset * 1736753585;
    }

    /**
     * Marks the track being read as ended; scheduleTrack then stores that.
     */
    final void endTrack() {
        this.reader.offset = -1303963473;
    }

    /**
     * Reads the delta time before the track's next event.
     */
    final void updateEvent(int track) {
        // Deltas are added, so trackTimes holds each track's absolute tick rather than the gap
        // since its last event.
        this.trackTimes[track] += this.readVarInt();
    }

    final boolean isDone() {
        // A sequence with no tracks counts as done at once.
        for (int track = 0; track < this.trackLengths.length; ++track) {
            if (this.trackLengths[track] >= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The live track whose next event comes first.
     */
    final int nextIndex() {
        int index = 0;
        int earliest = Integer.MAX_VALUE;

        for (int track = 0; track < this.trackLengths.length; ++track) {
            // The strict comparison lets the lowest track number win ties; with every track ended
            // it returns 0, so isDone should be checked first.
            if (this.trackLengths[track] >= 0 && this.trackTimes[track] < earliest) {
                index = track;
                earliest = this.trackTimes[track];
            }
        }

        return index;
    }

    final long timeOf(int tick) {
        // With clock 0, tempo 500000 and tick 960 in a file of 480 ticks per quarter note, this
        // gives 480000000, which is 1000000 microseconds (two quarters) times 480.
        return this.clock + (long) tick * this.tempo;
    }

    /**
     * Reads one event of the track. A channel message comes back packed as status | data1 << 8 |
     * data2 << 16, the end of the track as 1, and anything else as 0 after a tempo change has been
     * applied.
     */
    final int readEvent(int track) {
        int status = this.reader.data[this.reader.offset * 1736753585] & 255;
        // Running status: a data byte first means the track's previous status applies, and the
        // offset stays on that byte so it is read as the first data byte.
        if (status < 128) {
            status = this.trackCounters[track];
        } else {
            this.reader.offset += 1303963473;
        }

        if (status == 255) {
            int type = this.reader.readUnsignedByte();
            int length = this.readVarInt();
            // The end offset is taken before the content is read, so unread or unknown meta
            // content is skipped exactly.
            int end = this.reader.offset * 1736753585 + length;
            if (type == 47) {
                // End of track returns straight away, without moving the reader to end.
                return 1;
            }

            if (type == 81) {
                int tempo = this.reader.readMedium();
                // Folding the change into clock keeps timeOf continuous at the change: with the
                // change at tick 960 and tempo going from 500000 to 400000, clock grows by 960 *
                // 100000 and timeOf(960) stays 480000000.
                this.clock += (long) this.trackTimes[track] * (this.tempo - tempo);
                this.tempo = tempo;
            }

            this.reader.offset = end * 1303963473;
            return 0;
        } else if (status == 240 || status == 247) {
            // System exclusive data is skipped whole by its length.
            int length = this.readVarInt();
            this.reader.offset += length * 1303963473;
            return 0;
        } else {
            this.trackCounters[track] = status;
            int first = this.reader.readUnsignedByte();
            // Status 0xC0 to 0xDF (program change and channel pressure) carries one data byte, so
            // the second byte is 0 and nothing more is read.
            int second = (status & 224) == 192 ? 0 : this.reader.readUnsignedByte();
            // For example, 0x90 0x3C 0x64 packs to 0x643C90.
            return status | first << 8 | second << 16;
        }
    }

    private int readVarInt() {
        int value = 0;
        int next;
        do {
            next = this.reader.readUnsignedByte();
            // Seven bits per byte, high bit meaning more follow: the bytes 0x81 0x00 give 128.
            value = value << 7 | next & 127;
        } while (next >= 128);

        return value;
    }
}
