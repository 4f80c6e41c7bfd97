/** Opens web pages under another name: {@link Clock2} runs the command. */
final class Browser {

    /** The same as {@link Clock2#openCommand}. */
    static boolean launch(String url, int mode) { return Clock2.openCommand(url, mode); }
}
