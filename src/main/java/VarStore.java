/** The client variable values under their other name: one holder with {@link NoiseGenerator}. */
class VarStore extends NoiseGenerator {
}
