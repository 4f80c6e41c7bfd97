/**
 * Static helpers over the client's shared global state: emptying caches, friend and ignore list
 * checks against GameApplet's arrays, archive sprite loading, flushing cache files and a
 * size-scaling formula. The helpers keep no state of their own between calls. Each one reads or
 * mutates static arrays and counters owned by other classes, so those must be set up before a
 * helper runs. removeEntry changes the local ignore array and queues an outgoing packet in the
 * same call.
 */
public final class ClientUtils extends LinkedNode {

	static int[] pixelBuffer;
	public static int seed;
	public static Archive loader;
	public int state = 0;
	static ObjectCache table = new ObjectCache(64);

	/**
	 * Empties the overlay cache and the colour cache, skipping either one that has not been
	 * created. loadColorDefinition rebuilds colour entries on its next lookups.
	 */
	static final void flushCaches() {
		if (FloorOverlay.overlayCache != null) {
			FloorOverlay.overlayCache.clear();
		}

		if (Dialogs.colorCache != null) {
			Dialogs.colorCache.clear();
		}

	}


	/**
	 * Linear scan that returns the first entry whose getVersion equals id, or null when nothing
	 * matches or the array is empty. A null array or a null element throws NullPointerException.
	 */
	public static Versioned findById(Versioned[] items, int id) {
		Versioned[] entries = items;

		for (int idx = 0; idx < entries.length; ++idx) {
			Versioned entry = entries[idx];
			if (id == entry.getVersion()) {
				return entry;
			}
		}

		return null;
	}

	   /**
	    * Moves each listed NPC. Empty slots are skipped.
	    */
	   static final void processGroundItems() {
		      // npcIndices maps each position below the stored NPC count to a slot in npcs. That
		      // slot may be empty.
		      for(int i = 0; i < GameApplet.npcCount * 1974577941; ++i) {
			         int cameraIdx = GameApplet.npcIndices[i];
			         Npc controller;
			         if ((controller = GameApplet.npcs[cameraIdx]) != null) {
				            int cameraId = controller.camera.id;
				            SpriteFactory.moveEntity(controller);
			         }
		      }

	   }

	/** Lets both sound players mix their next block while a long load holds up the loop. */
	static void pump() {
		if (GameState.musicPlayer != null) {
			GameState.musicPlayer.fill();
		}

		if (Archive.config != null) {
			Archive.config.fill();
		}
	}

	/**
	 * Flushes in a fixed order: data file, each index file, master index, then primary store. An
	 * exception stops the sequence at that point and is swallowed, so files later in the order are
	 * not flushed in that call.
	 */
	public static void flushAll() {
		try {
			Cp1252Encoder.dataFile.flush();

			for(int i = 0; i < Cp1252Encoder.indexCount * 1014582983; ++i) {
				WorldUtil.indexFiles[i].flush();
			}

			Cp1252Encoder.masterIndexFile.flush();
			Cp1252Encoder.primaryStore.flush();
		} catch (Exception ex) {
			;
		}

	}


	/**
	 * Returns null when Character.loadBytesIfPresent reports false or the archive has no bytes for
	 * the group and file. Otherwise it builds a sprite from those bytes.
	 */
	public static ClippedSprite loadModel(Archive index, Archive archive, int group, int file) {
		if (Character.loadBytesIfPresent(index, group, file)) {
			int fileCopy = file;
			int groupCopy = group;
			Archive archiveCopy = archive;
			byte[] bytes;
			if ((bytes = archiveCopy.getFile(groupCopy, fileCopy)) != null) {
				// Besides the bytes, the sprite takes its offsets, crop sizes, palette and pixels
				// from the static SpriteBuffer arrays.
				ClippedSprite texture = new ClippedSprite(bytes, SpriteBuffer.offsetXs, SpriteBuffer.offsetYs, SpriteBuffer.cropWidths, SpriteBuffer.cropHeights, SpriteBuffer.palette, SpriteBuffer.pixels);
				// Runs only on the success path, after the constructor has read SpriteBuffer.
				SceneCache.clearCaches();
				return texture;
			}
		}

		return null;
	}

