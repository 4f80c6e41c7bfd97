/**
 * The loop's timer: it says when a game tick is due and sleeps until the next one. reset forgets
 * the time that has passed, so the ticks missed during a long load are not caught up.
 */
public class Clock {

   private final long tickMillis;
   /**
    * nextTick is the time, as SoundResampler.nextTimestamp gives it, at which the next tick is
    * due. Every access goes through synchronized code, so the loop and other threads see one
    * value.
    */
   private long nextTick;

   Clock(long tickMillis) {
      this.tickMillis = tickMillis;
      reset();
   }

   final synchronized void reset() {
      this.nextTick = SoundResampler.nextTimestamp();
   }

   /** True when a tick is due; it is then counted as run. */
   final synchronized boolean tickDue() {
      if(this.nextTick > SoundResampler.nextTimestamp()) {
         return false;
      }

      // Moving on by one period, not from now, keeps ticks on a fixed grid. After a 100 ms stall
      // with 20 ms ticks, tickDue returns true five times in a row.
      this.nextTick += this.tickMillis;
      return true;
   }

   /** Drops the ticks that are due beyond the ones just run. */
   final synchronized void skipLate() {
      long now = SoundResampler.nextTimestamp();
      if(this.nextTick <= now) {
         // Example: with 20 ms ticks and nextTick 60 ms behind, the backlog is dropped and the
         // next tick comes 20 ms from now.
         this.nextTick = now + this.tickMillis;
      }
   }

   /** Sleeps until the next tick is due, but no longer than maxMillis. */
   final void sleep(long maxMillis) throws InterruptedException {
      long wait;
      synchronized(this) {
         wait = Math.min(this.nextTick - SoundResampler.nextTimestamp(), maxMillis);
      }

      // An overdue tick gives a wait of zero or less, so the thread does not sleep at all.
      if(wait > 0L) {
         Thread.sleep(wait);
      }
   }
}
