/** The floor underlay definition under its other name: one class with {@link Dialogs}. */
class UnderlayDefinition extends Dialogs {

    /** The same as {@link Dialogs#showMessage}: sets the three message lines of the login box. */
    static void setLoginMessages(String top, String middle, String bottom) { showMessage(top, middle, bottom); }
}
