/** The script interpreter's name for SceneHelper's statics (the offer list, name and number checks). */
final class TextUtil extends SceneHelper {

    /** The same as {@link UrlEncoder#urlEncode}. */
    static String urlEncode(CharSequence sequence) { return UrlEncoder.urlEncode(sequence); }
}
