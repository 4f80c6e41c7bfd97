/** The name of the operating system, "Unknown" where it may not be read. */
public final class OsInfo {

   static String osName;

   /**
    * The lower-case form of osName.
    */
   static String osNameLower;
}
