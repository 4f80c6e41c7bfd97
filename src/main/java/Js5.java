/** The JS5 update-stream state under its other name: one static holder with {@link Globals}. */
class Js5 extends Globals {
}
