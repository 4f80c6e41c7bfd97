/**
 * Reads a packed index of groups and files, then fetches, decrypts, decompresses and splits group
 * data into single files when they are asked for. load parses the index into arrays keyed by group
 * id and, when names are present, into hash lookups; it must run before any other method, since
 * every array starts null. Raw group bytes live in groupData and are supplied through loadGroup,
 * which does nothing in this class. decodeGroup turns them into per-file entries in fileData.
 * Fetch methods first try decodeGroup, then call loadGroup and retry once, returning null if the
 * bytes are still absent.
 */
public abstract class Archive {

	/** The same as {@link #getGroupId(String)}. */
	public final int getGroupIdByName(String name) { return this.getGroupId(name); }

	static Config config;

	static int sharedCount;

	static FileRequest binaryArchive;

	/**
	 * Per-group integer read from the index, indexed by group id; decodeGroup only puts it into
	 * its error details.
	 */
	int[] fileIds;

	int[] fileKeys;

	/**
	 * Number of files in each group, indexed by group id; decodeGroup uses it as the count of
	 * valid entries in groupFileIds.
	 */
	int[] fileSizes;

	/**
	 * Group ids in index order, ascending because they are read as running sums; gaps between them
	 * leave unused slots in every id-indexed array.
	 */
	private int[] groupIds;

	/**
	 * File ids of each group in index order, also built from running sums.
	 */
	int[][] groupFileIds;

	private int[] groupHashes;

	private IndexLookup groupLookup;

	/**
	 * Name hashes of each group's files, indexed by file id; null when the index had no names.
	 */
	private int[][] fileHashes;

	/**
	 * Split files per group, indexed by file id; a slot stays null until decodeGroup fills the
	 * whole group at once.
	 */
	Object[][] fileData;

	private IndexLookup[] fileLookup;

	/**
	 * CRC-32 of the index bytes exactly as passed to load, before decompression; decode error
	 * details repeat it.
	 */
	public int hash;

	/**
	 * Raw, still packed bytes of each group, indexed by group id; null until loadGroup supplies
	 * them.
	 */
	Object[] groupData;

	/**
	 * When set, a group's raw bytes are dropped once they decompress, so a later re-decode needs a
	 * fresh loadGroup.
	 */
	private boolean discardAfterLoad;

	/**
	 * When set, decoded files are kept as plain byte arrays and getFileWithKeys empties each slot
	 * after returning it; otherwise entries are wrapped by WorldUtil.wrapBuffer and stay.
	 */
	private boolean keepDecoded;

	static LocTypeLoader locTypeLoader = new LocTypeLoader();

	static int sharedIndex = 0;

	private int groupCount;

