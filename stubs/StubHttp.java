import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The client's HTTP requests, on this machine: the world list (worldlist.ws) in the layout the
 * client reads, and the password-recovery form (m=accountappeal/login.ws) with the page its
 * answer leads to (StubRecovery).
 */
final class StubHttp {

	static void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/worldlist.ws", exchange -> reply(exchange, worldList()));
		server.createContext("/m=accountappeal/login.ws", StubRecovery::handle);
		server.createContext("/m=accountappeal/passwordchoice.ws", StubRecovery::page);
		server.start();
	}

	/** The worlds: id, host, activity, players. */
	static final String[][] WORLDS = { { "1", "127.0.0.1", "Stand-in world", "12" }, { "2", "localhost", "-", "3" },
			{ "3", "127.0.0.1", "Quiet world", "0" } };

	/** A world's flags: world 2 is a members world. */
	static int flags(String[] world) {
		return world[0].equals("2") ? 1 : 0;
	}

	/** [i32 length][u16 count] then per world [u16 id][i32 flags][host\0][activity\0][u8 location][i16 players]. */
	static byte[] worldList() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeShort(WORLDS.length);
		for (String[] world : WORLDS) {
			out.writeShort(Integer.parseInt(world[0]));
			out.writeInt(flags(world));
			out.write(world[1].getBytes("ISO-8859-1"));
			out.writeByte(0);
			out.write(world[2].getBytes("ISO-8859-1"));
			out.writeByte(0);
			out.writeByte(0);
			out.writeShort(Integer.parseInt(world[3]));
		}
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		new DataOutputStream(framed).writeInt(body.size());
		body.writeTo(framed);
		return framed.toByteArray();
	}

	static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
