/** A floor underlay definition: its colour and the HSL values that terrain blending sums up. */
public class Dialogs extends LinkedNode {

    static Archive configArchive;
    static ObjectCache colorCache = new ObjectCache(64);
    /**
     * rgb starts at 0, and the HSL parts and chroma stay at 0 until they are set.
     */
    int rgb = 0;
    int hueShift;
    int saturation;
    int lightness;
    int chroma;

    /** Names the component that the sound players attach to; the second value is not used. */
    static void initialize(java.awt.Component component, Object unused) {
        HuffmanCodec.display = component;
    }

    /** Sets the three message lines of the login box. */
    static void showMessage(String top, String middle, String bottom) {
        // All three lines are replaced together, so a caller has to pass each of them.
        NpcProtocol.responseTop = top;
        NpcProtocol.responseMiddle = middle;
        NpcProtocol.responseBottom = bottom;
    }

    /** Shows the three values that follow login response 29 in the login box. */
    static void showProgress(int first, int second, int third) {
        showMessage(Integer.toString(first), Integer.toString(second), Integer.toString(third));
    }
}
