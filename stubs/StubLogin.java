import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in's login: answers the handshake, reads the login block as the client builds it
 * (no RSA step), checks the name and password against stubs/accounts.txt, and either answers
 * code 3 (invalid username or password) or logs the player in and starts a StubGame session with
 * ciphers seeded from the client's seeds.
 */
final class StubLogin {

	static final int INVALID_CREDENTIALS = 3;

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
		login.readUnsignedByte();
		login.readUnsignedByte(); // mode
		int[] seeds = new int[4];
		for (int i = 0; i < 4; i++) {
			seeds[i] = login.readInt();
		}
		login.skipBytes(8);
		String password = cstring(login);
		String username = cstring(login);
		System.out.println("stub server: login of " + username + (valid(username, password) ? ": accepted" : ": refused"));
		if (!valid(username, password)) {
			out.write(INVALID_CREDENTIALS);
			out.flush();
			return;
		}
		new StubGame(socket, in, out, seeds, username, StubCacheBuilder.huffmanTable()).run();
	}

	/** Whether stubs/accounts.txt lists the name (any case) with this password. */
	static boolean valid(String username, String password) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("stubs/accounts.txt"),
				StandardCharsets.ISO_8859_1))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] entry = line.trim().split("\\s+", 2);
				if (entry.length == 2 && entry[0].equalsIgnoreCase(username) && entry[1].equals(password)) {
					return true;
				}
			}
		}
		return false;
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
