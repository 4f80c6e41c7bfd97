/**
 * What the client tells the server about the machine it runs on, sent at login: the operating
 * system, the Java runtime and the memory and processors it may use.
 */
public final class SystemInfo {
   // Player body colour tables used when player models are built. Their data is not part of
   // this code, so they are empty placeholders and body parts keep their model colours.
   static short[][] shortTable = new short[5][0];


   /** The title screen's fancy font. */
   static ClippedSprite fancyFont;

   int osType;
   boolean is64Bit;
   int javaVendor;
   int javaMajor;
   int javaMinor;
   int javaPatch;
   int maxMemory;
   int processors;
   String title;
   String description;
   String tag;
   String code;
   String label;
   String notes;

   /**
    * With readProperties false, every number stays 0 and every string stays empty.
    */
   SystemInfo(boolean readProperties) {
      this.title = "";
      this.description = "";
      this.tag = "";
      this.code = "";
      this.label = "";
      this.notes = "";
      if(readProperties) {
         String os = System.getProperty("os.name", "").toLowerCase();
         // Matched on the lowercased name's prefix: "Windows 10" gives 1, "Mac OS X" gives 2,
         // "Linux" gives 3, and anything else gives 4.
         this.osType = os.startsWith("win") ? 1 : (os.startsWith("mac") ? 2 : (os.startsWith("linux") ? 3 : 4));
         String arch = System.getProperty("os.arch", "");
         // Any architecture name containing 64, such as amd64 or aarch64, counts as 64-bit.
         this.is64Bit = arch.contains("64");
         String vendor = System.getProperty("java.vendor", "").toLowerCase();
         this.javaVendor = vendor.contains("oracle") ? 1 : (vendor.contains("sun") ? 2 : 3);
         // Splits on dots, underscores, plus and minus: "1.8.0_292" gives major 1, minor 8, patch
         // 0, while "17.0.2" gives 17, 0, 2.
         String[] version = System.getProperty("java.version", "0").split("[._+-]");
         this.javaMajor = parse(version, 0);
         this.javaMinor = parse(version, 1);
         this.javaPatch = parse(version, 2);
         // Maximum heap in whole mebibytes, rounded down.
         this.maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1048576L);
         this.processors = Runtime.getRuntime().availableProcessors();
         this.title = System.getProperty("os.name", "");
         this.description = System.getProperty("os.version", "");
         this.tag = arch;
         this.code = System.getProperty("java.vendor", "");
         this.label = System.getProperty("java.version", "");
      }
   }

   /**
    * A missing or non-numeric part gives 0 and values are capped at 255, so each fits the single
    * byte writeTo sends; "21-ea" gives minor 0.
    */
   private static int parse(String[] parts, int index) {
      try {
         return index < parts.length ? Math.min(Integer.parseInt(parts[index]), 255) : 0;
      } catch (NumberFormatException ex) {
         return 0;
      }
   }

   /** Writes 38 fixed bytes and the six strings, each as its length plus 2. */
   final void writeTo(PacketBuffer buffer) {
      // The order of calls is the byte layout. Literal zeros fill the positions this record has no
      // value for, and notes is the only string written after them.
      buffer.put(7);
      buffer.put(this.osType);
      buffer.put(this.is64Bit ? 1 : 0);
      buffer.put(0);
      buffer.put(this.javaVendor);
      buffer.put(this.javaMajor);
      buffer.put(this.javaMinor);
      buffer.put(this.javaPatch);
      buffer.put(0);
      buffer.putShort(this.maxMemory);
      buffer.put(this.processors);
      buffer.putMedium(0);
      buffer.putShort(0);
      buffer.putJagString(this.title, (byte)0);
      buffer.putJagString(this.description, (byte)0);
      buffer.putJagString(this.tag, (byte)0);
      buffer.putJagString(this.code, (byte)0);
      buffer.putJagString(this.label, (byte)0);
      buffer.put(0);
      buffer.putShort(0);
      buffer.putJagString(this.notes, (byte)0);
      buffer.putInt(0);
      buffer.putInt(0);
      buffer.putInt(0);
      buffer.putInt(0);
      buffer.putShort(0);
   }
}
