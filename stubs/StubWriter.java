import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in server (not the game's server): builds a packet payload in the byte orders
 * and offsets that the client's PacketBuffer read methods undo.
 */
final class StubWriter {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	StubWriter byte8(int value) {
		out.write(value);
		return this;
	}

	/** Read by readUnsignedByteAdd. */
	StubWriter byteAdd(int value) {
		return byte8(value + 128);
	}

	/** Read by readUnsignedByteSub and readByteSub. */
	StubWriter byteSub(int value) {
		return byte8(128 - value);
	}

	/** Read by readUnsignedByteNeg. */
	StubWriter byteNeg(int value) {
		return byte8(-value);
	}

	StubWriter short16(int value) {
		return byte8(value >> 8).byte8(value);
	}

	/** Read by readUnsignedShortAdd: the high byte, then the low byte plus 128. */
	StubWriter shortAdd(int value) {
		return byte8(value >> 8).byteAdd(value);
	}

	/** Read by readUnsignedShortSub: the low byte plus 128, then the high byte. */
	StubWriter shortAddLE(int value) {
		return byte8(value + 128).byte8(value >> 8);
	}

	StubWriter int32(int value) {
		return short16(value >> 16).short16(value);
	}

	/** Read by readIntLE. */
	StubWriter intLE(int value) {
		return byte8(value).byte8(value >> 8).byte8(value >> 16).byte8(value >> 24);
	}

	/** Read by readIntMixedLE: bits 16-23, 24-31, 0-7, then 8-15. */
	StubWriter intMixedLE(int value) {
		return byte8(value >> 16).byte8(value >> 24).byte8(value).byte8(value >> 8);
	}

	StubWriter string(String text) {
		return bytes(text.getBytes(StandardCharsets.ISO_8859_1)).byte8(0);
	}

	StubWriter bytes(byte[] data) {
		out.write(data, 0, data.length);
		return this;
	}

	byte[] toBytes() {
		return out.toByteArray();
	}
}
