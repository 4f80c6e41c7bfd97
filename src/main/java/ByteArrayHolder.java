/**
 * Linked-list node carrying one byte array, stored as passed in.
 */
public final class ByteArrayHolder extends LinkNode {

    public byte[] data;

    public ByteArrayHolder(byte[] data) {
        this.data = data;
    }
}
