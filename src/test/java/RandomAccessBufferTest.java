/*
 * Exercises RandomAccessBuffer over a LimitedFileStore backed by temporary files. It writes 300
 * bytes at offset 10 and reads them back in whole and from the middle. It then checks that a write
 * past the store's size cap fails.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import org.junit.Test;

/** The disk cache's buffered file: what is written is read back, across the read window, and the size limit holds. */
public class RandomAccessBufferTest {

	@Test
	public void writesAreReadBackThroughTheWindow() throws Exception {
		File f = File.createTempFile("cache", ".dat");
		f.deleteOnExit();
		// A 64-byte window is much smaller than the 300-byte data, so both the write and the read
		// must cross several window boundaries.
		RandomAccessBuffer buf = new RandomAccessBuffer(new LimitedFileStore(f, "rw", 100000L), 64, 0);
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) {
			// Distinct, repeating byte pattern so a misplaced byte shows up in the comparison.
			data[i] = (byte) (i * 7);
		}
		buf.seek(10L);
		buf.write(data, 0, data.length);
		// Size is the end of the highest byte written: offset 10 plus 300 bytes gives 310.
		assertEquals(310L, buf.getSize());
		byte[] back = new byte[data.length];
		buf.seek(10L);
		buf.read(back, 0, back.length);
		assertArrayEquals(data, back);
		byte[] tail = new byte[5];
		buf.seek(300L);
		buf.read(tail, 0, 5);
		// File position 300 is 290 bytes into the data, because the data began at offset 10.
		assertEquals(data[290], tail[0]);
	}

	@Test
	public void writePastTheLimitFails() throws Exception {
		File f = File.createTempFile("cache", ".idx");
		f.deleteOnExit();
		// Limit of 16 bytes: the first write fills it exactly, so the next single byte has to
		// raise EOFException.
		LimitedFileStore store = new LimitedFileStore(f, "rw", 16L);
		store.write(new byte[16], 0, 16);
		try {
			store.write(new byte[1], 0, 1);
			fail("a write past the limit must fail");
		} catch (EOFException expected) {
		}
		store.close();
	}
}
