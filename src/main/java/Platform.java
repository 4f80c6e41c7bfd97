/** Holds the task manager: the one thread that opens sockets and URL streams and starts threads. */
public final class Platform {

   /**
    * The single NetworkWorker that all callers share.
    */
   static NetworkWorker taskManager;
}
