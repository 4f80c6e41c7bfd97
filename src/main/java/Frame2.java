public final class Frame2 {

	/** The port that connections try after a failure on the game port. */
	static int fallbackPort;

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
	 * Runs the snapshot of the top menu entry at x, y once, then clears it so a later call does not run it again.
	 */
	static void flushPending(int x, int y) {
		WidgetLayout action = CachedSprite.cacheStore;
		FileStore.handleAction(action.height * 620237057, action.offsetX * 2118565993, action.width * 2058575135, action.offsetY * 1718790501,
				action.text, x, y);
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
