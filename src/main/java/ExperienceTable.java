/**
 * Builds, when the class loads, a table of cumulative point thresholds for 99 levels, and hashes
 * strings over their code page 1252 byte values.
 */
public final class ExperienceTable {

   public static boolean[] validLevels = new boolean[] { true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false };

   public static int[] levelPoints;

   static {
      levelPoints = new int[99];
      int total = 0;

      for(int index = 0; index < 99; ++index) {
         int level = index + 1;
         // Each level adds floor(level + 300 * 2^(level/7)) to a running total, and a quarter of
         // the total is stored; for level 1 that is floor(1 + 331.23) = 332, so levelPoints[0] is
         // 83.
         int points = (int)((double)level + 300.0D * Math.pow(2.0D, (double)level / 7.0D));
         total += points;
         levelPoints[index] = total / 4;
      }

   }


   public static int hashString(CharSequence sequence) {
      int length = sequence.length();
      int hash = 0;

      for(int index = 0; index < length; ++index) {
         // Shifting by five and subtracting the hash multiplies it by 31, as String.hashCode does,
         // but each char is first mapped through toCp1252Byte; overflow wraps silently, and an
         // empty sequence hashes to 0.
         hash = (hash << 5) - hash + WorldUtil.toCp1252Byte(sequence.charAt(index));
      }

      return hash;
   }

}
