/** The 8x8 tile chunk, relative to the scene base, that the next local loc and ground item packets address. */
final class ChunkState {
    /**
     * Static, so one pair serves all later packets until it is set again.
     */
    static int baseX;
    static int baseY;
}
