/**
 * Holds the length of the message that follows login response 29.
 */
public final class ServerMessage {

	/**
	 * A single static, so only one such length is kept at a time.
	 */
	static int cursor;
}
