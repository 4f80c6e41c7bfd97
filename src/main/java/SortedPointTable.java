/**
 * Keeps four sort keys with their values in SortEntry, newest first, and reorders
 * PacketHandler.objectNodes by them.
 */
public final class SortedPointTable {

   int sourceX;
   int sourceY;
   int depth;


   /** The same as {@link #insertSorted}: the world list sorts its columns through this name. */
   static void sortWorlds(int key, int value) { insertSorted(key, value); }

   /**
    * The new key goes first, and the old keys follow in order with any equal to key left out. For
    * example, old keys [3, 1, 2, 4] with new key 2 become [2, 3, 1, 4]. The whole array is then
    * sorted.
    */
   static void insertSorted(int key, int value) {
      int[] keys = new int[4];
      int[] values = new int[4];
      keys[0] = key;
      values[0] = value;
      int n = 1;

      for(int idx = 0; idx < 4; ++idx) {
         if(SortEntry.keys[idx] != key) {
            keys[n] = SortEntry.keys[idx];
            values[n] = SortEntry.values[idx];
            ++n;
         }
      }

      SortEntry.keys = keys;
      SortEntry.values = values;
      InputSource.sortBy(PacketHandler.objectNodes, 0, PacketHandler.objectNodes.length - 1, SortEntry.keys, SortEntry.values);
   }

}
