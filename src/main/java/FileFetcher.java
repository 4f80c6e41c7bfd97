/**
 * Queues update-server requests: urgent ones in Globals.buffer, prefetches in Globals.bufferLarge
 * and Globals.queue, each keyed by archive << 16 | group. pumpDownloadQueue sends and answers them.
 */
public final class FileFetcher {

	static void request(FileRequest archive, int archiveId, int group, int crc, byte padding, boolean urgent) {
		// The key is computed in int and then widened: archive 2, group 5 gives 2 << 16 + 5 =
		// 131077.
		long key = (long) ((archiveId << 16) + group);
		// A file already waiting in the urgent table or in bufferSmall is not requested again,
		// whether or not this call is urgent.
		if (Globals.buffer.get(key) != null || Globals.bufferSmall.get(key) != null) {
			return;
		}

		StringHasher request = (StringHasher) Globals.bufferLarge.get(key);
		if (!urgent) {
			// A prefetch is dropped if the file is already queued as one or is present in
			// bufferMedium.
			if (request != null || Globals.bufferMedium.get(key) != null) {
				return;
			}

			request = new StringHasher();
			Globals.bufferLarge.put(request, key);
			Globals.queue.push(request);
			// counterD counts queued prefetches as a multiple of 61937553 and is lowered by the
			// same step when an urgent request takes one over.
			Globals.counterD += 61937553;
		} else {
			if (request != null) {
				// A waiting prefetch of the same file is taken over by the urgent request.
				request.unlinkQueue();
				request.unlink();
				Globals.counterD -= 61937553;
			} else {
				request = new StringHasher();
			}

			Globals.buffer.put(request, key);
			Globals.counterB += 913411167;
		}

		// Both a reused and a new request get the source, the CRC (multiplied by a constant) and
		// the padding byte.
		request.source = archive;
		request.hash = crc * -1975545549;
		request.kind = padding;
	}
}
