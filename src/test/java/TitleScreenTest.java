/*
 * Runs the title screen's web requests against an HttpServer on the loopback address, where each
 * test registers a handler that builds or checks the bytes by hand. The world-list test serves a
 * list, polls ResourceLoader.openWorldList until it returns true, sorts by players and switches
 * worlds. The recovery test deciphers each posted form with StubKeys and XTEA, records the name
 * and answers in turn with a refusal, an offline reply and an enciphered address.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import org.junit.*;

/** The title screen's web requests against an HTTP server on 127.0.0.1: the world list and password recovery. */
public class TitleScreenTest {

	private HttpServer http;
	private String base;

	@Before
	public void listen() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.start();
		// The base URL carries the port chosen at random, and every handler path is resolved
		// against it.
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		if (Platform.taskManager == null) {
			Platform.taskManager = new NetworkWorker();
		}
	}

	@After
	public void close() {
		http.stop(0);
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Test(timeout = 60000)
	public void worldListIsFetchedSortedByPlayersAndAWorldChosen() throws Exception {
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(list);
		// The leading int is written as 0 and patched after the body is complete, then comes the
		// world count.
		out.writeInt(0);
		out.writeShort(3);
		// id, flags (1: members), host, activity, location, players (-1: offline)
		Object[][] worlds = {{1, 1, "one.test", 40}, {2, 1, "two.test", -1}, {3, 0, "three.test", 200}};
		for (Object[] world : worlds) {
			out.writeShort((Integer) world[0]);
			out.writeInt((Integer) world[1]);
			// The host and the activity "-" are each ended by a zero byte, and the location byte 5
			// follows.
			out.writeBytes(world[2] + "\0-\0");
			out.writeByte(5);
			out.writeShort((Integer) world[3]);
		}
		byte[] body = list.toByteArray();
		// The patched int counts the bytes after itself: the whole body minus its own 4.
		ByteBuffer.wrap(body).putInt(body.length - 4);
		http.createContext("/worldlist.ws", exchange -> reply(exchange, body));
		WorldListConfig.worldListUrl = base + "worldlist.ws";
		SortEntry.initialize();
		MouseSampler.tracker = null;

		// openWorldList returns false until the fetch has been parsed, so it is polled every 5 ms.
		while (!ResourceLoader.openWorldList()) {
			Thread.sleep(5);
		}
		// The players column, smaller first: offline worlds go last.
		SortedPointTable.sortWorlds(1, 1);

		// Sorted by players, ascending: world 1 (40) comes first, then world 3 (200), then offline
		// world 2.
		SortEntry[] shown = PacketHandler.objectNodes;
		assertEquals(3, shown.length);
		assertEquals(1, shown[0].id * 1685233739);
		assertEquals(3, shown[1].id * 1685233739);
		assertEquals(2, shown[2].id * 1685233739);
		// The second shown world is world 3, whose flags are 0, so the client leaves members mode.
		WorldSwitcher.switchWorld(shown[1]);
		assertEquals("three.test", PortConfig.host);
		assertEquals(3, GameApplet.worldId * 1425499025);
		assertFalse(GameApplet.members);
	}

	@Test(timeout = 60000)
	public void passwordRecoveryShowsTheServicesReply() throws Exception {
		String page = base + "recover";
		String[] replies = {"WRONG", "OFFLINE", page};
		int[] asked = {0};
		String[] named = new String[1];
		http.createContext("/m=accountappeal/login.ws", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
			// Splitting on = and & puts the data2 value at index 1, which is URL-decoded and then
			// Base64-decoded.
			ByteBuffer request = ByteBuffer.wrap(Base64.getDecoder().decode(URLDecoder.decode(form.split("[=&]")[1], "ISO-8859-1")));
			// [2][header length][u16 length][RSA block: 10, 4 ints, the two random key ints and the session key, ...]
			ByteBuffer header = ByteBuffer.wrap(StubKeys.decrypt(Arrays.copyOfRange(request.array(), 4, 2 + request.get(1)), GameLoop.rsaExponent));
			int[] keys = {header.getInt(17), header.getInt(21), header.getInt(25), header.getInt(29)};
			// then [length][session block] and [u16 length][the name, enciphered]
			int at = 2 + request.get(1);
			// The session block at at is [m][u16][RSA block], so its RSA bytes run from at + 3 to
			// at + 1 + m.
			assertEquals(10, StubKeys.decrypt(Arrays.copyOfRange(request.array(), at + 3, at + 1 + request.get(at)), GameLoop.rsaExponent)[0]);
			at += 1 + request.get(at);
			PacketBuffer name = new PacketBuffer(Arrays.copyOfRange(request.array(), at + 2, at + 2 + request.getShort(at)));
			// With the offset at the end, encryptXtea covers the whole buffer and so reverses what
			// the client applied to the name.
			name.offset = name.data.length * 1303963473;
			name.encryptXtea(keys);
			name.offset = 0;
			// Adding the form from its first & on records the dest field together with the name.
			named[0] = name.readString() + form.substring(form.indexOf('&'));
			// The replies are used in call order, so the three requests get the refusal, the
			// offline reply, then the address.
			String answer = replies[asked[0]++];
			if (answer.startsWith("http")) {
				// The address is zero-padded to whole 8-byte blocks: a 30-character one becomes 32
				// bytes.
				PacketBuffer sealed = new PacketBuffer(new byte[(answer.length() + 7) / 8 * 8]);
				sealed.writeBytes(answer.getBytes("ISO-8859-1"), 0, answer.length());
				sealed.offset = sealed.data.length * 1303963473;
				// Deciphering here means that when the client enciphers the reply to read it, the
				// original address comes back.
				sealed.decryptXtea(keys);
				reply(exchange, sealed.data);
			} else {
				reply(exchange, answer.getBytes("ISO-8859-1"));
			}
		});
		System.setProperty("services.url", base);
		GameLoop.rsaModulus = StubKeys.MODULUS;
		OsInfo.osNameLower = System.getProperty("os.name").toLowerCase();
		// This session key supplies the last two XTEA key ints that the handler reads at 25 and
		// 29.
		GameApplet.sessionKey = 1234567L;
		NpcProtocol.username = "tester";
		NpcProtocol.loginIndex = 0;

		SoundLoader.requestPasswordReset();
		assertEquals(GameText.wrongText2, NpcProtocol.responseMiddle);
		SoundLoader.requestPasswordReset();
		assertEquals(GameText.offlineText2, NpcProtocol.responseMiddle);
		SoundLoader.requestPasswordReset();
		assertEquals(GameText.successText2, NpcProtocol.responseMiddle);
		// The successful reply also moves the title screen to its page 6.
		assertEquals(6, NpcProtocol.loginIndex * -1261736495);
		assertEquals("tester&dest=passwordchoice.ws", named[0]);
		// Clearing the property leaves later tests with the client's own services address.
		System.clearProperty("services.url");
	}
}
