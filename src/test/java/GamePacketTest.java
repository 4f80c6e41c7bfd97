import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.concurrent.FutureTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Game packets read from a socket by PacketProcessor: player and NPC updates, the machine id, the
 * friends list and a private message, a world hop, and a bad packet.
 */
public class GamePacketTest {

	@Rule
	public TemporaryFolder tempFolder = new TemporaryFolder();

	private ServerSocket server;
	private Socket client;
	private OutputStream toClient;
	private IsaacCipher serverCipher;

	@Before
	public void connect() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		toClient = server.accept().getOutputStream();
		NetworkConnection.stream = new SocketStream(client, null);
		GameApplet.inBuffer.setCipher(new int[4]);
		serverCipher = new IsaacCipher(new int[4]);
		GameApplet.currentOpcode = -426797213;
		java.util.Arrays.fill(GameApplet.players, null);
		java.util.Arrays.fill(GameApplet.npcs, null);
		GameApplet.playerCount = 0;
		GameApplet.npcCount = 0;
		Player.localPlayer = GameApplet.players[2047] = new Player();
		Player.localPlayer.setTargetTile(50, 50, true);
		NpcProtocol.loaded = true;
	}

	@After
	public void close() throws Exception {
		client.close();
		server.close();
	}

	/**
	 * Sends the opcode, unless payload is null the length (u8 or u16 where the client's table says
	 * the size varies) and the payload, then lets the client read them.
	 */
	private boolean send(int opcode, byte[] payload) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(opcode + serverCipher.nextInt());
		if (payload != null) {
			if (EntityRenderer.entityFrames[opcode] == -2) {
				out.write(payload.length >> 8);
			}
			if (EntityRenderer.entityFrames[opcode] < 0) {
				out.write(payload.length);
			}
			out.write(payload);
		}
		toClient.write(out.toByteArray());
		toClient.flush();
		while (NetworkConnection.stream.available() < out.size()) {
			Thread.sleep(5);
		}
		return PacketProcessor.processNextPacket();
	}

	@Test
	public void playerUpdateMovesTheLocalPlayerAndAddsAPlayerWithItsAppearance() throws Exception {
		Bits bits = new Bits();
		// local player: moved to (20, 30) on plane 0, no update block
		bits.put(1, 1).put(2, 3).put(7, 30).put(1, 1).put(7, 20).put(1, 0).put(2, 0);
		bits.put(8, 0);
		// player 5 added 2 east and 1 south of the local player, with an update block
		bits.put(11, 5).put(5, 31).put(5, 2).put(3, 0).put(1, 1).put(1, 1);
		bits.put(11, 2047);
		ByteArrayOutputStream appearance = new ByteArrayOutputStream();
		appearance.write(new byte[] {1, -1, -1});
		appearance.write(new byte[12 + 5]);
		for (int i = 0; i < 7; ++i) {
			appearance.write(new byte[] {-1, -1});
		}
		appearance.write("Tester\0".getBytes("ISO-8859-1"));
		appearance.write(new byte[] {3, 0, 30});
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(bits.toBytes());
		payload.write(8);
		payload.write(appearance.size());
		for (byte b : appearance.toByteArray()) {
			payload.write(b + 128);
		}

		assertTrue(send(79, payload.toByteArray()));

		assertEquals(20, Player.localPlayer.pathX[0]);
		assertEquals(30, Player.localPlayer.pathY[0]);
		assertEquals(1, GameApplet.playerCount * -796710281);
		assertEquals(5, GameApplet.playerIndices[0]);
		Player added = GameApplet.players[5];
		assertEquals(22, added.pathX[0]);
		assertEquals(29, added.pathY[0]);
		assertEquals("Tester", added.name);
		assertEquals(3, added.combatLevel * 2145271731);
		assertTrue(added.appearance.members);
		assertEquals(-1, added.walkAnimId * -71832567);
	}

	@Test
	public void npcUpdateAddsAnNpcWithItsDefinitionAndOverheadText() throws Exception {
		NpcDefinition guard = new NpcDefinition();
		guard.name = "Guard";
		guard.tileScale = 2 * 1718814713;
		NpcDefinition.cache.put(guard, 7);
		Bits bits = new Bits();
		// no tracked NPCs; NPC 300 added 3 west and 4 north, definition 7, with an update block
		bits.put(8, 0).put(15, 300).put(3, 0).put(1, 1).put(14, 7).put(1, 1).put(5, 29).put(5, 4);
		bits.put(15, 32767);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(bits.toBytes());
		payload.write(0x80);
		payload.write("Halt!\0".getBytes("ISO-8859-1"));

		assertTrue(send(234, payload.toByteArray()));

		assertEquals(1, GameApplet.npcCount * 1974577941);
		assertEquals(300, GameApplet.npcIndices[0]);
		Npc npc = GameApplet.npcs[300];
		assertSame(guard, npc.camera);
		assertEquals(47, npc.pathX[0]);
		assertEquals(54, npc.pathY[0]);
		assertEquals(2, npc.tileScale * -357547515);
		assertEquals("Halt!", npc.displayName);
	}

	@Test(timeout = 60000)
	public void worldHopSwitchesHostAndWorldAndLogsInThere() throws Exception {
		ServerSocket login = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		login.setSoTimeout(30000);
		PortConfig.host = "old.invalid";
		SortEntry.currentPort = login.getLocalPort() * -169574551;
		GameApplet.localMode = 0;
		// In game the title screen is released already.
		GameApplet.gameState = 30 * -124925743;
		NpcProtocol.loaded = false;
		if (Platform.taskManager == null) {
			Platform.taskManager = new NetworkWorker();
		}
		// [host][u16 world][i32 flags], with a one-byte length
		byte[] hop = "127.0.0.1\0\0\7\0\0\0\1".getBytes("ISO-8859-1");
		toClient.write(198 + serverCipher.nextInt());
		toClient.write(hop.length);
		toClient.write(hop);
		while (NetworkConnection.stream.available() < hop.length + 2) {
			Thread.sleep(5);
		}

		assertFalse(PacketProcessor.processNextPacket());

		assertEquals("127.0.0.1", PortConfig.host);
		assertEquals(7, GameApplet.worldId * 1425499025);
		assertTrue(GameApplet.members);
		assertEquals(45, GameApplet.gameState * -684224463);
		// Response 3 (wrong password) ends the attempt and returns to a title screen taken as loaded.
		FutureTask<Socket> answered = ServerJobsTest.answerLogin(login, 3);
		NpcProtocol.loaded = true;
		while (GameApplet.gameState * -684224463 == 45) {
			GameClient.runLoginState();
			Thread.sleep(1);
		}
		Socket peer = answered.get();
		assertEquals(14, peer.getInputStream().read());
		peer.close();
		login.close();
	}

	@Test
	public void playerUpdateLongerThanItsBitsDropsTheConnection() throws Exception {
		Bits bits = new Bits();
		bits.put(1, 0).put(8, 0).put(11, 2047);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(bits.toBytes());
		payload.write(0);

		assertTrue(send(79, payload.toByteArray()));

		assertNull(NetworkConnection.stream);
		assertNull(GameApplet.players[2047]);
		assertEquals(10, GameApplet.gameState * -684224463);
	}

	@Test
	public void unknownOpcodeDropsTheConnection() throws Exception {
		assertTrue(send(3, null));

		assertNull(NetworkConnection.stream);
		assertEquals(10, GameApplet.gameState * -684224463);
	}

	@Test
	public void machineIdWithItsChecksumIsWrittenToRandomDatAndOneWithABadChecksumIsNot() throws Exception {
		File randomDat = tempFolder.newFile("random.dat");
		Cp1252Encoder.primaryStore = new RandomAccessBuffer(new LimitedFileStore(randomDat, "rw", 25L), 24, 0);
		byte[] machineId = new byte[24];
		for (int i = 0; i < 24; ++i) {
			machineId[i] = (byte) (i * 7 + 1);
		}
		CRC32 crc = new CRC32();
		crc.update(machineId);
		ByteBuffer packet = ByteBuffer.allocate(28).put(machineId).putInt((int) crc.getValue() + 1);

		assertTrue(send(188, packet.array()));
		assertEquals(0, randomDat.length());

		packet.putInt(24, (int) crc.getValue());
		assertTrue(send(188, packet.array()));
		assertArrayEquals(machineId, Files.readAllBytes(randomDat.toPath()));
	}

	@Test
	public void friendsListAddsAnEntryAndAPrivateMessageIsShownFromItsSender() throws Exception {
		GameApplet.friendsCount = 0;
		byte[] codeLengths = new byte[256];
		java.util.Arrays.fill(codeLengths, (byte) 8);
		WorldUtil.huffman = new HuffmanCodec(codeLengths);
		// not renamed, name, previous name, world 0, rank 0, flags 0, clan
		assertTrue(send(195, "\0Friend\0\0\0\0\0\0\0".getBytes("ISO-8859-1")));
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		// sender, message id 1 (u16 high, u24 low), rank 0, text length and code
		message.write("Friend\0\0\0\0\0\1\0\5".getBytes("ISO-8859-1"));
		byte[] code = new byte[5];
		WorldUtil.huffman.encode("hello".getBytes("ISO-8859-1"), 0, 5, code, 0);
		message.write(code);

		assertTrue(send(99, message.toByteArray()));

		assertEquals(1, GameApplet.friendsCount * 389772333);
		assertEquals("Friend", GameApplet.clientCommands[0].name);
		assertEquals(2, GameApplet.friendListState * -2040339769);
		SceneTile shown = NpcProtocol.getSubEntry(3, 0);
		assertEquals("Friend", shown.name);
		assertEquals("Hello", shown.label);
	}

	/** Writes values most significant bit first, as BitBuffer.readBits reads them. */
	private static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int current;
		private int used;

		Bits put(int count, int value) {
			for (int bit = count - 1; bit >= 0; --bit) {
				current = current << 1 | value >> bit & 1;
				if (++used == 8) {
					out.write(current);
					current = 0;
					used = 0;
				}
			}
			return this;
		}

		byte[] toBytes() {
			if (used > 0) {
				out.write(current << 8 - used);
				current = 0;
				used = 0;
			}
			return out.toByteArray();
		}
	}
}
