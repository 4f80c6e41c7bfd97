/** The game port that connections try first. */
public final class PortConfig {

   /**
    * Other ports may be tried after this one.
    */
   static int gamePort;

   /** The host that the code base names. */
   static String host;
}
