/** The name some callers use for MouseState's preferences saving. */
final class SettingsStore extends MouseState {
}