	   /**
	    * Whether the name, or a friend's previous name, is on the friend list (compared sanitized
	    * and ignoring case).
	    */
	   static boolean isFriend(String name) {
		      String sanitized = NameFormatter.sanitizeName(name, GameApplet.nameFilter);
		      // If the filter rejects the input, sanitized is null, the loop never runs and the
		      // result is false.
		      for(int idx = 0; sanitized != null && idx < GameApplet.friendsCount * 389772333; ++idx) {
			         ClientCommands friend = GameApplet.clientCommands[idx];
			         // The friend's name and label are each sanitized with the same filter as the
			         // input before the case-insensitive comparison.
			         if(sanitized.equalsIgnoreCase(NameFormatter.sanitizeName(friend.name, GameApplet.nameFilter))
					         || sanitized.equalsIgnoreCase(NameFormatter.sanitizeName(friend.label, GameApplet.nameFilter))) {
				            return true;
			         }
		      }

		      return false;
	   }

	   /**
	    * Removes the first ignore entry matching name and reports it with packet 59.
	    */
	   static final void removeEntry(String name) {
		String sanitized;
		      // Nothing happens for a null name or for one that the filter sanitizes to null.
		      if (name != null && (sanitized = NameFormatter.sanitizeName(name, GameApplet.nameFilter)) != null) {
			         for(int idx = 0; idx < GameApplet.ignoreCount * 601840989; ++idx) {
				            SpriteFactory entry;
				            String entryName;
				            String sanitizedEntry = NameFormatter.sanitizeName(entryName = (entry = GameApplet.spriteFactories[idx]).title, GameApplet.nameFilter);
				            boolean matched;
				            if (name != null && entryName != null) {
					               // If either name begins with '#', the raw strings are compared
					               // exactly. Otherwise the sanitized forms are compared,
					               // case-sensitively.
					               if (!name.startsWith("#") && !entryName.startsWith("#")) {
						                  matched = sanitized.equals(sanitizedEntry);
					               } else {
						                  matched = name.equals(entryName);
					               }
				            } else {
					               matched = false;
				            }

				            if (matched) {
					               // The count drops before the shift, so the loop below copies
					               // each later entry one slot down. The old last slot keeps its
					               // reference.
					               GameApplet.ignoreCount -= 1879695093;

					               for(int idx2 = idx; idx2 < GameApplet.ignoreCount * 601840989; ++idx2) {
						                  GameApplet.spriteFactories[idx2] = GameApplet.spriteFactories[idx2 + 1];
					               }

					               // Records the current tick as the time of the list change.
					               GameApplet.friendsUpdateTick = GameApplet.tickCounter * 1609802529;
					               GameApplet.outBuffer.writeOpcode(59);
					               BitBuffer buffer = GameApplet.outBuffer;
					               String nameCopy = name;
					               // The declared length is the name's character count plus one.
					               buffer.writeLength(name.length() + 1);
					               GameApplet.outBuffer.writeString(name);
					               break;
				            }
			         }

		      }
	   }

	/**
	 * Splits value into its low 7 bits, which are scaled by scale/128 and clamped to 2..126, and
	 * the bits under mask 0xFF80, which are kept as they are. Example: value 0x0140 (low 64, high
	 * 0x0100) with scale 64 gives 64*64/128 = 32, so the result is 0x0120. The input -1 returns a
	 * fixed value instead.
	 */
	static final int scaleSize(int value, int scale) {
		if (value == -1) {
			return 12345678;
		} else {
			int result;
			if ((result = (value & 0x7F) * scale / 128) < 2) {
				result = 2;
			} else if (result > 126) {
				result = 126;
			}

			return result + (value & 0xFF80);
		}
	}
}
