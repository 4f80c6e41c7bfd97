/** The item definition cache under its other name: {@link PacketProcessor} loads the items. */
final class Cache {

    /** The same as {@link PacketProcessor#loadItemDefinition}. */
    static ModelDefinition getItem(int id) { return PacketProcessor.loadItemDefinition(id); }
}
