/*
 * Holds the world list address, read from the system property when the class loads, and paints the
 * startup loading bar with plain AWT. The bar is drawn into a 304 x 34 offscreen image created
 * once and reused, then copied to the centre of the shared canvas, with an optional detail line
 * beneath; the font is likewise made once. Any failure while drawing ends in a repaint request
 * instead of an exception.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Where the world list is fetched from: this machine unless the worldlist.url system property or
 * applet parameter 14 names another address.
 */
public final class WorldListConfig {

	/**
	 * Read once at class initialisation; setting the property afterwards does not change this
	 * field.
	 */
	static String worldListUrl = System.getProperty("worldlist.url", "http://127.0.0.1:8180/worldlist.ws");

	/**
	 * Draws the loading screen of state 0 with AWT, as the cache's fonts are not loaded yet: a
	 * 304 x 34 bar centred on the canvas, filled 3 pixels per percent, with text in it and detail,
	 * when given, below it. redraw first clears the whole canvas.
	 */
	static void drawLoadingScreen(int percent, String text, String detail, boolean redraw) {
		try {
			Canvas canvas = HuffmanCodec.canvas;
			Graphics graphics = canvas.getGraphics();
			// Made on the first call only and reused by later calls, as is the bar image below.
			if (StartupFonts.font == null) {
				StartupFonts.font = new Font("Helvetica", Font.BOLD, 13);
			}

			if (StartupImages.background == null) {
				StartupImages.background = canvas.createImage(304, 34);
			}

			if (redraw) {
				graphics.setColor(Color.black);
				// Clears the whole canvas, not just the bar's area, so what earlier screens left
				// is gone.
				graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			}

			Graphics bar = StartupImages.background.getGraphics();
			bar.setColor(Color.black);
			bar.fillRect(0, 0, 304, 34);
			bar.setColor(new Color(140, 17, 17));
			bar.drawRect(0, 0, 303, 33);
			// 3 pixels per percent: 50 fills 150 pixels and 100 fills 300, the inner width between
			// the border lines.
			bar.fillRect(2, 2, percent * 3, 30);
			bar.setFont(StartupFonts.font);
			bar.setColor(Color.white);
			// Centres the label across the bar's 304 pixels, with its baseline 22 pixels down.
			bar.drawString(text, (304 - bar.getFontMetrics().stringWidth(text)) / 2, 22);
			bar.dispose();
			// 152 is half the bar's width, so the bar is centred across the canvas.
			int x = canvas.getWidth() / 2 - 152;
			int y = canvas.getHeight() / 2 - 18;
			graphics.drawImage(StartupImages.background, x, y, null);
			if (detail != null) {
				graphics.setFont(StartupFonts.font);
				graphics.setColor(Color.white);
				// The detail baseline sits 54 pixels below the bar's top, under its 34 pixel
				// height.
				graphics.drawString(detail, (canvas.getWidth() - graphics.getFontMetrics().stringWidth(detail)) / 2, y + 54);
			}

			graphics.dispose();
		} catch (Exception e) {
			// A failure such as getGraphics returning null on a canvas that is not displayable
			// lands here; only a repaint is requested.
			HuffmanCodec.canvas.repaint();
		}
	}
}
