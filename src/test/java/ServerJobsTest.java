/*
 * Tests the client's networking against a server socket that each test opens on the loopback
 * address, with the test playing the server's side by reading requests from the accepted socket
 * and writing replies to it. The client is driven by polling: WorldUtil.pumpDownloadQueue for
 * downloads and GameClient.runLoginState for the login, each called until the awaited bytes arrive
 * or a state value changes. The tests share the static Platform.taskManager and set many client
 * statics before each run. The preferences test writes into a temporary folder and parses the file
 * back.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.concurrent.FutureTask;
import java.util.zip.CRC32;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** The cache download and the login against a peer on 127.0.0.1, and the preferences file round trip. */
public class ServerJobsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private ServerSocket server;

	@Before
	public void listen() throws Exception {
		// Port 0 lets the system pick a free port, and the backlog of 1 is enough because each
		// test has at most one client connection waiting.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// A client that never connects makes accept throw after 10 s, so the test fails instead of
		// hanging.
		server.setSoTimeout(10000);
		// The worker is static and created only when absent, so every test reuses the first one.
		if (Platform.taskManager == null) {
			Platform.taskManager = new NetworkWorker();
		}
	}

	@After
	public void close() throws Exception {
		server.close();
	}

	/**
	 * A leading zero byte, the 4-byte big-endian length, then the data: 1500 bytes become a
	 * 1505-byte container.
	 */
	private static byte[] container(byte[] data) {
		return ByteBuffer.allocate(5 + data.length).put((byte) 0).putInt(data.length).put(data).array();
	}

	/**
	 * getValue gives 0 to 2^32-1 as a long, and the cast keeps its low 32 bits as a signed int,
	 * the form that putInt writes.
	 */
	private static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}

	/** Pumps the client until it sends one request, checks it and answers it in 512-byte blocks. */
	private static void answer(DataInputStream in, OutputStream out, int archive, int group, byte[] file) throws Exception {
		// The request is 4 bytes, so the queue is pumped until all 4 are readable, and each pump
		// must still report work.
		while (in.available() < 4) {
			assertTrue(WorldUtil.pumpDownloadQueue());
			Thread.sleep(1);
		}
		assertEquals(1, in.readByte());
		assertEquals(archive, in.readUnsignedByte());
		assertEquals(group, in.readUnsignedShort());
		// The reply repeats the archive byte and group short ahead of the file.
		byte[] stream = ByteBuffer.allocate(3 + file.length).put((byte) archive).putShort((short) group).put(file).array();
		// sent counts output bytes, markers included, so a 255 goes out before every 512th output
		// byte: a 1508-byte reply is written as 1510 bytes, with markers at positions 512 and
		// 1024.
		for (int i = 0, sent = 0; i < stream.length; ++i, ++sent) {
			if (sent > 0 && sent % 512 == 0) {
				out.write(255);
				++sent;
			}
			out.write(stream[i]);
		}
		out.flush();
	}

	/**
	 * Accepts the client's login connection and sends the response byte, in a thread of its own:
	 * one call of the login can connect and go on to wait for that byte.
	 */
	static FutureTask<Socket> answerLogin(ServerSocket server, int response) {
		// FutureTask lets the test wait with get(), which also rethrows anything that accept or
		// write threw.
		FutureTask<Socket> peer = new FutureTask<>(() -> {
			Socket socket = server.accept();
			socket.getOutputStream().write(response);
			return socket;
		});
		new Thread(peer).start();
		return peer;
	}

	@Test(timeout = 20000)
	public void archiveIndexAndGroupAreDownloadedAndABadCrcIsRefused() throws Exception {
		// Because the listener's backlog already holds this connection, the accept on the next
		// line returns at once.
		Globals.socketStream = new SocketStream(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()), Platform.taskManager);
		Socket peer = server.accept();
		DataInputStream in = new DataInputStream(peer.getInputStream());
		OutputStream out = peer.getOutputStream();
		// Emptying the request slots means the only archive the queue serves is the one created
		// below.
		java.util.Arrays.fill(Globals.fileRequests, null);
		FileRequest archive = new FileRequest(null, null, 3, false, false, false);

		byte[] data = new byte[1500];
		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte) (i * 7);
		}
		byte[] group = container(data);
		// Reference table, format 5: groups 0 and 1 of one file each; group 1 lists a wrong CRC.
		byte[] index = container(ByteBuffer.allocate(32).put(new byte[] {5, 0, 0, 2, 0, 0, 0, 1}).putInt(crc(group)).putInt(12345).putLong(0)
				.put(new byte[] {0, 1, 0, 1, 0, 0, 0, 0}).array());
		// Master index: archive 3's index CRC and version at 8 * 3.
		answer(in, out, 255, 255, container(ByteBuffer.allocate(32).putInt(24, crc(index)).array()));
		// The master index reply puts archive 3's index CRC at byte 24 (8 * 3), followed by a
		// version of 0, so the index sent here must match that CRC.
		answer(in, out, 255, 3, index);
		// complete is set only after the index has been received and checked, so the queue is
		// pumped until then.
		while (!archive.complete) {
			assertTrue(WorldUtil.pumpDownloadQueue());
		}
		// The null result comes with a request for group 0, which answer then reads and checks.
		assertNull(archive.getFile(0, 0));
		answer(in, out, 3, 0, group);
		while (archive.getFile(0, 0) == null) {
			assertTrue(WorldUtil.pumpDownloadQueue());
		}
		assertArrayEquals(data, archive.getFile(0, 0));

		assertNull(archive.getFile(1, 0));
		// Group 1 is sent the same container bytes, which do not match the 12345 CRC the index
		// lists for it.
		answer(in, out, 3, 1, group);
		// The loop runs until the queue reports no more work, after which the client has dropped
		// its connection and still holds no file for group 1.
		while (WorldUtil.pumpDownloadQueue()) {
			Thread.sleep(1);
		}
		assertNull(Globals.socketStream);
		assertNull(archive.getFile(1, 0));
		peer.close();
	}

	@Test(timeout = 20000)
	public void loginBlockCarriesTheDetailsAndResponse3OffersPasswordRecovery() throws Exception {
		PortConfig.host = "127.0.0.1";
		SortEntry.currentPort = server.getLocalPort() * -169574551;
		NpcProtocol.username = "tester";
		NpcProtocol.password = "secret";
		NpcProtocol.mode = ScriptMode.newLogin;
		// With the client enciphering under StubKeys.MODULUS, the test can decipher the block with
		// its own key.
		RsaKeys.modulus = StubKeys.MODULUS;
		UrlRequest.systemInfo = new SystemInfo(false);
		GameApplet.configString = "";
		WorldUtil.skeletonArchive = FileRequest.skinArchive = ComponentConfig.configArchive = ComponentConfig.interfaceArchive = GameApplet.loaderB
				= NameEntry.mapsArchive = ClientCommands.fontSource = SettingsUpdater.modelArchive = WorldUtil.spriteArchive = ScriptEvent.textureArchive
				= Archive.binaryArchive = NetworkWorker.jingleArchive = SocketStream.scriptArchive = Resources.fontArchive = SceneObject4.vorbisArchive
				= GameApplet.loaderA = new FileRequest(null, null, 0, false, false, false);
		Client.gameState = 20 * -124925743;
		NpcProtocol.loaded = true;
		GameApplet.loginStage = 0;
		// The 0 byte answers the client's opening request, after which the client sends its login
		// block.
		FutureTask<Socket> answered = answerLogin(server, 0);
		// Each call advances the login by at most one step, so the loop repeats until the stage
		// reads 6 and only then reads the login block from the peer.
		while (GameApplet.loginStage * 638704689 != 6) {
			GameClient.runLoginState();
			Thread.sleep(1);
		}
		Socket peer = answered.get();
		DataInputStream in = new DataInputStream(peer.getInputStream());
		assertEquals(14, in.readByte());
		assertEquals(16, in.readByte());
		// A u16 length precedes the login block.
		byte[] block = new byte[in.readUnsignedShort()];
		in.readFully(block);
		DataInputStream fields = new DataInputStream(new ByteArrayInputStream(block));
		assertEquals(88, fields.readInt());
		// The password is sent only inside the RSA block, which the server's key deciphers.
		byte[] sealed = new byte[fields.readUnsignedShort()];
		fields.readFully(sealed);
		// Reading the block as ISO-8859-1 text shows the password nowhere in the clear.
		assertFalse(new String(block, "ISO-8859-1").contains("secret"));
		byte[] secret = StubKeys.decrypt(sealed, RsaKeys.publicExponent);
		assertEquals(1, secret[0]);
		assertEquals(1, secret[1]);
		// 16 bytes of seeds and 8 of the skipped token precede the password.
		assertEquals("secret\0", new String(secret, 26, 7, "ISO-8859-1"));
		// The username follows the sealed block in the clear: 4 bytes for the int, 2 for the
		// length, then the sealed bytes, so it starts at 6 + sealed.length.
		assertEquals("tester\0", new String(block, 6 + sealed.length, 7, "ISO-8859-1"));

		// The game loop runs the login only in state 20; the response returns the client to the title (10).
		peer.getOutputStream().write(3);
		while (Client.gameState * -684224463 == 20) {
			GameClient.runLoginState();
			Thread.sleep(1);
		}
		assertEquals("Invalid username or password.", NpcProtocol.responseMiddle);
		// Response 3 also moves the title screen to its page 5.
		assertEquals(5, NpcProtocol.loginIndex * -1261736495);
		peer.close();
	}

	@Test(timeout = 10000)
	public void socketStreamSendsFromTheGivenOffset() throws Exception {
		SocketStream stream = new SocketStream(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()), Platform.taskManager);
		Socket peer = server.accept();
		// Offset 2 and length 3 mean only bytes 3, 4 and 5 reach the peer.
		stream.write(new byte[] {1, 2, 3, 4, 5}, 2, 3);
		byte[] sent = new byte[3];
		new DataInputStream(peer.getInputStream()).readFully(sent);
		assertArrayEquals(new byte[] {3, 4, 5}, sent);
		stream.close();
		peer.close();
	}

	@Test
	public void preferencesAreReadBackAtTheNextStart() throws Exception {
		// Both directories point at the temporary folder, so the preferences file is written there
		// and removed after the test.
		Cp1252Encoder.cacheDir = temp.getRoot();
		Cp1252Encoder.homeDirectory = temp.getRoot().getPath();
		ConfigHolder.build = BuildType.live;
		// persistSettings writes whatever object audioPlayer holds, so the values set next are the
		// ones saved.
		ComponentConfig saved = UpdateThread.audioPlayer = new ComponentConfig();
		saved.hidden = true;
		saved.locked = true;
		saved.defaultFlags = 2 * 1292679629;
		saved.params.put(StringHasher.hashString("tester"), 12345);
		SettingsStore.persistSettings();

		// Opening with the same build suffix reaches the file just written, and the whole file is
		// read at once, its size taken from the file length.
		LimitedFileStore file = RegionLoader.openPreferences("", ConfigHolder.build.suffix, false);
		byte[] data = new byte[(int) file.file.length()];
		assertEquals(data.length, file.read(data, 0, data.length));
		file.close();
		// The constructor parses the bytes back into a settings object, which must match every
		// value set above.
		ComponentConfig read = new ComponentConfig(new PacketBuffer(data));
		assertTrue(read.hidden && read.locked);
		assertEquals(2, read.defaultFlags * 1158077189);
		assertEquals(12345, read.params.get(StringHasher.hashString("tester")));
	}
}
