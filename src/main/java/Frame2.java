public final class Frame2 {

	static Sprite[] sprites;

	public static int instanceCount;

	boolean visible = true;

	int x;

	int y;

	int width;

	int height;

	int pitch;

	int flags;

	/**
	 * Draws the pending store once, then clears it so a later call does not draw it again.
	 */
	static void flushPending(int x, int y) {
		BuildStage.drawWidget(CachedSprite.cacheStore, x, y);
		CachedSprite.cacheStore = null;
	}

	/**
	 * Each field keeps its argument times a fixed odd constant, so reading a field directly does
	 * not give the passed value.
	 */
	Frame2(int x, int y, int width, int height, int pitch, int flags,
			boolean visible) {
		this.x = x * 749755673;
		this.y = y * 404982561;
		this.width = width * 675061209;
		this.height = height * 1841590793;
		this.pitch = pitch * -154076143;
		this.flags = flags * 994572597;
		this.visible = visible;
	}

}
