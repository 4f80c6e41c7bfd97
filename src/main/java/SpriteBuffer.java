/**
 * The frames of the sprite file last decoded by ConfigHolder.load, read by the sprite builders.
 */
public class SpriteBuffer {

   static int menuCount;
   static int fullWidth;
   static int fullHeight;
   static int[] offsetXs;
   static int[] offsetYs;
   static int[] cropWidths;
   static int[] cropHeights;
   /**
    * One colour for each index byte; indices are read with & 255, so 128..255 count as unsigned.
    */
   static int[] palette;
   static byte[][] pixels;

   /**
    * Drops the decoded arrays once the sprites have been built from them.
    */
   static void clearCaches() {
      // The frame count and frame size stay, while the per-frame arrays go, so sprites must be
      // built before this runs.
      offsetXs = null;
      offsetYs = null;
      cropWidths = null;
      cropHeights = null;
      palette = null;
      pixels = null;
   }
}
