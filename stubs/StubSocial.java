import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * Part of the stand-in server (not the game's server): a session's machine id, friends, private
 * messages and world hop. At login it sends a new 24-byte machine id (188, which the client keeps in
 * random.dat) and a friends list of the other names in stubs/accounts.txt (195). A private message
 * to one of them (57) comes back as one received from that name (99), and the command "world N"
 * sends the client to world N of the stand-in's world list (198).
 */
final class StubSocial {

	/** The last private message id; the client drops a message whose id it has seen. */
	private static final AtomicLong MESSAGE_ID = new AtomicLong();

	private final StubGame game;
	private final HuffmanCodec huffman;

	StubSocial(StubGame game, HuffmanCodec huffman) {
		this.game = game;
		this.huffman = huffman;
	}

	/** The machine id with its CRC-32, then one offline friends-list entry per other account. */
	void login() throws IOException {
		byte[] machineId = new byte[24];
		new SecureRandom().nextBytes(machineId);
		CRC32 crc = new CRC32();
		crc.update(machineId);
		game.send(188, new StubWriter().bytes(machineId).int32((int) crc.getValue()));
		System.out.println("stub server: machine id for " + game.username + ": " + HexFormat.of().formatHex(machineId));
		StubWriter friends = new StubWriter();
		for (String name : otherAccounts(game.username)) {
			// not renamed, name, previous name, world 0 (offline), rank, flags, clan
			friends.byte8(0).string(name).string("").short16(0).byte8(0).byte8(0).string("");
		}
		game.send(195, friends);
	}

	/** Answers a private message or a world hop; false for a packet that is neither. */
	boolean handle(StubClientPackets.Packet packet) throws IOException {
		PacketBuffer buffer = new PacketBuffer(packet.data);
		if (packet.opcode == 57) {
			String recipient = buffer.readString();
			int textStart = buffer.offset * 1736753585;
			byte[] text = new byte[buffer.readSmartUnsigned()];
			huffman.decode(buffer.data, buffer.offset * 1736753585, text, 0, text.length);
			String friend = Arrays.stream(otherAccounts(game.username)).filter(recipient::equalsIgnoreCase).findFirst().orElse(null);
			System.out.println("stub server: " + game.username + " tells " + recipient + " "
					+ new String(text, StandardCharsets.ISO_8859_1) + (friend == null ? " (not a friend: dropped)" : ""));
			if (friend != null) {
				long id = MESSAGE_ID.incrementAndGet();
				// sender, message id (u16 high, u24 low), rank 0, then the text's length and code as sent
				game.send(99, new StubWriter().string(friend).short16((int) (id >> 24)).byte8((int) (id >> 16))
						.short16((int) id).byte8(0).bytes(Arrays.copyOfRange(packet.data, textStart, packet.data.length)));
			}
			return true;
		}
		if (packet.opcode == 231) {
			String[] command = buffer.readString().split(" ");
			for (String[] world : StubHttp.WORLDS) {
				if (command.length == 2 && command[0].equalsIgnoreCase("world") && command[1].equals(world[0])) {
					System.out.println("stub server: " + game.username + " hops to world " + world[0] + " on " + world[1]);
					game.send(198, new StubWriter().string(world[1]).short16(Integer.parseInt(world[0])).int32(StubHttp.flags(world)));
					return true;
				}
			}
		}
		return false;
	}

	/** The names in stubs/accounts.txt other than this one, in the file's order. */
	static String[] otherAccounts(String username) throws IOException {
		return Files.readAllLines(Paths.get("stubs/accounts.txt"), StandardCharsets.ISO_8859_1).stream()
				.map(line -> line.trim().split("\\s+", 2)).filter(entry -> entry.length == 2 && !entry[0].startsWith("#"))
				.map(entry -> entry[0]).filter(name -> !name.equalsIgnoreCase(username)).toArray(String[]::new);
	}
}
