/*
 * Plays the server's side of a game connection over a loopback socket. Each test writes packets on
 * the accepted socket with opcodes masked by a cipher seeded like the client's in buffer, so both
 * advance in step, then calls processNextPacket once per packet and checks the client's statics,
 * many of them stored multiplied and read back through their inverse multipliers. Packets the
 * client queues are checked by sent, which unmasks the first byte of the out buffer. Bits packs
 * the bit-level player and NPC update streams, and component and item place interface entries in
 * definitionCache.
 */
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
 * Game packets read from a socket by PacketProcessor (player and NPC updates, zone updates, an interface, the
 * machine id, the friends list, a private message, a world hop, a bad packet, an item drawn in its component),
 * and the packets the player's actions queue in the client's out buffer.
 */
public class GamePacketTest {

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tempFolder = new TemporaryFolder();

	private ServerSocket server;
	private Socket client;
	private OutputStream toClient;
	private IsaacCipher serverCipher;

	@Before
	public void connect() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 1 is enough for the single client
		// socket.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		// Accept follows connect, as the connection is already queued in the backlog; the test
		// writes the client's input on this end.
		toClient = server.accept().getOutputStream();
		NetworkConnection.stream = new SocketStream(client, null);
		// Both sides use the same seed, so each serverCipher.nextInt matches the value the client
		// subtracts for the same packet.
		GameApplet.inBuffer.setCipher(new int[4]);
		serverCipher = new IsaacCipher(new int[4]);
		GameApplet.currentOpcode = -426797213;
		// The player and NPC arrays are static and shared by all tests in the run, so each test
		// starts them empty.
		java.util.Arrays.fill(GameApplet.players, null);
		java.util.Arrays.fill(GameApplet.npcs, null);
		GameApplet.playerCount = 0;
		GameApplet.npcCount = 0;
		// The local player is kept in slot 2047, the slot the dropped-connection test expects
		// emptied.
		Player.localPlayer = GameApplet.players[2047] = new Player();
		// Relative positions in the updates are counted from (50, 50): an NPC 3 west and 4 north
		// lands on (47, 54).
		Player.localPlayer.setTargetTile(50, 50, true);
		NpcProtocol.loaded = true;
		// A fresh out buffer, so sent finds the packet under test at offset 0.
		GameApplet.outBuffer = new BitBuffer(5000);
		GameApplet.outBuffer.setCipher(new int[4]);
		// 100 interface slots cover the ids 10 to 40 used below.
		ObjectDefinition.definitionCache = new ObjectDefinition[100][];
		ObjectDefinition.usedFlags = new boolean[100];
		// Codes by the client's rule, in symbol order: ' ' 00, e 01, h 100, l 101, o 110, t 111.
		byte[] codeLengths = new byte[256];
		codeLengths[' '] = codeLengths['e'] = 2;
		codeLengths['h'] = codeLengths['l'] = codeLengths['o'] = codeLengths['t'] = 3;
		// Only code lengths are given; the comment above lists the codes the client derives from
		// them.
		WorldUtil.huffman = new HuffmanCodec(codeLengths);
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
		// OutputStream.write keeps the low 8 bits, so the masked opcode wraps around 256.
		out.write(opcode + serverCipher.nextInt());
		if (payload != null) {
			// A table value of -2 writes the length's high byte first; both -1 and -2 then write
			// its low byte, so 300 bytes go as 1, 44.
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
		// Waits until every byte has arrived, so processNextPacket never reads a partial packet.
		while (NetworkConnection.stream.available() < out.size()) {
			Thread.sleep(5);
		}
		// Handled packets give true in these tests; the world hop test expects false.
		return PacketProcessor.processNextPacket();
	}

