/**
 * Three-line messages of the forgotten-password screen, one set per reply of the recovery service.
 */
public final class GameText {

    /**
     * Each reply is shown as the three fields with the same prefix, suffix 1 on the top line and
     * suffix 3 on the bottom.
     */
    static String emptyInputText1 = "";
    static String emptyInputText2 = "Please enter your username.";
    static String emptyInputText3 = "";
    static String successText1 = "";
    static String successText2 = "The recovery page has been opened";
    static String successText3 = "in your browser.";
    static String reloadText1 = "";
    static String reloadText2 = "The recovery page has changed.";
    static String reloadText3 = "Please reload the game and try again.";
    /**
     * The offline texts are for when the service answers that it is down; the error texts are for
     * when it cannot be reached at all.
     */
    static String offlineText1 = "";
    static String offlineText2 = "The recovery service is offline.";
    static String offlineText3 = "Please try again later.";
    static String errorText1 = "";
    static String errorText2 = "The recovery service could not be reached.";
    static String errorText3 = "Please try again later.";
    /**
     * Reply for an account that cannot be recovered on this screen.
     */
    static String socialAccountText1 = "";
    static String socialAccountText2 = "This account cannot be recovered here.";
    static String socialAccountText3 = "";
    /**
     * Reply for a username that matches no account.
     */
    static String wrongText1 = "";
    static String wrongText2 = "No account matches that username.";
    static String wrongText3 = "";
}
