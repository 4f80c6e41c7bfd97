/*
 * Wraps one direct ByteBuffer holding a cache file's bytes; get copies the whole contents into a
 * new heap array on every call.
 */
import java.nio.ByteBuffer;

/**
 * Holds a cache file's bytes outside the Java heap in a direct NIO buffer.
 */
public final class DirectBuffer {

	ByteBuffer buffer;

	byte[] get() {
		// The copy always covers position 0 to capacity, whatever the buffer's position was
		// before, and leaves the position at the end.
		byte[] data = new byte[this.buffer.capacity()];
		this.buffer.position(0);
		this.buffer.get(data);
		return data;
	}
}
