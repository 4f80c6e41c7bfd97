/**
 * Holds title and login screen state, such as the typed username and password and the chosen login
 * box, and decodes the per-tick NPC update packet into GameApplet's NPC tables. readLocalNpcs
 * reads GameApplet.inBuffer in three passes. First a bit-packed section moves or drops the NPCs
 * already tracked and adds new ones. Then a byte-aligned section applies masked updates for each
 * NPC queued in updatedIds. Last, a cleanup frees removed NPCs and checks that the packet was read
 * exactly to its end. crc32 and getSubEntry are standalone helpers.
 */
public final class NpcProtocol {

	static IndexedSprite spriteA;

	static IndexedSprite spriteB;

	static IndexedSprite spriteC;

	static Sprite mapCache;

	static boolean loaded;

	static IndexedSprite[] tiles;

	static int loadedCount;

	static Sprite spriteCache;

	static int pendingCount;

	/** X of the title screen's left edge, centring 765 pixels on the canvas. */
	static int panelX = 0;
	/** X of the login box: panelX + 202. */
	static int offsetX = 0 * -2012744469 - 1809848210;
	/** Per-row sway of the title flames, shifted up as they rise. */
	static int[] fadeTable = new int[256];
	/** Counters that blend the flame palette towards the second or third palette. */
	static int fadeIn;
	static int fadeOut;
	static int wavePhase;
	static int scrollOffset;
	static int pendingDrops;
	/** Flame steps still to simulate before the next title frame. */
	static int pendingSimulation;
	static boolean titleVisible;
	static boolean titleAnimating;
	static int inputOffset = 0;
	static int scrollPos = 0;
	static int lineCount = 0;
	static int colorIndex = 0;
	static int effectIndex = 0;
	static int wrapWidth = 0;
	static int loadingBarWidth = -956072434;
	static String username = "";
	static String password = "";
	/** The characters that may be typed into the login name and password. */
	static final String usernameCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
	/** The characters of an authenticator code. */
	static final String codeCharacters = "1234567890";
	/** The login box shown: 0 welcome, 2 username and password, 4 authenticator code, 5 recovery. */
	static int loginIndex;
	/** The login box field being typed into: 0 username, 1 password. */
	static int currentField;
	static String responseTop = "";
	static String responseMiddle = "";
	static String responseBottom = "";
	static boolean worldSelectOpen;
	static boolean rememberDevice;
	static int cursorPos = 0;
	static String labelText = "";
	static String promptText = "";
	static String titleText = "";
	static String statusText = "";
	static String errorText = "";
	static ScriptMode mode = ScriptMode.newLogin;
	static boolean enabledFlag = true;
	static int retryCount = 0;
	static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
	static String digits = "1234567890";
	static boolean debugFlag = false;
	static int hoveredWorld = -806313189;

	/**
	 * Runs a reflected, byte-at-a-time table update over data[start, end), starting from all ones
	 * and complementing at the end; an empty range returns ~(-1) = 0.
	 */
	public static int crc32(byte[] data, int start, int end) {
		int crc = -1;
		for (int index = start; index < end; index++) {
			crc = crc >>> 8 ^ PacketBuffer.CRC_TABLE[(crc ^ data[index]) & 255];
		}
		int result;
		return result = ~crc;
	}

	/**
	 * tableId must be present in lookupMap; a subId below 0 or at or past the table's count gives
	 * null.
	 */
	static SceneTile getSubEntry(int tableId, int subId) {
		SpriteTable table = (SpriteTable) PacketProcessor.lookupMap
				.get(tableId);
		if (subId >= 0 && subId < table.count * 20030413) {
			return table.entries[subId];
		}
		return null;
	}

