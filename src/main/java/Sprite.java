/*
 * Holds a 0xRRGGBB image cropped inside a larger frame and draws it into Rasterizer's shared pixel
 * buffer, clipped to Rasterizer's clip rectangle. Pixels come from a caller's array, from the AWT
 * toolkit decoding image bytes, or from frame data built elsewhere. prepare widens the crop back
 * to the full frame, and the colour edits change the pixel array in place or replace it. The plain
 * draws add offsetX and offsetY to the given position, so callers pass the frame's top-left;
 * drawRotated samples the array directly and ignores the offsets.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

/**
 * True-colour sprite: width x height pixels of 0xRRGGBB, where 0 is transparent, placed at
 * (offsetX, offsetY) inside a fullWidth x fullHeight frame.
 */
public final class Sprite extends Rasterizer {

   /** The same as {@link #addOutline}. */
   public final void setColor(int color) { this.addOutline(color); }

   /** The same as {@link #draw(int, int)}: draws the sprite at x, y. */
   public final void setOffset(int x, int y) { this.draw(x, y); }

   /**
    * Row-major and width * height long; the transparent draws skip the value 0.
    */
   public int[] pixels;
   public int width;
   public int height;
   public int offsetX;
   public int offsetY;
   public int fullWidth;
   public int fullHeight;

   public Sprite(int[] pixels, int width, int height) {
      // The array is kept as given, not copied, and the frame equals the crop with zero offsets.
      this.pixels = pixels;
      this.width = this.fullWidth = width;
      this.height = this.fullHeight = height;
   }

   public Sprite(int width, int height) {
      this(new int[width * height], width, height);
   }

   /**
    * Decodes an image file (such as a JPEG) through the AWT toolkit. An image that fails to load
    * leaves a blank 1 x 1 sprite.
    */
   public Sprite(byte[] data, Component component) {
      // Starts as a blank 1 x 1, so a failed or interrupted load still leaves a usable sprite.
      this(1, 1);
      try {
         Image image = Toolkit.getDefaultToolkit().createImage(data);
         MediaTracker tracker = new MediaTracker(component);
         tracker.addImage(image, 0);
         // Blocks until the image loads or fails; sizes that are still unknown come back as -1,
         // and the check below then keeps the blank sprite.
         tracker.waitForAll();
         int width = image.getWidth(component);
         int height = image.getHeight(component);
         if(width > 0 && height > 0) {
            int[] pixels = new int[width * height];
            new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
            for(int i = 0; i < pixels.length; ++i) {
               // Clears the alpha byte; a pure black pixel becomes 0 and so draws as transparent.
               pixels[i] &= 16777215;
            }

            this.pixels = pixels;
            this.width = this.fullWidth = width;
            this.height = this.fullHeight = height;
         }
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Expands the pixels to the full frame so the offsets become 0.
    */
   public final void prepare() {
      if(this.width != this.fullWidth || this.height != this.fullHeight) {
         int[] full = new int[this.fullWidth * this.fullHeight];

         for(int row = 0; row < this.height; ++row) {
            // Crop row r lands at column offsetX, frame row r + offsetY: with fullWidth 10,
            // offsetX 3 and offsetY 2, row 0 starts at index 23. The crop must lie inside the
            // frame, or arraycopy throws.
            System.arraycopy(this.pixels, row * this.width, full, this.offsetX + (row + this.offsetY) * this.fullWidth, this.width);
         }

         this.pixels = full;
         this.width = this.fullWidth;
         this.height = this.fullHeight;
         this.offsetX = 0;
         this.offsetY = 0;
      }
   }

   /**
    * Adds the deltas to every channel of every opaque pixel, clamping each to 1..255 so that no
    * pixel turns transparent.
    */
   public final void shiftColors(int dRed, int dGreen, int dBlue) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int pixel = this.pixels[i];
         if(pixel != 0) {
            // Each channel is clamped to at least 1, so the packed result is never 0: 0x000010
            // shifted by (0, 0, -100) becomes 0x010101.
            int red = Math.max(1, Math.min(255, (pixel >> 16 & 255) + dRed));
            int green = Math.max(1, Math.min(255, (pixel >> 8 & 255) + dGreen));
            int blue = Math.max(1, Math.min(255, (pixel & 255) + dBlue));
            this.pixels[i] = red << 16 | green << 8 | blue;
         }
      }
   }

