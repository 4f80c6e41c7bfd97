/*
 * Orders Frames by ascending id; when built with ascending true, the entry whose id equals
 * GameApplet.worldId comes first. copyBytes serves Config.toBytes.
 */
import java.util.Comparator;

final class SortComparator implements Comparator {
   private boolean ascending;

   @Override
   public final boolean equals(Object other) {
      return super.equals(other);
   }

   SortComparator(boolean ascending) {
      this.ascending = ascending;
   }

   @Override
   public final int compare(Object first, Object second) {
      Frames left = (Frames)first;
      Frames right = (Frames)second;
      // Equal ids tie; the ascending flag only adds the world-first rule, since both settings end
      // in ascending id order.
      if (right.id * 1435047135 == left.id * 1435047135) {
         return 0;
      } else {
         if (this.ascending) {
            if (GameApplet.worldId * 1425499025 == left.id * 1435047135) {
               return -1;
            }

            if (GameApplet.worldId * 1425499025 == right.id * 1435047135) {
               return 1;
            }
         }

         if (left.id * 1435047135 < right.id * 1435047135) {
            return -1;
         } else {
            return 1;
         }
      }
   }

   /**
    * Returns a new array of the same length holding every byte, so later changes to one do not
    * reach the other.
    */
   static byte[] copyBytes(byte[] source) {
      byte[] copy = new byte[source.length];
      System.arraycopy(source, 0, copy, 0, source.length);
      return copy;
   }
}
