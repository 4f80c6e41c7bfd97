/**
 * The kind of login sent to the server: index is the type byte in the login block, code picks
 * what the 8 authentication bytes carry (0 the stored token, 1 nothing, 2 and 3 the typed code).
 */
public final class ScriptMode {
	// Player body colour tables used when player models are built. Their data is not part of
	// this code, so they are empty placeholders and body parts keep their model colours.
	static short[] shortBuffer = new short[5];


	/**
	 * Each constant passes the same number as index and code, so the type byte and the
	 * authentication choice always move together.
	 */
	static final ScriptMode trustedLogin = new ScriptMode(0, 0);
	static final ScriptMode newLogin = new ScriptMode(1, 1);
	static final ScriptMode rememberedAuth = new ScriptMode(2, 2);
	static final ScriptMode authCode = new ScriptMode(3, 3);

	final int index;
	final int code;

	ScriptMode(int index, int code) {
		// The fields hold the arguments multiplied by these constants rather than the plain
		// values; only trustedLogin's 0 comes through unchanged.
		this.index = index * -799590333;
		this.code = code * -14003787;
	}
}
