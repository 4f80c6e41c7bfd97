/**
 * Maps name hashes to their index in the hash array (the first index wins); absent hashes give -1.
 */
public final class IndexLookup {

	private int[] table;

	public IndexLookup(int[] hashes) {
		int size = 1;
		// The size is the smallest power of two above one and a half times the count: 10 hashes
		// give 15, so size 16.
		while (size <= hashes.length + (hashes.length >> 1)) {
			size <<= 1;
		}

		// Each slot takes two ints, the hash and then its index; an index of -1 marks the slot
		// empty.
		this.table = new int[size + size];
		for (int slot = 0; slot < size + size; ++slot) {
			this.table[slot] = -1;
		}

		for (int index = 0; index < hashes.length; ++index) {
			int slot = hashes[index] & size - 1;
			// Linear probing: the search steps to the next slot, wrapping at size, until it finds
			// an empty slot or the same hash.
			while (this.table[slot + slot + 1] != -1 && this.table[slot + slot] != hashes[index]) {
				slot = slot + 1 & size - 1;
			}

			// A repeated hash finds its earlier slot occupied, so the first index is kept.
			if (this.table[slot + slot + 1] == -1) {
				this.table[slot + slot] = hashes[index];
				this.table[slot + slot + 1] = index;
			}
		}
	}

	public int indexOf(int hash) {
		int mask = (this.table.length >> 1) - 1;
		int slot = hash & mask;
		// The loop ends because size is always larger than the number of hashes, which leaves at
		// least one empty slot to stop on.
		while (true) {
			int index = this.table[slot + slot + 1];
			if (index == -1) {
				return -1;
			}

			if (this.table[slot + slot] == hash) {
				return index;
			}

			slot = slot + 1 & mask;
		}
	}
}
