/**
 * Keeps the previous game socket open while the client logs in again after losing the world.
 */
public final class GameConnection {

	/**
	 * Static, so one socket is shared; it stays null until one is stored.
	 */
	static SocketStream socket;
}
