/**
 * Holds shared text pieces that other code joins into chat and menu labels, such as the brackets
 * and arrow in NPC menu entries, plus a static session flag.
 */
public final class ChatStrings {
   static int sessionFlag;
   static String trueText = "true";
   static String separator = ",";
   static String pipeSeparator = "|";
   static String openParen = "(";
   static String closeParen = ")";
   static String arrow = "->";
   static String lineBreak = "<br>";
   static String colorClose = "</col>";

   /**
    * Drops every entry in FloorOverlay.overlayCache at once.
    */
   public static void flushTextCache() {
      FloorOverlay.overlayCache.clear();
   }
}
