/*
 * Keeps an off-screen 32-bit RGB image whose pixel array is also the image's data buffer, so
 * anything written into pixels shows the next time the image is drawn onto a Graphics. initialize
 * has to run before either paint method, because it creates the array and the image and records
 * the component used as image observer.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public final class BufferedRenderer extends RenderSurface {

   private Component component;


   @Override
   final void initialize(int width, int height, Component target) {
      // The size fields are stored multiplied by constants and are multiplied by other constants
      // again when the sample model is built below.
      this.width = width * -1467126307;
      this.height = height * -952133303;
      // The array has one slot more than width times height; the buffer wraps all of it, so the
      // raster reads the same memory the renderer writes.
      this.pixels = new int[height * width + 1];
      DataBufferInt buffer = new DataBufferInt(this.pixels, this.pixels.length);
      // The masks put red in bits 16 to 23 (0xFF0000), green in 8 to 15 (0xFF00) and blue in 0 to
      // 7 (0xFF), with no alpha.
      DirectColorModel model = new DirectColorModel(32, 16711680, '\uff00', 255);
      WritableRaster raster = Raster.createWritableRaster(model.createCompatibleSampleModel(this.width * -568569227, 774678777 * this.height), buffer, null);
      this.image = new BufferedImage(model, raster, false, new Hashtable());
      this.component = target;
      this.activate();
   }


   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // The image is drawn with its top-left corner at x and y.
      graphics.drawImage(this.image, x, y, this.component);
   }


   @Override
   public final void paintClipped(Graphics graphics, int x, int y, int clipWidth, int clipHeight) {
      // The caller's clip is saved and put back so the narrowing lasts only for this draw; the
      // image is drawn at the origin, so only its part inside the rectangle appears.
      Shape previousClip = graphics.getClip();
      graphics.clipRect(x, y, clipWidth, clipHeight);
      graphics.drawImage(this.image, 0, 0, this.component);
      graphics.setClip(previousClip);
   }

}
