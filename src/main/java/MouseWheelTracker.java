/*
 * Adds up mouse-wheel rotation from AWT events in one counter between reads. attach and detach add
 * and remove it as a wheel listener on a component, and consumeWheelDelta returns the total and
 * zeroes it. Both update and read are synchronized, so each rotation lands in exactly one read.
 */
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public final class MouseWheelTracker extends InputSource implements MouseWheelListener {

   private int wheelDelta;


   public MouseWheelTracker() {
      this.wheelDelta = 0;
   }


   @Override
   public final synchronized void mouseWheelMoved(MouseWheelEvent event) {
      // Rotation is stored multiplied by a constant; consumeWheelDelta multiplies by another
      // before returning.
      this.wheelDelta += event.getWheelRotation() * -1321561231;
   }


   @Override
   public final void detach(Component component) {
      component.removeMouseWheelListener(this);
   }


   @Override
   public final synchronized int consumeWheelDelta() {
      int delta = 2136067473 * this.wheelDelta;
      this.wheelDelta = 0;
      return delta;
   }


   @Override
   public final void attach(Component component) {
      component.addMouseWheelListener(this);
   }

}
