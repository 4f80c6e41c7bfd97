/*
 * The constructor does all the work once: it packs and wraps each group, collects the groups' CRCs
 * into each archive's reference table, and writes each table's CRC and version into the master
 * table. get then only looks up those fixed bytes, with archive 255 meaning the tables.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * The stand-in server's generated cache: 16 archives of named groups of named files, each group
 * packed into an uncompressed container, each archive described by a reference table, and the
 * master table that lists the reference tables' CRCs and versions.
 */
final class StubCache {

	static final int ARCHIVES = 16;
	static final int VERSION = 1;

	/** One archive being filled: group id -> (name, file id -> (name, bytes)). */
	static final class Archive {
		final TreeMap<Integer, String> groupNames = new TreeMap<>();
		final TreeMap<Integer, TreeMap<Integer, String>> fileNames = new TreeMap<>();
		final TreeMap<Integer, TreeMap<Integer, byte[]>> files = new TreeMap<>();
		boolean named;

		Archive add(int group, String groupName, int file, String fileName, byte[] data) {
			groupNames.put(group, groupName);
			fileNames.computeIfAbsent(group, g -> new TreeMap<>()).put(file, fileName);
			files.computeIfAbsent(group, g -> new TreeMap<>()).put(file, data);
			if (groupName != null || fileName != null) {
				named = true;
			}
			return this;
		}

		/** Adds a named single-file group at the next free id. */
		Archive add(String groupName, byte[] data) {
			return add(files.isEmpty() ? 0 : files.lastKey() + 1, groupName, 0, "", data);
		}
	}

	final byte[][] indexes = new byte[ARCHIVES][];
	final Map<Integer, byte[]>[] groups;
	final byte[] master;

	@SuppressWarnings("unchecked")
	StubCache(Archive[] archives) {
		groups = new Map[ARCHIVES];
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(table);
		try {
			for (int a = 0; a < ARCHIVES; a++) {
				groups[a] = new TreeMap<>();
				Archive archive = archives[a] != null ? archives[a] : new Archive();
				int[] crcs = new int[archive.files.size()];
				int i = 0;
				for (Map.Entry<Integer, TreeMap<Integer, byte[]>> group : archive.files.entrySet()) {
					byte[] container = container(pack(group.getValue()));
					groups[a].put(group.getKey(), container);
					crcs[i++] = crc(container);
				}
				indexes[a] = container(referenceTable(archive, crcs));
				out.writeInt(crc(indexes[a]));
				out.writeInt(VERSION);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		master = container(table.toByteArray());
	}

	/** The bytes served for (archive, group), or null where the cache has none. */
	byte[] get(int archive, int group) {
		if (archive == 255) {
			return group == 255 ? master : group < ARCHIVES ? indexes[group] : null;
		}
		return archive < ARCHIVES ? groups[archive].get(group) : null;
	}

	/** A group's payload: one file as it is, several as data followed by a one-chunk size table. */
	private static byte[] pack(TreeMap<Integer, byte[]> files) throws IOException {
		if (files.size() == 1) {
			return files.firstEntry().getValue();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (byte[] data : files.values()) {
			bytes.write(data);
		}
		DataOutputStream out = new DataOutputStream(bytes);
		int previous = 0;
		for (byte[] data : files.values()) {
			out.writeInt(data.length - previous);
			previous = data.length;
		}
		out.writeByte(1);
		return bytes.toByteArray();
	}

	/** Reference table, format 6: version, named flag, ids, name hashes, CRCs, versions, file ids. */
	private static byte[] referenceTable(Archive archive, int[] crcs) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(6);
		out.writeInt(VERSION);
		out.writeByte(archive.named ? 1 : 0);
		out.writeShort(archive.files.size());
		int previous = 0;
		for (int group : archive.files.keySet()) {
			out.writeShort(group - previous);
			previous = group;
		}
		if (archive.named) {
			for (int group : archive.files.keySet()) {
				out.writeInt(hash(archive.groupNames.get(group)));
			}
		}
		for (int crc : crcs) {
			out.writeInt(crc);
		}
		for (int i = 0; i < crcs.length; i++) {
			out.writeInt(VERSION);
		}
		for (TreeMap<Integer, byte[]> files : archive.files.values()) {
			out.writeShort(files.size());
		}
		for (TreeMap<Integer, byte[]> files : archive.files.values()) {
			previous = 0;
			for (int file : files.keySet()) {
				out.writeShort(file - previous);
				previous = file;
			}
		}
		if (archive.named) {
			for (Map.Entry<Integer, TreeMap<Integer, String>> group : archive.fileNames.entrySet()) {
				for (String name : group.getValue().values()) {
					out.writeInt(hash(name));
				}
			}
		}
		return bytes.toByteArray();
	}

	/** Container of compression type 0: [0][length][data]. */
	static byte[] container(byte[] data) {
		byte[] out = new byte[data.length + 5];
		out[1] = (byte) (data.length >>> 24);
		out[2] = (byte) (data.length >>> 16);
		out[3] = (byte) (data.length >>> 8);
		out[4] = (byte) data.length;
		System.arraycopy(data, 0, out, 5, data.length);
		return out;
	}

	static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, data.length);
		return (int) crc.getValue();
	}

	/** The client's name hash: h * 31 + byte over the lower-cased name; no name hashes to 0. */
	static int hash(String name) {
		int hash = 0;
		if (name != null) {
			for (char c : name.toLowerCase().toCharArray()) {
				hash = hash * 31 + (c & 0xff);
			}
		}
		return hash;
	}
}