	/**
	 * Only formats 5 to 7 are accepted and any other first byte throws. Format 6 and up carry an
	 * extra int that is read and ignored, and format 7 reads counts and id deltas as smart ints
	 * instead of unsigned shorts.
	 */
	final void load(byte[] data) {
		this.hash = NpcProtocol.crc32(data, 0, data.length) * -1190064981;
		PacketBuffer buffer = new PacketBuffer(Clock2.decompress(data));
		int format = buffer.readUnsignedByte();
		if (format >= 5 && format <= 7) {
			if (format >= 6) {
				buffer.readInt();
			}

			int named = buffer.readUnsignedByte();
			if (format >= 7) {
				this.groupCount = buffer.readSmartInt() * -1593896223;
			} else {
				this.groupCount = buffer.readUnsignedShort() * -1593896223;
			}

			// Group ids are deltas: reading 0, 2, 3 gives ids 0, 2, 5, so maxGroupId is 5 and each
			// id-indexed array gets six slots, with slots 1, 3 and 4 left empty.
			int accumulator = 0;
			int maxGroupId = -1;
			this.groupIds = new int[this.groupCount * 103919905];
			int index;
			if (format >= 7) {
				for (index = 0; index < this.groupCount * 103919905; ++index) {
					accumulator += buffer.readSmartInt();
					this.groupIds[index] = accumulator;
					if (this.groupIds[index] > maxGroupId) {
						maxGroupId = this.groupIds[index];
					}
				}
			} else {
				for (index = 0; index < this.groupCount * 103919905; ++index) {
					accumulator += buffer.readUnsignedShort();
					this.groupIds[index] = accumulator;
					if (this.groupIds[index] > maxGroupId) {
						maxGroupId = this.groupIds[index];
					}
				}
			}

			this.fileIds = new int[maxGroupId + 1];
			this.fileKeys = new int[maxGroupId + 1];
			this.fileSizes = new int[maxGroupId + 1];
			this.groupFileIds = new int[maxGroupId + 1][];
			this.groupData = new Object[maxGroupId + 1];
			this.fileData = new Object[maxGroupId + 1][];
			// Name hashes exist only when the flag byte is non-zero; without them groupLookup and
			// fileLookup stay null, and every name-based method throws a NullPointerException.
			if (named != 0) {
				this.groupHashes = new int[maxGroupId + 1];
				for (index = 0; index < this.groupCount * 103919905; ++index) {
					this.groupHashes[this.groupIds[index]] = buffer.readInt();
				}

				this.groupLookup = new IndexLookup(this.groupHashes);
			}

			// These tables follow the same group order as groupIds, each value stored at that
			// group's id.
			for (index = 0; index < this.groupCount * 103919905; ++index) {
				this.fileIds[this.groupIds[index]] = buffer.readInt();
			}

			for (index = 0; index < this.groupCount * 103919905; ++index) {
				this.fileKeys[this.groupIds[index]] = buffer.readInt();
			}

			for (index = 0; index < this.groupCount * 103919905; ++index) {
				this.fileSizes[this.groupIds[index]] = buffer.readUnsignedShort();
			}

			int groupId;
			int fileCount;
			int fileAccumulator;
			if (format >= 7) {
				for (index = 0; index < this.groupCount * 103919905; ++index) {
					groupId = this.groupIds[index];
					// Each group's file ids are running sums as well, and its file array is sized
					// by the largest id plus one, so fetch methods can range-check a file id
					// against fileData[group].length.
					fileCount = this.fileSizes[groupId];
					fileAccumulator = 0;
					int maxFileId = -1;
					this.groupFileIds[groupId] = new int[fileCount];

					for (int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
						this.groupFileIds[groupId][fileIndex] = fileAccumulator += buffer.readSmartInt();
						if (this.groupFileIds[groupId][fileIndex] > maxFileId) {
							maxFileId = this.groupFileIds[groupId][fileIndex];
						}
					}

					this.fileData[groupId] = new Object[maxFileId + 1];
				}
			} else {
				for (index = 0; index < this.groupCount * 103919905; ++index) {
					groupId = this.groupIds[index];
					fileCount = this.fileSizes[groupId];
					fileAccumulator = 0;
					int maxFileId = -1;
					this.groupFileIds[groupId] = new int[fileCount];

					for (int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
						this.groupFileIds[groupId][fileIndex] = fileAccumulator += buffer.readUnsignedShort();
						if (this.groupFileIds[groupId][fileIndex] > maxFileId) {
							maxFileId = this.groupFileIds[groupId][fileIndex];
						}
					}

					this.fileData[groupId] = new Object[maxFileId + 1];
				}
			}

			if (named != 0) {
				this.fileHashes = new int[maxGroupId + 1][];
				this.fileLookup = new IndexLookup[maxGroupId + 1];

				for (index = 0; index < this.groupCount * 103919905; ++index) {
					groupId = this.groupIds[index];
					fileCount = this.fileSizes[groupId];
					// Sized to the file array rather than the file count, because hashes are
					// stored by file id.
					this.fileHashes[groupId] = new int[this.fileData[groupId].length];

					for (fileAccumulator = 0; fileAccumulator < fileCount; ++fileAccumulator) {
						this.fileHashes[groupId][this.groupFileIds[groupId][fileAccumulator]] = buffer.readInt();
					}

					this.fileLookup[groupId] = new IndexLookup(this.fileHashes[groupId]);
				}
			}

		} else {
			throw new RuntimeException("");
		}
	}

