/**
 * Piecewise-linear envelope. read loads a mode byte, two int levels and a point list, whose times
 * are 65536ths of a sound's length. nextSample walks those points and returns one level per call
 * in their 0 to 65535 range. reset returns it to the start for another pass.
 */
public final class VolumeEnvelope {
    int mode;
    int startLevel;
    int endLevel;
    private int segmentEnd;
    private int segmentIndex;
    private int step;
    private int level;
    private int counter;
    private int pointCount = 2;
    private int[] times = new int[2];
    private int[] levels = new int[2];

    final void read(PacketBuffer buffer) {
        this.mode = buffer.readUnsignedByte();
        this.startLevel = buffer.readInt();
        this.endLevel = buffer.readInt();
        this.readPoints(buffer);
    }

    final void reset() {
        this.segmentEnd = 0;
        this.segmentIndex = 0;
        this.step = 0;
        this.level = 0;
        this.counter = 0;
    }

    VolumeEnvelope() {
        this.times[0] = 0;
        this.times[1] = 65535;
        this.levels[0] = 0;
        this.levels[1] = 65535;
    }

    final void readPoints(PacketBuffer buffer) {
        this.pointCount = buffer.readUnsignedByte();
        // The arrays are replaced, so pointCount must be at least 1 before nextSample runs.
        this.times = new int[this.pointCount];
        this.levels = new int[this.pointCount];

        for (int index = 0; index < this.pointCount; ++index) {
            this.times[index] = buffer.readUnsignedShort();
            this.levels[index] = buffer.readUnsignedShort();
        }

    }

    final int nextSample(int length) {
        // At a segment end the level snaps to the next point, the end is scaled from 65536ths to
        // samples, and the step spreads the difference evenly; for example, length 1000 and time
        // 32768 end the segment at 500.
        if (this.counter >= this.segmentEnd) {
            this.level = this.levels[this.segmentIndex++] << 15;
            if (this.segmentIndex >= this.pointCount) {
                // The index then stays on the last point, which holds its level for the rest of
                // the sound.
                this.segmentIndex = this.pointCount - 1;
            }

            this.segmentEnd = (int) ((double) this.times[this.segmentIndex] / 65536.0D * (double) length);
            if (this.segmentEnd > this.counter) {
                this.step = ((this.levels[this.segmentIndex] << 15) - this.level) / (this.segmentEnd - this.counter);
            }
        }

        this.level += this.step;
        ++this.counter;
        // Levels are kept shifted left 15 bits. The value from before this step is returned, so
        // the first call gives the first point's level.
        return this.level - this.step >> 15;
    }
}
