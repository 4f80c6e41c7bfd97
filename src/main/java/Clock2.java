/** Opens a page with the system's own command. */
public final class Clock2 {

   /** The same as {@link ArchiveCompression#decompress}. */
   public static byte[] decompress(byte[] container) { return ArchiveCompression.decompress(container); }

   /**
    * Mode 0 uses the Windows URL handler, 1 "open" as on a Mac, 2 "xdg-open", and 3 asks the
    * applet's host page, or the system browser when there is none. False when the page could not
    * be handed on.
    */
   static boolean openCommand(String url, int mode) {
      try {
         if (mode == 3) {
            // An applet instance without a context, or no instance at all, goes to Globals.openUrl
            // instead.
            java.applet.AppletContext context = GameApplet.instance == null ? null : GameApplet.instance.getAppletContext();
            if (context == null) {
               Globals.openUrl(url, true, null, false);
               return true;
            }
            // The _blank target asks for a new browser window. A malformed URL throws here and
            // ends in false.
            context.showDocument(new java.net.URL(url), "_blank");
            return true;
         }
         // Any mode other than 0, 1 or 3 falls through to xdg-open.
         String[] command = mode == 0 ? new String[]{"rundll32", "url.dll,FileProtocolHandler", url}
               : mode == 1 ? new String[]{"open", url} : new String[]{"xdg-open", url};
         // exec only starts the process and does not wait for it, so a command that fails later
         // still returns true.
         Runtime.getRuntime().exec(command);
         return true;
      } catch (Exception ex) {
         return false;
      }
   }
}
