/**
 * Hands records to the background RequestWorker to be written into a FileStore.
 */
public final class CacheWriter {

	/**
	 * The entry is added to the shared request queue under that queue's lock. Under a second lock,
	 * a new RequestWorker is enqueued only when pendingCount reads as zero, and pendingCount is
	 * then written again.
	 */
	static void write(int id, byte[] data, FileStore store) {
		CacheEntry entry = new CacheEntry();
		entry.id = 0;
		entry.key = (long) id;
		entry.data = data;
		entry.loader = store;
		synchronized (RequestWorker.requestQueue) {
			RequestWorker.requestQueue.addLast(entry);
		}

		synchronized (RequestWorker.lock) {
			if (RequestWorker.pendingCount * 1739579873 == 0) {
				Platform.taskManager.enqueue(2, 5, new RequestWorker());
			}

			RequestWorker.pendingCount = 825228632;
		}
	}
}
