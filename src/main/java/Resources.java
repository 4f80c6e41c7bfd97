/**
 * Holds the font metrics archive (index 13).
 */
public final class Resources {

	/**
	 * The archive handle for font metrics, shared by all readers.
	 */
	static FileRequest fontArchive;
}
