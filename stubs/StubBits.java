/**
 * Part of the stand-in server (not the game's server): packs bit fields most significant bit
 * first, as the client's BitBuffer.readBits reads them; the last byte is padded with zeros.
 */
final class StubBits {

	private byte[] data = new byte[64];
	private int bit;

	StubBits put(int count, int value) {
		for (int i = count - 1; i >= 0; i--) {
			if (bit >> 3 == data.length) {
				data = java.util.Arrays.copyOf(data, data.length * 2);
			}
			if ((value >> i & 1) != 0) {
				data[bit >> 3] |= 0x80 >> (bit & 7);
			}
			bit++;
		}
		return this;
	}

	byte[] toBytes() {
		return java.util.Arrays.copyOf(data, (bit + 7) >> 3);
	}
}
