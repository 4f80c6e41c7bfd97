/** The colour palette statics under their other name: one holder with {@link Geometry}. */
class Palette extends Geometry {
}
