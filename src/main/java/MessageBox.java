/** The login box messages under another name: {@link Dialogs} sets them. */
final class MessageBox {

    /** The same as {@link Dialogs#showMessage}. */
    static void show(String top, String middle, String bottom) { Dialogs.showMessage(top, middle, bottom); }
}