	/**
	 * Expects inBuffer to hold the whole packet and packetLength its size. The removed and updated
	 * counts are reset here, and both lists are filled for the later passes.
	 */
	static void readLocalNpcs(boolean wideCoords) {
		GameApplet.removedCount = 0;
		GameApplet.updatedCount = 0;
		GameApplet.inBuffer.startBitAccess();
		int count;
		// The 8-bit count says how many tracked NPCs the server still lists, in npcIndices order;
		// those past it are queued for removal. Example: 10 tracked and count 7 queue indices 7, 8
		// and 9.
		if ((count = GameApplet.inBuffer.readBits(8)) < GameApplet.npcCount * 1974577941) {
			for (int i = count; i < GameApplet.npcCount * 1974577941; i++) {
				GameApplet.removedIds[(GameApplet.removedCount += 880507307)
						* -807159549 - 1] = GameApplet.npcIndices[i];
			}
		}
		// More entries than are tracked cannot be matched to npcIndices, so the packet is
		// rejected.
		if (count > GameApplet.npcCount * 1974577941) {
			throw new RuntimeException("local npcs more than num local stored");
		}
		// npcIndices is rebuilt in place from slot 0; each write lands at or before the slot being
		// read, so no unread entry is overwritten.
		GameApplet.npcCount = 0;
		for (int i = 0; i < count; i++) {
			int npcId = GameApplet.npcIndices[i];
			Npc npc = GameApplet.npcs[npcId];
			int flagBit;
			// A 0 bit means no change: the NPC is kept and stamped with this tick.
			if ((flagBit = GameApplet.inBuffer.readBits(1)) == 0) {
				GameApplet.npcIndices[(GameApplet.npcCount += 1449151549)
						* 1974577941 - 1] = npcId;
				npc.lastCycle = GameApplet.tickCount * 489897939;
			} else {
				int mode;
				// Mode 0 keeps the NPC and queues a masked update. Mode 1 walks one step and mode
				// 2 runs two, each with a 3-bit direction, and then one bit asks for a masked
				// update. Mode 3 queues removal and leaves lastCycle unstamped.
				if ((mode = GameApplet.inBuffer.readBits(2)) == 0) {
					GameApplet.npcIndices[(GameApplet.npcCount += 1449151549)
							* 1974577941 - 1] = npcId;
					npc.lastCycle = GameApplet.tickCount * 489897939;
					GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877)
							* -435618589 - 1] = npcId;
				} else if (mode == 1) {
					GameApplet.npcIndices[(GameApplet.npcCount += 1449151549)
							* 1974577941 - 1] = npcId;
					npc.lastCycle = GameApplet.tickCount * 489897939;
					npc.moveInDirection(GameApplet.inBuffer.readBits(3), false);
					int s3;
					if ((s3 = GameApplet.inBuffer.readBits(1)) == 1) {
						GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = npcId;
					}
				} else if (mode == 2) {
					GameApplet.npcIndices[(GameApplet.npcCount += 1449151549)
							* 1974577941 - 1] = npcId;
					npc.lastCycle = GameApplet.tickCount * 489897939;
					npc.moveInDirection(GameApplet.inBuffer.readBits(3), true);
					npc.moveInDirection(GameApplet.inBuffer.readBits(3), true);
					int s3;
					if ((s3 = GameApplet.inBuffer.readBits(1)) == 1) {
						GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877) * -435618589 - 1] = npcId;
					}
				} else if (mode == 3) {
					GameApplet.removedIds[(GameApplet.removedCount += 880507307)
							* -807159549 - 1] = npcId;
				}
			}
		}
		int s1;
		// New NPCs follow until fewer than 27 bits remain or the 15-bit index reads 32767, the end
		// marker.
		while (GameApplet.inBuffer
				.bitsRemaining(GameApplet.packetLength * 1964753529) >= 27 && (s1 = GameApplet.inBuffer
				.readBits(15)) != 32767) {
			int isNew = 0;
			// An NPC already in the slot is reused, so only a freshly made one takes its region
			// fields from the 3-bit type slot.
			if (GameApplet.npcs[s1] == null) {
				GameApplet.npcs[s1] = new Npc();
				isNew = 1;
			}
			Npc npc = GameApplet.npcs[s1];
			GameApplet.npcIndices[(GameApplet.npcCount += 1449151549)
					* 1974577941 - 1] = s1;
			npc.lastCycle = GameApplet.tickCount * 489897939;
			int typeSlot = GameApplet.lookupArray[GameApplet.inBuffer.readBits(3)];
			if (isNew != 0) {
				npc.regionY = (npc.regionX = typeSlot * 1352080005)
						* -601642305;
			}
			int updateFlag;
			if ((updateFlag = GameApplet.inBuffer.readBits(1)) == 1) {
				GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877)
						* -435618589 - 1] = s1;
			}
			int defId = GameApplet.inBuffer.readBits(14);
			npc.camera = NpcDefinition.get(defId);
			int running = GameApplet.inBuffer.readBits(1);
			int dx;
			// Offsets are two's complement, 8 bits with wideCoords and 5 bits without. Example: 5
			// bits reading 20 give 20 - 32 = -12; 8 bits reading 200 give -56.
			if (wideCoords) {
				if ((dx = GameApplet.inBuffer.readBits(8)) > 127) {
					dx -= 256;
				}
			} else if ((dx = GameApplet.inBuffer.readBits(5)) > 15) {
				dx -= 32;
			}
			int dy;
			if (wideCoords) {
				if ((dy = GameApplet.inBuffer.readBits(8)) > 127) {
					dy -= 256;
				}
			} else if ((dy = GameApplet.inBuffer.readBits(5)) > 15) {
				dy -= 32;
			}
			System.out.println(new StringBuilder("Add npc: ").append(defId)
					.append(" at ").append(dx).append(", ").append(dy)
					.toString());
			npc.tileScale = npc.camera.tileScale * 809092725;
			npc.transformId = npc.camera.transformId * 1645833911;
			if (npc.transformId * -1936020065 == 0) {
				npc.regionX = 0;
			}
			npc.idleAnimId = npc.camera.idleAnimId * 684239299;
			npc.walkBackAnimId = npc.camera.walkBackAnimId * -1118326747;
			npc.walkRightAnimId = npc.camera.walkRightAnimId * -1218429867;
			npc.walkLeftAnimId = npc.camera.walkLeftAnimId * 1135653891;
			npc.walkAnimId = npc.camera.walkAnimId * -1691334965;
			npc.turnAnimId = npc.camera.turnAnimId * -1528158803;
			npc.runAnimId = npc.camera.runAnimId * 431532407;
			// The target tile is the offset from the local player's first path tile; running comes
			// from the bit read before the offsets.
			npc.setTargetTile(Player.localPlayer.pathX[0] + dx, dy + Player.localPlayer.pathY[0],
					running == 1);
		}
		// Bit access ends here, and the masked updates that follow are read as whole bytes in
		// updatedIds order, so each update bit set above must have one block here.
		GameApplet.inBuffer.endBitAccess();
		for (int i = 0; i < GameApplet.updatedCount * -435618589; i++) {
			int npcId = GameApplet.updatedIds[i];
			Npc npc = GameApplet.npcs[npcId];
			int mask;
			// Mask blocks are read in the fixed order 0x1, 0x20, 0x2, 0x8, 0x10, 0x40, 0x4, 0x80,
			// not by bit value; reordering them would throw off every later read.
			if (((mask = GameApplet.inBuffer.readUnsignedByte()) & 0x1) != 0) {
				npc.addHitmark(GameApplet.inBuffer.readUnsignedShortAdd(),
						GameApplet.inBuffer.readUnsignedShortAdd(), GameApplet.tickCount * 1026470457);
				npc.graphicId = GameApplet.tickCount * 1810132455 - 2012164012;
				npc.interactX = GameApplet.inBuffer.readSignedShort() * -1158152579;
				npc.footprint = GameApplet.inBuffer.readUnsignedShortLE() * 1033095941;
			}
			// 0x20 swaps the definition and copies its fields again, but unlike the add pass it
			// leaves regionX alone.
			if ((mask & 0x20) != 0) {
				npc.camera = NpcDefinition.get(GameApplet.inBuffer
						.readUnsignedShort());
				npc.tileScale = npc.camera.tileScale * 809092725;
				npc.transformId = npc.camera.transformId * 1645833911;
				npc.idleAnimId = npc.camera.idleAnimId * 684239299;
				npc.walkBackAnimId = npc.camera.walkBackAnimId * -1118326747;
				npc.walkRightAnimId = npc.camera.walkRightAnimId * -1218429867;
				npc.walkLeftAnimId = npc.camera.walkLeftAnimId * 1135653891;
				npc.walkAnimId = npc.camera.walkAnimId * -1691334965;
				npc.turnAnimId = npc.camera.turnAnimId * -1528158803;
				npc.runAnimId = npc.camera.runAnimId * 431532407;
			}
			if ((mask & 0x2) != 0) {
				npc.addHitmark(GameApplet.inBuffer.readUnsignedShortLEAdd(),
						GameApplet.inBuffer.readUnsignedShortAdd(), GameApplet.tickCount * 1026470457);
				npc.graphicId = GameApplet.tickCount * 1810132455 - 2012164012;
				npc.interactX = GameApplet.inBuffer.readUnsignedShortLE() * -1158152579;
				npc.footprint = GameApplet.inBuffer.readUnsignedShortLE() * 1033095941;
			}
			if ((mask & 0x8) != 0) {
				npc.graphicHeight = GameApplet.inBuffer.readUnsignedShort() * 72414077;
				npc.graphicSpeed = GameApplet.inBuffer.readUnsignedShortSub() * 246722269;
			}
			if ((mask & 0x10) != 0) {
				int graphic;
				// 65535 stands for none and becomes -1.
				if ((graphic = GameApplet.inBuffer.readUnsignedShort()) == 65535) {
					graphic = -1;
				}
				int delay = GameApplet.inBuffer.readUnsignedShortAdd();
				// For the graphic already set, restartMode 1 restarts it with the new delay and 2
				// only zeroes chatDelay. A different graphic replaces the current one only if it
				// is -1, if nothing is set, or if its priority is at least the current one's.
				if (npc.interactingId * 1287875615 == graphic
						&& graphic != -1) {
					int priority;
					if ((priority = FloorOverlay.getFloorUnderlay(graphic).restartMode
							* -991178587) == 1) {
						npc.chatLines = 0;
						npc.chatColor = 0;
						npc.chatEffect = delay * -88244917;
						npc.chatDelay = 0;
					}
					if (priority == 2) {
						npc.chatDelay = 0;
					}
				} else if (graphic == -1
						|| npc.interactingId * 1287875615 == -1
						|| FloorOverlay.getFloorUnderlay(graphic).priority
								* -251389863 >= FloorOverlay
								.getFloorUnderlay(
										npc.interactingId * 1287875615).priority
								* -251389863) {
					npc.interactingId = graphic * 1940983775;
					npc.chatLines = 0;
					npc.chatColor = 0;
					npc.chatEffect = delay * -88244917;
					npc.chatDelay = 0;
					npc.stepIndex = npc.historyLength * 1030099461;
				}
			}
			if ((mask & 0x40) != 0) {
				npc.lastAttackerId = GameApplet.inBuffer.readUnsignedShortLE()
						* 1325550547;
				// The high 16 bits go to hitStart; the low 16 are a delay added to the current
				// tick for hitEnd, and hitDelay is set only when that end is still ahead. Example:
				// 0x00050003 at tick 100 gives start 5 and end 103.
				int packed = GameApplet.inBuffer.readInt();
				npc.hitStart = (packed >> 16) * 1119651467;
				npc.hitEnd = (GameApplet.tickCount * 1026470457 + (packed & 65535)) * 433468627;
				npc.hitDelay = 0;
				npc.hitIndex = 0;
				if (npc.hitEnd * -1244118181 > GameApplet.tickCount
						* 1026470457) {
					npc.hitDelay = 708692887;
				}
				if (npc.lastAttackerId * -1444330405 == 65535) {
					npc.lastAttackerId = -1325550547;
				}
			}
			if ((mask & 0x4) != 0) {
				npc.graphicTime = GameApplet.inBuffer.readUnsignedShort()
						* 357265433;
				if (npc.graphicTime * 1253370921 == 65535) {
					npc.graphicTime = -357265433;
				}
			}
			if ((mask & 0x80) != 0) {
				npc.displayName = GameApplet.inBuffer.readString();
				npc.headIconId = -91011604;
			}
		}

		// Any NPC stamped with this tick is spared, so one dropped and added again in the same
		// packet stays.
		for (int i = 0; i < GameApplet.removedCount * -807159549; i++) {
			int npcId = GameApplet.removedIds[i];
			if (GameApplet.npcs[npcId].lastCycle * 354830915 != GameApplet.tickCount
					* 1026470457) {
				GameApplet.npcs[npcId].camera = null;
				GameApplet.npcs[npcId] = null;
			}
		}
		// Bytes left over or overrun mean the decoding went out of step, so the packet is rejected
		// and both positions are reported.
		if (GameApplet.inBuffer.offset * 1736753585 != GameApplet.packetLength
				* 1964753529) {
			throw new RuntimeException(new StringBuilder("Buffer pos was ")
					.append(GameApplet.inBuffer.offset * 1736753585)
					.append(ChatStrings.separator)
					.append(GameApplet.packetLength * 1964753529).toString());
		}
		// Each listed index must point at a live NPC; one freed above but still listed throws
		// here.
		for (int i = 0; i < GameApplet.npcCount * 1974577941; i++) {
			if (GameApplet.npcs[GameApplet.npcIndices[i]] == null) {
				throw new RuntimeException(i + ChatStrings.separator
						+ GameApplet.npcCount * 1974577941);
			}
		}
	}

}
