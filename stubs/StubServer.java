import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in server for the client, on this machine only. It is not the game's server: it serves
 * the update protocol from a generated placeholder cache, answers the login, sends the few game
 * packets that put a player in a placeholder world, and answers the client's HTTP requests.
 * Usage: java -cp target/classes StubServer [port] [httpPort]
 */
public final class StubServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 43594;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8180;
		StubCache cache = StubCacheBuilder.build();
		StubHttp.start(httpPort);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(port, 50, loopback)) {
			System.out.println("stub server: update and login on " + loopback.getHostAddress() + ":" + port
					+ ", HTTP on port " + httpPort);
			while (true) {
				Socket socket = server.accept();
				Thread thread = new Thread(() -> serve(socket, cache), "stub-" + socket.getPort());
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	private static void serve(Socket socket, StubCache cache) {
		try (Socket s = socket) {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			int service = in.readUnsignedByte();
			if (service == 15) {
				new StubJs5(s, in, cache).run();
			} else if (service == 14) {
				new StubLogin(s, in, cache).run();
			}
		} catch (IOException e) {
			// the client closed or dropped the connection
		}
	}
}
