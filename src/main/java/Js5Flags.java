/** The JS5 request flags under their other name: one static holder with {@link Globals}. */
class Js5Flags extends Globals {
}
