/*
 * Buffers a LimitedFileStore with a read window and one run of pending writes, both positioned by
 * a shared position that seek only moves. Reads take bytes from the pending run, the window or the
 * file, in that order, and writes either extend the run or go straight to the file. syncPosition
 * mirrors the file's own pointer, so seekTo is called only when it differs. Pending bytes reach
 * the file only through flushWrite, which flush also calls before closing.
 */
import static java.lang.System.arraycopy;

import java.io.EOFException;
import java.io.IOException;

/**
 * Simple class for buffering a random access file.
 */
public final class RandomAccessBuffer {

	/*
	 * Numeric fields are stored multiplied by constant keys and decoded at every use.
	 */

	/**
	 * Internal buffer for storing read data.
	 */
	private byte[] windowBuffer;
	/**
	 * Internal buffer for storing write data.
	 */
	private byte[] writeBuffer;
	/**
	 * File to read the windowBuffer from and write the writeBuffer to.
	 */
	private LimitedFileStore file;
	/*
	 * Current position
	 */
	private long position;
	/**
	 * Current sync position(needed to keep track if the buffer is updated).
	 */
	private long syncPosition;
	/**
	 * Current window start positon.
	 */
	private long windowStart;
	/**
	 * Current dirty buffer start.
	 */
	private long dirtyStart;
	/**
	 * How much data of the dirty buffer is used.
	 */
	private int dirtyLength;
	/**
	 * The buffer fill is needed to know how much data is used from a buffer,
	 * since a read can read fewer bytes than buffer length.
	 */
	private int windowFill;
	/**
	 * Logical length returned by getSize; write raises it as soon as bytes are accepted past the
	 * end, even while they are still pending.
	 */
	private long size;
	/**
	 * Length the file has reached through real writes; flushWrite and the direct path in write
	 * raise it when syncPosition passes it, and no method here lowers it.
	 */
	private long fileLength;

	/**
	 * Initilize the RandomAccessBuffer
	 *
	 * @param inputFile
	 *            to read buffer data from
	 * @param bufferSize
	 *            to use as the read buffer
	 *
	 * @throws IOException
	 */
	public RandomAccessBuffer(final LimitedFileStore inputFile, final int bufferSize, int dummy) throws IOException {
		// dirtyStart gets the same value flushWrite restores after writing, meaning no pending
		// run; with windowFill still 0, the window covers no byte yet.
		this.dirtyStart = (-1519131692448356851L);
		this.dirtyLength = 0;
		this.windowStart = (-4616036392415095063L);
		this.file = inputFile;
		// Both lengths start from the underlying file's length; the windowBuffer size sets how
		// much fillWindow reads at once and where read switches to direct file reads.
		fileLength = this.file.file.length() * -7972538352941367615L;
		this.size = fileLength * -3822838932384883719L;
		this.windowBuffer = new byte[bufferSize];
		this.writeBuffer = new byte[0];
		this.position = 0L;
	}

	/**
	 * Fill the read buffer with requested file info.
	 *
	 * @throws IOException
	 */
	private void fillWindow() throws IOException {
		// Emptying the window first means that if seekTo throws, no old bytes are served under a
		// new start.
		this.windowFill = 0;
		if (this.position * 2919194880057752753L != syncPosition * -2440560027465476073L) {
			file.seekTo(position * 2919194880057752753L);
			syncPosition = this.position * 1214829275040286327L;
		}
		windowStart = this.position * -524331204307841817L;

		int count;
		// One read may return fewer bytes than asked, so this loops until the window is full or
		// read returns -1, leaving windowFill short at end of file; each count also advances
		// syncPosition.
		for (; this.windowFill * -333507863 < this.windowBuffer.length; syncPosition += count * 4730576851504701351L) {
			count = file.read(this.windowBuffer, this.windowFill * -333507863,
					this.windowBuffer.length - this.windowFill * -333507863);
			if (count == -1)
				break;

			this.windowFill += count * -1777801895;
		}
	}

