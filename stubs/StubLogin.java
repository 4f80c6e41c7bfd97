import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's login: answers the handshake, reads the login block as the client builds it
 * (deciphering the RSA block that holds the password with StubKeys), checks the name and password
 * against stubs/accounts.txt (and, for an account marked there, the authenticator code or saved
 * token through StubAuthenticator), and either answers the refusing code (3 for an invalid
 * username or password) or logs the player in and starts a StubGame session with ciphers seeded
 * from the client's seeds.
 */
final class StubLogin {

	static final int INVALID_CREDENTIALS = 3;
	/** A line of stubs/accounts.txt: name, password, and optionally "totp" and a 6-digit code. */
	static final Pattern ACCOUNT = Pattern.compile("(\\S+)\\s+(.*?)(?:\\s+totp\\s+(\\d{6}))?");
	static final String[] MODES = { "saved token", "no code", "code, remember device", "code" };

	private final Socket socket;
	private final DataInputStream in;
	private final StubCache cache;

	StubLogin(Socket socket, DataInputStream in, StubCache cache) {
		this.socket = socket;
		this.in = in;
		this.cache = cache;
	}

	void run() throws IOException {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.write(0);
		out.flush();
		in.readUnsignedByte(); // 16 new login, 18 reconnect
		byte[] block = new byte[in.readUnsignedShort()];
		in.readFully(block);
		DataInputStream login = new DataInputStream(new java.io.ByteArrayInputStream(block));
		login.readInt(); // revision
		byte[] sealed = new byte[login.readUnsignedShort()];
		login.readFully(sealed);
		DataInputStream secret = new DataInputStream(new java.io.ByteArrayInputStream(StubKeys.decrypt(sealed, RsaKeys.publicExponent)));
		secret.readUnsignedByte();
		int mode = secret.readUnsignedByte();
		int[] seeds = new int[4];
		for (int i = 0; i < 4; i++) {
			seeds[i] = secret.readInt();
		}
		int auth = secret.readInt(); // the saved token, or the typed code in the first three bytes
		secret.skipBytes(4);
		String password = cstring(secret);
		String username = cstring(login);
		String[] account = account(username);
		int refusal = account == null || !account[0].equals(password) ? INVALID_CREDENTIALS
				: account[1] == null ? 0 : StubAuthenticator.refusal(username, account[1], mode, auth);
		System.out.println("stub server: login of " + username + " (" + MODES[mode & 3] + ")"
				+ (refusal == 0 ? ": accepted" : ": refused with " + refusal));
		if (refusal != 0) {
			out.write(refusal);
			out.flush();
			return;
		}
		StubGame game = new StubGame(socket, in, out, seeds, username, StubCacheBuilder.huffmanTable());
		game.token = account[1] == null ? null : StubAuthenticator.remember(username, mode);
		game.run();
	}

	/** The password and authenticator code (null if none) that stubs/accounts.txt lists for the name (any case), or null. */
	static String[] account(String username) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("stubs/accounts.txt"),
				StandardCharsets.ISO_8859_1))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher entry = ACCOUNT.matcher(line.trim());
				if (entry.matches() && entry.group(1).equalsIgnoreCase(username)) {
					return new String[] { entry.group(2), entry.group(3) };
				}
			}
		}
		return null;
	}

	static String cstring(DataInputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		int c;
		while ((c = in.readUnsignedByte()) != 0) {
			text.append((char) c);
		}
		return text.toString();
	}
}
