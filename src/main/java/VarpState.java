/** A client setting that scripts set and read (script ops 5530 and 5531); never negative. */
final class VarpState {

	/**
	 * Starts at 0, the int default, until a script sets it.
	 */
	static int mode;
}
