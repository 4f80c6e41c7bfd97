/**
 * Holds the game server connection shared by the login and the in-game packet code.
 */
public final class NetworkConnection {

	/**
	 * A static, so replacing it switches the connection for login and in-game code alike.
	 */
	static SocketStream stream;

	/** The fonts that startup hands to the title screen holders. */
	static ClippedSprite smallFont;
	static ClippedSprite regularFont;
	static ClippedSprite boldFont;
	static ClippedSprite fancyFont;
}
