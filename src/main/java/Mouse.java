/** The mouse state under its other name: one holder with {@link MouseState}. */
class Mouse extends MouseState {
}
