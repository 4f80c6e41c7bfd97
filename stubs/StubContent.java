import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in server (not the game's server): the placeholder game content that its cache
 * holds, in the formats the client's decoders read: the title song, a sound effect, a player kit,
 * two NPC types, two item types, a root and a tab interface, and their client scripts (the root's
 * types the chat line, since the client leaves chat input to scripts).
 */
final class StubContent {

	static final int ROOT_INTERFACE = 0, TAB_INTERFACE = 1;
	/** The root's component that the tab interface opens into. */
	static final int TAB_SLOT = 2;
	static final int TAB_SCRIPT = 0, ROOT_SCRIPT = 1, KEY_SCRIPT = 2, COUNT_SCRIPT = 3;
	/** The root's component that shows the typed chat line, and the string var that holds it. */
	static final int CHAT_LINE = 4, CHAT_LINE_UID = ROOT_INTERFACE << 16 | CHAT_LINE, TYPED = 0;
	/** Script arguments that the client replaces with the event's key code and key char. */
	static final int KEY_CODE = -2147483640, KEY_CHAR = -2147483639;
	static final String TAB_MESSAGE = "The tab interface's script ran.";
	/** The tab's component whose option asks the stand-in to log the player out. */
	static final int LOGOUT_BUTTON = 2;
	/** The tab's caption, and its inventory component, which shows container 93. */
	static final int TAB_CAPTION = 1, INVENTORY = 3;
	/**
	 * The inventory's cells (4 columns, 2 rows), and the items of container 93 at login: item id + 1
	 * (0: empty) and count, from its first slot on.
	 */
	static final int INVENTORY_SIZE = 8;
	static final int[][] ITEMS = { { 1, 1 }, { 2, 5 } };
	/**
	 * The tab's layer of item slots and its first slot: slot N shows the item of container 93's
	 * slot N. A slot's flags give it drag depth 1 (bits 17 to 19: its layer is the drag parent) and
	 * make it a drop target (bit 20).
	 */
	static final int SLOTS = 4, FIRST_SLOT = 5, SLOT_COUNT = 4, SLOT_FLAGS = 1 << 17 | 1 << 20;

	/**
	 * The title song as the client's MIDI reader takes it: a standard MIDI file of one track that
	 * sets the tempo (120 bpm) and program 0, then strikes C, E and G (keys 60, 64, 67) a quarter
	 * note each and ends.
	 */
	static byte[] song() throws IOException {
		byte[] track = { 0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20, 0, (byte) 0xc0, 0,
				0, (byte) 0x90, 60, 100, 0x60, (byte) 0x80, 60, 0,
				0, (byte) 0x90, 64, 100, 0x60, (byte) 0x80, 64, 0,
				0, (byte) 0x90, 67, 100, 0x60, (byte) 0x80, 67, 0,
				0, (byte) 0xff, 0x2f, 0 };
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
	 * Program 0 (archive 15, group 0) in the layout Instrument reads: volume scale 16, one envelope
	 * with no points, no decay and no vibrato, and one key range, keys 0 to 127, playing sample id
	 * 1 (synthesized sound 0 of archive 4, the sound effect below) rooted at key 60 (60 * 256 in
	 * 1/256 semitones, not looping), gain 128, pan 64, no exclusive group, envelope 0.
	 */
	static byte[] patch() {
		return new byte[] { 16, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 127, 0, 1, 60, 0, (byte) 128, 64, 0, 0 };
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
		out.writeByte(1); // one harmonic: 100 % volume, no semitone offset, no delay
		out.writeByte(100);
		out.writeByte(0);
		out.writeShort(0);
		out.writeShort(0); // echo delay
		out.writeByte(0); // echo volume
		out.writeShort(300); // duration, then start, in ms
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

	/** An item type (config group 10): model 0 (opcode 1 defaults to it), a name. */
	static byte[] item(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		string(out, name);
		out.write(0);
		return out.toByteArray();
	}

	/**
	 * The interfaces, one group each, one file per component. The root (765 x 503, its load event
	 * runs the root script) holds the scene viewport (content type 1337), the empty layer the tab
	 * opens into, a caption and the chat line; the tab holds a panel whose load event runs the tab
	 * script, a caption, a button whose option logs out, an inventory and a layer holding a row of
	 * item slots (graphic components without a sprite, so a slot shows only the item that packet 51
	 * gives it, with the inventory's outline and shadow).
	 */
	static void interfaces(StubCache.Archive archive, int font) throws IOException {
		archive.add(ROOT_INTERFACE, null, 0, null, layer(0, 0, 0, 765, 503, -1, new Object[] { ROOT_SCRIPT }));
		archive.add(ROOT_INTERFACE, null, 1, null, layer(1337, 4, 4, 512, 334, 0, null));
		archive.add(ROOT_INTERFACE, null, TAB_SLOT, null, layer(0, 550, 205, 190, 261, 0, null));
		archive.add(ROOT_INTERFACE, null, 3, null, text(8, 345, 500, 20, 0, font, "Stand-in world", null));
		archive.add(ROOT_INTERFACE, null, CHAT_LINE, null, text(8, 470, 500, 20, 0, font, "", null));
		Object[] panel = { 0x3e3529, (byte) 1, (byte) 0 };
		archive.add(TAB_INTERFACE, null, 0, null, component(3, 0, 0, 0, 190, 261, -1, panel, null, new Object[] { TAB_SCRIPT }));
		archive.add(TAB_INTERFACE, null, 1, null, text(10, 10, 170, 20, -1, font, "Stand-in tab", null));
		archive.add(TAB_INTERFACE, null, LOGOUT_BUTTON, null, text(10, 230, 170, 20, -1, font, "Log out", "Logout"));
		archive.add(TAB_INTERFACE, null, INVENTORY, null, inventory(10, 40, 4, 2));
		archive.add(TAB_INTERFACE, null, SLOTS, null, layer(0, 10, 130, 170, 40, -1, null));
		// Type 5's fields: sprite (-1: none), two left at zero, transparency, outline, shadow, no flips.
		Object[] graphic = { -1, (short) 0, (byte) 0, (byte) 0, (byte) 1, 0x302020, (byte) 0, (byte) 0 };
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			archive.add(TAB_INTERFACE, null, FIRST_SLOT + slot, null, component(5, 0, slot * 42, 4, 32, 32, SLOTS, graphic, SLOT_FLAGS, null, null));
		}
	}

	/**
	 * An inventory in the layout whose first byte is not 255 (the only one with an inventory
	 * type, 2): type, no button, content type, position, size in slots (columns, rows), opacity,
	 * no parent, no hover, no conditions or old scripts; then the four flag bytes (its items may
	 * be dragged, their own options shown; no "Use", no move), slot padding, 20 slots without
	 * sprites, five empty options, and the empty targeting verb, target and mask.
	 */
	static byte[] inventory(int x, int y, int columns, int rows) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(2);
		out.writeByte(0);
		out.writeShort(0);
		out.writeShort(x);
		out.writeShort(y);
		out.writeShort(columns);
		out.writeShort(rows);
		out.writeByte(0);
		out.writeShort(65535);
		out.writeShort(65535);
		out.write(new byte[] { 0, 0, 1, 1, 0, 0, 10, 4 });
		out.write(new byte[20]);
		out.write(new byte[5]);
		out.write(new byte[] { 0, 0, 0, 0 });
		return bytes.toByteArray();
	}

	static byte[] layer(int contentType, int x, int y, int width, int height, int parent, Object[] onLoad) throws IOException {
		return component(0, contentType, x, y, width, height, parent, new Object[] { (short) 0, (short) 0, (byte) 0 }, null, onLoad);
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
		return component(type, contentType, x, y, width, height, parent, fields, option == null ? 0 : 2, option, onLoad);
	}

	/** A component with the given flags (bits 17 to 19: drag depth, bit 20: drop target). */
	static byte[] component(int type, int contentType, int x, int y, int width, int height, int parent, Object[] fields,
			int flags, String option, Object[] onLoad) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(255);
		out.writeByte(type);
		out.writeShort(contentType);
		out.writeShort(x);
		out.writeShort(y);
		out.writeShort(width);
		out.writeShort(height);
		out.writeInt(0); // size and position modes: absolute
		out.writeShort(parent & 0xffff);
		out.writeByte(0); // shown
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
		out.writeByte(flags >> 16); // flags, u24
		out.writeShort(flags);
		out.writeByte(0); // name
		out.writeByte(option == null ? 0 : 1);
		if (option != null) {
			string(bytes, option);
		}
		out.write(new byte[3]); // three byte fields, zero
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

	/** The tab's client script, run by its load event: shows a game message (3100). */
	static byte[] tabScript() throws IOException {
		return script(0, 0, op(3, TAB_MESSAGE), op(3100), op(21));
	}

	/** The root's load script: sets the chat line's key listener (2419) and clears the typed text. */
	static byte[] rootScript() throws IOException {
		return script(0, 0, op(0, KEY_SCRIPT), op(0, KEY_CODE), op(0, KEY_CHAR), op(3, "ii"), op(0, CHAT_LINE_UID), op(2419),
				op(3, ""), op(48, TYPED), op(21));
	}

	/**
	 * The chat line's key script (arguments: key code, key char; int local 2 holds the first space).
	 * Enter sends the typed text, as a private message (5009) to NAME when it reads "@NAME text", as
	 * a command (5020) when it starts with "::", else as public chat (5008); backspace (85) drops a
	 * character; a printable character is appended. The text is kept in string var TYPED and shown
	 * in the chat line (2112).
	 */
	static byte[] keyScript() throws IOException {
		return script(3, 2, op(33, 0), op(0, 84), op(7, "notEnter"), op(47, TYPED), op(4117), op(0, 0), op(8, "done"),
				op(47, TYPED), op(3, "@"), op(0, 0), op(4121), op(0, 0), op(7, "notPrivate"),
				op(47, TYPED), op(0, (int) ' '), op(4120), op(34, 2), op(33, 2), op(0, -1), op(8, "notPrivate"),
				op(47, TYPED), op(0, 1), op(33, 2), op(4118), op(47, TYPED), op(33, 2), op(0, 1), op(4000), op(47, TYPED),
				op(4117), op(4118), op(5009), op(6, "clear"),
				"notPrivate",
				op(47, TYPED), op(3, "::"), op(0, 0), op(4121), op(0, 0), op(7, "chat"),
				op(47, TYPED), op(0, 2), op(47, TYPED), op(4117), op(4118), op(5020), op(6, "clear"),
				"chat", op(0, 0), op(47, TYPED), op(5008),
				"clear", op(3, ""), op(48, TYPED), op(6, "show"),
				"notEnter", op(33, 0), op(0, 85), op(7, "notBackspace"), op(47, TYPED), op(4117), op(0, 0), op(8, "done"),
				op(47, TYPED), op(0, 0), op(47, TYPED), op(4117), op(0, 1), op(4001), op(4118), op(48, TYPED), op(6, "show"),
				"notBackspace", op(33, 1), op(4113), op(0, 1), op(7, "done"), op(47, TYPED), op(33, 1), op(4112), op(48, TYPED),
				"show", op(47, TYPED), op(0, CHAT_LINE_UID), op(2112),
				"done", op(21));
	}

	/** Run by the stand-in's script packet (arguments: a text, a number): shows both as a game message. */
	static byte[] countScript() throws IOException {
		return script(new int[] { 1, 1, 1, 1 }, op(35, 0), op(33, 0), op(4100), op(3100), op(21));
	}

	static Object[] op(Object... instruction) {
		return instruction;
	}

	/**
	 * A client script as StageLoader.getScript reads it: the name (empty), the instructions (u16
	 * opcode; a string operand for opcode 3, an i32 one below 100, a u8 one above), then the
	 * instruction count and the int locals, string locals, int and string arguments. Strings in
	 * the list are labels; a jump's operand names one and becomes the distance to it.
	 */
	static byte[] script(int intLocals, int intArgs, Object... code) throws IOException {
		return script(new int[] { intLocals, 0, intArgs, 0 }, code);
	}

	/** A script with string locals too: locals are the int locals, string locals, int and string arguments. */
	static byte[] script(int[] locals, Object... code) throws IOException {
		java.util.Map<String, Integer> labels = new java.util.HashMap<>();
		int count = 0;
		for (Object entry : code) {
			if (entry instanceof String) {
				labels.put((String) entry, count);
			} else {
				count++;
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		int pc = 0;
		for (Object entry : code) {
			if (entry instanceof String) {
				continue;
			}
			Object[] instruction = (Object[]) entry;
			int opcode = (Integer) instruction[0];
			Object operand = instruction.length > 1 ? instruction[1] : 0;
			out.writeShort(opcode);
			if (opcode == 3) {
				string(bytes, (String) operand);
			} else {
				int value = operand instanceof String ? labels.get(operand) - pc - 1 : (Integer) operand;
				if (opcode < 100) {
					out.writeInt(value);
				} else {
					out.writeByte(value);
				}
			}
			pc++;
		}
		out.writeInt(count);
		for (int local : locals) {
			out.writeShort(local);
		}
		return bytes.toByteArray();
	}

	static void string(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
		out.write(0);
	}
}
