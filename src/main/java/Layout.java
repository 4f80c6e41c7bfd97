/** The script interpreter's name for ComponentConfig's statics (component invalidation, viewport layout). */
final class Layout extends ComponentConfig {
}
