/** Interface interaction helpers under another name: {@link ComponentConfig} holds them. */
final class InteractionHandler {

    /** The same as {@link ComponentConfig#updateVarpFlag}. */
    static void invalidate(ObjectDefinition target) { ComponentConfig.updateVarpFlag(target); }
}
