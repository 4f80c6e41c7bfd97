/**
 * One world of the world list: id, flags, host, activity, location and population. The statics
 * hold the list's sort keys and the update-server and game port in use.
 */
public final class SortEntry {

	static int count;
	/** Position of the next entry that the world list script operations read, stored encoded. */
	static int cursor;
	/** The four sort key types, most significant first: 0 id, 1 population, 2 list index, 3 members. */
	static int[] keys;
	/** Per sort key, 1 sorts descending. */
	static int[] values;
	static int currentPort;
	static int[] sortPalette;

	int id;
	int flags;
	String host;
	String label;
	int location;
	int population;
	int index;

	/**
	 * keys and values stay null until this runs, so it must come before any sort; the default
	 * order is id, then population, list index and members, all ascending.
	 */
	static void initialize() {
		keys = new int[]{0, 1, 2, 3};
		values = new int[]{0, 0, 0, 0};
	}

	/**
	 * Each flag test multiplies the stored flags by the same constant before masking; the members
	 * test uses bit 0x1 of that product.
	 */
	boolean isMembers() {
		return (this.flags * 438674181 & 0x1) != 0;
	}

	boolean isOptionA() {
		return (this.flags * 438674181 & 0x4) != 0;
	}

	boolean isOptionB() {
		return (this.flags * 438674181 & 0x8) != 0;
	}

	boolean isOptionC() {
		return (this.flags * 438674181 & 0x20) != 0;
	}

	boolean isOptionD() {
		return (this.flags * 438674181 & 0x2000000) != 0;
	}

	/** Sorts names[low..high] alphabetically, carrying values along; nulls go last. */
	static void sortBy(String[] names, short[] values, int low, int high) {
		// A quicksort that moves the middle element to high as its pivot; every swap of names is
		// mirrored in values, so each pair stays together.
		if (low < high) {
			int middle = (low + high) / 2;
			int store = low;
			String pivot = names[middle];
			names[middle] = names[high];
			names[high] = pivot;
			short pivotValue = values[middle];
			values[middle] = values[high];
			values[high] = pivotValue;

			for (int index = low; index < high; ++index) {
				// A null pivot lets every name pass and a null name never passes a non-null pivot,
				// which sends nulls last: [b, null, a] becomes [a, b, null].
				if (pivot == null || names[index] != null && names[index].compareTo(pivot) < 0) {
					String name = names[index];
					names[index] = names[store];
					names[store] = name;
					short value = values[index];
					values[index] = values[store];
					values[store++] = value;
				}
			}

			names[high] = names[store];
			names[store] = pivot;
			values[high] = values[store];
			values[store] = pivotValue;
			sortBy(names, values, low, store - 1);
			sortBy(names, values, store + 1, high);
		}
	}
}
