/*
 * Stands in as a sound output that plays nothing: its hooks are empty, open only rejects sizes
 * above 32768, and currentLevel falls back to the superclass whenever driver is null, which the
 * constructor sets.
 */
import java.awt.Component;

public final class NullSoundOutput extends Config {

   private static CountSource driver;
   private int playerId;

   @Override
   final void reset() {
   }

   @Override
   final void attach(Component component) {
   }

   @Override
   final void open(int size) {
      if(size > 32768) {
         throw new IllegalArgumentException();
      }
   }

   NullSoundOutput(NetworkWorker worker, int bufferSize) {
      driver = null;
      this.playerId = bufferSize;
   }

   @Override
   final int currentLevel() {
      return driver == null ? super.currentLevel() : driver.getCount();
   }

   @Override
   final void mixTick() {
   }

   @Override
   final void process() {
   }
}
