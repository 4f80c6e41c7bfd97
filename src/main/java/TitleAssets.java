/**
 * Holds the title screen's cursor frames while the title is loaded.
 */
public final class TitleAssets {

   /**
    * One entry per cursor frame; null before any frames are set.
    */
   static Sprite[] cursorFrames;
}
