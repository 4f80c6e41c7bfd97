/** A server environment; its folder name goes into the cache folder and pointer file names. */
public final class CacheEnvironment {

   /**
    * Four environments with ids 0 to 3; directoryName is the part used in folder and file names.
    */
   static final CacheEnvironment production = new CacheEnvironment("live", 0);
   static final CacheEnvironment staging = new CacheEnvironment("rc", 1);
   static final CacheEnvironment development = new CacheEnvironment("wip", 2);
   static final CacheEnvironment local = new CacheEnvironment("local", 3);

   final String directoryName;
   final int id;

   CacheEnvironment(String directoryName, int id) {
      this.directoryName = directoryName;
      // Holds the given id times 1110762613, not the plain 0 to 3; the factor is odd, so different
      // ids stay different after wrapping.
      this.id = id * 1110762613;
   }
}