	@Test
	public void playerUpdateMovesTheLocalPlayerAndAddsAPlayerWithItsAppearance() throws Exception {
		Bits bits = new Bits();
		// local player: moved to (20, 30) on plane 0, no update block
		bits.put(1, 1).put(2, 3).put(7, 30).put(1, 1).put(7, 20).put(1, 0).put(2, 0);
		// No players other than the local one are tracked.
		bits.put(8, 0);
		// player 5 added 2 east and 1 south of the local player, with an update block
		bits.put(11, 5).put(5, 31).put(5, 2).put(3, 0).put(1, 1).put(1, 1);
		// Index 2047 ends the list of added players.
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
		// Mask 8 selects the appearance block, whose size byte follows.
		payload.write(8);
		payload.write(appearance.size());
		for (byte b : appearance.toByteArray()) {
			// Each appearance byte is sent plus 128, the form this block is read in.
			payload.write(b + 128);
		}

		assertTrue(send(79, payload.toByteArray()));

		assertEquals(20, Player.localPlayer.pathX[0]);
		assertEquals(30, Player.localPlayer.pathY[0]);
		assertEquals(1, GameApplet.playerCount * -796710281);
		assertEquals(5, GameApplet.playerIndices[0]);
		Player added = GameApplet.players[5];
		// The 5-bit value 31 reads as -1 and 2 as +2, so player 5 starts on (20 + 2, 30 - 1) =
		// (22, 29).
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
		// tileScale is stored multiplied; the assertion reads it back as 2 through the inverse
		// multiplier.
		guard.tileScale = 2 * 1718814713;
		NpcDefinition.cache.put(guard, 7);
		Bits bits = new Bits();
		// no tracked NPCs; NPC 300 added 3 west and 4 north, definition 7, with an update block
		bits.put(8, 0).put(15, 300).put(3, 0).put(1, 1).put(14, 7).put(1, 1).put(5, 29).put(5, 4);
		// 32767 in 15 bits ends the list of added NPCs.
		bits.put(15, 32767);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(bits.toBytes());
		// Mask 0x80 selects the overhead text block, a zero-terminated string.
		payload.write(0x80);
		payload.write("Halt!\0".getBytes("ISO-8859-1"));

		assertTrue(send(234, payload.toByteArray()));

		assertEquals(1, GameApplet.npcCount * 1974577941);
		assertEquals(300, GameApplet.npcIndices[0]);
		Npc npc = GameApplet.npcs[300];
		assertSame(guard, npc.camera);
		// The 5-bit 29 reads as -3, so x is 50 - 3 = 47 and y is 50 + 4 = 54.
		assertEquals(47, npc.pathX[0]);
		assertEquals(54, npc.pathY[0]);
		assertEquals(2, npc.tileScale * -357547515);
		assertEquals("Halt!", npc.displayName);
	}

	@Test(timeout = 60000)
	public void worldHopSwitchesHostAndWorldAndLogsInThere() throws Exception {
		// A separate loopback server plays the login host; its 30 second accept timeout ends
		// before the test's 60 second limit.
		ServerSocket login = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		login.setSoTimeout(30000);
		// A name that must be replaced by the host in the hop packet.
		PortConfig.host = "old.invalid";
		// Login connects to this port: with local mode 0, switching worlds leaves the ports
		// unchanged.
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
		// Written by hand, opcode and one-byte length, instead of through send.
		toClient.write(198 + serverCipher.nextInt());
		toClient.write(hop.length);
		toClient.write(hop);
		// Two extra bytes for the opcode and the length in front of the payload.
		while (NetworkConnection.stream.available() < hop.length + 2) {
			Thread.sleep(5);
		}

		// A world hop makes processNextPacket return false.
		assertFalse(PacketProcessor.processNextPacket());

		assertEquals("127.0.0.1", PortConfig.host);
		assertEquals(7, GameApplet.worldId * 1425499025);
		assertTrue(GameApplet.members);
		// The client waits in state 45 to log in to the new world.
		assertEquals(45, GameApplet.gameState * -684224463);
		// Response 3 (wrong password) ends the attempt and returns to a title screen taken as loaded.
		FutureTask<Socket> answered = ServerJobsTest.answerLogin(login, 3);
		NpcProtocol.loaded = true;
		// Steps the login state machine until it leaves state 45; the answered login ends it.
		while (GameApplet.gameState * -684224463 == 45) {
			GameClient.runLoginState();
			Thread.sleep(1);
		}
		Socket peer = answered.get();
		// The first byte the client sends to the login server is 14.
		assertEquals(14, peer.getInputStream().read());
		peer.close();
		login.close();
	}

	@Test
	public void npcUpdateShowsAHitmarkAndStartsASequence() throws Exception {
		NpcDefinition.cache.put(new NpcDefinition(), 7);
		Bits bits = new Bits();
		// Adds NPC 300 on the local player's tile with no update block, so the next packet can
		// update it.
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
		// Damage and type are read into hitTypes and hitDamages as these assertions show.
		assertEquals(3, npc.hitTypes[0]);
		assertEquals(1, npc.hitDamages[0]);
		// Health 7 and maximum 10 are read back from interactX and footprint through their
		// multipliers.
		assertEquals(7, npc.interactX * -1406670123);
		assertEquals(10, npc.footprint * 1012550093);
		assertEquals(4, npc.interactingId * 1287875615);
	}

