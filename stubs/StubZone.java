import java.io.IOException;

/**
 * Part of the stand-in server (not the game's server): what a session shows around the player.
 * Once the client has loaded the map, the zone the player stands in is cleared and given a ground
 * item and a loc; every few ticks that zone gets a projectile, a spot graphic and an area sound,
 * and the standing NPC shows a hitmark and plays a sequence. A second player, standing, named
 * after another account, is added to the player update, and the player option packet gives
 * players an option whose packet the stand-in reports. Also the cache entries these use.
 */
final class StubZone {

	static final int FRAMES = 0, SKELETONS = 1;
	/** Config group 12 sequence, group 13 spot animation, group 10 item, group 6 loc, sound effect. */
	static final int SEQUENCE = 1, SPOT_ANIM = 1, ITEM = 0, LOC = 1, SOUND = 0;
	/** The second player's index and where it stands, from the local player's start. */
	static final int OTHER_INDEX = 2, OTHER_DX = -2, OTHER_DY = 3;
	static final String OPTION = "Follow";
	/** The client's packet for the first player option (menu action 44). */
	static final int OPTION_PACKET = 199;
	/** Effects come every this many ticks. */
	static final int EVERY = 5;

	private final StubGame game;
	private final String otherName;
	private boolean otherAdded;

	StubZone(StubGame game) throws IOException {
		this.game = game;
		String[] others = StubSocial.otherAccounts(game.username);
		this.otherName = others.length > 0 ? others[0] : null;
	}

	/**
	 * The cache entries: sequence 1, one frame (group 0 file 0 of the frame archive) for 30
	 * client cycles; that frame, one transform of skeleton 0's only group, with no values; the
	 * skeleton, one origin transform over no labels; spot animation 1, model 0 playing sequence 1.
	 */
	static void cache(StubCache.Archive[] archives) {
		archives[StubCacheBuilder.CONFIG].add(12, null, SEQUENCE, null, new byte[] { 1, 0, 1, 0, 30, 0, 0, 0, 0, 0 });
		archives[StubCacheBuilder.CONFIG].add(13, null, SPOT_ANIM, null, new byte[] { 1, 0, 0, 2, 0, SEQUENCE, 0 });
		archives[FRAMES].add(0, null, 0, null, new byte[] { 0, 0, 1, 0 });
		archives[SKELETONS].add(0, null, 0, null, new byte[] { 1, 0, 0 });
	}

	/**
	 * The other players in the player update: on the first the second player is added (11-bit
	 * index, 5-bit dy and dx, 3-bit face, teleport, update), later it is kept as it is; then the
	 * end of the additions.
	 */
	void otherPlayers(StubBits bits) {
		if (otherName != null && !otherAdded) {
			bits.put(8, 0).put(11, OTHER_INDEX).put(5, OTHER_DY & 31).put(5, OTHER_DX & 31).put(3, 0).put(1, 1).put(1, 1);
		} else {
			bits.put(8, otherAdded ? 1 : 0);
			if (otherAdded) {
				bits.put(1, 0);
			}
		}
		bits.put(11, 2047);
	}

	/** The added player's update block (after the local player's): its appearance. */
	void otherPlayerBlocks(StubWriter blocks) {
		if (otherName != null && !otherAdded) {
			game.appearanceBlock(blocks.byte8(8), otherName);
			otherAdded = true;
		}
	}

	/**
	 * The map is loaded: clears the player's zone (54), then sends its ground item and added loc
	 * in one zone batch (153), each an inner packet without a length; and sets player option 1
	 * (133), not lowered below walking.
	 */
	void mapLoaded(int x, int y) throws IOException {
		int baseX = x & ~7, baseY = y & ~7;
		game.send(54, new StubWriter().byteAdd(baseX).byteNeg(baseY));
		StubWriter batch = new StubWriter().byteNeg(baseX).byteNeg(baseY);
		batch.byte8(145).shortAddLE(ITEM).byteAdd(2 << 4 | 1).byte8(1).byte8(0);
		batch.byte8(63).byteAdd(10 << 2).byteSub(5 << 4 | 3).byte8(LOC >> 8).byteAdd(LOC);
		game.send(153, batch);
		game.send(133, new StubWriter().byteSub(1).byteNeg(1).string(OPTION));
		System.out.println("stub server: " + game.username + " loaded the map; zone " + baseX + "," + baseY
				+ " gets item " + ITEM + " and loc " + LOC);
	}

	/**
	 * Every few ticks, in the player's zone (144): a projectile from the player's tile to one 3
	 * west and 2 north, spot animation SPOT_ANIM on the player's tile, sound SOUND heard within 5
	 * tiles, once.
	 */
	void tick(int x, int y, int ticks) throws IOException {
		if (ticks % EVERY != 0) {
			return;
		}
		int tile = (x & 7) << 4 | y & 7;
		game.send(144, new StubWriter().byteAdd(y & ~7).byte8(x & ~7));
		game.send(101, new StubWriter().byte8(tile).byte8(-3).byte8(2).short16(0).short16(SPOT_ANIM).byte8(10).byte8(10)
				.short16(10).short16(70).byte8(16).byte8(64));
		game.send(197, new StubWriter().byte8(tile).short16(SPOT_ANIM).byte8(0).short16(0));
		game.send(160, new StubWriter().byte8(tile).short16(SOUND).byte8(5 << 4 | 1).byte8(0));
	}

	/**
	 * The standing NPC's entry in the NPC update: every few ticks (offset from the zone effects)
	 * a flag update with a hit (0x1: damage, hitmark type, health, maximum) and a sequence (0x10:
	 * id, delay); else no change.
	 */
	static void npcEffects(StubBits bits, StubWriter blocks, int ticks) {
		if (ticks % EVERY != 2) {
			bits.put(1, 0);
			return;
		}
		bits.put(1, 1).put(2, 0);
		blocks.byte8(0x1 | 0x10).byte8(0).byteAdd(3).byte8(0).byteAdd(1).short16(7).byte8(10).byte8(0);
		blocks.short16(SEQUENCE).byte8(0).byteAdd(0);
	}

	/** Reports the player option's packet, with the player it was chosen on; false for other packets. */
	boolean handle(StubClientPackets.Packet packet) {
		if (packet.opcode != OPTION_PACKET) {
			return false;
		}
		PacketBuffer buffer = new PacketBuffer(packet.data);
		buffer.readUnsignedByteNeg(); // the control key
		int index = buffer.readInt();
		System.out.println("stub server: " + game.username + " chooses " + OPTION + " on player " + index
				+ (index == OTHER_INDEX ? " (" + otherName + ")" : ""));
		return true;
	}
}
