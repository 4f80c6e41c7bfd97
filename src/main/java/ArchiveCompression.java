/*
 * Unpacks cache containers. decompress reads the header through PacketBuffer, copies stored data
 * straight out, hands gzip data to GZIPInputStream and sends bzip2 data through the decoder in
 * this class. The bzip2 path goes block by block through bunzip2: readTables (byte map, selectors,
 * Huffman tables via buildTable), then readSymbols (Huffman decoding with nextSymbol, undoing runs
 * and move-to-front into blockData), then writeBlock (inverse Burrows-Wheeler and the last
 * run-length step into the output). Every bzip2 step shares the one static BlockDecoder and the
 * static blockData array, and bits is the only reader of input bits.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a cache container: [u8 compression][i32 length][i32 unpacked length if compressed][data].
 * Compression 0 is stored as is, 1 is bzip2 (blocks without the stream header), 2 is gzip.
 */
public final class ArchiveCompression {

	/**
	 * Shared by every bzip2 call, so decompress locks on it for the whole decode; blockData is
	 * allocated once at 900000 ints and kept for later calls.
	 */
	static BlockDecoder state = new BlockDecoder();
	static int[] blockData;

	public static byte[] decompress(byte[] container) {
		PacketBuffer buffer = new PacketBuffer(container);
		int compression = buffer.readUnsignedByte();
		int length = buffer.readInt();
		// Five header bytes come before stored data, so a length that is negative or runs past the
		// container end throws before anything is copied.
		if (length < 0 || length > container.length - 5) {
			throw new RuntimeException();
		}

		if (compression == 0) {
			byte[] data = new byte[length];
			buffer.readBytes(data, 0, length);
			return data;
		}

		int unpackedLength = buffer.readInt();
		// Compressed data starts after 9 header bytes; unpackedLength only has to be non-negative
		// here, and it sets the size of the result array.
		if (unpackedLength < 0 || length > container.length - 9) {
			throw new RuntimeException();
		}

		byte[] unpacked = new byte[unpackedLength];
		if (compression == 1) {
			// The lock keeps two threads from sharing the static decoder state and blockData at
			// the same time.
			synchronized (state) {
				bunzip2(unpacked, container, 9, length);
			}
		} else {
			// Any compression byte other than 0 or 1 takes this path, so the data at offset 9 must
			// be a full gzip stream with its own header.
			try (GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(container, 9, length))) {
				int read = 0;
				// read may return fewer bytes than asked, so this loops until unpacked is full; a
				// stream that ends early (count -1) throws.
				while (read < unpackedLength) {
					int count = input.read(unpacked, read, unpackedLength - read);
					if (count < 0) {
						throw new RuntimeException();
					}
					read += count;
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		return unpacked;
	}

	/**
	 * Big-endian bit reader: whole input bytes are shifted into bitBuffer until at least count
	 * bits wait, then the top count of them are returned. For example, with 3 bits buffered and
	 * count 5, one byte is pulled in (11 bits), 6 remain after the read, and bits 10 to 6 come
	 * back. Callers ask for at most 24 bits, so at most 31 bits are ever buffered.
	 */
	private static int bits(int count) {
		BlockDecoder s = state;
		while (s.bitCount < count) {
			s.bitBuffer = s.bitBuffer << 8 | s.tableData[s.inputPos++] & 255;
			s.bitCount += 8;
		}
		s.bitCount -= count;
		return s.bitBuffer >> s.bitCount & (1 << count) - 1;
	}

	/** Decodes bzip2 blocks from input[offset..offset+length) until output is full or the end marker. */
	static void bunzip2(byte[] output, byte[] input, int offset, int length) {
		// Resets the reader for this input and points the output at output (kept in
		// selectorBuffer); blockSize is fixed at 9, so blocks hold up to 900000 bytes.
		BlockDecoder s = state;
		s.tableData = input;
		s.inputPos = offset;
		s.bitBuffer = 0;
		s.bitCount = 0;
		s.selectorBuffer = output;
		s.outputPos = 0;
		s.outputLength = output.length;
		s.blockSize = 9;
		if (blockData == null) {
			blockData = new int[s.blockSize * 100000];
		}

		while (s.outputPos < s.outputLength) {
			// Each block starts with a 48-bit marker read as two 24-bit halves: the bzip2
			// end-of-stream marker stops decoding, and anything but the bzip2 block marker throws.
			int magic = bits(24);
			int magicLow = bits(24);
			if (magic == 0x177245 && magicLow == 0x385090) {
				break;
			}
			if (magic != 0x314159 || magicLow != 0x265359) {
				throw new RuntimeException();
			}
			// Skips the 32-bit block CRC as two 16-bit reads.
			bits(16);
			bits(16);
			// The randomised-block flag must be 0; such blocks are rejected.
			if (bits(1) != 0) {
				throw new RuntimeException();
			}
			// The row of the original data in the sorted rotations; writeBlock starts its walk
			// there and throws if it is not below the block length.
			s.originalPointer = bits(24);
			readTables(s);
			int count = readSymbols(s);
			writeBlock(s, count);
			++s.blockCount;
		}
	}

	/**
	 * A 16-bit map says which groups of 16 byte values occur, then each used group has its own
	 * 16-bit map. With used 0x8000 and a group-0 mask of 0x0006, bytes 13 and 14 are in use,
	 * seqToUnseq becomes [13, 14] and symbolCount is 2.
	 */
	private static void readTables(BlockDecoder s) {
		int used = bits(16);
		s.symbolCount = 0;
		for (int group = 0; group < 16; ++group) {
			s.inUseGroups[group] = (used & 0x8000 >> group) != 0;
		}
		for (int group = 0; group < 16; ++group) {
			int mask = s.inUseGroups[group] ? bits(16) : 0;
			for (int bit = 0; bit < 16; ++bit) {
				s.inUse[group * 16 + bit] = (mask & 0x8000 >> bit) != 0;
				if (s.inUse[group * 16 + bit]) {
					s.seqToUnseq[s.symbolCount++] = (byte) (group * 16 + bit);
				}
			}
		}
		// Two more symbols than used bytes: RUNA and RUNB stand in for move-to-front position 0,
		// and the end-of-block symbol is symbolCount + 1.
		s.alphabetSize = s.symbolCount + 2;

		// Each selector is a unary rank (one bits before a zero), then ranks are undone by
		// move-to-front over the table numbers. With order [0, 1, 2], rank 2 picks table 2 and
		// order becomes [2, 0, 1].
		int tables = bits(3);
		int selectors = bits(15);
		for (int index = 0; index < selectors; ++index) {
			int rank = 0;
			while (bits(1) != 0) {
				++rank;
			}
			s.tempBuffer[index] = (byte) rank;
		}
		byte[] order = new byte[tables];
		for (int table = 0; table < tables; ++table) {
			order[table] = (byte) table;
		}
		for (int index = 0; index < selectors; ++index) {
			int rank = s.tempBuffer[index];
			byte table = order[rank];
			for (; rank > 0; --rank) {
				order[rank] = order[rank - 1];
			}
			order[0] = table;
			s.inputBuffer[index] = table;
		}

		// Code lengths are delta-coded: a 5-bit start, then for each symbol every 1 bit is
		// followed by 0 for +1 or 1 for -1, and a 0 bit ends it. Starting at 5, bits 1 0 1 0 0
		// give 7.
		for (int table = 0; table < tables; ++table) {
			int codeLength = bits(5);
			for (int symbol = 0; symbol < s.alphabetSize; ++symbol) {
				while (bits(1) != 0) {
					codeLength += bits(1) == 0 ? 1 : -1;
				}
				s.codeLengths[table][symbol] = (byte) codeLength;
			}
			buildTable(s, table);
		}
	}

	/**
	 * Builds canonical Huffman decode tables: perm lists symbols by length and then by number,
	 * limit[len] is the largest code of that length, and base[len] turns a code into a perm index.
	 * Lengths {1, 2, 3, 3} give perm [0, 1, 2, 3], limits 0, 2, 7 and bases 0, 1, 4, so code 110
	 * (6) decodes to perm[6 - 4], symbol 2.
	 */
	private static void buildTable(BlockDecoder s, int table) {
		byte[] lengths = s.codeLengths[table];
		int[] limit = s.limitTable[table];
		int[] base = s.baseTable[table];
		int[] perm = s.permTable[table];
		int minLength = 32;
		int maxLength = 0;
		for (int symbol = 0; symbol < s.alphabetSize; ++symbol) {
			minLength = Math.min(minLength, lengths[symbol]);
			maxLength = Math.max(maxLength, lengths[symbol]);
		}
		int next = 0;
		for (int codeLength = minLength; codeLength <= maxLength; ++codeLength) {
			for (int symbol = 0; symbol < s.alphabetSize; ++symbol) {
				if (lengths[symbol] == codeLength) {
					perm[next++] = symbol;
				}
			}
		}
		for (int index = 0; index < 23; ++index) {
			base[index] = 0;
			limit[index] = 0;
		}
		for (int symbol = 0; symbol < s.alphabetSize; ++symbol) {
			// base is first filled with per-length counts, shifted by one slot so the prefix sums
			// below give the number of symbols shorter than each length.
			++base[lengths[symbol] + 1];
		}
		for (int index = 1; index < 23; ++index) {
			base[index] += base[index - 1];
		}
		int code = 0;
		for (int codeLength = minLength; codeLength <= maxLength; ++codeLength) {
			code += base[codeLength + 1] - base[codeLength];
			limit[codeLength] = code - 1;
			code <<= 1;
		}
		for (int codeLength = minLength + 1; codeLength <= maxLength; ++codeLength) {
			base[codeLength] = (limit[codeLength - 1] + 1 << 1) - base[codeLength];
		}
		s.minLens[table] = minLength;
	}

	/**
	 * The table changes every 50 symbols to the one the next selector names; the code grows one
	 * bit at a time until it is within that length's limit, and codes longer than 20 bits throw.
	 */
	private static int nextSymbol(BlockDecoder s) {
		if (s.groupPos == 0) {
			s.selector = s.inputBuffer[++s.groupIndex];
			s.groupPos = 50;
		}
		--s.groupPos;
		int table = s.selector;
		int codeLength = s.minLens[table];
		int code = bits(codeLength);
		while (code > s.limitTable[table][codeLength]) {
			code = code << 1 | bits(1);
			if (++codeLength > 20) {
				throw new RuntimeException();
			}
		}
		return s.permTable[table][code - s.baseTable[table][codeLength]];
	}

	/**
	 * Undoes the zero runs and move-to-front, writing bytes into blockData and counting each byte
	 * value in symbolMap for writeBlock. mtfBuffer holds positions in seqToUnseq and starts as the
	 * identity for every block.
	 */
	private static int readSymbols(BlockDecoder s) {
		int endOfBlock = s.symbolCount + 1;
		s.groupIndex = -1;
		s.groupPos = 0;
		for (int index = 0; index < 256; ++index) {
			s.symbolMap[index] = 0;
			s.mtfBuffer[index] = (byte) index;
		}
		int count = 0;
		int limit = s.blockSize * 100000;
		int symbol = nextSymbol(s);
		while (symbol != endOfBlock) {
			// RUNA (0) and RUNB (1) add 1 or 2 times a doubling weight: RUNA then RUNB gives 1 + 4
			// = 5 copies of the byte at the front of the list.
			if (symbol <= 1) {
				int run = 0;
				for (int weight = 1; symbol <= 1; weight <<= 1) {
					run += weight << symbol;
					symbol = nextSymbol(s);
				}
				int value = s.seqToUnseq[s.mtfBuffer[0] & 255] & 255;
				s.symbolMap[value] += run;
				// Both branches keep count within the 900000-entry blockData.
				if (count + run > limit) {
					throw new RuntimeException();
				}
				while (run-- > 0) {
					blockData[count++] = value;
				}
			} else {
				// Symbol n means list position n - 1; that entry moves to the front before it is
				// emitted.
				int position = symbol - 1;
				byte front = s.mtfBuffer[position];
				System.arraycopy(s.mtfBuffer, 0, s.mtfBuffer, 1, position);
				s.mtfBuffer[0] = front;
				int value = s.seqToUnseq[front & 255] & 255;
				++s.symbolMap[value];
				if (count >= limit) {
					throw new RuntimeException();
				}
				blockData[count++] = value;
				symbol = nextSymbol(s);
			}
		}
		return count;
	}

	/**
	 * Inverse Burrows-Wheeler: cumulativeFreq gives where each byte value starts in sorted order,
	 * and each entry keeps its byte in the low 8 bits while the upper bits get the index of the
	 * next entry. Indices below 900000 fit in the 24 bits left.
	 */
	private static void writeBlock(BlockDecoder s, int count) {
		if (s.originalPointer < 0 || s.originalPointer >= count) {
			throw new RuntimeException();
		}
		s.cumulativeFreq[0] = 0;
		for (int index = 1; index <= 256; ++index) {
			s.cumulativeFreq[index] = s.cumulativeFreq[index - 1] + s.symbolMap[index - 1];
		}
		for (int index = 0; index < count; ++index) {
			int value = blockData[index] & 255;
			blockData[s.cumulativeFreq[value]++] |= index << 8;
		}
		// The walk starts at the entry for originalPointer and follows each entry's upper bits to
		// the next one.
		int position = blockData[s.originalPointer] >> 8;
		s.lastByte = -1;
		s.runCount = 0;
		// Output stops once outputLength bytes are written, even in the middle of a block.
		for (int index = 0; index < count && s.outputPos < s.outputLength; ++index) {
			int entry = blockData[position];
			int value = entry & 255;
			position = entry >>> 8;
			// After four equal bytes the next value is a repeat count: A A A A then 3 writes seven
			// A. lastByte is then set to -1 so the count itself never starts a run.
			if (s.runCount == 4) {
				for (; value > 0 && s.outputPos < s.outputLength; --value) {
					s.selectorBuffer[s.outputPos++] = (byte) s.lastByte;
				}
				s.runCount = 0;
				s.lastByte = -1;
				continue;
			}
			if (value == s.lastByte) {
				++s.runCount;
			} else {
				s.runCount = 1;
				s.lastByte = value;
			}
			s.selectorBuffer[s.outputPos++] = (byte) value;
		}
	}
}