	/**
	 * Does nothing in this class; releaseGroup calls it with a resolved group id.
	 */
	void prepareGroup(int group) {
	}

	public final byte[] getFile(int group, int file) {
		return this.getFileWithKeys(group, file, (int[]) null);
	}

	/** The same as {@link #getFileWithKeys}. */
	public final byte[] getFile(int group, int file, int[] keys) { return this.getFileWithKeys(group, file, keys); }

	public final byte[] getFileWithKeys(int group, int file, int[] keys) {
		// Out-of-range ids, or a group without a file array, return null instead of throwing.
		if (group >= 0 && group < this.fileData.length && this.fileData[group] != null && file >= 0 && file < this.fileData[group].length) {
			if (this.fileData[group][file] == null) {
				// A failed decode means groupData is missing, so loadGroup is asked once for the
				// bytes before a single retry.
				boolean decoded = this.decodeGroup(group, keys);
				if (!decoded) {
					this.loadGroup(group);
					decoded = this.decodeGroup(group, keys);
					if (!decoded) {
						return null;
					}
				}
			}

			byte[] bytes = Config.unwrap(this.fileData[group][file], false);
			// With keepDecoded set the slot is emptied, so the next request for it decodes the
			// group again, from groupData or after another loadGroup.
			if (this.keepDecoded) {
				this.fileData[group][file] = null;
			}

			return bytes;
		} else {
			return null;
		}
	}

	/**
	 * Asks loadGroup for every group that lacks raw bytes and returns false if any are still
	 * missing; it does not stop at the first miss, so each group gets its request.
	 */
	public final boolean isLoaded() {
		boolean loaded = true;

		for (int index = 0; index < this.groupIds.length; ++index) {
			int groupId = this.groupIds[index];
			if (this.groupData[groupId] == null) {
				this.loadGroup(groupId);
				if (this.groupData[groupId] == null) {
					loaded = false;
				}
			}
		}

		return loaded;
	}

	void loadGroup(int group) {
	}

	Archive(boolean discardAfterLoad, boolean keepDecoded) {
		this.discardAfterLoad = discardAfterLoad;
		this.keepDecoded = keepDecoded;
	}

	public final int getFileIdByName(int group, String name) {
		// Names are lowercased before hashing, so lookups ignore case.
		name = name.toLowerCase();
		int nameHash = ExperienceTable.hashString(name);
		return this.fileLookup[group].indexOf(nameHash);
	}

	public final byte[] getFileByName(String group, String file) {
		group = group.toLowerCase();
		file = file.toLowerCase();
		int groupHash = ExperienceTable.hashString(group);
		int groupId = this.groupLookup.indexOf(groupHash);
		int fileHash = ExperienceTable.hashString(file);
		int fileId = this.fileLookup[groupId].indexOf(fileHash);
		return this.getFileWithKeys(groupId, fileId, (int[]) null);
	}

	public final boolean tryLoadFile(String group, String file) {
		group = group.toLowerCase();
		file = file.toLowerCase();
		int groupHash = ExperienceTable.hashString(group);
		int groupId = this.groupLookup.indexOf(groupHash);
		int fileHash = ExperienceTable.hashString(file);
		int fileId = this.fileLookup[groupId].indexOf(fileHash);
		return this.isFileReady(groupId, fileId);
	}

	public final boolean tryLoadFileByName(String name) {
		int groupId = this.getGroupId("");
		return groupId != -1 ? this.tryLoadFile("", name) : this.tryLoadFile(name, "");
	}

	public final void releaseGroup(String name) {
		name = name.toLowerCase();
		int nameHash = ExperienceTable.hashString(name);
		int groupId = this.groupLookup.indexOf(nameHash);
		// Only ids of zero or more reach prepareGroup; other lookup results are ignored.
		if (groupId >= 0) {
			this.prepareGroup(groupId);
		}

	}

	public final int getGroupId(String name) {
		name = name.toLowerCase();
		int nameHash = ExperienceTable.hashString(name);
		return this.groupLookup.indexOf(nameHash);
	}

