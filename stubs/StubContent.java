import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in server (not the game's server): the placeholder game content that its cache
 * holds, in the formats the client's decoders read: the title song, a sound effect, a player kit,
 * two NPC types, a root and a tab interface, and the tab's client script.
 */
final class StubContent {

	static final int ROOT_INTERFACE = 0, TAB_INTERFACE = 1;
	/** The root's component that the tab interface opens into. */
	static final int TAB_SLOT = 2;
	static final int TAB_SCRIPT = 0;
	static final String TAB_MESSAGE = "The tab interface's script ran.";
	/** The tab's component whose option asks the stand-in to log the player out. */
	static final int LOGOUT_BUTTON = 2;

	/**
	 * The title song as the client's MIDI reader takes it: a standard MIDI file of one track that
	 * sets the tempo and a program and ends after a bar. It strikes no note, so it needs no
	 * instrument.
	 */
	static byte[] song() throws IOException {
		byte[] track = { 0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20, 0, (byte) 0xc0, 0, 0x60, (byte) 0xff, 0x2f, 0 };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("MThd");
		out.writeInt(6);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		out.writeInt(track.length);
		out.write(track);
		return bytes.toByteArray();
	}

	/**
	 * A sound effect: one tone (a 440 Hz sine at constant volume for 300 ms, one harmonic, no
	 * vibrato, tremolo, echo or filter), nine empty tone slots, no loop.
	 */
	static byte[] soundEffect() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int[] envelope : new int[][] { { 2, 440 }, { 0, 12000 } }) {
			out.writeByte(envelope[0]);
			out.writeInt(envelope[1]);
			out.writeInt(envelope[1]);
			out.writeByte(2); // two points: (time, level) = (0, 65535) and (65535, 65535)
			out.writeShort(0);
			out.writeShort(65535);
			out.writeShort(65535);
			out.writeShort(65535);
		}
		out.writeByte(0); // no vibrato
		out.writeByte(0); // no tremolo
		out.writeByte(1);
		out.writeByte(100);
		out.writeByte(0);
		out.writeShort(0);
		out.writeShort(0); // echo delay
		out.writeByte(0); // echo volume
		out.writeShort(300);
		out.writeShort(0);
		out.writeByte(0); // no filter
		for (int slot = 1; slot < 10; slot++) {
			out.writeByte(0);
		}
		out.writeShort(0);
		out.writeShort(0);
		return bytes.toByteArray();
	}

	/** Kit 0 (config group 3): model 0, worn on the body. */
	static byte[] kit() {
		return new byte[] { 2, 1, 0, 0, 0 };
	}

	/** An NPC type (config group 9): model 0, a name, a recolour of the model's faces, one option. */
	static byte[] npc(String name, int colour) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(1);
		StubAssets.shortInt(out, 0);
		out.write(2);
		string(out, name);
		out.write(11);
		out.write(1);
		StubAssets.shortInt(out, 8000);
		StubAssets.shortInt(out, colour);
		out.write(30);
		string(out, "Talk-to");
		out.write(0);
		return out.toByteArray();
	}

	/**
	 * The interfaces, one group each, one file per component. The root (765 x 503) holds the scene
	 * viewport (content type 1337), a caption and the empty layer the tab opens into; the tab holds
	 * a panel whose load event runs the tab script, and a caption.
	 */
	static void interfaces(StubCache.Archive archive, int font) throws IOException {
		archive.add(ROOT_INTERFACE, null, 0, null, layer(0, 0, 0, 765, 503, -1));
		archive.add(ROOT_INTERFACE, null, 1, null, layer(1337, 4, 4, 512, 334, 0));
		archive.add(ROOT_INTERFACE, null, TAB_SLOT, null, layer(0, 550, 205, 190, 261, 0));
		archive.add(ROOT_INTERFACE, null, 3, null, text(8, 345, 500, 20, 0, font, "Stand-in world", null));
		Object[] panel = { 0x3e3529, (byte) 1, (byte) 0 };
		archive.add(TAB_INTERFACE, null, 0, null, component(3, 0, 0, 0, 190, 261, -1, panel, null, new Object[] { TAB_SCRIPT }));
		archive.add(TAB_INTERFACE, null, 1, null, text(10, 10, 170, 20, -1, font, "Stand-in tab", null));
		archive.add(TAB_INTERFACE, null, LOGOUT_BUTTON, null, text(10, 230, 170, 20, -1, font, "Log out", "Logout"));
	}

	static byte[] layer(int contentType, int x, int y, int width, int height, int parent) throws IOException {
		return component(0, contentType, x, y, width, height, parent, new Object[] { (short) 0, (short) 0, (byte) 0 }, null, null);
	}

	static byte[] text(int x, int y, int width, int height, int parent, int font, String text, String option) throws IOException {
		Object[] fields = { (short) font, text, (byte) 0, (byte) 0, (byte) 0, (byte) 1, 0xffff00 };
		return component(4, 0, x, y, width, height, parent, fields, option, null);
	}

	/**
	 * A component in the layout whose first byte is 255: type, content type, position and size
	 * (absolute modes), parent (65535 for none), shown; the type's own fields (Short, Byte, Integer
	 * or String); then the flags (bit 1 enables the first option), no name, the option if any, no
	 * action, the 18 event lists (the first is the load event) and three empty int lists.
	 */
	static byte[] component(int type, int contentType, int x, int y, int width, int height, int parent, Object[] fields,
			String option, Object[] onLoad) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(255);
		out.writeByte(type);
		out.writeShort(contentType);
		out.writeShort(x);
		out.writeShort(y);
		out.writeShort(width);
		out.writeShort(height);
		out.writeInt(0);
		out.writeShort(parent & 0xffff);
		out.writeByte(0);
		for (Object field : fields) {
			if (field instanceof Short) {
				out.writeShort((Short) field);
			} else if (field instanceof Byte) {
				out.writeByte((Byte) field);
			} else if (field instanceof Integer) {
				out.writeInt((Integer) field);
			} else {
				string(bytes, (String) field);
			}
		}
		out.writeByte(0);
		out.writeShort(option == null ? 0 : 2);
		out.writeByte(0); // name
		out.writeByte(option == null ? 0 : 1);
		if (option != null) {
			string(bytes, option);
		}
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0); // action
		for (int event = 0; event < 18; event++) {
			Object[] script = event == 0 ? onLoad : null;
			out.writeByte(script == null ? 0 : script.length);
			for (int i = 0; script != null && i < script.length; i++) {
				out.writeByte(0);
				out.writeInt((Integer) script[i]);
			}
		}
		out.write(new byte[3]);
		return bytes.toByteArray();
	}

	/**
	 * The tab's client script: push a string, show it as a game message (3100), return (21). The
	 * name comes first; the trailer holds the instruction count and no locals or arguments.
	 */
	static byte[] tabScript() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeShort(3);
		string(bytes, TAB_MESSAGE);
		out.writeShort(3100);
		out.writeByte(0);
		out.writeShort(21);
		out.writeInt(0);
		out.writeInt(3);
		out.write(new byte[8]);
		return bytes.toByteArray();
	}

	static void string(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
		out.write(0);
	}
}
