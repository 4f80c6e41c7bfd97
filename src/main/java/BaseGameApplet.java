/*
 * Runs the client loop on a thread from the task manager. startApplet records the sizes and
 * enqueues this Runnable; run makes the canvas, calls startup, then repeats up to 10 ticks and at
 * most one frame every 5 ms until stopping is set. Every frame first checks that the canvas is
 * still attached and displayable; once an error is recorded, the error page is drawn in place of
 * drawFrame. The flags are static and volatile because AWT callbacks write them on another thread
 * while the loop reads them. When the loop ends, exit calls shutdown and closes the standalone
 * frame.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * The applet shell that GameApplet extends: it owns the canvas, runs the loop thread that calls
 * startup once and then gameTick and drawFrame at their rates, and shuts the client down when the
 * window closes.
 */
public abstract class BaseGameApplet extends Applet implements Runnable, FocusListener, WindowListener {

   /** Milliseconds between game ticks, and the shortest time between frames. */
   static final int TICK_MILLIS = 20;
   static final int MIN_FRAME_MILLIS = 5;

   /** The applet's fixed size, as startApplet received it. */
   static int fixedWidth;
   static int fixedHeight;

   /** Where the canvas sits inside the applet. */
   static int canvasOffsetX;
   static int canvasOffsetY;

   /** The last 32 tick and frame start times. */
   static long[] tickTimes = new long[32];
   /**
    * Both rings are 32 long and their indices wrap with & 31.
    */
   static long[] drawTimes = new long[32];
   static int tickIndex;
   static int drawIndex;

   /** Frames per second over the last 32 frames. */
   static int fps;

   /** The whole canvas must be drawn again. */
   static volatile boolean fullRedraw = true;

   /** The layout must be worked out again. */
   static volatile boolean layoutChanged;

   /** The canvas was lost and drawFrame must make a new one. */
   static volatile boolean replaceCanvasRequested;

   /**
    * Set by destroy and by windowClosing; run leaves its loop, or its wait after a crash, at the
    * next check.
    */
   static volatile boolean stopping;

   static int revision;

   /**
    * The code of the first error; null while the game runs.
    */
   private String error;

   /**
    * startup runs once on the loop thread after the first canvas exists, gameTick up to 10 times
    * per pass, drawFrame at most every 5 ms, and shutdown once after the loop ends.
    */
   protected abstract void startup();

   protected abstract void gameTick();

   protected abstract void drawFrame();

   protected abstract void shutdown();

   /** Sizes the applet and starts the loop on the task manager's thread. */
   protected final void startApplet(int width, int height, int revision) {
      try {
         BaseGameApplet.revision = revision;
         fixedWidth = width * -279417147;
         fixedHeight = height * 13214189;
         WidgetLayout.clickCount = width * -373100445;
         HuffmanCodec.activeCount = height * 1724921409;
         // The task manager is created here only if none exists yet.
         if(Platform.taskManager == null) {
            Platform.taskManager = new NetworkWorker();
         }

         Platform.taskManager.enqueue(2, 5, this);
      } catch (Exception ex) {
         // A failure here reports the exception and shows the "crash" page, and the loop never
         // starts.
         InputSource.reportError(null, ex);
         showError("crash", (byte)1);
      }
   }

