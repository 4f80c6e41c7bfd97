/**
 * Gives the session time that keys the account-recovery request.
 */
public final class SessionInfo {

	static long getSessionKey() {
		// The result is the stored sessionKey times this constant, not the field as stored.
		return GameApplet.sessionKey * 4100527249519372519L;
	}
}
