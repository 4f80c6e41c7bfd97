/** The name character mapping under its other name: one holder with {@link NameCodec}. */
class CharMapping extends NameCodec {
}
