/** A client script invocation: the script id and its arguments, with the component, mouse and key values it was raised with. */
public class ScriptEvent extends LinkNode {

	/** The same as {@link UrlBuilder#build}. */
	static String buildSiteUrl(String name, boolean secure) { return UrlBuilder.build(name, secure); }

	/** The texture archive (index 9). */
	static FileRequest textureArchive;

	/** Script id first, then int and string arguments (or the placeholders the interpreter fills in). */
	Object[] script;
	/** Raised by mouse input over the component. */
	boolean active;
	/** The component the event is raised on. */
	ObjectDefinition target;
	/** The component dropped on, for drag events. */
	ObjectDefinition dropTarget;
	/** The mouse position relative to the component. */
	int localX;
	/**
	 * Pairs with localX.
	 */
	int localY;
	/** The option index of a component op. */
	int intArg;
	/** The option text of a component op. */
	String opBase;
	int keyCode;
	int index;
	/** Call depth of the script that queued this event. */
	int tick;

	/**
	 * Whether a component's resolved flags allow its option index (0-based); options 0 to 9 are
	 * bits 1 to 10.
	 */
	static boolean isAllowed(int flags, int index) {
		// Shifting by index + 1 skips bit 0, so option 0 tests bit 1: flags 4 (binary 100) with
		// index 1 gives (4 >> 2) & 1 = 1, allowed, while index 0 gives 0.
		return (flags >> index + 1 & 1) != 0;
	}

	/**
	 * Marks every interface rectangle for repainting, after data that components show (stats,
	 * items, settings) has changed.
	 */
	static void clearCaches() {
		// 100 is a fixed rectangle count, so GameApplet.rectDirty must hold at least 100 entries.
		for (int index = 0; index < 100; ++index) {
			GameApplet.rectDirty[index] = true;
		}
	}

	/** Runs the event's script now. */
	final void execute() {
		// Hands this event to ObjectDefinition.trimCaches and does nothing else here.
		ObjectDefinition.trimCaches(this);
	}

	/**
	 * Refills the title flames' noise table (128 x 256) with smoothed random noise and clears it where
	 * the rune has pixels, so the flames burn the rune's shape; a null rune leaves plain noise.
	 */
	static void play(IndexedSprite rune) {
		// Both tables come from WorldUtil and are filled in place; after the ten passes, an even
		// number of swaps, the final result sits back in WorldUtil.cachedNames, which the rune
		// stencil then writes into.
		int[] noise = WorldUtil.cachedNames;
		int[] smoothed = WorldUtil.sizes;
		for (int index = 0; index < noise.length; ++index) {
			noise[index] = (int) (Math.random() * 256.0D);
		}

		for (int pass = 0; pass < 10; ++pass) {
			for (int y = 1; y < 255; ++y) {
				for (int x = 1; x < 127; ++x) {
					// Rows are 128 wide, so index = x + y * 128; the border rows and columns are
					// never written, which keeps the four neighbour reads inside the table.
					int index = x + (y << 7);
					// The shift by 2 averages the four neighbours: 10, 20, 30 and 40 give 100 >> 2
					// = 25.
					smoothed[index] = noise[index - 1] + noise[index + 1] + noise[index - 128] + noise[index + 128] >> 2;
				}
			}

			int[] swap = noise;
			noise = smoothed;
			smoothed = swap;
		}

		if (rune != null) {
			// Centres the rune on the table's middle: a rune 40 wide starts at left = 64 - 20 = 44
			// and ends at 83.
			int left = 64 - rune.cropWidth / 2;
			int top = 128 - rune.cropHeight / 2;
			for (int y = 0; y < rune.cropHeight; ++y) {
				for (int x = 0; x < rune.cropWidth; ++x) {
					// A nonzero palette index marks a rune pixel; the bounds test clips any part
					// of a rune that falls outside the 128 x 256 table.
					if (rune.pixelIndices[x + y * rune.cropWidth] != 0 && left + x >= 0 && left + x < 128 && top + y >= 0 && top + y < 256) {
						noise[left + x + (top + y << 7)] = 0;
					}
				}
			}
		}
	}
}
