import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Typed commands: ::toggleroof flips the roof preference, saves it and tells the player. */
public class ClientCommandsTest {

	@Test
	public void toggleroofFlipsAndSavesTheRoofSetting() throws Exception {
		File dir = Files.createTempDirectory("prefs").toFile();
		dir.deleteOnExit();
		Cp1252Encoder.cacheDir = dir;
		ConfigHolder.build = BuildType.live;
		UpdateThread.audioPlayer = new ComponentConfig();
		GameApplet.outBuffer = new BitBuffer(5000);
		GameApplet.outBuffer.setCipher(new int[4]);

		ClientCommands.handleCommand("toggleroof");

		assertTrue(UpdateThread.audioPlayer.hidden);
		File saved = new File(dir, "preferences.dat");
		saved.deleteOnExit();
		// version byte, then the roof flag
		assertEquals(1, Files.readAllBytes(saved.toPath())[1]);
		SpriteTable roofMessages = (SpriteTable) PacketProcessor.lookupMap.get(99);
		assertEquals("Roofs are now all hidden", roofMessages.entries[0].label);

		ClientCommands.handleCommand("toggleroof");

		assertFalse(UpdateThread.audioPlayer.hidden);
		assertEquals(0, Files.readAllBytes(saved.toPath())[1]);
		assertEquals("Roofs will only be removed selectively", roofMessages.entries[0].label);
	}
}
