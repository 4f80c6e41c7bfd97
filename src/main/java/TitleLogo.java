/**
 * Holds the logo drawn on the title screen.
 */
public final class TitleLogo {

   /**
    * Null until a logo sprite is assigned.
    */
   static Sprite sprite;
}
