/**
 * Linked-list node holding an id, byte data, its loader and request.
 */
public final class CacheEntry extends LinkNode {

    int id;

    public byte[] data;

    public FileStore loader;

    public FileRequest definition;

    static ClippedSprite registry;

}
