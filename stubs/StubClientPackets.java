/*
 * add keeps leftover bytes between calls and holds an unmasked opcode in opcode until its payload
 * arrives, so the cipher advances exactly once per packet. Payload sizes come from SIZES, and an
 * opcode missing there drops everything buffered.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in server (not the game's server): splits what the client sends into packets.
 * Each packet is its opcode, masked with the client's ISAAC cipher, then its payload, of the size
 * the client's send sites write (-1: a u8 length follows the opcode, -2: a u16 length).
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
	private static final int[] SIZES = sizes(2, 11, 3, 16, 5, 6, 6, 6, 10, -1, 12, 4, 13, -1, 24, 7, 25, 0, 26, 8, 30, 8, 31, 3,
			32, 6, 34, 4, 35, 6, 37, 12, 40, 11, 46, -1, 49, 3, 50, 16, 56, 2, 57, -2, 58, 0, 59, -1, 69, 0, 70, -1, 72, 15,
			76, 3, 83, 6, 84, 0, 88, 8, 94, 5, 95, 2, 100, -1, 101, 4, 103, 6, 107, 16, 110, 10, 112, 6, 122, 10, 123, 10,
			125, 7, 130, 4, 132, 10, 137, -1, 139, 3, 141, 5, 148, -2, 150, 18, 152, -1, 153, 1, 155, 8, 156, 2, 157, -1,
			160, 6, 165, 7, 166, 6, 175, 5, 176, 6, 181, -1, 185, 6, 186, 7, 189, 5, 190, 9, 192, 6, 198, 2, 199, 5, 200, 7,
			202, -1, 206, 15, 207, 6, 210, -1, 211, 12, 212, 9, 213, 4, 218, 3, 220, 2, 224, 20, 227, -1, 228, 4, 229, 3,
			231, -1, 233, 6, 237, 5, 242, 14, 244, -1, 246, 8, 252, 8, 254, 3);
	/** The opcodes of a component's options 1 to 10. */
	private static final int[] WIDGET_OPS = { 207, 233, 83, 103, 160, 166, 192, 35, 176, 32 };

	private final IsaacCipher cipher;
	private byte[] pending = new byte[0];
	/** The opcode of a packet whose payload has not all arrived, or -1. */
	private int opcode = -1;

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
		int position = 0;
		while (position < pending.length) {
			if (opcode == -1) {
				opcode = pending[position] - cipher.nextInt() & 0xff;
				position++;
			}
			int size = SIZES[opcode];
			if (size == NONE) {
				System.out.println("stub server: unknown client opcode " + opcode + "; the rest is dropped");
				pending = new byte[0];
				opcode = -1;
				return packets;
			}
			int start = position + (size < 0 ? -size : 0);
			if (start > pending.length) {
				break;
			}
			int length = size == -1 ? pending[position] & 0xff
					: size == -2 ? (pending[position] & 0xff) << 8 | pending[position + 1] & 0xff : size;
			if (start + length > pending.length) {
				break;
			}
			packets.add(new Packet(opcode, Arrays.copyOfRange(pending, start, start + length)));
			opcode = -1;
			position = start + length;
		}
		pending = Arrays.copyOfRange(pending, position, pending.length);
		return packets;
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
