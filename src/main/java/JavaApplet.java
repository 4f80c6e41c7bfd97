/** The client applet under its other name: one class with {@link GameApplet}. */
class JavaApplet extends GameApplet {
}
