/*
 * Builds cache bytes by hand with DataOutputStream and feeds them to the real decoders. A
 * container is a compression byte, the packed length and, when compressed, the unpacked length,
 * followed by the packed bytes. One test loads a reference table naming group 3 and its two files,
 * stores a gzipped group straight into the archive and looks files up by name and by id; the other
 * runs a bzip2 container through ArchiveCompression.decompress.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

/** The cache's archives: a reference table with names, a compressed group of two files, and the bzip2 container. */
public class ArchiveTest {

	/**
	 * compression 0 stores the bytes as they are and writes no unpacked length, so unpacked may be
	 * null then; container(0, null, five bytes) gives 1 + 4 + 5 = 10 bytes.
	 */
	private static byte[] container(int compression, byte[] unpacked, byte[] packed) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(compression);
		out.writeInt(packed.length);
		if (compression != 0) {
			out.writeInt(unpacked.length);
		}
		out.write(packed);
		return bytes.toByteArray();
	}

	@Test
	public void filesAreFoundByNameInAGzippedGroup() throws Exception {
		// Reference table, format 6: one group (id 3, "title") holding files 0 ("a") and 1 ("b").
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		DataOutputStream t = new DataOutputStream(table);
		// The name hashes written below come from ExperienceTable.hashString, so getGroupId and
		// getFileByName must hash "title", "a" and "b" the same way for the lookups to succeed.
		t.writeByte(6);
		t.writeInt(1);
		t.writeByte(1);
		t.writeShort(1);
		t.writeShort(3);
		t.writeInt(ExperienceTable.hashString("title"));
		t.writeInt(0);
		t.writeInt(1);
		t.writeShort(2);
		t.writeShort(0);
		t.writeShort(1);
		t.writeInt(ExperienceTable.hashString("a"));
		t.writeInt(ExperienceTable.hashString("b"));
		// The braces make an empty anonymous subclass; the table is loaded into it from an
		// uncompressed container.
		Archive archive = new Archive(false, true) {
		};
		archive.load(container(0, null, table.toByteArray()));

		byte[] a = "first".getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = "second file".getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream group = new ByteArrayOutputStream();
		DataOutputStream g = new DataOutputStream(group);
		// The group body is the files back to back, then their sizes: the second written as a
		// difference, 11 - 5 = 6, then a final byte 1.
		g.write(a);
		g.write(b);
		g.writeInt(a.length);
		g.writeInt(b.length - a.length);
		g.writeByte(1);
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream zip = new GZIPOutputStream(gz)) {
			zip.write(group.toByteArray());
		}
		// The unpacked length is the raw group's 5 + 11 + 4 + 4 + 1 = 25 bytes, while the packed
		// bytes are the gzip stream.
		byte[] packed = container(2, group.toByteArray(), gz.toByteArray());
		// The stored copy carries the group's version in two trailing bytes.
		byte[] stored = java.util.Arrays.copyOf(packed, packed.length + 2);
		// Placed straight into groupData, so the lookups below read this group without any loading
		// from disk.
		archive.groupData[3] = stored;

		// A name whose hash is not in the table gives -1 rather than an exception.
		assertEquals(3, archive.getGroupId("title"));
		assertEquals(-1, archive.getGroupId("missing"));
		// Both lookups must split the group at the 5 byte boundary to return exactly "second file"
		// and "first".
		assertArrayEquals(b, archive.getFileByName("title", "b"));
		assertArrayEquals(a, archive.getFile(3, 0));
	}

	@Test
	public void bzip2ContainerIsDecoded() throws Exception {
		// The text repeats three times so bzip2 has something to compress; container writes
		// text.length as the unpacked size.
		byte[] text = "The quick brown fox jumps over the lazy dog. The quick brown fox jumps over the lazy dog. The quick brown fox jumps over the lazy dog. "
				.getBytes(StandardCharsets.ISO_8859_1);
		// bzip2 of the text, level 9, without the 4-byte "BZh9" file header.
		byte[] packed = { 49, 65, 89, 38, 83, 89, 64, 50, -70, -100, 0, 0, 16, 19, -128, 64, 1, 4, 0, 63, -1, -1, -16, 32, 0, 72, -49,
				-3, 82, -126, 100, -62, 51, 72, -38, -101, 68, 43, -11, 81, -22, 52, 52, 50, 98, 52, 54, -120, 104, -23, -77, -90, 73,
				-95, 55, -73, -106, -24, 73, 9, 84, -94, -73, 14, 90, -88, -75, -15, 6, 34, -108, 16, -28, -12, -4, 67, -93, -30, -94,
				10, 41, 1, -116, -79, 98, -30, -18, 72, -89, 10, 18, 8, 6, 87, 83, -128 };
		// The array holds the compressed blocks only, so decompress must work without the
		// four-byte file header.
		assertArrayEquals(text, ArchiveCompression.decompress(container(1, text, packed)));
	}
}
