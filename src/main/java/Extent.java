/**
 * Holds running minimum coordinates that start at Integer.MAX_VALUE, so any real coordinate
 * compared against them is smaller, plus a flag that starts true.
 */
final class Extent {

   int minX;

   int minY;

   boolean valid;


   Extent() {
      this.minX = Integer.MAX_VALUE;
      this.minY = Integer.MAX_VALUE;
      this.valid = true;
   }

}