	@Test
	public void playerUpdateLongerThanItsBitsDropsTheConnection() throws Exception {
		Bits bits = new Bits();
		// No movement, no other players and the end marker, then one stray byte after the bits.
		bits.put(1, 0).put(8, 0).put(11, 2047);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(bits.toBytes());
		payload.write(0);

		assertTrue(send(79, payload.toByteArray()));

		// A mismatch between bits and length drops the stream, clears the local player's slot and
		// returns to state 10.
		assertNull(NetworkConnection.stream);
		assertNull(GameApplet.players[2047]);
		assertEquals(10, GameApplet.gameState * -684224463);
	}

	@Test
	public void unknownOpcodeDropsTheConnection() throws Exception {
		// A null payload sends only the opcode byte; opcode 3 has no handler.
		assertTrue(send(3, null));

		assertNull(NetworkConnection.stream);
		assertEquals(10, GameApplet.gameState * -684224463);
	}

	@Test
	public void machineIdWithItsChecksumIsWrittenToRandomDatAndOneWithABadChecksumIsNot() throws Exception {
		File randomDat = tempFolder.newFile("random.dat");
		// random.dat is opened through a file store capped at 25 bytes, with the 24 byte id at
		// offset 0.
		Cp1252Encoder.primaryStore = new RandomAccessBuffer(new LimitedFileStore(randomDat, "rw", 25L), 24, 0);
		byte[] machineId = new byte[24];
		for (int i = 0; i < 24; ++i) {
			machineId[i] = (byte) (i * 7 + 1);
		}
		CRC32 crc = new CRC32();
		crc.update(machineId);
		// The CRC plus 1 never matches, so the first send must leave the file empty.
		ByteBuffer packet = ByteBuffer.allocate(28).put(machineId).putInt((int) crc.getValue() + 1);

		assertTrue(send(188, packet.array()));
		assertEquals(0, randomDat.length());

		// Writes the true CRC at offset 24, just after the 24 id bytes.
		packet.putInt(24, (int) crc.getValue());
		assertTrue(send(188, packet.array()));
		assertArrayEquals(machineId, Files.readAllBytes(randomDat.toPath()));
	}

	@Test
	public void friendsListAddsAnEntry() throws Exception {
		GameApplet.friendsCount = 0;
		// not renamed, name, previous name, world 0, rank 0, flags 0, clan
		assertTrue(send(195, "\0Friend\0\0\0\0\0\0\0".getBytes("ISO-8859-1")));

		assertEquals(1, GameApplet.friendsCount * 389772333);
		assertEquals("Friend", GameApplet.clientCommands[0].name);
		// State 2 shows the friends list has been received.
		assertEquals(2, GameApplet.friendListState * -2040339769);
	}

	@Test
	public void clanMemberJoiningBeforeAnyClanListStartsTheList() throws Exception {
		// No clan list exists yet, so the join must create it.
		WorldUtil.clanMembers = null;
		PlayerName.clanMemberCount = 0;
		Player.localPlayer.name = "Me";
		// name, world 1, rank 0, a second string
		assertTrue(send(177, "Member\0\0\1\0\0".getBytes("ISO-8859-1")));

		assertEquals(1, PlayerName.clanMemberCount * -1787316275);
		assertEquals("Member", WorldUtil.clanMembers[0].name);
	}

