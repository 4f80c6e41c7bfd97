/*
 * Holds a brightness adjuster for packed colour values and a read-through cache for frame sets.
 * getModel checks Animation.frameCache first and adds to it only after a complete load.
 */
import java.util.HashMap;

public final class ModelCache {

   public static int lastId;
   static Sprite[] spriteStore;
   static int cursor;

   static {
      new HashMap<>();
   }


   /**
    * Offset -2 returns a fixed marker value. For offset -1, brightness is only clamped to 2..126.
    * Otherwise the low 7 bits of offset are scaled by brightness/128: low bits 100 with brightness
    * 64 give 50. The result is clamped and added to the high bits kept by the char mask.
    */
   static final int adjustBrightness(int offset, int brightness) {
      if(offset == -2) {
         return 12345678;
      } else if(offset == -1) {
         if(brightness < 2) {
            brightness = 2;
         } else if(brightness > 126) {
            brightness = 126;
         }

         return brightness;
      } else {
         brightness = (offset & 127) * brightness / 128;
         if(brightness < 2) {
            brightness = 2;
         } else if(brightness > 126) {
            brightness = 126;
         }

         return (offset & 'ﾀ') + brightness;
      }
   }

   /**
    * Returns null while SoundResampler cannot yet build the set. Nothing is cached in that case,
    * so a later call tries again.
    */
   static FrameSet getModel(int id) {
      FrameSet model;
      if((model = (FrameSet)Animation.frameCache.get(id)) != null) {
         return model;
      }

      FrameSet loaded;
      if((loaded = SoundResampler.loadIfComplete(Animation.secondArchive, Animation.thirdArchive, id, false)) != null) {
         Animation.frameCache.put(loaded, id);
      }

      return loaded;
   }

}
