/*
 * refusal decides from the mode whether a saved token or the typed code admits a login; remember
 * then stores a fresh token for mode 2.
 */
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server (not the game's server): the authenticator step of the login for
 * the accounts that stubs/accounts.txt marks "totp CODE". The login block's mode byte tells what
 * its 8 authentication bytes carry: 0 a token saved by the client, 1 nothing, 2 and 3 the typed
 * code in the first three bytes (2 with "remember device" on). A login that needs a code gets
 * response 56, a wrong code 57; both take the client to its authenticator screen. A right code
 * sent with mode 2 earns a token, kept here by account name while the stand-in runs.
 */
final class StubAuthenticator {

	static final int CODE_NEEDED = 56, WRONG_CODE = 57;

	private static final Map<String, Integer> tokens = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();

	/** The response that refuses this login, or 0 when the token or the code lets it in. */
	static int refusal(String name, String code, int mode, int auth) {
		if (mode == 0) {
			return Integer.valueOf(auth).equals(tokens.get(name.toLowerCase())) ? 0 : CODE_NEEDED;
		}
		if (mode == 2 || mode == 3) {
			return auth >>> 8 == Integer.parseInt(code) ? 0 : WRONG_CODE;
		}
		return CODE_NEEDED;
	}

	/** A new token for the device that logged in with mode 2, else null. */
	static Integer remember(String name, int mode) {
		if (mode != 2) {
			return null;
		}
		int token = random.nextInt();
		tokens.put(name.toLowerCase(), token);
		return token;
	}
}
