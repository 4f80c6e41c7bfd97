/** The folders in which an old cache folder is looked for. */
public final class Compression {

   /**
    * Static and never set here, so it is null until other code assigns it.
    */
   static String[] cacheLocations;

   /** Returns a new zeroed byte array of the given size, for a buffer. */
   static byte[] allocate(int size) {
      // Java zeroes new arrays, so the buffer needs no clearing.
      return new byte[size];
   }
}
