/** Finds interface components under another name: {@link ComponentRegistry} holds them. */
final class ObjectDefinitionLoader {

    /** The same as {@link ComponentRegistry#getComponent(int)}. */
    static ObjectDefinition lookup(int uid) { return ComponentRegistry.getComponent(uid); }
}
