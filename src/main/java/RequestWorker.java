/**
 * Background worker that serves queued cache entries. Each entry taken from requestQueue is either
 * written through its loader or read into its data and appended to completedQueue. The monitor of
 * requestQueue guards the taking, unlinking and appending on both queues. The separate lock object
 * guards pendingCount, and the scaled value of pendingCount decides when the loop ends; waiters on
 * lock are woken with notifyAll just before the worker returns. Any exception is reported and also
 * ends the worker.
 */
public final class RequestWorker implements Runnable {
    static int startCount;
    public static int pendingCount = 0;
    public static LinkQueue requestQueue = new LinkQueue();
    public static LinkQueue completedQueue = new LinkQueue();
    public static Object lock = new Object();

    /**
     * Resets the shared texture store and sequence and drops fontArchive, leaving both queues as
     * they are.
     */
    public static void reset() {
        GameState.textureStore.reset();
        GameState.sequence = -438370161;
        GameState.fontArchive = null;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                LinkQueue queue = requestQueue;
                LinkQueue lock2 = queue;
                CacheEntry next;
                synchronized (queue) {
                    next = (CacheEntry) RequestWorker.requestQueue.takeFirstAdvance();
                }

                if (next != null) {
                    // Type 0 writes the entry's data under its key, then unlinks it while holding
                    // the same monitor that run takes entries under.
                    if (next.id * 1295328921 == 0) {
                        next.loader.write((int) next.key, next.data, next.data.length);
                        LinkQueue lock3 = requestQueue;
                        LinkQueue lock4 = lock3;
                        synchronized (lock3) {
                            next.unlink();
                        }
                    } else if (next.id * 1295328921 == 1) {
                        next.data = next.loader.readRecord((int) next.key);
                        LinkQueue lock3 = requestQueue;
                        LinkQueue lock5 = lock3;
                        synchronized (lock3) {
                            completedQueue.addLast(next);
                        }
                    }

                    Object monitor = RequestWorker.lock;
                    Object monitorCopy = monitor;
                    synchronized (monitor) {
                        // If the scaled count is at most 1, it is zeroed, waiters are woken and
                        // the thread returns; otherwise, after serving an entry, the count is set
                        // to a fixed scaled value.
                        if (pendingCount * 1739579873 <= 1) {
                            pendingCount = 0;
                            RequestWorker.lock.notifyAll();
                            return;
                        }

                        pendingCount = 825228632;
                    }
                } else {
                    // With nothing queued the worker sleeps for 100 ms, then checks the same exit
                    // rule and otherwise steps the pending count down.
                    SceneRenderer.sleepPrecise(100L);
                    Object monitor = RequestWorker.lock;
                    Object monitorCopy = monitor;
                    synchronized (monitor) {
                        if (pendingCount * 1739579873 <= 1) {
                            pendingCount = 0;
                            RequestWorker.lock.notifyAll();
                            return;
                        }

                        pendingCount -= 953426465;
                    }
                }
            }
        } catch (Exception exception) {
            // On this path the exception is reported and the worker ends without touching
            // pendingCount or waking waiters.
            InputSource.reportError(null, exception);
            return;
        }
    }
}
