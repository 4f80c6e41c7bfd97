/**
 * Plain English texts that the client shows: loading stages, login screens, menus and chat notices.
 */
public final class ChatText {

    // Loading stages; the progress texts get a percentage appended.
    static String memoryAllocatedText = "Allocated memory";
    /**
     * The three lines of the wait screen after a world change. worldWaitBottom begins with a
     * space, so whatever is written in front of it, such as a count, stays apart from the word.
     */
    static String worldWaitTop = "You have only just left another world.";
    static String worldWaitMiddle = "Your profile will be transferred in:";
    static String worldWaitBottom = " seconds.";
    /**
     * Each loading stage has a finished text in the past tense; the progress texts beside them end
     * in a dash and a space. Tables, the update server connection and sound have only the finished
     * text.
     */
    static String tablesPreparedText = "Prepared visibility tables";
    static String archivesCreatedText = "Connecting to update server";
    static String archiveProgressText = "Checking for updates - ";
    static String archivesLoadedText = "Loaded update list";
    static String soundReadyText = "Prepared sound engine";
    static String fontProgressText = "Loading fonts - ";
    static String fontsLoadedText = "Loaded fonts";
    static String titleProgressText = "Loading title screen - ";
    static String titleLoadedText = "Loaded title screen";
    static String configProgressText = "Loading config - ";
    static String configLoadedText = "Loaded config";
    static String spriteProgressText = "Loading sprites - ";
    static String spritesLoadedText = "Loaded sprites";
    static String textureProgressText = "Loading textures - ";
    static String texturesLoadedText = "Loaded textures";
    static String inputReadyText = "Loaded input handler";
    static String huffmanProgressText = "Loading chat codec - ";
    static String huffmanLoadedText = "Loaded chat codec";
    static String interfaceProgressText = "Loading interfaces - ";
    static String interfacesLoadedText = "Loaded interfaces";

    // Loading and connection notices drawn over the game view.
    static String loading = "Loading - please wait.";
    /**
     * labelText holds the same words as loading, but the two are separate fields, so changing one
     * leaves the other as it is.
     */
    static String labelText = "Loading - please wait.";
    static String connectionLost = "Connection lost";
    static String reconnecting = "Please wait - trying to reconnect";
    static String pleaseWait = "Please wait...";

    // Title and login screens.
    static String titleLabel = "Loading...";
    /**
     * The first screen: a welcome heading, then the two buttons that choose between the new
     * account texts and the login fields.
     */
    static String option1Label = "Welcome";
    static String buttonLeftLabel = "New User";
    static String buttonRightLabel = "Existing User";
    static String backLabel = "Need help? Click here.";
    static String header1Label = "New accounts";
    static String okLabel = "Continue";
    static String backLabel2 = "Cancel";
    /**
     * usernameLabel and passwordLabel end in a colon and a space, so typed text can follow on the
     * same line.
     */
    static String usernameLabel = "Login: ";
    static String passwordLabel = "Password: ";
    static String loginButtonLabel = "Login";
    static String loginFooterLabel = "Trouble logging in? Click here.";
    /**
     * On the authenticator screen passwordPrompt holds the label of the code field;
     * invalidCodeMiddle below names the six digits that code needs.
     */
    static String header2Label = "Authenticator";
    static String passwordPrompt = "Code: ";
    /**
     * statusLabel and statusLabel2 are one phrase split over two lines, the second ending in a
     * colon and a space.
     */
    static String statusLabel = "Trust this computer";
    static String statusLabel2 = "for 30 days: ";
    static String continueLabel = "Lost your authenticator? Click here.";
    /**
     * On the forgotten password screen helpLabel labels the username field, and confirmButtonLabel
     * and dismissButtonLabel are its two buttons.
     */
    static String header3Label = "Forgotten password";
    static String helpLabel = "Username: ";
    static String confirmButtonLabel = "Recover";
    static String dismissButtonLabel = "Back";
    static String enterDetailsTop = "";
    /**
     * Each Top, Middle and Bottom trio fills the three lines of the login box, in the order that
     * Dialogs.showMessage takes its arguments.
     */
    static String enterDetailsMiddle = "Enter your username and password.";
    static String enterDetailsBottom = "";
    /**
     * Economy and PvP worlds each have their own three-line account notice; only the middle line
     * differs between them.
     */
    static String economyCreateTop = "Create an account on the website,";
    static String economyCreateMiddle = "then log in here";
    static String economyCreateBottom = "with your username and password.";
    static String pvpCreateTop = "Create an account on the website,";
    static String pvpCreateMiddle = "then log in to this PvP world";
    static String pvpCreateBottom = "with your username and password.";
    static String emptyUsernameTop = "";
    static String emptyUsernameMiddle = "Please enter your username.";
    static String emptyUsernameBottom = "";
    static String emptyPasswordTop = "";
    static String emptyPasswordMiddle = "Please enter your password.";
    static String emptyPasswordBottom = "";
    static String connectingTop = "";
    static String connectingMiddle = "Connecting to server...";
    static String connectingBottom = "";
    static String invalidCodeTop = "";
    static String invalidCodeMiddle = "The code must be 6 digits.";
    static String invalidCodeBottom = "";