	/**
	 * Get the file length
	 *
	 * @return The length of the file
	 */
	public final long getSize() {
		return size * 6708597326523720073L;
	}

	/**
	 * Flush the write buffer to the file.
	 *
	 * @throws IOException
	 */
	private void flushWrite() throws IOException {
		// Does nothing unless the decoded dirtyStart differs from -1, the no-pending marker.
		if ((dirtyStart * -5559158498415728837L) != -1L) {
			if (this.syncPosition * -2440560027465476073L != (this.dirtyStart * -5559158498415728837L)) {
				this.file.seekTo(dirtyStart * -5559158498415728837L);
				this.syncPosition = this.dirtyStart * 8952027914391927933L;
			}

			// Writes the whole run at dirtyStart, advances syncPosition by its length and raises
			// fileLength if the write ran past the old end.
			this.file.write(this.writeBuffer, 0, this.dirtyLength * 1081893979);
			this.syncPosition += this.dirtyLength * 6994872256333544541L;
			if (this.syncPosition * -2440560027465476073L > this.fileLength * 8974096889506238785L)
				this.fileLength = this.syncPosition * -1001945501943956649L;

			// Finds where the written run overlaps the read window so the window does not keep
			// stale bytes; start and end stay -1 when the ranges are disjoint. Example: window
			// 100..200 and run 150..250 give start 150 and end 200, copying 50 bytes from
			// writeBuffer offset 0 to window offset 50.
			long start = -1L;
			long end = -1L;
			if (this.dirtyStart * -5559158498415728837L >= this.windowStart * 7541634135136558759L
					&& this.dirtyStart * -5559158498415728837L < this.windowStart * 7541634135136558759L
							+ this.windowFill * -333507863)
				start = this.dirtyStart * -5559158498415728837L;
			else if (this.windowStart * 7541634135136558759L >= this.dirtyStart * -5559158498415728837L
					&& this.windowStart * 7541634135136558759L < this.dirtyStart * -5559158498415728837L
							+ this.dirtyLength * 1081893979)
				start = this.windowStart * 7541634135136558759L;

			if (this.dirtyStart * -5559158498415728837L + this.dirtyLength * 1081893979 > this.windowStart
					* 7541634135136558759L
					&& this.dirtyStart * -5559158498415728837L + this.dirtyLength * 1081893979 <= this.windowStart
							* 7541634135136558759L
							+ this.windowFill * -333507863)
				end = this.dirtyStart * -5559158498415728837L + this.dirtyLength * 1081893979;
			else if (this.windowStart * 7541634135136558759L
					+ this.windowFill * -333507863 > this.dirtyStart * -5559158498415728837L
					&& 7541634135136558759L * this.windowStart + this.windowFill * -333507863 <= this.dirtyStart
							* -5559158498415728837L
							+ this.dirtyLength * 1081893979)
				end = 7541634135136558759L * this.windowStart + this.windowFill * -333507863;

			if (start > -1L && end > start) {
				arraycopy(this.writeBuffer,
						(int) (start - (this.dirtyStart * -5559158498415728837L)),
						this.windowBuffer,
						(int) (start - (this.windowStart * 7541634135136558759L)),
						(int) (end - start));
			}

			// Returns to the no-pending state the constructor sets; the bytes stay in writeBuffer
			// but are no longer used.
			this.dirtyStart = -1519131692448356851L;
			this.dirtyLength = 0;
		}
	}

	/**
	 * Flush the buffers and close the RandomAccessFile.
	 *
	 * @throws IOException
	 */
	public final void flush() throws IOException {
		// Pending bytes must be written before close, because nothing else writes writeBuffer
		// afterwards.
		flushWrite();
		this.file.close();
	}

	/**
	 * Seek to the requested position.
	 *
	 * @param seekPosition
	 *            The position to seek to.
	 * @throws IOException
	 */
	public final void seek(final long seekPosition) throws IOException {
		// Only negative positions are rejected; a position past the end is accepted, and no file
		// I/O happens until the next read or write.
		if (seekPosition < 0L)
			throw new IOException("");

		this.position = 6387178279213829201L * seekPosition;
	}

