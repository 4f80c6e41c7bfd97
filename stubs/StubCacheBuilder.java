/*
 * build fills one Archive per index in a fixed order before StubCache freezes them. fonts must
 * follow sprites, and the interfaces need the sprite group id of p12_full, so those calls depend
 * on the ones before them.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;

/**
 * Generates the placeholder cache that the stand-in serves: blank art of plausible sizes, and
 * the plainest tables and definitions that the client's decoders read.
 */
final class StubCacheBuilder {

	static final int CONFIG = 2, INTERFACES = 3, SOUNDS = 4, MAPS = 5, MUSIC = 6, MODELS = 7, SPRITES = 8, TEXTURES = 9,
			BINARY = 10, SCRIPTS = 12, FONTS = 13, PATCHES = 15;

	/** The placeholder region that the stand-in's world stands in. */
	static final int REGION_X = 49, REGION_Y = 48;

	static StubCache build() throws IOException {
		StubCache.Archive[] archives = new StubCache.Archive[StubCache.ARCHIVES];
		for (int i = 0; i < archives.length; i++) {
			archives[i] = new StubCache.Archive();
		}
		config(archives[CONFIG]);
		binary(archives[BINARY]);
		textures(archives[TEXTURES]);
		maps(archives[MAPS]);
		StubAssets.sprites(archives[SPRITES]);
		StubAssets.fonts(archives[SPRITES], archives[FONTS]);
		StubAssets.models(archives[MODELS]);
		StubZone.cache(archives);
		archives[SOUNDS].add(0, null, 0, null, StubContent.soundEffect());
		archives[MUSIC].add("scape main", StubContent.song());
		archives[PATCHES].add(0, null, 0, null, StubContent.patch());
		StubContent.interfaces(archives[INTERFACES], groupId(archives[SPRITES], "p12_full"));
		archives[SCRIPTS].add(StubContent.TAB_SCRIPT, null, 0, null, StubContent.tabScript());
		archives[SCRIPTS].add(StubContent.ROOT_SCRIPT, null, 0, null, StubContent.rootScript());
		archives[SCRIPTS].add(StubContent.KEY_SCRIPT, null, 0, null, StubContent.keyScript());
		archives[SCRIPTS].add(StubContent.COUNT_SCRIPT, null, 0, null, StubContent.countScript());
		return new StubCache(archives);
	}

	/**
	 * Config groups: 1 underlays and 4 overlays (opcode 1 = rgb), 3 the player kit, 9 two NPC
	 * types, 10 two item types, the other definition groups one empty definition each (opcode 0
	 * ends a definition).
	 */
	private static void config(StubCache.Archive archive) {
		archive.add(1, null, 0, null, new byte[] { 1, 0x50, (byte) 0x80, 0x30, 0 });
		archive.add(1, null, 1, null, new byte[] { 1, 0x30, 0x60, 0x20, 0 });
		archive.add(4, null, 0, null, new byte[] { 1, 0x70, 0x60, 0x50, 0 });
		for (int group : new int[] { 5, 6, 10, 11, 12, 13, 14, 16 }) {
			archive.add(group, null, 0, null, new byte[] { 0 });
		}
		archive.add(3, null, 0, null, StubContent.kit());
		archive.add(9, null, 0, null, StubContent.npc("Guard", 8000));
		archive.add(9, null, 1, null, StubContent.npc("Farmer", 20000));
		archive.add(6, null, 1, null, StubAssets.locDefinition());
		archive.add(10, null, 0, null, StubContent.item("Bread"));
		archive.add(10, null, 1, null, StubContent.item("Pebble"));
	}

	/** title.jpg (a blank JPEG) and the huffman table: 256 symbols of 8 bits, a valid prefix code. */
	private static void binary(StubCache.Archive archive) throws IOException {
		BufferedImage image = new BufferedImage(765, 503, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		archive.add("title.jpg", jpeg.toByteArray());
		archive.add("huffman", huffmanTable());
	}

	static byte[] huffmanTable() {
		byte[] huffman = new byte[256];
		Arrays.fill(huffman, (byte) 8);
		return huffman;
	}

	/** One texture definition in group 0: start 0, not stereo, one sprite (0), colour 0, sizes 0. */
	private static void textures(StubCache.Archive archive) {
		archive.add(0, null, 0, null, new byte[] { 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 });
	}

	/**
	 * The placeholder region: terrain "m x_y" where every tile of plane 0 has underlay 1 or 2 (in
	 * 8 x 8 squares, so that the view shows depth) and an explicit height, and objects "l x_y"
	 * with a few placements of loc 1.
	 */
	private static void maps(StubCache.Archive archive) {
		ByteArrayOutputStream terrain = new ByteArrayOutputStream();
		for (int plane = 0; plane < 4; plane++) {
			for (int tile = 0; tile < 64 * 64; tile++) {
				if (plane == 0) {
					terrain.write(82 + ((tile >> 9) + (tile >> 3) & 1));
					terrain.write(1);
					terrain.write(0);
				} else {
					terrain.write(0);
				}
			}
		}
		archive.add(0, "m" + REGION_X + "_" + REGION_Y, 0, "", terrain.toByteArray());
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		smart(objects, 2); // loc id -1 + 2 = 1
		int position = 0;
		for (int[] xy : new int[][] { { 20, 20 }, { 24, 30 }, { 35, 33 }, { 40, 28 } }) {
			int next = xy[0] << 6 | xy[1];
			smart(objects, next - position + 1);
			position = next;
			objects.write(10 << 2);
		}
		objects.write(0);
		objects.write(0);
		archive.add(1, "l" + REGION_X + "_" + REGION_Y, 0, "", objects.toByteArray());
	}

	/** The id of a named group. */
	static int groupId(StubCache.Archive archive, String name) {
		for (java.util.Map.Entry<Integer, String> group : archive.groupNames.entrySet()) {
			if (name.equals(group.getValue())) {
				return group.getKey();
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The client's unsigned smart: one byte under 128, else two bytes holding value + 32768. */
	static void smart(ByteArrayOutputStream out, int value) {
		if (value < 128) {
			out.write(value);
		} else {
			out.write(value + 32768 >> 8);
			out.write(value);
		}
	}
}
