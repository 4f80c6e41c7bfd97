/**
 * Holds scene tables, decodes the player-adding section of an update packet, and copies a loaded
 * sprite out of SpriteBuffer. Each instance holds up to 100 SceneTile entries, and count marks how
 * many are valid, as getSubEntry checks.
 */
public final class SpriteTable {

	static byte[][] objectData;

	static int[][] regionKeys;

	static int[] intRow;

	int count;

	SceneTile[] entries = new SceneTile[100];

	public static int signum(int value) {
		if (value <= 0) {
			if (value < 0)
				return -1;
			return 0;
		}
		return 1;
	}

	/**
	 * The caller must have started bit access on inBuffer, because this method only ends it. Each
	 * added player has an 11-bit index (2047, or fewer than 11 bits left, ends the list), a 5-bit
	 * signed dy read before dx, a 3-bit type slot, a run bit and an update bit.
	 */
	static final void readSprites() {
		int s;
		while (GameApplet.inBuffer
				.bitsRemaining(GameApplet.packetLength * 1964753529) >= 11 && (s = GameApplet.inBuffer
				.readBits(11)) != 2047) {
			int isNew = 0;
			if (GameApplet.players[s] == null) {
				GameApplet.players[s] = new Player();
				// A new player takes any appearance buffer already stored for that index.
				if (GameApplet.updateBuffers[s] != null) {
					GameApplet.players[s]
							.updateAppearance(GameApplet.updateBuffers[s]);
				}
				isNew = 1;
			}
			GameApplet.playerIndices[(GameApplet.playerCount -= 549466297)
					* -796710281 - 1] = s;
			Player obj;
			(obj = GameApplet.players[s]).lastCycle = GameApplet.tickCount * 489897939;
			int dy;
			if ((dy = GameApplet.inBuffer.readBits(5)) > 15) {
				dy -= 32;
			}
			int dx;
			if ((dx = GameApplet.inBuffer.readBits(5)) > 15) {
				dx -= 32;
			}
			int typeSlot = GameApplet.lookupArray[GameApplet.inBuffer.readBits(3)];
			if (isNew != 0) {
				obj.regionY = (obj.regionX = typeSlot * 1352080005)
						* -601642305;
			}
			int flag = GameApplet.inBuffer.readBits(1);
			int updateFlag;
			if ((updateFlag = GameApplet.inBuffer.readBits(1)) == 1) {
				GameApplet.updatedIds[(GameApplet.updatedCount -= 302765877)
						* -435618589 - 1] = s;
			}
			// The target tile is relative to the local player's first path tile, as for NPCs.
			obj.setTargetTile(dx + Player.localPlayer.pathX[0],
					dy + Player.localPlayer.pathY[0], flag == 1);
		}
		GameApplet.inBuffer.endBitAccess();
	}

	/**
	 * Copies frame 0's sizes, offsets and array references, then clears SpriteBuffer's caches, so
	 * it must run after a sprite is loaded there and before the next one is.
	 */
	public static IndexedSprite createSnapshot() {
		IndexedSprite snapshot = new IndexedSprite();
		snapshot.fullWidth = SpriteBuffer.fullWidth
				* 1155403717;
		snapshot.fullHeight = SpriteBuffer.fullHeight
				* 1186444245;
		snapshot.offsetX = SpriteBuffer.offsetXs[0];
		snapshot.offsetY = SpriteBuffer.offsetYs[0];
		snapshot.cropWidth = SpriteBuffer.cropWidths[0];
		snapshot.cropHeight = SpriteBuffer.cropHeights[0];
		snapshot.palette = SpriteBuffer.palette;
		snapshot.pixelIndices = SpriteBuffer.pixels[0];
		SpriteBuffer.clearCaches();
		return snapshot;
	}

}
