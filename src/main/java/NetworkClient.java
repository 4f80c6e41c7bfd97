/**
 * Holds the component id of the item selected for "use", which item actions send.
 */
public final class NetworkClient {

	/**
	 * A shared static, so every item action reads the same value.
	 */
	static int sessionKey;
}