	@Test
	public void zoneUpdatesAddAndRemoveAGroundItemAndALoc() throws Exception {
		// One scene object fills every holder, so items and locs from the packet land on the tiles
		// checked below.
		ScaleRenderer scene = ObjectState.owner = ObjectState.scene = SceneHolder.owner = SceneHolder.scene
				= new ScaleRenderer(4, 104, 104, MapRegion.heightMap);
		GameApplet.groundItems = new LinkQueue[4][104][104];
		GameApplet.pendingSpawns = new LinkQueue();
		DataLoader.currentLevel = 0;
		// A model definition for item 995 lets the ground item be placed.
		ModelDefinition.modelCache.put(new ModelDefinition(), 995);
		// Zone (40, 48), then on its tile 0x35, (43, 53): 145 adds 1000 of item 995, 63 adds loc 1276 of shape 10
		// rotation 1 (41).
		assertTrue(send(153, bytes(-40, -48, 145, (995 & 255) + 128, 995 >> 8, 0x35 + 128, 1000 & 255, 1000 >> 8,
				63, 41 + 128, 128 - 0x35, 1276 >> 8, (1276 & 255) + 128)));

		// Tile byte 0x35 splits into 3 and 5, so the zone (40, 48) gives tile (43, 53).
		DataLoader coins = (DataLoader) GameApplet.groundItems[0][43][53].first();
		assertEquals(995, coins.archiveId * 1500342151);
		assertEquals(1000, coins.subId * 640802101);
		assertSame(coins, scene.tiles[0][43][53].itemPile.topPanel);
		ObjectState loc = (ObjectState) GameApplet.pendingSpawns.first();
		assertEquals(1276, loc.frame * -603699911);
		assertEquals(10, loc.flags * -1017767681);
		assertEquals(1, loc.animation * -1276256461);

		// 144 sets the zone alone; then 244 removes the item and 186 the loc.
		assertTrue(send(144, bytes(48 + 128, 40)));
		// -0x35 cast to a byte is the tile in this packet's form; 995 follows as high byte, then
		// low byte plus 128.
		assertTrue(send(244, bytes(-0x35, 995 >> 8, (995 & 255) + 128)));
		assertTrue(send(186, bytes(0x35, 41)));

		assertNull(GameApplet.groundItems[0][43][53]);
		assertNull(scene.tiles[0][43][53].itemPile);
		// The loc's removal reuses the same queued entry, now with frame -1, rather than adding a
		// second one.
		assertSame(loc, GameApplet.pendingSpawns.first());
		assertEquals(-1, loc.frame * -603699911);
	}

	@Test
	public void interfaceOpensInItsParentAndAComponentTextIsSet() throws Exception {
		// No root interface is open.
		GameApplet.rootInterface = -1 * -1855539973;
		ObjectDefinition parent = component(10, 0, -1);
		// The parent is 512 wide and 334 high, stored multiplied.
		parent.cacheStampC = 512 * -517619665;
		parent.cacheStampD = 334 * -189135029;
		// Interface 20: a panel as wide as its parent and a text in it.
		ObjectDefinition panel = component(20, 0, -1);
		panel.mapColorA = 1 * -2101465699;
		ObjectDefinition text = component(20, 1, 20 << 16);
		int parentUid = 10 << 16;

		// interface id (low byte + 128 first), type 1 (128 - type), parent uid (low byte first)
		assertTrue(send(193, bytes((20 & 255) + 128, 20 >> 8, 128 - 1, parentUid, parentUid >> 8, parentUid >> 16, parentUid >> 24)));

		// The opened interface is recorded under its parent's uid, the key layout reads it by.
		assertEquals(20, ((LocalObject) GameApplet.openSubInterfaces.get(parentUid)).interfaceId * -1385416029);
		// The panel took its parent's 512 width when the opened interface was laid out.
		assertEquals(512, panel.cacheStampC * 2096072399);

		// uid (bytes 2, 3, 0, 1), then the text
		int textUid = 20 << 16 | 1;
		assertTrue(send(20, bytes(textUid >> 16, textUid >> 24, textUid, textUid >> 8, 'H', 'i', 0)));

		assertEquals("Hi", text.nameText);
	}

	@Test
	public void privateMessageIsDecodedWithTheHuffmanCodes() throws Exception {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write("Friend\0".getBytes("ISO-8859-1"));
		// message id (u16, u24), rank 0, 8 characters: "the hole" is 111 100 01 00 100 110 101 01.
		payload.write(bytes(0, 0, 0, 0, 1, 0, 8, 0xF1, 0x26, 0xA8));

		assertTrue(send(99, payload.toByteArray()));

		SceneTile message = ((SpriteTable) PacketProcessor.lookupMap.get(3)).entries[0];
		assertEquals("Friend", message.name);
		// The decoded "the hole" comes back with its first letter capitalised.
		assertEquals("The hole", message.label);
	}

	@Test
	public void privateMessageIsSentHuffmanCodedByItsScriptOp() {
		// Ops 3 and 3 push "friend" and "hello" for op 5009 to send.
		ScriptInterpreterTest.script(9010, new int[] {3, 3, 5009, 21}, new int[4], new String[] {"friend", "hello", null, null});
		ScriptEvent event = new ScriptEvent();
		event.script = new Object[] {9010};

		ScriptInterpreter.executeScript(event, 200000);

		PacketBuffer message = sent(57);
		// The size 10 counts "friend" and its terminator (7), the length byte (1) and two code
		// bytes.
		assertEquals(10, message.readUnsignedShort());
		assertEquals("friend", message.readString());
		assertEquals(5, message.readUnsignedByte());
		// "hello" is 100 01 101 101 110.
		assertEquals(0x8D, message.readUnsignedByte());
		assertEquals(0xB8, message.readUnsignedByte());
	}

