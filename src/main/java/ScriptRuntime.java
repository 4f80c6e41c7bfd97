/** The interpreter's name for the script runtime state, which GameState2 holds. */
final class ScriptRuntime extends GameState2 {
}
