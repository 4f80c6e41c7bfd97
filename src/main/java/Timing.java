/** The client time less the time value the server sent, which scripts measure elapsed times from. */
public final class Timing {

   /**
    * Zero by default until code assigns the difference.
    */
   static long lastTime;
}
