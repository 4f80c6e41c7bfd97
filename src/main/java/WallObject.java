/**
 * Holds a title-screen sprite that is released when the title screen is left.
 */
public final class WallObject {

   /**
    * Holds one sprite at a time; null until one is assigned.
    */
   static Sprite cachedSprite;
}
