/**
 * Holds the title screen's backdrop image while the title is loaded.
 */
public final class TitleBackdrop {

   /**
    * Null until a backdrop sprite is assigned.
    */
   static Sprite image;
}
