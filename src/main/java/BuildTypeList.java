/** The builds that the build parameter may choose. */
public final class BuildTypeList {

   /**
    * Builds a new array on every call, so changing it affects no other caller.
    */
   static BuildType[] all() {
      return new BuildType[]{BuildType.live, BuildType.beta};
   }
}
