import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Game packets read from a socket by PacketProcessor: player and NPC updates, a zone batch, and a bad packet. */
public class GamePacketTest {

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

	/** Sends the opcode, a u16 length unless payload is null, and the payload, then lets the client read them. */
	private boolean send(int opcode, byte[] payload) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(opcode + serverCipher.nextInt());
		if (payload != null) {
			out.write(payload.length >> 8);
			out.write(payload.length);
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

	@Test
	public void npcUpdateShowsAHitmarkAndStartsASequence() throws Exception {
		NpcDefinition.cache.put(new NpcDefinition(), 7);
		Bits bits = new Bits();
		bits.put(8, 0).put(15, 300).put(3, 0).put(1, 0).put(14, 7).put(1, 1).put(5, 0).put(5, 0);
		assertTrue(send(234, bits.toBytes()));
		bits = new Bits();
		// NPC 300 kept with an update block, then the end of additions
		bits.put(8, 1).put(1, 1).put(2, 0).put(15, 32767);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(bits.toBytes());
		// 0x1 hit: damage 3 and type 1 (u16 + 128 on the low byte), health 7, maximum 10 (low
		// byte first); 0x10 sequence 4, delay 0 (+ 128 on the low byte)
		payload.write(new byte[] {0x11, 0, (byte) 131, 0, (byte) 129, 0, 7, 10, 0, 0, 4, 0, (byte) 128});

		assertTrue(send(234, payload.toByteArray()));

		Npc npc = GameApplet.npcs[300];
		assertEquals(3, npc.hitTypes[0]);
		assertEquals(1, npc.hitDamages[0]);
		assertEquals(7, npc.interactX * -1406670123);
		assertEquals(10, npc.footprint * 1012550093);
		assertEquals(4, npc.interactingId * 1287875615);
	}

	@Test
	public void zoneBatchAddsAGroundItemAndALoc() throws Exception {
		ModelDefinition.modelCache.put(new ModelDefinition(), 9);
		SceneHolder.scene = ObjectState.owner = new ScaleRenderer(4, 104, 104, MapRegion.heightMap);
		GameApplet.pendingSpawns.clear();
		// zone base (48, 40) (negated bytes); item 9, amount 2 at offset (2, 1); loc 5 of
		// shape 10, rotation 0 at offset (5, 3)
		byte[] batch = {-48, -40, (byte) 145, (byte) 137, 0, (byte) (0x21 + 128), 2, 0, 63, (byte) (40 + 128),
				(byte) (128 - 0x53), 0, (byte) (5 + 128)};

		assertTrue(send(153, batch));

		assertNotNull(NetworkConnection.stream);
		DataLoader item = (DataLoader) GameApplet.groundItems[0][50][41].takeFirstAdvance();
		assertEquals(9, item.archiveId * 1500342151);
		assertEquals(2, item.subId * 640802101);
		ObjectState loc = (ObjectState) GameApplet.pendingSpawns.first();
		assertEquals(5, loc.frame * -603699911);
		assertEquals(53, loc.offsetY * 754007907);
		assertEquals(43, loc.speed * 1618190275);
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
