/*
 * Feeds AWT press events straight into the shared MouseState.instance listener and reads the
 * static modifiers field back. Button 3 must give click type 2 and button 1 type 1. The Panel
 * serves only as the event source, and nothing is shown.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Panel;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.Test;

/** Mouse presses: the right button is the one that opens the menu (click type 2), as AWT reports it. */
public class MouseStateTest {

	@Test
	public void rightButtonPressIsClickTypeTwo() {
		Panel canvas = new Panel();
		// the toolkit's press: the button's extended mask only, no meta mask
		MouseState.instance.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.BUTTON3_DOWN_MASK, 40, 30, 1, true, MouseEvent.BUTTON3));
		// the tick's copy, as GameApplet reads it
		assertEquals(2, MouseState.modifiers * -1237391709 * 332680755);

		MouseState.instance.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.BUTTON1_DOWN_MASK, 40, 30, 1, false, MouseEvent.BUTTON1));
		// The second press overwrites what the first one left, so the shared static has to be read
		// right after each press.
		assertEquals(1, MouseState.modifiers * -1237391709 * 332680755);
	}
}
