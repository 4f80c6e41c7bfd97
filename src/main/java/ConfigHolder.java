/*
 * Draws the client's frame through AWT. initialize backs a MemoryImageSource with the pixels array
 * and makes an image of it; the two paint methods tell the source which pixels changed, then draw
 * that image whole or clipped. The source reads the array directly, so whatever is written into
 * pixels shows on the next paint. load works on its own: it reads a sprite file from its trailer
 * backwards and then its pixels forwards, replacing what the SpriteBuffer statics held.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Fallback render surface that pushes its pixels through a MemoryImageSource. It also holds the
 * decoder of the sprite archive's files into the SpriteBuffer statics.
 */
public final class ConfigHolder extends RenderSurface {

   /** The build that the build parameter chose. */
   static BuildType build;

   /**
    * The component the image was made on; drawImage uses it as the image observer.
    */
   private Component component;
   private MemoryImageSource source;

   @Override
   final void initialize(int width, int height, Component target) {
      this.width = width * -1467126307;
      this.height = height * -952133303;
      // One int more than width times height; the extra element lies past the last row.
      this.pixels = new int[width * height + 1];
      // The colour model reads each int as 0xRRGGBB with 8 bits per channel and no alpha.
      this.source = new MemoryImageSource(width, height, new DirectColorModel(32, 16711680, 65280, 255), this.pixels, 0, width);
      // Animated mode lets newPixels send changes in the same array on to the image; without it
      // later writes would not show.
      this.source.setAnimated(true);
      this.image = target.createImage(this.source);
      this.component = target;
      this.activate();
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // Marks the whole frame as changed, then draws it at x, y.
      this.source.newPixels();
      graphics.drawImage(this.image, x, y, this.component);
   }

   @Override
   public final void paintClipped(Graphics graphics, int x, int y, int clipWidth, int clipHeight) {
      // Only the given rectangle is sent. The image is drawn at 0, 0 under a clip so just that
      // area is painted, and the earlier clip is put back afterwards.
      this.source.newPixels(x, y, clipWidth, clipHeight);
      Shape previousClip = graphics.getClip();
      graphics.clipRect(x, y, clipWidth, clipHeight);
      graphics.drawImage(this.image, 0, 0, this.component);
      graphics.setClip(previousClip);
   }

   /**
    * Decodes a sprite file. The trailer holds the frame count in the last two bytes; before it
    * come the frame size, the palette size less one, and the per-sprite x offsets, y offsets,
    * widths and heights; before that the palette (3 bytes per colour, index 0 transparent). The
    * pixel indices start at 0, each sprite led by a byte that is 0 for row order, 1 for columns.
    */
   static void load(byte[] data) {
      PacketBuffer buffer = new PacketBuffer(data);
      // The trailer has to be read before any pixels, because the count and sizes it holds decide
      // how many bytes each sprite takes.
      buffer.offset = (data.length - 2) * 1303963473;
      int count = buffer.readUnsignedShort();
      SpriteBuffer.menuCount = count * 1133427271;
      SpriteBuffer.offsetXs = new int[count];
      SpriteBuffer.offsetYs = new int[count];
      SpriteBuffer.cropWidths = new int[count];
      SpriteBuffer.cropHeights = new int[count];
      SpriteBuffer.pixels = new byte[count][];
      // This steps back 7 fixed bytes (two shorts and a byte, plus the count's two) and 8 per
      // sprite (four shorts). With 3 sprites in a 100-byte file, reading starts at 69.
      buffer.offset = (data.length - 7 - count * 8) * 1303963473;
      SpriteBuffer.fullWidth = buffer.readUnsignedShort() * 2054985485;
      SpriteBuffer.fullHeight = buffer.readUnsignedShort() * -1324487299;
      // The byte holds the palette size less one, so 255 gives 256 colours.
      int colors = buffer.readUnsignedByte() + 1;

      int i;
      for(i = 0; i < count; ++i) {
         SpriteBuffer.offsetXs[i] = buffer.readUnsignedShort();
      }

      for(i = 0; i < count; ++i) {
         SpriteBuffer.offsetYs[i] = buffer.readUnsignedShort();
      }

      for(i = 0; i < count; ++i) {
         SpriteBuffer.cropWidths[i] = buffer.readUnsignedShort();
      }

      for(i = 0; i < count; ++i) {
         SpriteBuffer.cropHeights[i] = buffer.readUnsignedShort();
      }

      // The palette sits just before the trailer, 3 bytes per colour from index 1, since index 0
      // is not stored. In the example above with 4 colours, it starts at 60.
      buffer.offset = (data.length - 7 - count * 8 - (colors - 1) * 3) * 1303963473;
      SpriteBuffer.palette = new int[colors];

      for(i = 1; i < colors; ++i) {
         SpriteBuffer.palette[i] = buffer.readMedium();
         // 0 means transparent, so a black entry is stored as 1.
         if(SpriteBuffer.palette[i] == 0) {
            SpriteBuffer.palette[i] = 1;
         }
      }

      // Pixel data starts at the head of the file and runs sprite after sprite, each sprite led by
      // its order byte.
      buffer.offset = 0;

      for(i = 0; i < count; ++i) {
         int width = SpriteBuffer.cropWidths[i];
         int height = SpriteBuffer.cropHeights[i];
         // A sprite with width or height 0 gets an empty array but still uses its order byte.
         byte[] indices = SpriteBuffer.pixels[i] = new byte[width * height];
         if(buffer.readUnsignedByte() == 0) {
            for(int pixel = 0; pixel < indices.length; ++pixel) {
               indices[pixel] = buffer.readByte();
            }
         } else {
            // Column order still writes into the row-major array at x + y * width, so both orders
            // give the same layout.
            for(int x = 0; x < width; ++x) {
               for(int y = 0; y < height; ++y) {
                  indices[x + y * width] = buffer.readByte();
               }
            }
         }
      }
   }
}
