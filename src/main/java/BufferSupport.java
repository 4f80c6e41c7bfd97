/**
 * Remembers whether direct NIO buffers failed once, after which cache data stays on the heap.
 */
public final class BufferSupport {

	/**
	 * Static, so one failure affects all later allocations.
	 */
	static boolean directUnavailable;
}