   @Override
   public final void run() {
      try {
         // The canvas exists before startup runs.
         replaceCanvas();
         startup();
         // The same clock is also kept in BitBuffer.sharedBuffer2.
         Clock clock = BitBuffer.sharedBuffer2 = new Clock(TICK_MILLIS);
         long lastDraw = 0L;
         while(!stopping) {
            // A late loop catches up with at most 10 ticks, then drops the rest.
            for(int ticks = 0; ticks < 10 && clock.tickDue(); ++ticks) {
               tickTimes[tickIndex] = SoundResampler.nextTimestamp();
               tickIndex = tickIndex + 1 & 31;
               gameTick();
            }

            clock.skipLate();
            long now = SoundResampler.nextTimestamp();
            // A frame is drawn only if 5 ms have passed since the last one, so at most 200 frames
            // a second.
            if(now - lastDraw >= MIN_FRAME_MILLIS) {
               lastDraw = now;
               draw(now);
            }

            clock.sleep(MIN_FRAME_MILLIS);
         }
      } catch (Throwable ex) {
         InputSource.reportError(null, ex);
         showError("crash", (byte)1);
      }

      // After a crash the error page stays until the window closes.
      while(!stopping) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException ex) {
         }
      }

      exit();
   }

   private void draw(long now) {
      // Frames per second over the last 32 frames: 32 frames in 640 ms give 32000 / 640 = 50. An
      // oldest time of 0 means the ring is not yet full, and now > oldest keeps the division away
      // from zero.
      long oldest = drawTimes[drawIndex];
      drawTimes[drawIndex] = now;
      drawIndex = drawIndex + 1 & 31;
      if(oldest != 0L && now > oldest) {
         fps = (int)(32000L / (now - oldest));
      }

      Canvas canvas = HuffmanCodec.canvas;
      // This only raises the flag; drawFrame is expected to act on it.
      if(canvas == null || canvas.getParent() != this || !canvas.isDisplayable()) {
         replaceCanvasRequested = true;
      }

      // After an error every frame draws the error page again.
      if(error != null) {
         drawError();
      } else {
         drawFrame();
      }
   }

   /** Puts a new canvas in place of the old one; the layout then sizes it. */
   final synchronized void replaceCanvas() {
      // The old canvas loses this focus listener, so it stops reporting focus once it is removed.
      Canvas old = HuffmanCodec.canvas;
      if(old != null) {
         old.removeFocusListener(this);
         remove(old);
      }

      // A null layout makes AWT keep the size and place set here.
      setLayout(null);
      ComponentCanvas canvas = new ComponentCanvas(this);
      add(canvas);
      canvas.setSize(WidgetLayout.clickCount * 2104430923, HuffmanCodec.activeCount * -1064642111);
      canvas.setLocation(canvasOffsetX * -467838879, canvasOffsetY);
      canvas.setVisible(true);
      canvas.setBackground(Color.black);
      canvas.addFocusListener(this);
      canvas.requestFocus();
      HuffmanCodec.canvas = canvas;
      replaceCanvasRequested = false;
      fullRedraw = true;
   }

   /** The size the canvas may take: the whole applet. */
   final Dimension getCanvasSize() {
      return getSize();
   }

   /** Shows an error page in place of the game; the first error stays. */
   final void showError(String code, byte kind) {
      // The kind argument is not used here.
      if(error == null) {
         error = code;
         System.err.println("error_game_" + code);
         drawError();
      }
   }

   private void drawError() {
      try {
         // Draws on the canvas if one exists, else on the applet; getGraphics returns null when
         // the component is not displayable.
         Graphics graphics = (HuffmanCodec.canvas != null ? HuffmanCodec.canvas : this).getGraphics();
         if(graphics != null) {
            graphics.setColor(Color.black);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(Color.white);
            graphics.setFont(new Font("Helvetica", Font.BOLD, 16));
            graphics.drawString("Error: " + error, 30, 50);
            graphics.dispose();
         }
      } catch (Exception ex) {
      }
   }

   @Override
   public final void destroy() {
      // Only sets the flag; run finishes the pass it is in and then calls exit.
      stopping = true;
   }

   /** Shuts the client down once the loop has ended, and closes the window. */
   private void exit() {
      try {
         shutdown();
      } catch (Exception ex) {
         InputSource.reportError(null, ex);
      }

      // The process exits only when Loader.frame exists; otherwise exit just returns.
      if(Loader.frame != null) {
         Loader.frame.dispose();
         System.exit(0);
      }
   }

   @Override
   public final void update(Graphics graphics) {
      // Goes straight to paint without AWT's default clearing of the background.
      paint(graphics);
   }

   @Override
   public final void paint(Graphics graphics) {
      // Drawing happens on the loop thread; paint only asks for a full redraw.
      fullRedraw = true;
   }

   @Override
   public final void focusGained(FocusEvent event) {
      GameApplet.focused = true;
      fullRedraw = true;
   }

   @Override
   public final void focusLost(FocusEvent event) {
      GameApplet.focused = false;
   }

   @Override
   public final void windowClosing(WindowEvent event) {
      destroy();
   }

   @Override
   public final void windowActivated(WindowEvent event) {}

   @Override
   public final void windowClosed(WindowEvent event) {}

   @Override
   public final void windowDeactivated(WindowEvent event) {}

   @Override
   public final void windowDeiconified(WindowEvent event) {}

   @Override
   public final void windowIconified(WindowEvent event) {}

   @Override
   public final void windowOpened(WindowEvent event) {}
}