    // World list.
    static String worldListTitle = "Select a world";
    /**
     * starLabelTop and starLabelBottom name the two kinds of world; the four tab labels head the
     * columns of the list.
     */
    static String starLabelTop = "Members world";
    static String starLabelBottom = "Free world";
    static String tabOneLabel = "World";
    static String tabTwoLabel = "Players";
    static String tabThreeLabel = "Location";
    static String tabFourLabel = "Activity";
    static String noWorldLabel = "OFF";
    static String fullWorldLabel = "FULL";
    static String trackerActiveLabel = "Loading...";
    static String trackerInactiveLabel = "Click to switch";

    // Menus and options.
    static String chooseOption = "Choose Option";
    /**
     * moreOptions begins with a space, so a count can go in front of it on the same line.
     */
    static String moreOptions = " more options";
    /**
     * separator and targetSeparator are each a single space, kept apart so that one can change
     * without the other.
     */
    static String separator = " ";
    static String targetSeparator = " ";
    /**
     * useItem and useAction hold the same word. ComponentInput uses useAction, examineAction and
     * closeOption for the entries of interface menus.
     */
    static String defaultMenuOption = "Cancel";
    static String walkHere = "Walk here";
    static String take = "Take";
    static String useItem = "Use";
    static String useAction = "Use";
    static String examineAction = "Examine";
    static String attackOption = "Attack";
    static String defaultAction = "Drop";
    static String hiddenAction = "Hidden";
    static String defaultOption = "Ok";
    static String toggleOption = "Select";
    /**
     * ComponentInput.handleHover adds continueOption for a loaded component whose flags have bit 0
     * set.
     */
    static String continueOption = "Continue";
    static String closeOption = "Close";
    /**
     * levelPrefix and skillPrefix end in a dash, so a number follows directly, as in level-3.
     */
    static String levelPrefix = "level-";
    static String skillPrefix = "skill-";
    static String restrictedName = "Members object";
    /**
     * Suffixes for large amounts, K for thousands and M for millions; suffixMedium and suffixLarge
     * repeat the same letters.
     */
    static String thousandSuffix = "K";
    static String millionSuffix = "M";
    static String suffixMedium = "K";
    static String suffixLarge = "M";

    // Chat and friends list notices.
    static String loginNotice = " has logged in.";
    static String logoutNotice = " has logged out.";
    /**
     * Prefixes end in a space and suffixes begin with one, so a name goes between them, as in
     * Please remove NAME from your ignore list first.
     */
    static String playerNotFoundPrefix = "Unable to find ";
    static String friendExists = " is already on your friend list";
    static String ignorePrefix = "Please remove ";
    static String ignoreSuffix = " from your ignore list first";
    static String selfMessage = "You can't add yourself to your own friend list";
    static String listFullMessage = "Your friend list is full.";
    /**
     * msgListFull to msgSelf are the ignore list's notices. msgPrefix and msgSuffix name the
     * friend list, the reverse of ignorePrefix and ignoreSuffix.
     */
    static String msgListFull = "Your ignore list is full.";
    static String msgAlreadyAdded = " is already on your ignore list";
    static String msgPrefix = "Please remove ";
    static String msgSuffix = " from your friend list first";
    static String msgSelf = "You can't add yourself to your own ignore list";

    // Public chat prefixes: a colour (index = colour effect) and a motion (index = motion effect - 1).
    static String primaryTag0 = "yellow:";
    static String primaryTag1 = "red:";
    static String primaryTag2 = "green:";
    static String primaryTag3 = "cyan:";
    static String primaryTag4 = "magenta:";
    static String primaryTag5 = "white:";
    static String primaryTag6 = "effect6:";
    static String primaryTag7 = "effect7:";
    static String primaryTag8 = "effect8:";
    static String primaryTag9 = "effect9:";
    static String primaryTag10 = "effect10:";
    static String primaryTag11 = "effect11:";
    static String secondaryTag0 = "@c0@";
    static String secondaryTag1 = "@c1@";
    static String secondaryTag2 = "@c2@";
    static String secondaryTag3 = "@c3@";
    static String secondaryTag4 = "@c4@";
    static String secondaryTag5 = "@c5@";
    static String secondaryTag6 = "@c6@";
    static String secondaryTag7 = "@c7@";
    static String secondaryTag8 = "@c8@";
    static String secondaryTag9 = "@c9@";
    static String secondaryTag10 = "@c10@";
    static String secondaryTag11 = "@c11@";
    static String suffixTag0 = "motion1:";
    static String suffixTag1 = "motion2:";
    static String suffixTag2 = "motion3:";
    static String suffixTag3 = "motion4:";
    static String suffixTag4 = "motion5:";
    static String altSuffixTag0 = "@m1@";
    static String altSuffixTag1 = "@m2@";
    static String altSuffixTag2 = "@m3@";
    static String altSuffixTag3 = "@m4@";
    static String altSuffixTag4 = "@m5@";
}
