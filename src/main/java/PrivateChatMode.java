/** Who may send the player private messages; scripts choose it by id (0, 1 or 2) and the server is told. */
final class PrivateChatMode {

	/**
	 * The private constructor makes these three the only instances, so they can be compared by
	 * identity.
	 */
	static final PrivateChatMode FIRST = new PrivateChatMode(0);
	static final PrivateChatMode SECOND = new PrivateChatMode(1);
	static final PrivateChatMode THIRD = new PrivateChatMode(2);

	int id;

	private PrivateChatMode(int id) {
		this.id = id * -921122911;
	}
}