	/**
	 * Read from the RandomAccessFile with buffering.
	 *
	 * @param readBuffer
	 *            The buffer to store read data.
	 * @param offset
	 *            offset in destination buf
	 * @param length
	 *            Length of the data to read
	 *
	 * @throws IOException
	 * @throws EOFException
	 */
	public final void read(final byte[] readBuffer, int offset, int length) throws IOException {
		try {
			// Rejects a length larger than the whole destination array and reports the excess;
			// offset plus length is left for arraycopy to enforce.
			if (length > readBuffer.length)
				throw new ArrayIndexOutOfBoundsException(length - readBuffer.length);

			int dirtySize = 0;
			// When the pending run covers the whole request, bytes come only from writeBuffer and
			// the file is not touched.
			if ((dirtyStart * -5559158498415728837L) != -1L
					&& this.position * 2919194880057752753L >= (this.dirtyStart * -5559158498415728837L)
					&& this.position * 2919194880057752753L + length <= dirtyStart
							* -5559158498415728837L
							+ dirtyLength * 1081893979) {
				dirtySize = length;
				arraycopy(this.writeBuffer,
						(int) (this.position * 2919194880057752753L - (this.dirtyStart * -5559158498415728837L)),
						readBuffer, offset, dirtySize);
				this.position += dirtySize * 6387178279213829201L;
				return;
			} else {
				// pos keeps the request start, and this local dirtyLength, despite sharing the
				// field's name, keeps the original request length; the overlap step below needs
				// both.
				long pos = this.position * 2919194880057752753L;
				int dirtyLength = length;

				// First serves whatever the window already holds. Example: windowStart 1000,
				// windowFill 512, position 1400 and length 300 copy 512 - 400 = 112 bytes from
				// window offset 400, leaving 188.
				if (this.position * 2919194880057752753L >= (this.windowStart * 7541634135136558759L)
						&& this.position * 2919194880057752753L < this.windowStart * 7541634135136558759L
								+ this.windowFill * -333507863) {
					int copyLength;
					if ((copyLength = (int) (this.windowFill * -333507863
							- (this.position * 2919194880057752753L
									- this.windowStart * 7541634135136558759L))) > length) {
						copyLength = length;
					}

					arraycopy(this.windowBuffer,
							(int) (this.position * 2919194880057752753L
									- this.windowStart * 7541634135136558759L),
							readBuffer, offset, copyLength);
					this.position += copyLength * 6387178279213829201L;
					offset += copyLength;
					length -= copyLength;
				}

				// A remainder larger than the whole window goes straight from the file into the
				// caller's array, leaving the window unchanged; the loop stops at end of file with
				// length still positive.
				if (length > this.windowBuffer.length) {
					this.file.seekTo(this.position * 2919194880057752753L);
					this.syncPosition = this.position * 1214829275040286327L;

					int count;
					while (length > 0 && (count = this.file.read(readBuffer, offset, length)) != -1) {
						offset += count;
						length -= count;
						this.syncPosition += count * 4730576851504701351L;
						this.position += count * 6387178279213829201L;
					}
				} else if (length > 0) {
					// Otherwise the window is refilled at the current position, and at most
					// windowFill bytes are copied, fewer near end of file.
					fillWindow();
					int copyLength = length;
					if (length > this.windowFill * -333507863)
						copyLength = this.windowFill * -333507863;

					arraycopy(this.windowBuffer, 0, readBuffer, offset, copyLength);
					offset += copyLength;
					length -= copyLength;
					this.position += copyLength * 6387178279213829201L;
				}

				// Pending writes take precedence over file data: a gap between where the file read
				// stopped and a run starting later is zero-filled, then the part of the run inside
				// the request is copied over.
				if ((dirtyStart * -5559158498415728837L) != -1L) {
					if (this.dirtyStart * -5559158498415728837L > this.position * 2919194880057752753L) {
						if (length > 0) {
							int copyLength;
							if ((copyLength = (int) (this.dirtyStart * -5559158498415728837L
									- this.position * 2919194880057752753L) + offset) > length
											+ offset) {
								copyLength = length + offset;
							}

							while (offset < copyLength) {
								readBuffer[offset++] = 0;
								length--;
								this.position += 6387178279213829201L;
							}
						}
					}

					// start and end bound the overlap of the run with the original request;
					// request 0..100 and run 80..120 give start 80 and end 100, so 20 bytes are
					// taken from writeBuffer offset 0.
					long start = -1L;
					long end = -1L;
					if (this.dirtyStart * -5559158498415728837L >= pos
							&& this.dirtyStart * -5559158498415728837L < pos + dirtyLength) {
						start = this.dirtyStart * -5559158498415728837L;
					} else if (pos >= this.dirtyStart * -5559158498415728837L
							&& pos < this.dirtyStart * -5559158498415728837L
									+ this.dirtyLength * 1081893979) {
						start = pos;
					}

					if (this.dirtyStart * -5559158498415728837L + this.dirtyLength * 1081893979 > pos
							&& this.dirtyStart * -5559158498415728837L
									+ this.dirtyLength * 1081893979 <= pos + dirtyLength) {
						end = this.dirtyStart * -5559158498415728837L + this.dirtyLength * 1081893979;
					} else if (pos + dirtyLength > this.dirtyStart * -5559158498415728837L
							&& pos + dirtyLength <= this.dirtyStart * -5559158498415728837L
									+ this.dirtyLength * 1081893979) {
						end = pos + dirtyLength;
					}

					if (start > -1L && end > start) {
						arraycopy(this.writeBuffer,
								(int) (start - this.dirtyStart * -5559158498415728837L), readBuffer,
								offset + (int) (start - pos), (int) (end - start));
						// If the overlap reaches past where the file read stopped, position jumps
						// to its end and the remainder shrinks, so a read ending inside pending
						// data does not raise EOFException.
						if (end > this.position * 2919194880057752753L) {
							length -= end - this.position * 2919194880057752753L;
							this.position = 6387178279213829201L * end;
						}
					}
				}
			}
		} catch (IOException ex) {
			// On an I/O failure the tracked file pointer is overwritten with a fixed value before
			// the exception is rethrown.
			this.syncPosition = -4730576851504701351L;
			throw ex;
		}

		// Bytes still missing mean end of file was reached; position has already moved past the
		// bytes that were copied.
		if (length > 0)
			throw new EOFException();
	}

