/*
 * Writes placeholder files into the StubCache.Archive objects the cache builder passes in, with
 * sprite, shortInt, medium and signedSmart as shared big-endian byte writers; fonts takes group
 * ids after the last sprite group, so it must run after sprites.
 */
import java.io.ByteArrayOutputStream;

/**
 * Part of the stand-in server (not the game's server): placeholder art and data in the formats the
 * client's decoders read: blank sprites of plausible sizes, fonts of blank glyphs, the plainest
 * loc definition and models. The songs, sounds, kits, NPCs, interfaces and scripts are in
 * StubContent.
 */
final class StubAssets {

	/** name, frames, width, height, fill colour (0 = transparent) */
	private static final Object[][] SPRITES = { { "logo", 1, 240, 80, 0 }, { "titlebox", 1, 360, 200, 0x202020 },
			{ "titlebutton", 1, 147, 41, 0x404040 }, { "runes", 12, 40, 40, 0 }, { "title_mute", 4, 32, 32, 0x303030 },
			{ "options_radio_buttons,0", 1, 16, 16, 0x505050 }, { "options_radio_buttons,2", 1, 16, 16, 0x909090 },
			{ "sl_back", 8, 88, 19, 0x303030 }, { "sl_flags", 24, 30, 16, 0 }, { "sl_arrows", 4, 16, 16, 0 },
			{ "sl_stars", 2, 16, 16, 0 }, { "sl_button", 1, 88, 18, 0x404040 }, { "compass", 1, 33, 33, 0 },
			{ "mapedge", 1, 152, 152, 0 }, { "mapscene", 100, 15, 15, 0 }, { "mapfunction", 100, 15, 15, 0 },
			{ "hitmarks", 20, 18, 18, 0 }, { "headicons_pk", 20, 25, 25, 0 }, { "headicons_prayer", 20, 25, 25, 0 },
			{ "headicons_hint", 20, 25, 25, 0 }, { "mapmarker", 4, 15, 15, 0 }, { "cross", 8, 16, 16, 0 },
			{ "mapdots", 8, 4, 4, 0 }, { "scrollbar", 4, 16, 16, 0x404040 }, { "mod_icons", 12, 13, 13, 0 } };

	static void sprites(StubCache.Archive archive) {
		for (Object[] sprite : SPRITES) {
			archive.add((String) sprite[0], sprite((Integer) sprite[1], (Integer) sprite[2], (Integer) sprite[3],
					(Integer) sprite[4]));
		}
	}

	/**
	 * The three fonts: 256 blank glyph frames in the sprite archive, and in the font archive the
	 * metrics file of the same name, 256 advances and the ascent. The client finds the ids by name
	 * in the sprite archive and uses them in the font archive too, so both get the same ids.
	 */
	static void fonts(StubCache.Archive sprites, StubCache.Archive fonts) {
		for (String name : new String[] { "p11_full", "p12_full", "b12_full" }) {
			int size = name.charAt(1) == '1' && name.charAt(2) == '1' ? 11 : 12;
			int group = sprites.files.lastKey() + 1;
			sprites.add(group, name, 0, "", sprite(256, size / 2, size, 0));
			byte[] metrics = new byte[257];
			java.util.Arrays.fill(metrics, (byte) (size / 2 + 1));
			metrics[256] = (byte) size;
			fonts.add(group, name, 0, "", metrics);
		}
	}

	/**
	 * A sprite file: each frame's order byte (0, rows) and palette indices, then the palette less
	 * its transparent entry, then the trailer: full size, palette size less one, per-frame x and
	 * y offsets, widths and heights, and the frame count in the last two bytes.
	 */
	static byte[] sprite(int frames, int width, int height, int rgb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int f = 0; f < frames; f++) {
			out.write(0);
			for (int i = 0; i < width * height; i++) {
				out.write(rgb == 0 ? 0 : 1);
			}
		}
		if (rgb != 0) {
			medium(out, rgb);
		}
		shortInt(out, width);
		shortInt(out, height);
		out.write(rgb == 0 ? 0 : 1);
		for (int f = 0; f < frames * 2; f++) {
			shortInt(out, 0);
		}
		for (int f = 0; f < frames; f++) {
			shortInt(out, width);
		}
		for (int f = 0; f < frames; f++) {
			shortInt(out, height);
		}
		shortInt(out, frames);
		return out.toByteArray();
	}

	static void shortInt(ByteArrayOutputStream out, int value) {
		out.write(value >> 8);
		out.write(value);
	}

	static void medium(ByteArrayOutputStream out, int value) {
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}

	/** Loc 1 (config group 6): one model (0) of type 10, and a name. */
	static byte[] locDefinition() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(1);
		shortInt(out, 0);
		out.write(10);
		out.write(2);
		out.write("Crate".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, 5);
		out.write(0);
		out.write(0);
		return out.toByteArray();
	}

	/**
	 * Model 0, a plain cube 64 units wide: vertex flags and deltas, one three-index strip entry per
	 * face, a colour per face, and the 18-byte footer of counts and stream lengths.
	 */
	static void models(StubCache.Archive archive) {
		int[][] vertices = new int[8][];
		for (int v = 0; v < 8; v++) {
			vertices[v] = new int[] { (v & 1) * 64 - 32, -(v >> 1 & 1) * 64, (v >> 2) * 64 - 32 };
		}
		int[][] faces = { { 0, 1, 3 }, { 0, 3, 2 }, { 4, 6, 7 }, { 4, 7, 5 }, { 0, 4, 5 }, { 0, 5, 1 }, { 2, 3, 7 },
				{ 2, 7, 6 }, { 0, 2, 6 }, { 0, 6, 4 }, { 1, 5, 7 }, { 1, 7, 3 } };
		ByteArrayOutputStream flags = new ByteArrayOutputStream();
		ByteArrayOutputStream[] axes = { new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream() };
		int[] last = new int[3];
		for (int[] vertex : vertices) {
			flags.write(7);
			for (int axis = 0; axis < 3; axis++) {
				signedSmart(axes[axis], vertex[axis] - last[axis]);
				last[axis] = vertex[axis];
			}
		}
		ByteArrayOutputStream compress = new ByteArrayOutputStream();
		ByteArrayOutputStream indices = new ByteArrayOutputStream();
		ByteArrayOutputStream colours = new ByteArrayOutputStream();
		int previous = 0;
		for (int[] face : faces) {
			compress.write(1);
			signedSmart(indices, face[0] - previous);
			signedSmart(indices, face[1] - face[0]);
			signedSmart(indices, face[2] - face[1]);
			previous = face[2];
			shortInt(colours, 8000);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (ByteArrayOutputStream part : new ByteArrayOutputStream[] { flags, compress, indices, colours, axes[0], axes[1], axes[2] }) {
			out.write(part.toByteArray(), 0, part.size());
		}
		shortInt(out, vertices.length);
		shortInt(out, faces.length);
		for (int i = 0; i < 6; i++) {
			out.write(0);
		}
		shortInt(out, axes[0].size());
		shortInt(out, axes[1].size());
		shortInt(out, axes[2].size());
		shortInt(out, indices.size());
		archive.add(0, null, 0, null, out.toByteArray());
	}

	/** The client's signed smart: one byte holding value + 64, or two holding value + 49152. */
	static void signedSmart(ByteArrayOutputStream out, int value) {
		if (value >= -64 && value < 64) {
			out.write(value + 64);
		} else {
			shortInt(out, value + 49152);
		}
	}
}
