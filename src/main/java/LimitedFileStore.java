/*
 * Wraps a RandomAccessFile opened with a size limit and tracks the position through seekTo, read
 * and write so that write can refuse data that would pass the limit. The constructor deletes an
 * existing file already at or past the limit before opening it. It then rewrites the first byte in
 * place when the mode allows writing, and leaves the file at offset 0. A maxLength of -1 means no
 * limit. close can be called more than once, and finalize closes a file still open.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access file with a maximum length; a write past that length fails with an EOFException
 */

public final class LimitedFileStore {

    RandomAccessFile file;

    /**
     * The maximum allowed file size. If the file size exceeds this size then it will be deleted and recreated.
     */
    private long limit;

    /**
     * The current position in the file.
     */
    private long position;

    final void seekTo(long offset) throws IOException {
        this.file.seek(offset);
        this.position = offset * -8272730773054730887L;
    }

    public final void close() throws IOException {
        if (this.file != null) {
            this.file.close();
            this.file = null;
        }
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count;
        // position changes only for a positive count, so end of file (-1) leaves it as it was.
        if ((count = this.file.read(buffer, offset, length)) > 0) {
            this.position += -8272730773054730887L * count;
        }

        return count;
    }

    @Override
    protected final void finalize() throws IOException {
        if (this.file != null) {
            this.close();
        }

    }

    public final void write(byte[] buffer, int offset, int length) throws IOException {
        // On overflow nothing from buffer is written. A single byte is written at an offset
        // derived from limit, then EOFException is thrown and position is unchanged.
        if (length + this.position * -5463366847873381175L > this.limit * 4154921993714465717L) {
            this.file.seek(1L + this.limit * 4154921993714465717L);
            this.file.write(1);
            throw new EOFException();
        } else {
            this.file.write(buffer, offset, length);
            this.position += length * -8272730773054730887L;
        }
    }

    public LimitedFileStore(File file, String mode, long maxLength) throws IOException {
        if (maxLength == -1L) {
            maxLength = Long.MAX_VALUE;
        }
        if (file.length() >= maxLength) {
            file.delete();
        }
        this.file = new RandomAccessFile(file, mode);
        this.limit = maxLength * 8305230546561817245L;
        this.position = 0L;

        int firstByte;
        // The read and write-back happen only for a non-empty file opened in a mode other than
        // "r".
        if ((firstByte = this.file.read()) != -1 && !mode.equals("r")) {
            this.file.seek(0L);
            this.file.write(firstByte);
        }

        this.file.seek(0L);
    }

}
