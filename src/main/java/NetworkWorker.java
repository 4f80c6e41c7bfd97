/*
 * Runs one daemon thread that does blocking work asked for by other threads: opening sockets,
 * starting threads, opening URL streams and reverse DNS lookups. enqueue appends a request to a
 * linked FIFO and wakes the worker; run takes one request at a time, stores the result in its
 * cache field, and sets dirty to 1 on success or 2 on failure for callers to poll. The constructor
 * records the Java vendor and version and the system event queue, then starts the thread; once
 * stopped is set, the loop returns at its next check.
 */
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public final class NetworkWorker implements Runnable {

   /** The same as {@link #enqueue}. */
   final WorldUtil submitThreadTask(int type, int argument, Object payload) { return this.enqueue(type, argument, payload); }

   static IndexedSprite workerRegistry;

   static ClippedSprite regularFont;

   static FileRequest jingleArchive;

   /**
    * head is the oldest pending request and tail the newest, chained through parent; both are null
    * when the queue is empty and are only touched under this object's monitor.
    */
   private WorldUtil head = null;

   private WorldUtil tail = null;

   boolean stopped = false;

   public static String vendor;

   static String javaVersion;

   public EventQueue eventQueue;

   Thread thread;


   /**
    * Does nothing unless the definitions for id are loaded; then it passes them to updateSprites
    * with -1 as the second argument.
    */
   static final void playEffect(int id, int offsetX, int offsetY, boolean forced) {
      if(CachedSprite.ensureLoaded(id)) {
         WorldUtil.updateSprites(ObjectDefinition.definitionCache[id], -1, offsetX, offsetY, forced);
      }

   }


   @Override
   public final void run() {
      while(true) {
         WorldUtil request;
         synchronized(this) {
            while(true) {
               // stopped is checked before each dequeue, so requests still queued at stop are
               // never run.
               if(this.stopped) {
                  return;
               }

               if(this.head != null) {
                  request = this.head;
                  this.head = this.head.parent;
                  // Clearing tail when the last request is taken keeps enqueue from linking onto a
                  // removed request.
                  if(this.head == null) {
                     this.tail = null;
                  }
                  break;
               }

               try {
                  // wait gives up the monitor until enqueue's notify; an interrupt only loops back
                  // to check stopped and the queue again.
                  this.wait();
               } catch (InterruptedException interrupted) {
                  ;
               }
            }
         }

         try {
            // 1: open socket, 2: start thread, 4: open URL stream, 3: reverse lookup of a packed IPv4 address
            int type = request.offset * 65210863;
            if(type == 1) {
               // hashCode carries the int argument: the port here, the priority for type 2, and
               // the packed address for type 3.
               request.cache = new Socket(InetAddress.getByName((String)request.value), request.hashCode);
            } else if(type == 2) {
               Thread started = new Thread((Runnable)request.value);
               started.setDaemon(true);
               started.start();
               started.setPriority(request.hashCode);
               request.cache = started;
            } else if(type == 4) {
               request.cache = new DataInputStream(((URL)request.value).openStream());
            } else if(type == 3) {
               request.cache = InetAddress.getByName((request.hashCode >>> 24) + "." + (request.hashCode >> 16 & 255) + "." + (request.hashCode >> 8 & 255) + "." + (request.hashCode & 255)).getHostName();
            }

            // dirty is set only after cache holds the result, so a caller seeing 1 finds the
            // result already stored.
            request.dirty = 1;
         } catch (ThreadDeath death) {
            ThreadDeath rethrown = death;
            throw death;
         } catch (Throwable error) {
            Throwable failure = error;
            error.printStackTrace();
            request.dirty = 2;
         }
      }
   }


   final WorldUtil enqueue(int type, int argument, Object payload) {
      WorldUtil request = new WorldUtil();
      request.offset = type * 88818959;
      request.hashCode = argument;
      request.value = payload;
      synchronized(this) {
         if(this.tail != null) {
            this.tail.parent = request;
            this.tail = request;
         } else {
            this.head = request;
            this.tail = request;
         }

         // One worker thread waits on this monitor, so a single notify is enough to wake it.
         this.notify();
         return request;
      }
   }


   /**
    * Queues a type 3 reverse lookup of a packed IPv4 address; 0xC0A80001 looks up the host name of
    * 192.168.0.1.
    */
   public final WorldUtil requestLoad(int address) {
      return this.enqueue(3, address, (Object)null);
   }


   NetworkWorker() {
      // These defaults stay when reading the system properties throws.
      vendor = "Unknown";
      javaVersion = "1.1";

      try {
         vendor = System.getProperty("java.vendor");
         javaVersion = System.getProperty("java.version");
      } catch (Exception ignored) {
         ;
      }

      try {
         this.eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      } catch (Throwable ignored) {
         ;
      }

      this.stopped = false;
      this.thread = new Thread(this);
      // Priority 10 is Thread.MAX_PRIORITY; as a daemon the thread does not keep the JVM running.
      this.thread.setPriority(10);
      this.thread.setDaemon(true);
      this.thread.start();
   }

}