	@Test
	public void npcOptionSendsItsPacket() {
		GameApplet.npcs[300] = new Npc();

		// The first option of NPC 300, as its menu entry carries it.
		FileStore.handleAction(0, 0, 9, 300, "Guard", 100, 100);

		PacketBuffer talk = sent(189);
		// The NPC index is sent in full, then one byte read through readUnsignedByteSub.
		assertEquals(300, talk.readInt());
		assertEquals(0, talk.readUnsignedByteSub());
	}

	@Test
	public void itemOptionSendsItsPacket() {
		// The inventory component must exist for the item option to be sent.
		component(31, 1, -1);

		// The second option of item 995 in slot 5 of inventory component (31, 1).
		FileStore.handleAction(5, 31 << 16 | 1, 34, 995, "Coins", 100, 100);

		PacketBuffer option = sent(122);
		// Slot, component uid and item id, each in its own byte order.
		assertEquals(5, option.readUnsignedShortAdd());
		assertEquals(31 << 16 | 1, option.readIntMixedLE());
		assertEquals(995, option.readInt());
	}

	@Test
	public void itemDraggedOntoAnotherSlotSendsTheSwap() {
		ObjectDefinition inventory = component(31, 1, -1);
		// A 200 by 200 inventory, so both slots fit inside it.
		inventory.cacheStampC = 200 * -517619665;
		inventory.cacheStampD = 200 * -189135029;
		ObjectDefinition source = item(inventory, 3, 995);
		ObjectDefinition target = item(inventory, 4, 1033);
		// Dragged one level deep, inside its inventory.
		source.flagBits = (1 << 17) * 1469898083;
		GameApplet.draggedWidget = null;
		GameApplet.menuOpen = false;
		// Starting the drag records the inventory as the drag's parent.
		GameState2.setPendingTarget(source, 10, 10);
		assertSame(inventory, GameApplet.dragParent);
		// What the interface pass records: the inventory at (0, 0), the item at its place, the pointer over slot 4
		// and the button released.
		GameApplet.itemDragActive = GameApplet.dragWidgetValid = true;
		GameApplet.dragParentX = GameApplet.dragParentY = GameApplet.dragOffsetX = GameApplet.dragOffsetY = 0;
		GameApplet.dragTarget = target;
		MouseState.lastClickX = 50 * 555569821;
		MouseState.lastClickY = 10 * -1197860839;
		MouseState.clickCount = 0;

		GameApplet.handleItemDrag();

		PacketBuffer swap = sent(50);
		// The inventory uid twice, then slot 4, the one the pointer is over, before slot 3, the
		// dragged one; the item ids follow in the same order.
		assertEquals(31 << 16 | 1, swap.readIntMixedLE());
		assertEquals(31 << 16 | 1, swap.readIntMixedLE());
		assertEquals(4, swap.readUnsignedShort());
		assertEquals(3, swap.readUnsignedShort());
		assertEquals(995, swap.readUnsignedShortAdd());
		assertEquals(1033, swap.readUnsignedShortAdd());
		// Ending the drag clears the dragged component.
		assertNull(GameApplet.draggedWidget);
	}

