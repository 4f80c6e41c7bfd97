/*
 * Each constant wraps one applet parameter key from "1" to "17", so lookups use a shared object
 * instead of a bare string. writePathToFile builds the pointer record in a 500-byte buffer and
 * writes it through a LimitedFileStore opened read-write on CacheFiles.dataFile. Any failure is
 * printed and swallowed, so callers never learn of it.
 */
import java.io.File;

/**
 * An applet parameter, named by its key, and the writer of the pointer file that records where the
 * cache folder is.
 */
public final class PathWriter {

   static final PathWriter tokenParam = new PathWriter("1");
   static final PathWriter membersParam = new PathWriter("2");
   static final PathWriter worldTypeParam = new PathWriter("3");
   static final PathWriter buildParam = new PathWriter("4");
   static final PathWriter sessionParam = new PathWriter("5");
   static final PathWriter languageParam = new PathWriter("6");
   static final PathWriter modeParam = new PathWriter("7");
   static final PathWriter affiliateParam = new PathWriter("8");
   static final PathWriter portParam = new PathWriter("9");
   static final PathWriter worldParam = new PathWriter("10");
   static final PathWriter settingsParam = new PathWriter("11");
   static final PathWriter worldSelectParam = new PathWriter("12");
   static final PathWriter authParam = new PathWriter("13");
   static final PathWriter worldListParam = new PathWriter("14");
   static final PathWriter environmentParam = new PathWriter("15");
   static final PathWriter cookiePrefix = new PathWriter("16");
   static final PathWriter cookieDomain = new PathWriter("17");

   /** The authenticator code of the login in progress. */
   static int authenticatorValue;

   /**
    * The key is the constant's only state.
    */
   final String key;

   PathWriter(String key) {
      this.key = key;
   }

   /**
    * Writes the pointer file in its version 2 form: the version, a flag for a previous path, then
    * the cache path and the previous path as strings.
    */
   static void writePathToFile(File cacheDirectory, String previousPath) {
      try {
         LimitedFileStore store = new LimitedFileStore(CacheFiles.dataFile, "rw", 10000L);
         PacketBuffer buffer = new PacketBuffer(500);
         // The version byte comes first and the 1/0 flag next, so a reader knows whether a second
         // string follows.
         buffer.put(2);
         buffer.put(previousPath != null ? 1 : 0);
         buffer.putString(cacheDirectory.getPath());
         // Without a previous path, only the version, the flag and one string are written.
         if(previousPath != null) {
            buffer.putString(previousPath);
         }

         // The length comes from the buffer's write position, so only the bytes written reach the
         // file, not all 500.
         store.write(buffer.data, 0, buffer.offset * 1736753585);
         store.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
