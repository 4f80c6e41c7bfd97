/** A build of the client; its name names the legacy preferences file. */
public final class BuildType implements Versioned {

   /**
    * live has id 0 and beta id 1; getVersion returns that id.
    */
   static final BuildType live = new BuildType("client", 0);
   static final BuildType beta = new BuildType("client_beta", 1);

   /**
    * The file name part for this build, "client" or "client_beta".
    */
   final String suffix;
   private final int id;

   BuildType(String suffix, int id) {
      this.suffix = suffix;
      this.id = id;
   }

   @Override
   public int getVersion() {
      return this.id;
   }
}
