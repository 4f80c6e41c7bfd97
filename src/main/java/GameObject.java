/**
 * Holds title-screen sprites that are released when the title screen is left.
 */
public final class GameObject {

   /**
    * Static, so one array is shared by every user of the class.
    */
   static Sprite[] cachedSprites;
}
