import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in server (not the game's server): splits what the client sends into packets.
 * Most of the client's send sites mask the opcode with its ISAAC cipher (putOpcode); a few write it
 * unmasked (writeByte: the first 141 after login, the script sends such as public chat 210). So
 * each packet is tried as masked first and as unmasked next, and a reading is kept only when the
 * bytes split into whole packets of the sizes the client's send sites write (-1: a u8 length
 * follows the opcode, -2: a u16 length).
 */
final class StubClientPackets {

	static final class Packet {
		final int opcode;
		final byte[] data;

		Packet(int opcode, byte[] data) {
			this.opcode = opcode;
			this.data = data;
		}
	}

	private static final int NONE = Integer.MIN_VALUE;
	private static final int[] MASKED = sizes(2, 11, 3, 16, 5, 6, 6, 6, 12, 4, 24, 7, 25, 0, 26, 8, 30, 8, 31, 3, 32, 6, 34, 4,
			35, 6, 37, 12, 40, 11, 46, -1, 50, 16, 56, 2, 58, 0, 69, 0, 70, -1, 72, 15, 76, 3, 83, 6, 84, 0, 88, 8, 94, 5,
			95, 2, 100, -1, 101, 4, 103, 6, 107, 16, 110, 10, 112, 6, 122, 10, 123, 10, 125, 7, 130, 4, 132, 10, 139, 3,
			141, 5, 148, -2, 150, 18, 153, 1, 155, 8, 156, 2, 157, -1, 160, 6, 165, 7, 166, 6, 175, 5, 176, 6, 185, 6,
			186, 7, 189, 5, 190, 9, 192, 6, 199, 5, 200, 7, 202, -1, 206, 15, 207, 6, 211, 12, 212, 9, 213, 4, 218, 3,
			220, 2, 224, 20, 229, 3, 231, -1, 233, 6, 237, 5, 242, 14, 246, 8, 252, 8, 254, 3);
	private static final int[] RAW = sizes(141, 5, 210, -1, 228, 4, 152, -1, 227, -1, 198, 2, 244, -1, 13, -1, 49, 3, 10, -1,
			57, -2, 137, -1, 59, -1, 181, -1);
	/** The opcodes of a component's options 1 to 10. */
	private static final int[] WIDGET_OPS = { 207, 233, 83, 103, 160, 166, 192, 35, 176, 32 };

	private final IsaacCipher cipher;
	/** Cipher words drawn for a look ahead and not yet used. */
	private final List<Integer> keys = new ArrayList<>();
	private byte[] pending = new byte[0];
	private int stopAt, stopKey;
	private boolean started;

	StubClientPackets(IsaacCipher cipher) {
		this.cipher = cipher;
	}

	static boolean isWidgetOp(int opcode) {
		return Arrays.stream(WIDGET_OPS).anyMatch(op -> op == opcode);
	}

	/** Adds received bytes and returns the whole packets they complete. */
	List<Packet> add(byte[] bytes, int count) {
		int old = pending.length;
		pending = Arrays.copyOf(pending, old + count);
		System.arraycopy(bytes, 0, pending, old, count);
		List<Packet> packets = new ArrayList<>();
		int skip = 0;
		while (!split(0, skip, packets, false) && !split(0, skip, packets, true)) {
			if (skip == 0) { StringBuilder d = new StringBuilder("DEBUG fail:"); for (byte x : pending) d.append(' ').append(x & 0xff); d.append(" keys"); for (int i = 0; i < 4; i++) d.append(' ').append(key(i) & 0xff); System.out.println(d); }
			if (++skip > 16) {
				System.out.println("stub server: cannot split " + pending.length + " bytes from the client; dropped");
				pending = new byte[0];
				return packets;
			}
		}
		if (skip > 0) {
			System.out.println("stub server: skipped " + skip + " cipher words to split the client's packets");
		}
		started = true;
		pending = Arrays.copyOfRange(pending, stopAt, pending.length);
		keys.subList(0, stopKey).clear();
		return packets;
	}

	/**
	 * Splits pending from a position, with the cipher word at keyIndex next. True when the packets
	 * reach the end, or (when incomplete is allowed) stop at one still arriving; stopAt and stopKey
	 * then say where that is. The session's first packet is the unmasked 141 that the login sends.
	 */
	private boolean split(int position, int keyIndex, List<Packet> packets, boolean incomplete) {
		if (position == pending.length) {
			return stop(position, keyIndex);
		}
		int b = pending[position] & 0xff;
		int masked = b - key(keyIndex) & 0xff;
		boolean rawFirst = !started && position == 0 && b == 141;
		if (rawFirst && packet(position, b, RAW[b], keyIndex, keyIndex, packets, incomplete)) {
			return true;
		}
		return MASKED[masked] != NONE && packet(position, masked, MASKED[masked], keyIndex, keyIndex + 1, packets, incomplete)
				|| !rawFirst && RAW[b] != NONE && packet(position, b, RAW[b], keyIndex, keyIndex, packets, incomplete);
	}

	private boolean packet(int position, int opcode, int size, int keyIndex, int nextKey, List<Packet> packets, boolean incomplete) {
		int start = position + 1 + (size < 0 ? -size : 0);
		if (start > pending.length) {
			return incomplete && stop(position, keyIndex);
		}
		int length = size == -1 ? pending[position + 1] & 0xff
				: size == -2 ? (pending[position + 1] & 0xff) << 8 | pending[position + 2] & 0xff : size;
		if (start + length > pending.length) {
			return incomplete && stop(position, keyIndex);
		}
		packets.add(new Packet(opcode, Arrays.copyOfRange(pending, start, start + length)));
		if (split(start + length, nextKey, packets, incomplete)) {
			return true;
		}
		packets.remove(packets.size() - 1);
		return false;
	}

	private boolean stop(int position, int keyIndex) {
		stopAt = position;
		stopKey = keyIndex;
		return true;
	}

	private int key(int index) {
		while (keys.size() <= index) {
			keys.add(cipher.nextInt());
		}
		return keys.get(index);
	}

	private static int[] sizes(int... pairs) {
		int[] sizes = new int[256];
		Arrays.fill(sizes, NONE);
		for (int i = 0; i < pairs.length; i += 2) {
			sizes[pairs[i]] = pairs[i + 1];
		}
		return sizes;
	}
}
