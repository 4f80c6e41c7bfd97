/** The NPC definition under its other name: one class with {@link NpcDefinition}. */
class ObjectDefinition2 extends NpcDefinition {
}
