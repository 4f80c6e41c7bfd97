/** The script interpreter's name for DataLoader's statics (the current plane, the search result count). */
final class SceneState extends DataLoader {
}
