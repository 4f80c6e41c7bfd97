/**
 * Reads a mode header from VorbisSetup's bit readers in a fixed order, discarding several fields
 * and keeping an entry count plus two 8-bit values per entry.
 */
public final class ModeHeader {

	int entryCount;
	int extraValue;
	int[] primary;
	int[] secondary;

	ModeHeader() {
		VorbisSetup.readBits(16);
		// A set flag bit gives 1 to 16 entries from four bits; a clear bit means exactly one
		// entry, and then extraValue stays 0.
		this.entryCount = VorbisSetup.readBit() != 0 ? VorbisSetup.readBits(4) + 1 : 1;
		if (VorbisSetup.readBit() != 0) {
			VorbisSetup.readBits(8);
		}

		VorbisSetup.readBits(2);
		if (this.entryCount > 1) {
			this.extraValue = VorbisSetup.readBits(4);
		}

		this.primary = new int[this.entryCount];
		this.secondary = new int[this.entryCount];

		for (int i = 0; i < this.entryCount; ++i) {
			VorbisSetup.readBits(8);
			this.primary[i] = VorbisSetup.readBits(8);
			this.secondary[i] = VorbisSetup.readBits(8);
		}

	}
}
