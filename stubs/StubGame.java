import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One logged-in session of the stand-in: the login reply with the first region rebuild, then the
 * game packets, their opcodes masked with the server's ISAAC cipher (the client's seeds + 50).
 */
final class StubGame {

	/** The placeholder region (49, 48) in the chunk coordinates the rebuild carries. */
	static final int CHUNK_X = 398, CHUNK_Y = 390;
	static final int PLAYER_INDEX = 1;

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final IsaacCipher outCipher;
	final String username;

	StubGame(Socket socket, DataInputStream in, DataOutputStream out, int[] seeds, String username) {
		this.socket = socket;
		this.in = in;
		this.out = out;
		int[] outSeeds = new int[4];
		for (int i = 0; i < 4; i++) {
			outSeeds[i] = seeds[i] + 50;
		}
		this.outCipher = new IsaacCipher(outSeeds);
		this.username = username;
	}

	void run() throws IOException {
		byte[] rebuild = regionRebuild(32, 32);
		out.write(2);
		out.write(new byte[] { 0, 0, 0, 0, 0, 0, 0 });
		out.writeShort(PLAYER_INDEX);
		out.write(0);
		out.write(16);
		out.writeShort(rebuild.length);
		out.write(rebuild);
		out.flush();
		socket.setSoTimeout(0);
		byte[] discard = new byte[4096];
		while (in.read(discard) != -1) {
			// client packets are read and dropped until the session ends
		}
	}

	/**
	 * The region rebuild as Config.loadRegions reads it: one row of four key bytes (zero: the map
	 * files are not encrypted), then u16 chunk y, u16 chunk x, i32 local y, i64 plane, u16 local x.
	 */
	static byte[] regionRebuild(int localX, int localY) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream packet = new DataOutputStream(bytes);
		packet.writeInt(0);
		packet.writeShort(CHUNK_Y);
		packet.writeShort(CHUNK_X);
		packet.writeInt(localY);
		packet.writeLong(0);
		packet.writeShort(localX);
		return bytes.toByteArray();
	}

	/** Writes one packet: the masked opcode, the length where the opcode's size is variable, the payload. */
	void send(int opcode, int sizeKind, byte[] payload) throws IOException {
		out.write(opcode + outCipher.nextInt() & 0xff);
		if (sizeKind == -1) {
			out.write(payload.length);
		} else if (sizeKind == -2) {
			out.writeShort(payload.length);
		}
		out.write(payload);
		out.flush();
	}
}