	/**
	 * Same path as getFileWithKeys without keys, except the slot is never emptied, whatever
	 * keepDecoded says.
	 */
	public final byte[] getFileDecoded(int group, int file) {
		if (group >= 0 && group < this.fileData.length && this.fileData[group] != null && file >= 0 && file < this.fileData[group].length) {
			if (this.fileData[group][file] == null) {
				boolean decoded = this.decodeGroup(group, (int[]) null);
				if (!decoded) {
					this.loadGroup(group);
					decoded = this.decodeGroup(group, (int[]) null);
					if (!decoded) {
						return null;
					}
				}
			}

			byte[] bytes = Config.unwrap(this.fileData[group][file], false);
			return bytes;
		} else {
			return null;
		}
	}

	public final byte[] getGroupFiles(int id) {
		// With a single group, id is a file id in group 0; otherwise id is a group that must have
		// exactly one file slot, or the call throws.
		if (this.fileData.length == 1) {
			return this.getFileWithKeys(0, id, (int[]) null);
		} else if (this.fileData[id].length == 1) {
			return this.getFileWithKeys(id, 0, (int[]) null);
		} else {
			throw new RuntimeException();
		}
	}

	/**
	 * Returns false only when raw bytes are missing, and true without work when every listed file
	 * slot is already filled, so reading one file decodes the whole group.
	 */
	private boolean decodeGroup(int group, int[] keys) {
		if (this.groupData[group] == null) {
			return false;
		} else {
			int fileCount = this.fileSizes[group];
			int[] fileIdsInGroup = this.groupFileIds[group];
			Object[] files = this.fileData[group];
			boolean complete = true;

			for (int index = 0; index < fileCount; ++index) {
				if (files[fileIdsInGroup[index]] == null) {
					complete = false;
					break;
				}
			}

			if (complete) {
				return true;
			} else {
				byte[] packed;
				// Decryption runs only for a key array with a non-zero word, which must then hold
				// at least four ints.
				if (keys != null && (keys[0] != 0 || keys[1] != 0 || keys[2] != 0 || keys[3] != 0)) {
					packed = Config.unwrap(this.groupData[group], true);
					PacketBuffer cipherBuffer = new PacketBuffer(packed);
					int packedLength = cipherBuffer.data.length;
					// Only whole 8-byte blocks are decrypted: a 29-byte payload gives (29 - 5) / 8
					// = 3 blocks, and bytes past them stay as they are.
					int blockCount = (packedLength - 5) / 8;
					int savedOffset = cipherBuffer.offset * 1736753585;
					cipherBuffer.offset = -2070117227;

					// XTEA-decrypt the 8-byte blocks in place with the supplied keys
					int block;
					int first;
					for (block = 0; block < blockCount; ++block) {
						first = cipherBuffer.readInt();
						int second = cipherBuffer.readInt();
						int sum = -957401312;
						int rounds = 32;

						while (rounds-- > 0) {
							second -= first + (first << 4 ^ first >>> 5) ^ keys[sum >>> 11 & 3] + sum;
							sum -= -1640531527;
							first -= second + (second << 4 ^ second >>> 5) ^ keys[sum & 3] + sum;
						}

						cipherBuffer.offset -= 1841773192;
						cipherBuffer.putInt(first);
						cipherBuffer.putInt(second);
					}

					cipherBuffer.offset = savedOffset * 1303963473;
				} else {
					packed = Config.unwrap(this.groupData[group], false);
				}

				byte[] unpacked;
				// A failure is rethrown as a WrappedException listing whether keys were given, the
				// group, packed length, CRCs of the whole payload and of all but its last two
				// bytes, the group's fileIds value and the archive hash; an existing
				// WrappedException only gets these appended.
				try {
					unpacked = Clock2.decompress(packed);
				} catch (RuntimeException exception) {
					String details = (keys != null) + "," + group + "," + packed.length + ",";
					int checksum = NpcProtocol.crc32(packed, 0, packed.length);
					details = details + checksum + ",";
					checksum = NpcProtocol.crc32(packed, 0, packed.length - 2);
					details = details + checksum + "," + this.fileIds[group] + "," + this.hash * -212693501;
					RuntimeException cause = exception;
					WrappedException wrapped;
					if (exception instanceof WrappedException) {
						wrapped = (WrappedException) cause;
						wrapped.message = wrapped.message + ' ' + details;
					} else {
						wrapped = new WrappedException(cause, details);
					}

					throw wrapped;
				}

				if (this.discardAfterLoad) {
					this.groupData[group] = null;
				}

				// A multi-file group is stored in chunks, each holding one piece of every file in
				// order; the table has one int per file per chunk, each a delta on the previous
				// file's piece length within that chunk.
				if (fileCount > 1) {
					// The chunk size table sits at the end, followed by the chunk count byte
					int tableOffset = unpacked.length - 1;
					int chunkCount = unpacked[tableOffset] & 255;
					// The table is chunkCount * fileCount ints of 4 bytes, so 2 chunks of 3 files
					// take 24 bytes before the count byte.
					tableOffset -= chunkCount * fileCount << 2;
					PacketBuffer tableBuffer = new PacketBuffer(unpacked);
					int[] sizes = new int[fileCount];
					tableBuffer.offset = tableOffset * 1303963473;

					int fileIndex;
					int chunkSize;
					// First pass only totals sizes: one chunk with deltas 3 then 2 gives file 0
					// three bytes and file 1 five.
					for (int chunk = 0; chunk < chunkCount; ++chunk) {
						chunkSize = 0;

						for (fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
							chunkSize += tableBuffer.readInt();
							sizes[fileIndex] += chunkSize;
						}
					}

					byte[][] fileBytes = new byte[fileCount][];

					for (fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
						fileBytes[fileIndex] = new byte[sizes[fileIndex]];
						// Sizes go back to zero so the second pass can reuse them as write
						// positions.
						sizes[fileIndex] = 0;
					}

					tableBuffer.offset = tableOffset * 1303963473;
					int sourceOffset = 0;

					// Second pass rereads the same table and copies pieces from the front of
					// unpacked, which is laid out chunk by chunk, file by file.
					for (int chunk = 0; chunk < chunkCount; ++chunk) {
						int length = 0;

						for (int file = 0; file < fileCount; ++file) {
							length += tableBuffer.readInt();
							System.arraycopy(unpacked, sourceOffset, fileBytes[file], sizes[file], length);
							sizes[file] += length;
							sourceOffset += length;
						}
					}

					for (fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
						if (!this.keepDecoded) {
							files[fileIdsInGroup[fileIndex]] = WorldUtil.wrapBuffer(fileBytes[fileIndex], false);
						} else {
							files[fileIdsInGroup[fileIndex]] = fileBytes[fileIndex];
						}
					}
				} else if (!this.keepDecoded) {
					files[fileIdsInGroup[0]] = WorldUtil.wrapBuffer(unpacked, false);
				} else {
					files[fileIdsInGroup[0]] = unpacked;
				}

				return true;
			}
		}
	}

	/**
	 * Empties every file slot but keeps groupData, so later reads split groups again from whatever
	 * raw bytes are still held.
	 */
	public final void reset() {
		for (int group = 0; group < this.fileData.length; ++group) {
			if (this.fileData[group] != null) {
				for (int file = 0; file < this.fileData[group].length; ++file) {
					this.fileData[group][file] = null;
				}
			}
		}

	}

	/**
	 * Counts a file as ready when it is decoded or its group's raw bytes are present, so true does
	 * not promise a successful decode; a miss triggers one loadGroup call.
	 */
	public final boolean isFileReady(int group, int file) {
		if (group >= 0 && group < this.fileData.length && this.fileData[group] != null && file >= 0 && file < this.fileData[group].length) {
			if (this.fileData[group][file] != null) {
				return true;
			} else if (this.groupData[group] != null) {
				return true;
			} else {
				this.loadGroup(group);
				if (this.groupData[group] != null) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}
}
