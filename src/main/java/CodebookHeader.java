/**
 * Metadata for the codebooks.
 */
public final class CodebookHeader {

	int versionTag;
	int minimum;
	int maximum;
	int entryCount;
	int dimension;
	int quantization;
	int[] lengths;

	/**
	 * Fields are read in a fixed order from VorbisSetup's static bit readers; entryCount and
	 * dimension store the field plus one, so dimension runs from 1 to 64.
	 */
	CodebookHeader() {
		this.versionTag = VorbisSetup.readBits(16);
		this.minimum = VorbisSetup.readBits(24);
		this.maximum = VorbisSetup.readBits(24);
		this.entryCount = VorbisSetup.readBits(24) + 1;
		this.dimension = VorbisSetup.readBits(6) + 1;
		this.quantization = VorbisSetup.readBits(8);
		int[] flags = new int[this.dimension];
		for (int index = 0; index < this.dimension; ++index) {
			int current = 0;
			int lowBits = VorbisSetup.readBits(3);
			boolean more;
			if ((more = VorbisSetup.readBit() != 0)) {
				current = VorbisSetup.readBits(5);
			}

			// Five high bits follow only when the flag bit is set, so each mask takes 4 or 9 bits
			// in the stream.
			flags[index] = current << 3 | lowBits;
		}

		this.lengths = new int[this.dimension << 3];
		for (int index = 0; index < this.dimension << 3; ++index) {
			// Each set mask bit brings one 8-bit length and each clear bit gives -1; for example,
			// mask 5 reads only slots 0 and 2 of its group of eight.
			this.lengths[index] = (flags[index >> 3] & 1 << (index & 7)) != 0 ? VorbisSetup.readBits(8) : -1;
		}

	}
}
