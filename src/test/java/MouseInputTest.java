import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** Mouse presses as the window system reports them, read by the game tick as click types. */
public class MouseInputTest {

    @Test
    public void rightButtonPressIsTheMenuClick() {
        // A right-button press with the button's own mask and no meta key, as X11 reports it.
        MouseState.instance.mousePressed(new MouseEvent(new Canvas(), MouseEvent.MOUSE_PRESSED, 0L,
                InputEvent.BUTTON3_DOWN_MASK, 100, 80, 1, false, MouseEvent.BUTTON3));

        // The game tick copies modifiers into lastClickTime, which the menu code reads as the
        // click type: 2 opens the menu.
        assertEquals(2, MouseState.modifiers * -1237391709 * 332680755);
    }
}
