/*
 * Base for input sources that hook onto an AWT component and report scroll-wheel movement. Beside
 * it sit shared static fields and two helpers: an in-place quicksort of SortEntry arrays on up to
 * four keys, and an error reporter that prints a cleaned one-line summary.
 */
import java.awt.Component;

public abstract class InputSource {

   static int tickCount;


   public static RenderSurface surface;


   static PacketBuffer writer;


   public abstract void attach(Component component);


   public abstract void detach(Component component);


   /**
    * Returns the wheel movement gathered since the previous call; MouseWheelTracker zeroes its
    * counter when it is read.
    */
   public abstract int consumeWheelDelta();


   // Quicksort over up to four keys; keyTypes picks the compared field, orders[k] == 1 sorts that key descending.
   static void sortBy(SortEntry[] entries, int low, int high, int[] keyTypes, int[] orders) {
      // Hoare partition: the call recurses into the low part [low, right] and loops on the high
      // part, so only one side deepens the stack per level.
      while(low < high) {
         int left = low - 1;
         int right = high + 1;
         // The middle entry is swapped to low and used as pivot, which keeps already-sorted input
         // from giving the worst-case depth.
         int middle = (low + high) / 2;
         SortEntry pivot = entries[middle];
         entries[middle] = entries[low];
         entries[low] = pivot;

         while(left < right) {
            boolean movingRight = true;

            do {
               --right;

               // Keys are tried in order 0 to 3 and the first one that differs decides; if all
               // four tie, the scan stops as though the entry were out of place.
               for(int key = 0; key < 4; ++key) {
                  int value;
                  int pivotValue;
                  if(keyTypes[key] == 2) {
                     // Key type 2 compares index, 1 population, 3 the members flag as 1 or 0, and
                     // any other value compares id; each field is multiplied by a constant before
                     // comparing.
                     value = -373679473 * entries[right].index;
                     pivotValue = -373679473 * pivot.index;
                  } else if(keyTypes[key] == 1) {
                     value = 1599434219 * entries[right].population;
                     pivotValue = 1599434219 * pivot.population;
                     // Under order 1 a population value of -1 counts as 2001, so such entries fall
                     // after smaller counts instead of before them.
                     if(value == -1 && orders[key] == 1) {
                        value = 2001;
                     }

                     if(pivotValue == -1 && orders[key] == 1) {
                        pivotValue = 2001;
                     }
                  } else if(keyTypes[key] == 3) {
                     value = entries[right].isMembers()?1:0;
                     pivotValue = pivot.isMembers()?1:0;
                  } else {
                     value = 1685233739 * entries[right].id;
                     pivotValue = 1685233739 * pivot.id;
                  }

                  if(value == pivotValue) {
                     if(key == 3) {
                        movingRight = false;
                     }
                     continue;
                  }

                  // The right scan moves on while its entry belongs above the pivot, which means a
                  // larger value under order 1 and a smaller one under order 0; with any other
                  // order value it stops at the first key that differs.
                  if((orders[key] != 1 || value <= pivotValue) && (orders[key] != 0 || value >= pivotValue)) {
                     movingRight = false;
                  }
                  break;
               }
            } while(movingRight);

            boolean movingLeft = true;

            do {
               ++left;

               for(int key = 0; key < 4; ++key) {
                  int value;
                  int pivotValue;
                  if(keyTypes[key] == 2) {
                     value = -373679473 * entries[left].index;
                     pivotValue = -373679473 * pivot.index;
                  } else if(keyTypes[key] == 1) {
                     value = 1599434219 * entries[left].population;
                     pivotValue = 1599434219 * pivot.population;
                     if(value == -1 && orders[key] == 1) {
                        value = 2001;
                     }

                     if(pivotValue == -1 && orders[key] == 1) {
                        pivotValue = 2001;
                     }
                  } else if(keyTypes[key] == 3) {
                     value = entries[left].isMembers()?1:0;
                     pivotValue = pivot.isMembers()?1:0;
                  } else {
                     value = 1685233739 * entries[left].id;
                     pivotValue = 1685233739 * pivot.id;
                  }

                  if(value == pivotValue) {
                     if(key == 3) {
                        movingLeft = false;
                     }
                     continue;
                  }

                  // The left scan mirrors this: it moves past entries that belong below the pivot
                  // (smaller under order 1, larger under order 0) and stops at the first one that
                  // does not.
                  if((orders[key] != 1 || value >= pivotValue) && (orders[key] != 0 || value <= pivotValue)) {
                     movingLeft = false;
                  }
                  break;
               }
            } while(movingLeft);

            // Swapping only while the scans have not crossed keeps every entry at or below right
            // sorting no later than any entry above it.
            if(left < right) {
               SortEntry swapped = entries[left];
               entries[left] = entries[right];
               entries[right] = swapped;
            }
         }

         sortBy(entries, low, right, keyTypes, orders);
         low = right + 1;
      }

   }


   /**
    * Prints the stack trace, then the throwable's summary and the message joined by " | "; when
    * both are null the printed summary is empty.
    */
   public static void reportError(String message, Throwable error) {
      if(error != null) {
         error.printStackTrace();
      }

      try {
         String summary = "";
         if(error != null) {
            summary = WrappedException.summarizeThrowable(error);
         }

         if(message != null) {
            if(error != null) {
               summary = summary + " | ";
            }

            summary = summary + message;
         }

         System.out.println("Error: " + summary);
         // In the second printed line colons become dots and '@', '&' and '#' become underscores;
         // an exception thrown inside this try is swallowed and does not reach the caller.
         summary = summary.replace(':', '.');

         summary = summary.replace('@', '_');

         summary = summary.replace('&', '_');

         summary = summary.replace('#', '_');

         System.out.println("shit. " + summary);
      } catch (Exception ignored) {
         ;
      }

   }

}
