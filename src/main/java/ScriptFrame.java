/** The interpreter's name for a script call frame, which ComponentRegistry holds. */
final class ScriptFrame extends ComponentRegistry {
}
