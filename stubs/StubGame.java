import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Part of the stand-in server (not the game's server): one logged-in session. It sends the login
 * reply with the first region rebuild, then what puts the player in the placeholder world, then a
 * player and an NPC update every 600 ms, all with opcodes masked by the server's ISAAC cipher (the
 * client's seeds + 50) and sized as the client's table (EntityRenderer.entityFrames) says. It reads
 * the client's packets (StubClientPackets), answers walking, public chat, commands, logout and item
 * drags (StubInventory), and logs each other packet (its opcode and length).
 */
final class StubGame {

	/** The placeholder region (49, 48) in the chunk coordinates the rebuild carries. */
	static final int CHUNK_X = 398, CHUNK_Y = 390;
	/** The world coordinates of local tile (0, 0). */
	static final int BASE_X = (CHUNK_X - 6) * 8, BASE_Y = (CHUNK_Y - 6) * 8;
	static final int PLAYER_INDEX = 1;
	static final int TICK_MS = 600;
	/** Tile steps (dx, dy) by the client's direction numbers 0 to 7. */
	static final int[][] STEPS = { { -1, 1 }, { 0, 1 }, { 1, 1 }, { -1, 0 }, { 1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 } };
	/** Two NPCs: index, type (config group 9 file), offset from the player's start. */
	static final int[][] NPCS = { { 1, 0, 3, 2 }, { 2, 1, -4, 1 } };

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final IsaacCipher outCipher;
	private final StubClientPackets packets;
	private final HuffmanCodec huffman;
	private final StubSocial social;
	private final StubInventory inventory = new StubInventory(this);
	final String username;
	/** The token the login reply gives a remembered device (StubAuthenticator), or null. */
	Integer token;
	private final StubZone zone;

	private int x = 32, y = 32;
	private final ArrayDeque<Integer> path = new ArrayDeque<>();
	private boolean placed, appearanceSent, npcsAdded, loggedOut;
	private byte[] chat;
	private int chatEffects;
	private int ticks;

	StubGame(Socket socket, DataInputStream in, DataOutputStream out, int[] seeds, String username, byte[] huffmanTable)
			throws IOException {
		this.socket = socket;
		this.in = in;
		this.out = new DataOutputStream(new BufferedOutputStream(out));
		int[] outSeeds = new int[4];
		for (int i = 0; i < 4; i++) {
			outSeeds[i] = seeds[i] + 50;
		}
		this.outCipher = new IsaacCipher(outSeeds);
		this.packets = new StubClientPackets(new IsaacCipher(seeds.clone()));
		this.huffman = new HuffmanCodec(huffmanTable);
		this.username = username;
		this.social = new StubSocial(this, huffman);
		this.zone = new StubZone(this);
	}

	void run() throws IOException {
		byte[] rebuild = regionRebuild(x, y);
		out.write(2);
		out.write(token == null ? 0 : 1);
		out.writeInt(token == null ? 0 : token);
		out.write(new byte[] { 0, 0 });
		out.writeShort(PLAYER_INDEX);
		out.write(0);
		out.write(16);
		out.writeShort(rebuild.length);
		out.write(rebuild);
		sendWorld();
		out.flush();
		long nextTick = System.currentTimeMillis();
		byte[] buffer = new byte[4096];
		while (!loggedOut) {
			long now = System.currentTimeMillis();
			if (now >= nextTick) {
				tick();
				out.flush();
				nextTick = now + TICK_MS;
			}
			socket.setSoTimeout((int) Math.max(1, nextTick - System.currentTimeMillis()));
			int read;
			try {
				read = in.read(buffer);
			} catch (SocketTimeoutException e) {
				continue;
			}
			if (read == -1) {
				return;
			}
			for (StubClientPackets.Packet packet : packets.add(buffer, read)) {
				handle(packet);
			}
			out.flush();
		}
	}

	/**
	 * What follows the login: the root and tab interfaces, varps, skills, the items of container 93
	 * (shown by the tab's inventory and item slots), a message, the tab caption's text, the count
	 * script (with the number of filled slots), music, a sound.
	 */
	private void sendWorld() throws IOException {
		send(45, writer().shortAddLE(StubContent.ROOT_INTERFACE));
		int tabParent = StubContent.ROOT_INTERFACE << 16 | StubContent.TAB_SLOT;
		send(193, writer().shortAddLE(StubContent.TAB_INTERFACE).byteSub(1).intLE(tabParent));
		send(47, writer().shortAddLE(0).intLE(1234));
		send(190, writer().byteSub(1).shortAddLE(1));
		for (int skill = 0; skill < 3; skill++) {
			send(167, writer().byteSub(skill + 1).intMixedLE(skill * 100).byteAdd(skill));
		}
		inventory.send();
		message("Welcome to the stand-in world, " + username + ".");
		send(20, writer().intMixedLE(StubContent.TAB_INTERFACE << 16 | StubContent.TAB_CAPTION).string("Items of " + username));
		send(154, writer().string("si").int32(inventory.filled()).string("Items in your inventory: ").int32(StubContent.COUNT_SCRIPT));
		send(231, writer().short16(0));
		send(248, writer().short16(0).byte8(1).short16(0));
		social.login();
	}

	/** One server tick: the player update with any step, chat or appearance, and the NPC update. */
	private void tick() throws IOException {
		ticks++;
		StubBits bits = new StubBits();
		StubWriter blocks = writer();
		int mask = (appearanceSent ? 0 : 8) | (chat != null ? 32 : 0);
		if (!placed) {
			bits.put(1, 1).put(2, 3).put(7, y).put(1, 1).put(7, x).put(1, mask != 0 ? 1 : 0).put(2, 0);
			placed = true;
		} else if (!path.isEmpty()) {
			int direction = path.poll();
			x += STEPS[direction][0];
			y += STEPS[direction][1];
			bits.put(1, 1).put(2, 1).put(3, direction).put(1, mask != 0 ? 1 : 0);
		} else if (mask != 0) {
			bits.put(1, 1).put(2, 0);
		} else {
			bits.put(1, 0);
		}
		zone.otherPlayers(bits);
		if (mask != 0) {
			blocks.byte8(mask);
			if ((mask & 8) != 0) {
				appearanceBlock(blocks, username);
			}
			if ((mask & 32) != 0) {
				blocks.shortAddLE(chatEffects).byteAdd(0).byteNeg(0).byteNeg(chat.length).bytes(chat);
			}
			appearanceSent = true;
			chat = null;
		}
		zone.otherPlayerBlocks(blocks);
		send(79, writer().bytes(bits.toBytes()).bytes(blocks.toBytes()));
		sendNpcs();
		zone.tick(x, y, ticks);
	}

	/** Adds the two NPCs on the first update; later the first one paces one tile east and back. */
	private void sendNpcs() throws IOException {
		StubBits bits = new StubBits();
		StubWriter blocks = writer();
		if (!npcsAdded) {
			bits.put(8, 0);
			for (int[] npc : NPCS) {
				bits.put(15, npc[0]).put(3, 0).put(1, 0).put(14, npc[1]).put(1, 1).put(5, npc[2] & 31).put(5, npc[3] & 31);
			}
			npcsAdded = true;
		} else {
			bits.put(8, NPCS.length);
			if (ticks % 4 == 0) {
				bits.put(1, 1).put(2, 1).put(3, ticks % 8 == 0 ? 4 : 3).put(1, 0);
			} else {
				bits.put(1, 0);
			}
			StubZone.npcEffects(bits, blocks, ticks);
			if (blocks.toBytes().length > 0) {
				bits.put(15, 32767); // ends the additions, which the client reads while 27 bits remain
			}
		}
		send(234, writer().bytes(bits.toBytes()).bytes(blocks.toBytes()));
	}

	/**
	 * Player.updateAppearance's layout: not female, no head icons, kit 0 on the body slot, five
	 * colours, seven animations (none), the name, combat and skill level; sent with its length and
	 * each byte + 128.
	 */
	void appearanceBlock(StubWriter blocks, String name) {
		StubWriter appearance = writer().byte8(0).byte8(-1).byte8(-1);
		for (int slot = 0; slot < 12; slot++) {
			if (slot == 4) {
				appearance.short16(256);
			} else {
				appearance.byte8(0);
			}
		}
		appearance.bytes(new byte[5]);
		for (int anim = 0; anim < 7; anim++) {
			appearance.short16(65535);
		}
		byte[] bytes = appearance.string(name).byte8(3).short16(30).toBytes();
		blocks.byte8(bytes.length);
		for (byte b : bytes) {
			blocks.byte8(b + 128);
		}
	}

	/**
	 * Answers a client packet: walking, public chat, a command, the logout button, an item drag; the
	 * map loaded and the player option go to StubZone; logs any other.
	 */
	private void handle(StubClientPackets.Packet packet) throws IOException {
		if (social.handle(packet) || inventory.handle(packet)) {
			return;
		}
		PacketBuffer buffer = new PacketBuffer(packet.data);
		if (packet.opcode == 202) {
			buffer.readUnsignedByteNeg();
			int worldY = buffer.readUnsignedShortAdd();
			int worldX = buffer.readUnsignedShortSub();
			walkTo(worldX - BASE_X, worldY - BASE_Y);
		} else if (packet.opcode == 70) {
			buffer.readUnsignedByteAdd();
			int worldY = buffer.readUnsignedShortAdd();
			int worldX = buffer.readUnsignedShortLE();
			walkTo(worldX - BASE_X, worldY - BASE_Y);
		} else if (packet.opcode == 210) {
			// chat type, colour, effect, then the text's length and its Huffman code, echoed as is
			chatEffects = (packet.data[1] & 0xff) << 8 | packet.data[2] & 0xff;
			chat = Arrays.copyOfRange(packet.data, 3, packet.data.length);
			buffer.offset = 3 * 1303963473;
			byte[] text = new byte[buffer.readSmartUnsigned()];
			huffman.decode(buffer.data, buffer.offset * 1736753585, text, 0, text.length);
			System.out.println("stub server: " + username + " says " + new String(text, StandardCharsets.ISO_8859_1));
		} else if (packet.opcode == 231) {
			String command = buffer.readString();
			System.out.println("stub server: " + username + " types ::" + command);
			if (command.equalsIgnoreCase("logout")) {
				logout();
			} else {
				message("The stand-in server got your command: " + command);
			}
		} else if (StubClientPackets.isWidgetOp(packet.opcode) && buffer.readIntMixed() == (StubContent.TAB_INTERFACE << 16 | StubContent.LOGOUT_BUTTON)) {
			logout();
		} else if (packet.opcode == 69) {
			zone.mapLoaded(x, y);
		} else if (!zone.handle(packet)) {
			System.out.println("stub server: " + username + " sent opcode " + packet.opcode + " (" + packet.data.length + " bytes)");
		}
	}

	/** Queues the steps to a local tile (kept inside the map), diagonals first, at most 25. */
	private void walkTo(int targetX, int targetY) {
		targetX = Math.max(1, Math.min(102, targetX));
		targetY = Math.max(1, Math.min(102, targetY));
		System.out.println("stub server: " + username + " walks to " + targetX + "," + targetY);
		path.clear();
		int stepX = x, stepY = y;
		while ((stepX != targetX || stepY != targetY) && path.size() < 25) {
			int dx = Integer.signum(targetX - stepX), dy = Integer.signum(targetY - stepY);
			for (int direction = 0; direction < STEPS.length; direction++) {
				if (STEPS[direction][0] == dx && STEPS[direction][1] == dy) {
					path.add(direction);
				}
			}
			stepX += dx;
			stepY += dy;
		}
	}

	private void message(String text) throws IOException {
		send(78, writer().byte8(0).byte8(0).string(text));
	}

	private void logout() throws IOException {
		send(136, writer());
		loggedOut = true;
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

	private static StubWriter writer() {
		return new StubWriter();
	}

	/**
	 * Writes one packet: the masked opcode, the length where the client's table says it is
	 * variable, the payload. A fixed-size payload must match the table.
	 */
	void send(int opcode, StubWriter payload) throws IOException {
		byte[] data = payload.toBytes();
		int size = EntityRenderer.entityFrames[opcode];
		if (size >= 0 && size != data.length) {
			throw new IllegalStateException("opcode " + opcode + ": " + data.length + " bytes, the client reads " + size);
		}
		out.write(opcode + outCipher.nextInt() & 0xff);
		if (size == -1) {
			out.write(data.length);
		} else if (size == -2) {
			out.writeShort(data.length);
		}
		out.write(data);
	}
}
