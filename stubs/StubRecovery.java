import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in server (not the game's server): the password-recovery form the client
 * posts to m=accountappeal/login.ws as data2=[base64 payload]&dest=[page]. The payload is
 * [2][u8 n][header n][u8 m][block m][u16 k][name k]; the header is [u16 length][RSA block], which
 * StubKeys deciphers to the XTEA key: ints at 17 and 21, then the session key as a long at 25. The
 * name, XTEA-deciphered by the client, is enciphered back and looked up in stubs/accounts.txt. An
 * unknown name gets "WRONG"; a listed one gets the address of the dest page on this HTTP server,
 * zero-padded to whole blocks and deciphered, since the client enciphers the reply to read it.
 */
final class StubRecovery {

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1").split("&")) {
			String[] pair = field.split("=", 2);
			form.put(pair[0], pair.length == 2 ? URLDecoder.decode(pair[1], "ISO-8859-1") : "");
		}
		ByteBuffer payload = ByteBuffer.wrap(Base64.getDecoder().decode(form.get("data2")));
		payload.get();
		byte[] sealed = new byte[payload.get() & 0xff];
		payload.get(sealed);
		ByteBuffer header = ByteBuffer.wrap(StubKeys.decrypt(Arrays.copyOfRange(sealed, 2, sealed.length), GameLoop.rsaExponent));
		int block = payload.get() & 0xff;
		payload.position(payload.position() + block);
		byte[] name = new byte[payload.getShort() & 0xffff];
		payload.get(name);
		long session = header.getLong(25);
		int[] keys = { header.getInt(17), header.getInt(21), (int) (session >> 32), (int) session };
		xtea(name, keys, true);
		String username = new String(name, "ISO-8859-1");
		username = username.substring(0, username.indexOf(0));
		boolean listed = StubLogin.account(username) != null;
		System.out.println("stub server: password recovery for " + username + (listed ? ": listed" : ": unknown"));
		if (!listed) {
			StubHttp.reply(exchange, "WRONG".getBytes("ISO-8859-1"));
			return;
		}
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/m=accountappeal/" + form.get("dest") + "?name="
				+ URLEncoder.encode(username, "ISO-8859-1");
		byte[] reply = Arrays.copyOf(url.getBytes("ISO-8859-1"), (url.length() + 7) / 8 * 8);
		xtea(reply, keys, false);
		StubHttp.reply(exchange, reply);
	}

	/** The page the recovery address leads to. */
	static void page(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String name = query == null ? "" : query.substring(query.indexOf('=') + 1);
		System.out.println("stub server: recovery page requested for " + name);
		StubHttp.reply(exchange, ("<html><body><p>Password recovery for " + name + ": the stand-in keeps its accounts in"
				+ " stubs/accounts.txt.</p></body></html>").getBytes("ISO-8859-1"));
	}

	/** The client's XTEA over whole 8-byte blocks of data, in place: enciphers, or deciphers. */
	static void xtea(byte[] data, int[] keys, boolean encipher) {
		PacketBuffer blocks = new PacketBuffer(data);
		blocks.offset = data.length * 1303963473;
		if (encipher) {
			blocks.encryptXtea(keys);
		} else {
			blocks.decryptXtea(keys);
		}
	}
}
