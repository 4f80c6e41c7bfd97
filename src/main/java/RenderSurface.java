/*
 * Subclasses create the pixel array and image in initialize and put them on screen with paint or
 * paintClipped. activate binds the array to Rasterizer so that later 2D drawing writes into it.
 * Call initialize before activate, because activate passes the current pixels, width and height.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Off-screen pixel buffer that the 2D code draws into and that is painted onto the canvas.
 */
public abstract class RenderSurface {

   /** The same as {@link #paint}. */
   public final void drawTo(Graphics graphics, int x, int y) { this.paint(graphics, x, y); }

   public int[] pixels;
   int width;
   int height;
   Image image;

   abstract void initialize(int width, int height, Component target);

   public abstract void paint(Graphics graphics, int x, int y);

   public abstract void paintClipped(Graphics graphics, int x, int y, int clipWidth, int clipHeight);

   /**
    * Makes this buffer the target of all later 2D drawing.
    */
   public final void activate() {
      Rasterizer.bind(this.pixels, this.width * -568569227, this.height * 774678777);
   }
}
