/**
 * Holds a title-screen image that is released when the title screen is left.
 */
public final class FloorDecoration {

   /**
    * Static, so one image is shared by every user of the class.
    */
   static Sprite cachedImage;
}
