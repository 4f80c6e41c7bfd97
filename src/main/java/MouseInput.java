/** The mouse input state under its other name: one holder with {@link MouseState}. */
class MouseInput extends MouseState {
}
