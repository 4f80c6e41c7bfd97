/*
 * Reads and writes integers of several byte orders and byte transforms (add 128, negate, 128
 * minus) over one byte array, through a single cursor shared by every reader and writer, so each
 * call continues where the last one stopped. Strings end in a zero byte, some after a leading zero
 * byte, and lengths and small numbers use variable-length forms. XTEA, RSA and the checksum check
 * work on the bytes from index 0 up to the cursor and leave the cursor after their output. A few
 * static helpers for player menus, archive setup and tile rotation also live here.
 */
import java.math.BigInteger;

public class PacketBuffer extends LinkNode {
	
	/**
	 * The array never grows; writing or reading past its end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] data;
	// Kept scaled: offset * 1736753585 is the byte position, each step adds 1303963473.
	public int offset;
	static StringHasher hasher;
	static PrivateChatMode writer;
	static int[] CRC_TABLE;

	/**
	 * Moves the cursor one byte and stores the low 8 bits of i in the byte just passed; higher
	 * bits are dropped.
	 */
	public final void put(int i) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) i;
	}

	/**
	 * Big-endian: 0x1234 is written as 0x12 then 0x34.
	 */
	public final void putShort(int i) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 8);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) i;
	}

	/**
	 * Bits above the lowest 24 are dropped.
	 */
	public final void putMedium(int i) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 16);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 8);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) i;
	}

	public final void putInt(int i) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 24);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 16);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 8);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) i;
	}

	/**
	 * Most significant byte first, eight bytes in all.
	 */
	public final void putLong(long l) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (int) (l >> 56);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (int) (l >> 48);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (int) (l >> 40);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (int) (l >> 32);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (int) (l >> 24);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (int) (l >> 16);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (int) (l >> 8);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (int) l;
	}

	public final void putString(String str) {
		int i;
		// A zero character is refused because zero ends the string and readString would stop
		// early.
		if ((i = str.indexOf(0)) >= 0) {
			throw new IllegalArgumentException("");
		} else {
			// The cursor moves by the byte count TextEncoder.encode returns.
			offset += TextEncoder.encode(str, 0, str.length(), data, offset * 1736753585)
					* 1303963473;
			data[(offset += 1303963473) * 1736753585 - 1] = 0;
		}
	}

	public final void putJagString(String str, byte prefix) {
		int i;
		if ((i = str.indexOf(0)) >= 0) {
			throw new IllegalArgumentException("");
		} else {
			// The leading zero byte is the marker readJagString checks for.
			data[(offset += 1303963473) * 1736753585 - 1] = 0;
			offset += TextEncoder.encode(str, 0, str.length(), data, offset * 1736753585)
					* 1303963473;
			data[(offset += 1303963473) * 1736753585 - 1] = 0;
		}
	}

	/**
	 * Lowest byte first: 0x11223344 is written as 44 33 22 11.
	 */
	public final void putIntLE(int l) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) l;
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (l >> 8);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (l >> 16);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (l >> 24);
	}

	/**
	 * Stores the low byte of i at the position i + 1 bytes before the cursor, without moving the
	 * cursor.
	 */
	public final void putByteAt(int i) {
		data[(offset) * 1736753585 - i - 1] = (byte) i;
	}

	/**
	 * Values 0 to 127 take one byte; 128 to 32767 take two with 32768 added so the first byte has
	 * its top bit set, for example 200 becomes 0x80C8.
	 */
	public final void putSmart(int i) {
		if (i >= 0 && i < 128) {
			put(i);
		} else if (i >= 0 && i < 32768) {
			putShort(i + 32768);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public final int readUnsignedByte() {
		return data[(offset += 1303963473) * 1736753585 - 1] & 0xff;
	}

	public final byte readByte() {
		return data[(offset += 1303963473) * 1736753585 - 1];
	}

	/**
	 * The cursor first moves ahead two bytes; the byte two behind it is the high one, so 0x01 0x02
	 * reads as 258.
	 */
	public final int readUnsignedShort() {
		return ((data[(offset -= 1687040350) * 1736753585 - 1] & 0xff) + ((data[(offset) * 1736753585 - 2] & 0xff) << 8));
	}

	public final int readShort() {
		offset -= 1687040350;
		int i;
		// Values above 32767 wrap to negatives: 0xFFFE gives 65534, then -2.
		return (i = (((data[(offset) * 1736753585 - 2] & 0xff) << 8) + (data[(offset) * 1736753585 - 1] & 0xff))) > 32767 ? i - 65536
				: i;
	}

	/**
	 * Moves ahead three bytes and reads them high byte first.
	 */
	public final int readMedium() {
		return ((data[(offset -= 383076877) * 1736753585 - 3] & 0xff) << 16)
				+ ((data[(offset) * 1736753585 - 2] & 0xff) << 8)
				+ (data[(offset) * 1736753585 - 1] & 0xff);
	}

	public final int readInt() {
		// Moves ahead four bytes; the shift of the first byte into bit 24 gives the sign with no
		// extra step.
		return ((data[(offset += 920886596) * 1736753585 - 4] & 0xff) << 24)
				+ ((data[(offset) * 1736753585 - 3] & 0xff) << 16)
				+ ((data[(offset) * 1736753585 - 2] & 0xff) << 8)
				+ (data[(offset) * 1736753585 - 1] & 0xff);
	}

	public final long readLong() {
		// The two halves are masked so the low int's sign bit does not fill the high 32 bits.
		return ((long) (readInt()) & 0xffffffffL) << 32
				| (long) (readInt()) & 0xffffffffL;
	}

	public final String readString() {
		// The cursor ends just past the zero byte and the length leaves it out: "ab" plus a zero
		// byte at index 10 gives st 10, cursor 13 and length 2.
		int st = offset * 1736753585;

		int ll;
		while (data[(offset += 1303963473) * 1736753585 - 1] != 0)
			;
		if ((ll = offset * 1736753585 - st - 1) == 0) {
			return "";
		} else {
			return WorldUtil.decodeString(data, st, ll);
		}
	}

	public final String readJagString() {
		byte b;
		// A first byte other than zero throws IllegalStateException; the cursor has already moved
		// past it.
		if ((b = data[(offset += 1303963473) * 1736753585 - 1]) != 0) {
			throw new IllegalStateException("");
		} else {
			int st = offset * 1736753585;

			int ll;
			while (data[(offset += 1303963473) * 1736753585 - 1] != 0)
				;
			if ((ll = offset * 1736753585 - st - 1) == 0) {
				return "";
			} else {
				return WorldUtil.decodeString(data, st, ll);
			}
		}
	}

	/**
	 * High byte as is, low byte plus 128.
	 */
	public final void putShortAdd(int i) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 8);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i + 128);
	}

	public final void readBytes(byte b[], int s, int l) {
		// Copies l bytes into b from b[s], moving the cursor l bytes.
		for (int off = s; off < l + s; off++)
			b[off] = data[(offset += 1303963473) * 1736753585 - 1];

	}

	public final int readSmartSigned() {
		int i;
		// Peeks at the next byte without moving; below 128 one byte is read, else two. One byte
		// gives -64 to 63, two give -16384 to 16383.
		if ((i = data[(offset) * 1736753585] & 0xff) < 128) {
			return readUnsignedByte() - 64;
		} else {
			return readUnsignedShort() - 49152;
		}
	}

	public final int readSmartUnsigned() {
		int i;
		// Reads what putSmart writes: 0x80C8 reads as 51400 - 32768 = 200.
		if ((i = data[(offset) * 1736753585] & 0xff) < 128) {
			return readUnsignedByte();
		} else {
			return readUnsignedShort() - 32768;
		}
	}

	public final int readSmartInt() {
		// A negative peeked byte means its top bit is set, so four bytes are read with that bit
		// cleared, else an unsigned short.
		if (data[(offset) * 1736753585] < 0) {
			return readInt() & 0x7fffffff;
		} else {
			return readUnsignedShort();
		}
	}

	public final void encryptXtea(int keys[]) {
		// Only whole 8-byte blocks from index 0 are enciphered, with 32 rounds of XTEA over the
		// four key ints: with the cursor at 20, two blocks change, bytes 16 to 19 stay, and the
		// cursor ends at 16.
		int blocks = offset * 1736753585 / 8;
		offset = 0;
		for (int iter = 0; iter < blocks; iter++) {
			int v0 = readInt();
			int v1 = readInt();
			int sum = 0;
			int delta = 0x9e3779b9;
			int i = 32;
			for (; i-- > 0;) {
				v0 += (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + keys[sum & 3];
				sum += delta;
				v1 += (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + keys[sum >>> 11 & 3];
			}

			// Steps back 8 bytes so the ciphertext overwrites the block just read.
			offset -= 1841773192;
			putInt(v0);
			putInt(v1);
		}

	}

	public final int readUnsignedShortLE() {
		// Low byte first, high byte second.
		return ((data[(offset -= 1687040350) * 1736753585 - 2] & 0xff) + ((data[(offset) * 1736753585 - 1] & 0xff) << 8));
	}

	public final int readUnsignedByteAdd() {
		// Undoes an added 128: a stored 0x85 reads as 5.
		return (data[(offset += 1303963473) * 1736753585 - 1] - 128) & 0xff;
	}

	public final int readUnsignedByteNeg() {
		// Undoes a negation: a stored 0xFB reads as 5.
		return (0 - data[(offset += 1303963473) * 1736753585 - 1]) & 0xff;
	}

	public final int readUnsignedByteSub() {
		// Undoes 128 minus the value: a stored 0x7B reads as 5.
		return (128 - data[(offset += 1303963473) * 1736753585 - 1]) & 0xff;
	}

	public final byte readByteAdd() {
		return (byte) (data[(offset += 1303963473) * 1736753585 - 1] - 128);
	}

	public final byte readByteSub() {
		return (byte) (128 - data[(offset += 1303963473) * 1736753585 - 1]);
	}

	public final void putShortLE(int i) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) i;
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 8);
	}

	public final int readUnsignedShortAdd() {
		// Reads what putShortAdd writes: high byte as is, low byte less 128.
		return (data[(offset -= 1687040350) * 1736753585 - 2] & 0xff) << 8
				| (data[(offset) * 1736753585 - 1] - 128 & 0xff);
	}

	public final int readShortAdd() {
		offset -= 1687040350;
		int l;
		return (l = ((data[(offset) * 1736753585 - 2] & 0xff) << 8)
				+ (data[(offset) * 1736753585 - 1] - 128 & 0xff)) > 32767 ? l - 65536
				: l;
	}

	public final int readShortLE() {
		// The first byte, less 128, is the low one and the second is the high one.
		offset -= 1687040350;
		int l;
		return (l = ((data[(offset) * 1736753585 - 1] & 0xff) << 8)
				+ (data[(offset) * 1736753585 - 2] - 128 & 0xff)) > 32767 ? l - 65536
				: l;
	}

	public final int readMediumLE() {
		// The first byte is bits 16 to 23, the third bits 8 to 15 and the second bits 0 to 7.
		return ((data[(offset -= 383076877) * 1736753585 - 3] & 0xff) << 16)
				+ ((data[(offset) * 1736753585 - 1] & 0xff) << 8)
				+ (data[(offset) * 1736753585 - 2] & 0xff);
	}

	public final void putMixedInt(int i) {
		// Bytes go out as bits 16-23, 24-31, 0-7, 8-15: 0x11223344 becomes 22 11 44 33.
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 16);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 24);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) i;
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 8);
	}

	public final int readIntMixed() {
		// Reads the order putMixedIntInverse writes: 33 44 11 22 gives 0x11223344.
		return ((data[(offset += 920886596) * 1736753585 - 1] & 0xff) << 16)
				+ ((data[(offset) * 1736753585 - 2] & 0xff) << 24)
				+ ((data[(offset) * 1736753585 - 4] & 0xff) << 8)
				+ (data[(offset) * 1736753585 - 3] & 0xff);
	}

	public final int readIntMixedLE() {
		// Reads the order putMixedInt writes: 22 11 44 33 gives 0x11223344.
		return ((data[(offset += 920886596) * 1736753585 - 2] & 0xff))
				+ ((data[(offset) * 1736753585 - 4] & 0xff) << 16)
				+ ((data[(offset) * 1736753585 - 3] & 0xff) << 24)
				+ ((data[(offset) * 1736753585 - 1] & 0xff) << 8);
	}

	public final void readBytesAdd(byte b[], int s, int l) {
		// Each copied byte has 128 subtracted.
		for (int off = s; off < l + s; off++)
			b[off] = (byte) (data[(offset += 1303963473) * 1736753585 - 1] - 128);

	}

	public final void writeBytes(byte b[], int s, int l) {
		for (int i = s; i < l + s; i++)
			data[(offset += 1303963473) * 1736753585 - 1] = b[i];

	}

	public final void putByteAdd(int i) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i + 128);
	}

	public final void putShortAddLE(int i) {
		// Low byte plus 128 first, then the high byte.
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i + 128);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 8);
	}

	public static void reset() {
	}

	/**
	 * Replaces the bytes written so far with their RSA encryption under the public key, preceded by
	 * its length as a u16, so a block sent in the middle of a packet can be found and deciphered.
	 */
	public final void encryptRsa(BigInteger exponent, BigInteger modulus) {
		// Takes exactly the bytes written so far; the copy is needed because the output below
		// overwrites data from index 0.
		byte[] plain = new byte[offset * 1736753585];
		System.arraycopy(data, 0, plain, 0, plain.length);
		// toByteArray gives the result as minimal big-endian two's-complement bytes, so its length
		// can vary from call to call.
		byte[] sealed = new BigInteger(plain).modPow(exponent, modulus).toByteArray();
		// The cursor ends at 2 plus the length of the enciphered bytes.
		offset = 0;
		putShort(sealed.length);
		writeBytes(sealed, 0, sealed.length);
	}

	public final int readIntLE() {
		// The first byte read is the lowest.
		return ((data[(offset += 920886596) * 1736753585 - 1] & 0xff) << 24)
				+ ((data[(offset) * 1736753585 - 2] & 0xff) << 16)
				+ ((data[(offset) * 1736753585 - 3] & 0xff) << 8)
				+ (data[(offset) * 1736753585 - 4] & 0xff);
	}

	public final int readUnsignedShortSub() {
		// The first byte, less 128, is the low one and the second is the high one.
		return ((data[(offset -= 1687040350) * 1736753585 - 2] - 128 & 0xff) + ((data[(offset) * 1736753585 - 1] & 0xff) << 8));
	}

	public final void putByteNeg(int i) {
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (0 - i);
	}

	public final void putSmartSmall(int i) {
		// Writes 7-bit groups, highest first, with the top bit set on every byte but the last: 300
		// becomes 0x82 then 0x2C.
		if ((i & 0xffffff80) != 0) {
			if ((i & 0xffffc000) != 0) {
				if ((i & 0xffe00000) != 0) {
					if ((i & 0xf0000000) != 0) {
						put(0x80 | i >>> 28);
					}
					put(0x80 | i >>> 21);
				}
				put(0x80 | i >>> 14);
			}
			put(0x80 | i >>> 7);
		}
		put(i & 0x7f);
	}
	
	public PacketBuffer(byte[] data) {
		// The array is used as given, not copied, and the cursor starts at 0.
		this.data = data;
		offset = 0;
	}

	public PacketBuffer(int size) {
		data = Compression.allocate(size);
		offset = 0;
	}
	
	public final String readJagStringBytes() {
		byte b;
		// A leading zero byte is required, then a readSmartLength length and that many bytes
		// passed to WorldUtil.decodeUtf8.
		if ((b = data[(offset += 1303963473) * 1736753585 - 1]) != 0) {
			throw new IllegalStateException("");
		} else {
			int length = readSmartLength();
				// A length running past the array end throws IllegalStateException instead of
				// reading beyond the data.
				if (length + offset * 1736753585 > data.length) {
					throw new IllegalStateException("");
				}
				else {
					String s = WorldUtil
							.decodeUtf8(data, offset * 1736753585, length);
					offset += length * 1303963473;
					return s;
				}
		}
	}

	static final void addPlayerOptions(Player player, int index, int x, int y) {
		// Adds nothing for the local player or once the menu holds 400 entries.
		if (Player.localPlayer != player && GameApplet.menuOptionCount * 1324290403 < 400) {
			String text;
			// A skill level of zero gives a combat-level label with its colour chosen by the level
			// gap; otherwise the skill level is shown.
			if (player.skillLevel * 1775825441 == 0) {
				String name = player.name;
				int level = player.combatLevel * 2145271731;
				// The difference is the local level minus this player's, so negative means this
				// player is higher: local 50 and other 58 give -8, the "< -6" band.
				int difference = Player.localPlayer.combatLevel * 2145271731 - level;
				String color;
				if (difference < -9) {
					color = ColorTags.fromRgb(16711680);
				} else if (difference < -6) {
					color = ColorTags.fromRgb(16723968);
				} else if (difference < -3) {
					color = ColorTags.fromRgb(16740352);
				} else if (difference < 0) {
					color = ColorTags.fromRgb(16756736);
				} else if (difference > 9) {
					color = ColorTags.fromRgb(65280);
				} else if (difference > 6) {
					color = ColorTags.fromRgb(4259584);
				} else if (difference > 3) {
					color = ColorTags.fromRgb(8453888);
				} else if (difference > 0) {
					color = ColorTags.fromRgb(12648192);
				} else {
					color = ColorTags.fromRgb(16776960);
				}
				text = name + color + " " + ChatStrings.openParen + ChatText.levelPrefix
						+ player.combatLevel * 2145271731 + ChatStrings.closeParen;
			} else {
				text = player.name + " " + ChatStrings.openParen + ChatText.skillPrefix
						+ player.skillLevel * 1775825441 + ChatStrings.closeParen;
			}
			// With an item selected, only one entry with opcode 14 is added.
			if (GameApplet.itemSelected * -1710049223 == 1) {
				GameState2.addPendingEntry(ChatText.useAction, GameApplet.selectedItemName + " "
						+ ChatStrings.arrow + " " + SettingsUpdater.colorTag(16777215) + text, 14, index, x, y);
			} else if (GameApplet.spellSelected) {
				// With a spell selected, the entry with opcode 15 is added only on ticks whose
				// count has the 8 bit set.
				if ((MouseSampler.tickCount * 253871613 & 8) == 8) {
					GameState2.addPendingEntry(GameApplet.selectedSpellName, GameApplet.selectedSpellTarget + " "
							+ ChatStrings.arrow + " " + SettingsUpdater.colorTag(16777215) + text, 15, index, x, y);
				}
			} else {
				// Options are added from slot 7 down to slot 0.
				for (int option = 7; option >= 0; option--) {
					if (GameApplet.playerOptions[option] != null) {
						int priority = 0;
						if (GameApplet.playerOptions[option].equalsIgnoreCase(ChatText.attackOption)) {
							// In the hidden attack mode the attack option is left out.
							if (DefinitionIndex.hidden == GameApplet.attackOptionMode) {
								continue;
							}
							if (GameApplet.attackOptionMode == DefinitionIndex.rightClick
									|| GameApplet.attackOptionMode == DefinitionIndex.levelDependent
									&& player.combatLevel * 2145271731 > Player.localPlayer.combatLevel * 2145271731) {
								priority = 2000;
							}
							// When both players have nonzero teams the team test overrides the
							// mode: the same team gives 2000, another team gives 0.
							if (Player.localPlayer.team * -1891106653 != 0 && player.team * -1891106653 != 0) {
								if (Player.localPlayer.team * -1891106653 == player.team * -1891106653) {
									priority = 2000;
								} else {
									priority = 0;
								}
							}
						} else if (GameApplet.playerOptionPriorities[option]) {
							priority = 2000;
						}
						// The priority raises the option's base opcode by 2000 or leaves it.
						int opcode = GameApplet.playerOptionOpcodes[option] + priority;
						GameState2.addPendingEntry(GameApplet.playerOptions[option],
								ColorTags.fromRgb(16777215) + text, opcode, index, x, y);
					}
				}
			}
			// Relabel the first existing menu entry with opcode 23.
			for (int i = 0; i < GameApplet.menuOptionCount * 1324290403; i++) {
				if (GameApplet.menuOpcodes[i] == 23) {
					GameApplet.menuTargets[i] = ColorTags.fromRgb(16777215) + text;
					return;
				}
			}
		}
	}

	public final void putMixedIntInverse(int i) {
		// Bytes go out as bits 8-15, 0-7, 24-31, 16-23: 0x11223344 becomes 33 44 11 22.
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 8);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) i;
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 24);
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (i >> 16);
	}
	
	public final void decryptXtea(int keys[]) {
		// Reverses encryptXtea with the same keys, starting sum at 32 times delta modulo 2^32 and
		// running the rounds backward over the same whole blocks.
		int blocks = offset * 1736753585 / 8;
		offset = 0;
		for (int i = 0; i < blocks; i++) {
			int v0 = readInt();
			int v1 = readInt();
			int sum = 0xc6ef3720;
			final int delta = 0x9e3779b9;
			int rounds = 32;
			for (; rounds-- > 0;) {
				v1 -= v0 + (v0 << 4 ^ v0 >>> 5) ^ sum + keys[sum >>> 11 & 3];
				sum -= delta;
				v0 -= v1 + (v1 << 4 ^ v1 >>> 5) ^ sum + keys[sum & 3];
			}
			// Steps back 8 bytes so the plaintext overwrites the block just read.
			offset -= 1841773192;
			putInt(v0);
			putInt(v1);
		}
	}

	public final void putShortAt(int i) {
		// Stores i as a big-endian short in the two bytes ending i bytes before the cursor,
		// without moving it: cursor 10 and i 3 set data[5] and data[6].
		data[offset * 1736753585 - i - 2] = (byte) (i >> 8);
		data[offset * 1736753585 - i - 1] = (byte) i;
	}

	public final void putByteSub(int i) {
		// Stores 128 minus the value.
		data[(offset += 1303963473) * 1736753585 - 1] = (byte) (128 - i);
	}

	// Other names the callers use for the writers and readers above.
	public final void putByte(int i) { put(i); }
	public void writeByte(int i) { put(i); }
	public final void writeLength(int i) { put(i); }
	public final void writeShort(int i) { putShort(i); }
	public final void writeMedium(int i) { putMedium(i); }
	public final void writeInt(int i) { putInt(i); }
	public final void writeString(String s) { putString(s); }
	public final void writeByteA(int i) { putByteAdd(i); }
	public final void writeByteFlag(int i) { putByteAdd(i); }
	public final void writeByteB(int i) { putByteSub(i); }
	public final void writeByteSub(int i) { putByteSub(i); }
	public final void writeByteNeg(int i) { putByteNeg(i); }
	public final void writeFlag(int i) { putByteNeg(i); }
	public final void writeShortAdd(int i) { putShortAdd(i); }
	public final void writeShortA(int i) { putShortAddLE(i); }
	public final void writeShortB(int i) { putShortLE(i); }
	public final void writeIntAdd(int i) { putIntLE(i); }
	public final void writeIntMixed(int i) { putMixedInt(i); }
	public final void writeIntInverse(int i) { putMixedIntInverse(i); }
	public final void writeMaskedByte(int i) { putByteAdd(i); }
	public final void writeMaskedShort(int i) { putShortAdd(i); }
	public final void writeSwappedShort(int i) { putShortLE(i); }
	public final int readUByte() { return readUnsignedByte(); }
	public final int readFlags() { return readUnsignedByte(); }
	public final int readUShort() { return readUnsignedShort(); }
	public final int readMapY() { return readUnsignedShort(); }
	public final int readSignedShort() { return readShort(); }
	public final int readUnsignedShortLEAdd() { return readUnsignedShortSub(); }
	public final int readIntArg() { return readInt(); }
	public final int readUnsignedSmart() { return readSmartUnsigned(); }
	public final String readUtf8String() { return readJagStringBytes(); }
	public final void writeIntLE(int i) { putIntLE(i); }
	public final void writeIntMiddle(int i) { putMixedInt(i); }
	public final int readShortLEAdd() { return readShortLE(); }
	public final int readUnsignedShortAddLE() { return readUnsignedShortSub(); }

	/**
	 * Reads the low byte, stored as 128 minus its value, then the high byte.
	 */
	public final int readUnsignedShortSubLE() {
		return (128 - data[(offset -= 1687040350) * 1736753585 - 2] & 0xff) + ((data[(offset) * 1736753585 - 1] & 0xff) << 8);
	}

	public final int readSmartLength() {
		// Big-endian groups of 7 bits, where a negative byte means another follows: 0x81 0x00
		// gives (1 << 7) | 0 = 128.
		byte b = data[(offset += 1303963473) * 1736753585 - 1];
		int i;
		for (i = 0; b < 0; b = data[(offset += 1303963473) * 1736753585 - 1]) {
			i = (i | b & 0x7f) << 7;
		}
		
		return i | b;
	}

	public final boolean verifyChecksum() {
		// Steps back over the trailing four bytes, checks the value NpcProtocol.crc32 returns for
		// everything before them, then readInt moves the cursor back to where it was.
		int len = (offset -= 920886596) * 1736753585;
		int crc = NpcProtocol.crc32(data, 0, len);
		int crc2;
		if ((crc2 = readInt()) == crc) {
			return true;
		} else {
			return false;
		}
	}

	public static void setupArchives(Archive cache, Archive secondary, boolean flag, ClippedSprite registry) {
		ModelDefinition.sharedCache = cache;
		ScriptInterpreter.currentScript = secondary;
		GameApplet.members = flag;
		// The stored counter comes from the number of files in group 10 of the first archive.
		ModelDefinition.counter = (ModelDefinition.sharedCache.fileData[10]).length * 1768098109;
		CacheEntry.registry = registry;
	}

	public static int rotateIndex(int x, int y, int rotation, int sizeX,
			int sizeY, int flags) {
		// Flag bit 1 swaps the object's two sizes before rotating.
		if ((flags & 1) == 1) {
			int swap = sizeX;
			sizeX = sizeY;
			sizeY = swap;
		}

		rotation &= 3;
		// Mirrors within an 8-tile span: rotation 2, x 3 and sizeX 2 give 7 - 3 - 1 = 3; rotation
		// 3 uses y and sizeY the same way.
		return rotation == 0 ? x : (rotation == 1 ? y : (rotation == 2 ? 7 - x
				- (sizeX - 1) : 7 - y - (sizeY - 1)));
	}
	
	static
    {
        // Fills the 256-entry CRC-32 table for the reflected polynomial 0xEDB88320, each entry
        // taking eight shift-and-xor steps.
        CRC_TABLE = new int[256];
        for(int i = 0; i < 256; i++)
        {
            int type = i;
            for(int bit = 0; bit < 8; bit++)
                if((type & 1) == 1)
                    type = (type >>> 1 ^ 0xedb88320);
                else
                    type >>>= 1;

            CRC_TABLE[i] = type;
        }

    }
}
