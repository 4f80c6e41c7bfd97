/** The colour tags of chat and menu text under another name: {@link SettingsUpdater} builds them. */
final class ColorTags {

    /** The same as {@link SettingsUpdater#colorTag}. */
    static String fromRgb(int color) { return SettingsUpdater.colorTag(color); }
}
