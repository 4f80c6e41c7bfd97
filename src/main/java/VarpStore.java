/** Varp values: the copy the server last sent, and the client's working copy that varbits and scripts read. */
final class VarpStore {
    /**
     * Sized from NoiseGenerator.values when the class loads, so both copies always have the same
     * number of slots.
     */
    static final int[] serverValues = new int[NoiseGenerator.values.length];
    /** The same array as NoiseGenerator.values. */
    static final int[] clientValues = NoiseGenerator.values;
}
