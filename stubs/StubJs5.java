import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Part of the stand-in server (not the game's server): the update protocol as the client speaks
 * it: a revision handshake, then 4-byte messages (request, logged-in state, XOR key). Each
 * requested file is answered in order with an 8-byte header and its data in 512-byte blocks,
 * every block after the first led by 0xFF.
 */
final class StubJs5 {

	static final int REVISION = 88;

	private final Socket socket;
	private final DataInputStream in;
	private final StubCache cache;
	private int xorKey;

	StubJs5(Socket socket, DataInputStream in, StubCache cache) {
		this.socket = socket;
		this.in = in;
		this.cache = cache;
	}

	void run() throws IOException {
		int revision = in.readInt();
		OutputStream out = socket.getOutputStream();
		out.write(revision == REVISION ? 0 : 6);
		out.flush();
		if (revision != REVISION) {
			return;
		}
		while (true) {
			int op = in.readUnsignedByte();
			int archive = in.readUnsignedByte();
			int group = in.readUnsignedShort();
			if (op == 0 || op == 1) {
				send(out, archive, group);
			} else if (op == 4) {
				xorKey = archive;
			}
		}
	}

	private void send(OutputStream out, int archive, int group) throws IOException {
		byte[] container = cache.get(archive, group);
		if (container == null) {
			System.out.println("stub server: no file " + archive + "," + group);
			return;
		}
		// The container's own compression byte and length form the rest of the header.
		byte[] header = { (byte) archive, (byte) (group >> 8), (byte) group };
		byte[] stream = new byte[container.length + 3 + (container.length + 3) / 511 + 1];
		int length = 0;
		for (byte b : header) {
			stream[length++] = b;
		}
		int block = 3;
		for (byte b : container) {
			if (block == 512) {
				stream[length++] = (byte) 0xff;
				block = 1;
			}
			stream[length++] = b;
			block++;
		}
		for (int i = 0; i < length; i++) {
			stream[i] ^= xorKey;
		}
		out.write(stream, 0, length);
		out.flush();
	}
}
