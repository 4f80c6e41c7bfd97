/*
 * Keeps the cache location and the open cache files as statics shared by the whole client.
 * setCacheDirectory records the chosen folder and fails on one that does not exist; after that it
 * points ResourceLoader at the folder and marks it ready.
 */
import java.io.File;

/** Where the cache lives and its open files. */
public final class Cp1252Encoder {

   static String homeDirectory;
   static File cacheDirectory;
   /** The names of the cache folders that are searched for. */
   static String[] storeNames;
   static int storeIndex;
   /** The number of index files, stored times a constant. */
   static int indexCount;
   static RandomAccessBuffer dataFile;
   static RandomAccessBuffer masterIndexFile;
   /** random.dat. */
   static RandomAccessBuffer primaryStore;
   /** Where the preferences go: the cache directory chosen at start-up. */
   static File cacheDir;

   /** Names the folder that resolveCacheFile opens the cache files in; it must exist. */
   static void setCacheDirectory(File directory) {
      cacheDir = directory;
      if(!directory.exists()) {
         // This throws before ResourceLoader changes, so a missing folder leaves ResourceLoader as
         // it was, while cacheDir already holds the new folder.
         throw new RuntimeException("");
      }

      ResourceLoader.file = directory;
      ResourceLoader.ready = true;
   }
}