	/**
	 * Write to the RandomAccessFile with buffering.
	 *
	 * @param writeBuffer
	 *            The buffer to get write data.
	 * @param offset
	 *            offset in src buf
	 * @param length
	 *            Length of the data to write
	 *
	 * @throws IOException
	 */
	public final void write(final byte[] writeBuffer, int offset, int length) throws IOException {
		try {
			// size grows before any byte reaches the file, so getSize includes pending data.
			if (length + this.position * 2919194880057752753L > size * 6708597326523720073L)
				size = (length + (2919194880057752753L * this.position)) * 1619715810860983481L;

			// A run covers only contiguous bytes, so a write that neither lands inside it nor
			// starts exactly at its end flushes it first; run 100..150 accepts a write at 150 but
			// is flushed by one at 151 or 99.
			if ((dirtyStart * -5559158498415728837L) != -1L
					&& (this.position * 2919194880057752753L < (dirtyStart * -5559158498415728837L)
							|| this.position * 2919194880057752753L > (dirtyStart * -5559158498415728837L)
									+ dirtyLength * 1081893979))
				flushWrite();

			// If the write would pass the buffer's capacity counted from dirtyStart, the buffer is
			// filled to capacity, marked fully used and flushed, and the rest continues below.
			if ((dirtyStart * -5559158498415728837L) != -1L
					&& this.position * 2919194880057752753L + length > (dirtyStart
							* -5559158498415728837L) + this.writeBuffer.length) {
				int copyLength = (int) (this.writeBuffer.length
						- (this.position * 2919194880057752753L
								- (this.dirtyStart * -5559158498415728837L)));
				arraycopy(writeBuffer, offset,
						this.writeBuffer, (int) (this.position * 2919194880057752753L
								- (this.dirtyStart * -5559158498415728837L)), copyLength);
				this.position += copyLength * 6387178279213829201L;
				offset += copyLength;
				length -= copyLength;
				this.dirtyLength = this.writeBuffer.length * 674900947;
				flushWrite();
			}

			// Chunks longer than the write buffer go straight to the file, seeking only when
			// syncPosition differs, and any overlap with the read window is patched so later reads
			// see the new bytes.
			if (length > this.writeBuffer.length) {
				if (this.position * 2919194880057752753L != this.syncPosition
						* -2440560027465476073L) {
					this.file.seekTo(this.position * 2919194880057752753L);
					this.syncPosition = this.position * 1214829275040286327L;
				}

				this.file.write(writeBuffer, offset, length);
				this.syncPosition += length * 4730576851504701351L;
				if (this.syncPosition * -2440560027465476073L > this.fileLength
						* 8974096889506238785L)
					this.fileLength = this.syncPosition * -1001945501943956649L;

				long start = -1L;
				long end = -1L;
				if (this.position * 2919194880057752753L >= this.windowStart
						* 7541634135136558759L
						&& this.position * 2919194880057752753L < this.windowStart
								* 7541634135136558759L + this.windowFill * -333507863)
					start = this.position * 2919194880057752753L;
				else if (this.windowStart * 7541634135136558759L >= this.position
						* 2919194880057752753L
						&& this.windowStart * 7541634135136558759L < this.position
								* 2919194880057752753L + length)
					start = this.windowStart * 7541634135136558759L;

				if (this.position * 2919194880057752753L + length > this.windowStart
						* 7541634135136558759L
						&& this.position * 2919194880057752753L
								+ length <= this.windowStart * 7541634135136558759L
										+ this.windowFill * -333507863)
					end = this.position * 2919194880057752753L + length;
				else if (this.windowStart * 7541634135136558759L + this.windowFill * -333507863 > this.position
						* 2919194880057752753L
						&& this.windowStart * 7541634135136558759L + this.windowFill * -333507863 <= this.position
								* 2919194880057752753L
								+ length)
					end = this.windowStart * 7541634135136558759L + this.windowFill * -333507863;

				if (start > -1L && end > start)
					arraycopy(writeBuffer,
							offset + (int) (start - this.position * 2919194880057752753L),
							this.windowBuffer,
							(int) (start - this.windowStart * 7541634135136558759L),
							(int) (end - start));

				this.position += length * 6387178279213829201L;
			} else if (length > 0) {
				// Opens a new run at the current position when none exists, then copies the bytes
				// at their offset inside the run.
				if (this.dirtyStart * -5559158498415728837L == -1L)
					this.dirtyStart = this.position * 3375092592937264387L;

				arraycopy(writeBuffer, offset,
						this.writeBuffer, (int) (this.position * 2919194880057752753L
								- (this.dirtyStart * -5559158498415728837L)), length);
				this.position += length * 6387178279213829201L;
				// dirtyLength only grows, to the furthest byte written: in a 50-byte run at 100, a
				// 10-byte write at 110 ends at 120 and leaves the length at 50.
				if (this.position * 2919194880057752753L
						- (this.dirtyStart * -5559158498415728837L) > this.dirtyLength * 1081893979)
					this.dirtyLength = (int) (this.position * 2919194880057752753L
							- (this.dirtyStart * -5559158498415728837L)) * 674900947;
			}
		} catch (IOException ex) {
			// The tracked file pointer is overwritten here too before rethrowing.
			this.syncPosition = -4730576851504701351L;
			throw ex;
		}
	}
}
