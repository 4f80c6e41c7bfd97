/** Holds the title screen's small font. */
public final class GameType {

   /**
    * Static and shared by every user of the class.
    */
   static ClippedSprite smallFont;
}
