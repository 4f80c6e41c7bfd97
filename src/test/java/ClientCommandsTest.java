/*
 * Drives the client's shared statics directly rather than through a running client. The first test
 * caches a three-op script, runs it with ScriptInterpreter and compares the out buffer with the
 * expected packet, predicting the opcode mask with a second cipher built from the same seed. The
 * second points the preferences file at a temporary directory and runs ::toggleroof twice,
 * checking the roof flag, the saved byte and the newest message each time, so the second call must
 * undo the first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/**
 * Typed commands, which a client script hands on with op 5020: ::toggleroof flips the roof
 * preference, saves it and tells the player; other commands go to the server.
 */
public class ClientCommandsTest {

	@Test
	public void scriptOp5020SendsATypedCommandAsPacket231() {
		// A new buffer for each test, so the only bytes in it are the ones this script writes.
		GameApplet.outBuffer = new BitBuffer(5000);
		GameApplet.outBuffer.setCipher(new int[4]);
		StageLoader script = new StageLoader();
		// Op 3 pushes its string operand "hello world" for op 5020 to take; the operand arrays
		// must be as long as the op list.
		script.sceneIds = new int[] {3, 5020, 21};
		script.tileFlags = new int[3];
		script.resourceNames = new String[] {"hello world", null, null};
		// Cached under id 9201, the id event.script names, so executeScript finds the script
		// without loading it.
		StageLoader.cache.put(script, 9201);
		ScriptEvent event = new ScriptEvent();
		event.script = new Object[] {9201};

		ScriptInterpreter.executeScript(event, 200000);

		// the masked opcode, the size byte, the text
		byte[] expected = "\0\14hello world\0".getBytes(StandardCharsets.ISO_8859_1);
		// The client masks the opcode by adding its cipher's first output; a fresh cipher with the
		// same seed gives that same output, truncated to a byte.
		expected[0] = (byte) (231 + new IsaacCipher(new int[4]).nextInt());
		// offset is stored multiplied, so the product is the plain count of bytes written.
		assertArrayEquals(expected, Arrays.copyOf(GameApplet.outBuffer.data, GameApplet.outBuffer.offset * 1736753585));
	}

	@Test
	public void toggleroofFlipsAndSavesTheRoofSetting() throws Exception {
		// Points preference saving at a throwaway directory, so preferences.dat is written only
		// there.
		File dir = Files.createTempDirectory("prefs").toFile();
		dir.deleteOnExit();
		Cp1252Encoder.cacheDir = dir;
		ConfigHolder.build = BuildType.live;
		// The roof setting is kept in this object's hidden flag, which the assertions read.
		UpdateThread.audioPlayer = new ComponentConfig();
		GameApplet.outBuffer = new BitBuffer(5000);
		GameApplet.outBuffer.setCipher(new int[4]);

		ClientCommands.handleCommand("toggleroof");

		assertTrue(UpdateThread.audioPlayer.hidden);
		File saved = new File(dir, "preferences.dat");
		saved.deleteOnExit();
		// version byte, then the roof flag
		assertEquals(1, Files.readAllBytes(saved.toPath())[1]);
		// List 99 is where the roof messages appear; entries[0] holds the newest one.
		SpriteTable roofMessages = (SpriteTable) PacketProcessor.lookupMap.get(99);
		assertEquals("Roofs are now all hidden", roofMessages.entries[0].label);

		// A second call flips the flag back, rewrites the file with 0 and adds the other message
		// at the front.
		ClientCommands.handleCommand("toggleroof");

		assertFalse(UpdateThread.audioPlayer.hidden);
		assertEquals(0, Files.readAllBytes(saved.toPath())[1]);
		assertEquals("Roofs will only be removed selectively", roofMessages.entries[0].label);
	}
}
