/*
 * Resizes the game canvas to fit its window and draws an object's map silhouette. resizeCanvas
 * locks on GameApplet.instance and reads the container size into Config.windowWidth and
 * SceneObject4.windowHeight. It then picks the canvas size, centres it horizontally and sets the
 * canvas size. It builds a new renderer for that size, places the canvas and refreshes interface
 * and viewport state. drawTileObject draws the silhouette from an ObjectDefinition either rotated
 * by the camera yaw or as a flat filled shape, depending on GameApplet.interactionMode.
 */
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;

public final class ClientWindow extends LinkedNode {

	/** The same as {@link #resizeCanvas}. */
	static void refresh() { resizeCanvas(); }

	public int flags;
	public String label;
	public char openChar;
	public char closeChar;
	public int level;
	public String[] names;
	public int[] indices;
	public int[] values;
	static ObjectCache pool = new ObjectCache(64);
	static Archive archive;
	static int[] colours;
	static Sprite cache;

	public ClientWindow() {
		// The label starts as the four-letter text "null", not a null reference, so string use of
		// it does not throw.
		label = "null";
		level = 0;
	}

	static void resizeCanvas() {
		// Holding the applet's lock keeps the size reads and the canvas and renderer updates in
		// one step.
		synchronized (GameApplet.instance) {
			Container container = GameApplet.instance;
			Container container1 = container;
			if (container != null) {
				// Negative sizes are clamped to zero here, and the checks below replace a zero or
				// negative result with a fixed fallback.
				Config.windowWidth = Math.max(container1.getSize().width, 0) * 1087077115;
				SceneObject4.windowHeight = Math.max(container1.getSize().height, 0) * 1100344733;
				if (container == null) {
					Insets insets = ((Frame) (null)).getInsets();
					Config.windowWidth -= (insets.right + insets.left) * 1087077115;
					SceneObject4.windowHeight -= (insets.top + insets.bottom) * 1100344733;
				}
				if (Config.windowWidth * 1822130227 <= 0) {
					Config.windowWidth = 1087077115;
				}
				if (SceneObject4.windowHeight * -733282123 <= 0) {
					SceneObject4.windowHeight = 1100344733;
				}
				// When getWindowMode() returns 1, the canvas keeps the fixed size. Otherwise it
				// follows the window, capped at 7680 x 2160.
				if (MidiSynthesizer.getChannelCount() == 1) {
					WidgetLayout.clickCount = GameApplet.fixedWidth * -2074684153;
					HuffmanCodec.activeCount = GameApplet.fixedHeight * 1849502501;
				} else {
					WidgetLayout.clickCount = Math.min(Config.windowWidth * 1822130227, 7680) * -373100445;
					HuffmanCodec.activeCount = Math.min(SceneObject4.windowHeight * -733282123, 2160) * 1724921409;
				}
				// The horizontal offset centres the canvas, for example a window 1000 wide and a
				// canvas 765 wide give (1000 - 765) / 2 = 117; the vertical offset is always zero.
				GameApplet.canvasOffsetX = (Config.windowWidth * 1822130227 - WidgetLayout.clickCount
						* 2104430923) / 2 * 1174883233;
				GameApplet.canvasOffsetY = 0;
				HuffmanCodec.canvas.setSize(WidgetLayout.clickCount
						* 2104430923, HuffmanCodec.activeCount
						* -1064642111);
				// The renderer is rebuilt after the canvas size changes, so it matches the new
				// width and height.
				InputSource.surface = StageLoader.createRenderer(WidgetLayout.clickCount * 2104430923,
						HuffmanCodec.activeCount * -1064642111,
						HuffmanCodec.canvas);
				if (container == null) {
					Insets insets = ((Frame) (null)).getInsets();
					HuffmanCodec.canvas.setLocation(GameApplet.canvasOffsetX * -467838879
							+ insets.left, 0 + insets.top);
				} else {
					HuffmanCodec.canvas.setLocation(GameApplet.canvasOffsetX
							* -467838879, 0);
				}
				StageLoader.initCheck();
				// Interface effects are replayed only when a root interface is set, that is when
				// it is not -1.
				if (GameApplet.rootInterface * 1787246131 != -1) {
					Model3.playEffects(true);
				}
				MapRegion.drawViewportBars();
			}
		}
	}

	static final void drawTileObject(ObjectDefinition definition, int x, int y) {
		TerrainPatch silhouette;
		// Objects without a silhouette draw nothing.
		if ((silhouette = definition.getSilhouette()) != null) {
			// Interaction modes below 3 draw the silhouette rotated by the camera yaw. Other modes fill
			// its shape flat.
			if (GameApplet.interactionMode * 382216283 < 3) {
				UpdateThread.gameMap.drawRotated(x, y,
						silhouette.width * -2016633209,
						silhouette.height * -633411239, 25, 25,
						GameApplet.cameraYaw * -1072839225, 256, silhouette.ys,
						silhouette.xs);
			} else {
				Rasterizer.clearMasked(x, y, 0, silhouette.ys, silhouette.xs);
			}
		}
	}
}