   /**
    * Paints color on every transparent pixel next to an opaque one (left, right, above, below).
    */
   public final void addOutline(int color) {
      // Writes into a new array so that outline pixels painted earlier are not read as opaque by
      // later neighbours, which keeps the outline one pixel thick. Opaque pixels on the crop edge
      // get no outline beyond the crop.
      int[] outlined = new int[this.width * this.height];
      int pos = 0;

      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int pixel = this.pixels[pos];
            if(pixel == 0) {
               if(x > 0 && this.pixels[pos - 1] != 0 || x < this.width - 1 && this.pixels[pos + 1] != 0
                     || y > 0 && this.pixels[pos - this.width] != 0 || y < this.height - 1 && this.pixels[pos + this.width] != 0) {
                  pixel = color;
               }
            }

            outlined[pos++] = pixel;
         }
      }

      this.pixels = outlined;
   }

   /**
    * Paints color on every transparent pixel whose upper-left neighbour is opaque, a shadow one
    * pixel down and right.
    */
   public final void addShadow(int color) {
      // Rows are walked bottom to top, so each row reads the row above before that row is painted
      // and the shadow never repeats downward; row 0 and column 0 are never painted.
      for(int y = this.height - 1; y > 0; --y) {
         int row = y * this.width;

         for(int x = this.width - 1; x > 0; --x) {
            if(this.pixels[x + row] == 0 && this.pixels[x + row - 1 - this.width] != 0) {
               this.pixels[x + row] = color;
            }
         }
      }
   }

   /**
    * Copies every pixel, transparent ones included, with the frame's top-left at (x, y).
    */
   public final void drawSprite(int x, int y) {
      this.blit(x, y, false, 256, 0);
   }

   /**
    * Draws the opaque pixels with the frame's top-left at (x, y).
    */
   public final void draw(int x, int y) {
      this.blit(x, y, true, 256, 0);
   }

   /**
    * Draws the opaque pixels mixed with color, alpha/256 of the way towards it.
    */
   public final void drawTinted(int x, int y, int alpha, int color) {
      // blit's alpha is the weight kept from the sprite, so passing 256 - alpha gives color the
      // weight alpha.
      this.blit(x, y, true, 256 - alpha, color);
   }

   private void blit(int x, int y, boolean transparent, int alpha, int color) {
      x += this.offsetX;
      y += this.offsetY;
      // The drawn rectangle is the sprite's rectangle intersected with the clip; when it is empty,
      // the loops below do nothing.
      int left = Math.max(x, Rasterizer.clipLeft);
      int top = Math.max(y, Rasterizer.clipTop);
      int right = Math.min(x + this.width, Rasterizer.clipRight);
      int bottom = Math.min(y + this.height, Rasterizer.clipBottom);
      // color is scaled by its own weight once, outside the loop; when alpha is 256 this weight is
      // 0 and the values go unused.
      int mixRB = (color & 16711935) * (256 - alpha);
      int mixG = (color & 65280) * (256 - alpha);

      for(int row = top; row < bottom; ++row) {
         // Sprite index of the first visible pixel on this screen row, past whatever the clip cut
         // off to the left and above.
         int src = left - x + (row - y) * this.width;
         int dest = left + row * Rasterizer.width;

         for(int col = left; col < right; ++col, ++src, ++dest) {
            int pixel = this.pixels[src];
            if(pixel != 0 || !transparent) {
               if(alpha != 256) {
                  // Red and blue share one multiply, since each product stays below 2^16; green
                  // follows, then everything shifts down by 8. drawTinted with alpha 64 and color
                  // 0xFF0000 over 0x0000FF gives 0x3F00BF.
                  pixel = ((pixel & 16711935) * alpha + mixRB & -16711936) + ((pixel & 65280) * alpha + mixG & 16711680) >>> 8;
               }

               Rasterizer.pixels[dest] = pixel;
            }
         }
      }
   }

   /**
    * Draws a width x height area rotated by angle (0..2047 per turn) and scaled by zoom/256
    * around the sprite point (anchorX, anchorY), which lands at the area's centre. Each row is
    * limited to rowStarts[row] .. rowStarts[row] + rowWidths[row] of the area, and transparent
    * pixels are skipped.
    */
   public final void drawRotated(int x, int y, int width, int height, int anchorX, int anchorY, int angle, int zoom, int[] rowStarts, int[] rowWidths) {
      try {
         int centerX = -width / 2;
         int centerY = -height / 2;
         // Dividing by 325.949 turns 2048 steps per turn into radians; sine and cosine are then
         // held as 16.16 fixed point.
         int sin = (int)(Math.sin(angle / 325.949) * 65536.0D);
         int cos = (int)(Math.cos(angle / 325.949) * 65536.0D);
         // Each screen pixel now advances zoom/256 sprite pixels, so a zoom of 512 shows the
         // sprite at half size.
         sin = sin * zoom >> 8;
         cos = cos * zoom >> 8;
         // Sprite coordinates, in 16.16, of the area's top-left corner, found by rotating
         // (-width/2, -height/2) about the anchor.
         int startX = (anchorX << 16) + centerY * sin + centerX * cos;
         int startY = (anchorY << 16) + (centerY * cos - centerX * sin);
         int rowOffset = x + y * Rasterizer.width;

         for(int row = 0; row < height; ++row) {
            int start = rowStarts[row];
            int dest = rowOffset + start;
            // Jumps ahead to the row's first drawn column; along the row, u grows by cos and v
            // falls by sin for each pixel.
            int u = startX + cos * start;
            int v = startY - sin * start;

            for(int col = -rowWidths[row]; col < 0; ++col) {
               int pixel = this.pixels[(u >> 16) + (v >> 16) * this.width];
               if(pixel != 0) {
                  Rasterizer.pixels[dest] = pixel;
               }

               ++dest;
               u += cos;
               v -= sin;
            }

            startX += sin;
            startY += cos;
            rowOffset += Rasterizer.width;
         }
      } catch (Exception e) {
         // A point rotated outside the sprite ends the drawing.
      }
   }
}