	@Test
	public void itemGivenByPacket51IsDrawnInAGraphicComponentUntilItIsTakenAway() throws Exception {
		// Item 7, its model already loaded and lit: a square, drawn at the item's default zoom.
		ModelDefinition item = new ModelDefinition();
		item.cacheKey = 7 * -1222204029;
		ModelDefinition.modelCache.put(item, 7);
		// The lit model is cached under item 7, so drawing needs no model loading.
		ModelDefinition.shapeCache.put(SceneRenderTest.square().light(64, 768, -50, -10, -50), 7);
		// A newer-layout graphic component without a sprite, at (40, 20), 36 x 32.
		ObjectDefinition slot = component(40, 0, -1);
		slot.dataLoaded = true;
		// Type 5 with no sprite draws the item it is given.
		slot.type = 5 * 1491066693;
		slot.cacheStampA = 40 * 1134861887;
		slot.cacheStampB = 20 * -457688411;
		slot.cacheStampC = 36 * -517619665;
		slot.cacheStampD = 32 * -189135029;
		int uid = 40 << 16;

		// uid, item id 7 (low byte + 128), count 1 (low byte + 128 first)
		assertTrue(send(51, bytes(uid >> 24, uid >> 16, uid >> 8, uid, 0, 7 + 128, 1 + 128, 0)));

		// Pixels start at 0, so any non-zero pixel was drawn by the component.
		int[] pixels = drawInterface(40);
		int inside = 0;
		for (int y = 0; y < 60; ++y) {
			for (int x = 0; x < 120; ++x) {
				if (pixels[x + y * 120] != 0) {
					// Every drawn pixel must lie in the box from (40, 20) to (75, 51): 40 + 36 and
					// 20 + 32 are exclusive limits.
					assertTrue(x >= 40 && x < 76 && y >= 20 && y < 52);
					++inside;
				}
			}
		}
		assertTrue(inside > 0);

		// item 65535: none
		assertTrue(send(51, bytes(uid >> 24, uid >> 16, uid >> 8, uid, 0xff, 0x7f, 1 + 128, 0)));

		// With no item, nothing at all is drawn.
		assertEquals(0, java.util.Arrays.stream(drawInterface(40)).filter(pixel -> pixel != 0).count());
	}

	/** The top-level components of interface id drawn by InterfaceRenderer onto a blank 120 x 60 canvas. */
	private static int[] drawInterface(int id) {
		int[] pixels = new int[120 * 60];
		Rasterizer.bind(pixels, 120, 60);
		// Parent -1 selects the interface's root components.
		InterfaceRenderer.drawWidgets(ObjectDefinition.definitionCache[id], -1, 0, 0, 120, 60, 0, 0, 0);
		return pixels;
	}

	/** An item in a slot of an inventory, as a script creates it. */
	private static ObjectDefinition item(ObjectDefinition inventory, int slot, int itemId) {
		ObjectDefinition item = new ObjectDefinition();
		item.cacheKeyHigh = inventory.cacheKeyHigh;
		item.modelId = inventory.cacheKeyHigh * -1713429101;
		item.cacheKeyLow = slot * -1182545387;
		item.defaultMapping = itemId * 801052415;
		return item;
	}

	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; ++i) {
			// The cast keeps the low 8 bits, so -40 and 216 give the same byte and uid >> 8 gives
			// just its second byte.
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/** Checks that the client queued one packet with this opcode and returns its payload. */
	private static PacketBuffer sent(int opcode) {
		BitBuffer out = GameApplet.outBuffer;
		// Subtraction binds before &, so the first byte minus a fresh cipher's first output,
		// masked to 8 bits, must equal the opcode.
		assertEquals(opcode, out.data[0] - new IsaacCipher(new int[4]).nextInt() & 255);
		// The payload runs from byte 1 to the buffer's decoded offset.
		return new PacketBuffer(java.util.Arrays.copyOfRange(out.data, 1, out.offset * 1736753585));
	}

	/** A component of interface id, loaded, whose parent is the component parentUid (-1 for none). */
	private static ObjectDefinition component(int id, int child, int parentUid) {
		if (ObjectDefinition.definitionCache[id] == null) {
			// Four child slots per interface are enough for the components these tests make.
			ObjectDefinition.definitionCache[id] = new ObjectDefinition[4];
			ObjectDefinition.usedFlags[id] = true;
		}
		ObjectDefinition component = ObjectDefinition.definitionCache[id][child] = new ObjectDefinition();
		// The uid is the interface id in the high 16 bits and the child below: (20, 1) gives
		// 1310721.
		component.cacheKeyHigh = (id << 16 | child) * -1262844383;
		component.modelId = parentUid * 1279052275;
		return component;
	}

	/** Writes values most significant bit first, as BitBuffer.readBits reads them. */
	private static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int current;
		private int used;

		Bits put(int count, int value) {
			// Takes bits from the highest of count down, so put(3, 5) appends 1, 0, 1.
			for (int bit = count - 1; bit >= 0; --bit) {
				current = current << 1 | value >> bit & 1;
				// Each full byte is written out and the accumulator starts again.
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
				// Leftover bits move to the top of the last byte with zero padding: 101 becomes
				// 10100000.
				out.write(current << 8 - used);
				current = 0;
				used = 0;
			}
			return out.toByteArray();
		}
	}
}
