/** The JS5 client state under its other name: one static holder with {@link Globals}. */
class Js5Client extends Globals {
}
