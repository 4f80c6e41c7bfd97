import java.io.IOException;
import java.util.Arrays;

/**
 * Part of the stand-in server (not the game's server): a session's container 93. The tab interface
 * shows it twice: its older-layout inventory, which packet 235 fills, and its row of newer-layout
 * item slots, each given the item of the matching slot by packet 51. Dragging one item slot onto
 * another (the client's GameApplet.handleItemDrag sends 50) or one inventory cell onto another (190)
 * swaps the two items here, and both views are sent again.
 */
final class StubInventory {

	private final StubGame game;
	/** Item id + 1 (0 for an empty slot) and count, as packet 235 carries them. */
	private final int[][] items = new int[StubContent.INVENTORY_SIZE][2];

	StubInventory(StubGame game) {
		this.game = game;
		for (int slot = 0; slot < StubContent.ITEMS.length; slot++) {
			items[slot] = StubContent.ITEMS[slot].clone();
		}
	}

	/** Packet 235 for the inventory, then packet 51 for each item slot: its uid, the item id (65535: none), the count. */
	void send() throws IOException {
		StubWriter inventory = new StubWriter().int32(StubContent.TAB_INTERFACE << 16 | StubContent.INVENTORY).short16(93)
				.short16(items.length);
		for (int[] item : items) {
			inventory.short16(item[0]).byte8(item[1]);
		}
		game.send(235, inventory);
		for (int slot = 0; slot < StubContent.SLOT_COUNT; slot++) {
			int uid = StubContent.TAB_INTERFACE << 16 | StubContent.FIRST_SLOT + slot;
			game.send(51, new StubWriter().int32(uid).shortAdd(items[slot][0] - 1).shortAddLE(items[slot][1]));
		}
	}

	int filled() {
		return (int) Arrays.stream(items).filter(item -> item[0] != 0).count();
	}

	/**
	 * Swaps the two slots of a drag. Packet 50 carries the drop target's and the dragged slot's uids
	 * (in putMixedInt's byte order), their child indexes (65535: not made by a script), then the
	 * dragged slot's and the target's item ids; packet 190 the source cell, a mode (0: swap, for an
	 * inventory of content type 0), the target cell and the inventory's uid. False for any other
	 * packet.
	 */
	boolean handle(StubClientPackets.Packet packet) throws IOException {
		PacketBuffer buffer = new PacketBuffer(packet.data);
		int from, to;
		if (packet.opcode == 50) {
			to = (buffer.readIntMixedLE() & 0xffff) - StubContent.FIRST_SLOT;
			from = (buffer.readIntMixedLE() & 0xffff) - StubContent.FIRST_SLOT;
			buffer.readUnsignedShort();
			buffer.readUnsignedShort();
			int draggedItem = (short) buffer.readUnsignedShortAdd();
			int targetItem = (short) buffer.readUnsignedShortAdd();
			System.out.println("stub server: " + game.username + " drags item slot " + from + " (item " + draggedItem + ") onto slot "
					+ to + " (item " + targetItem + ")");
		} else if (packet.opcode == 190) {
			from = buffer.readUnsignedShort();
			buffer.readUnsignedByte();
			to = buffer.readUnsignedShortLE();
			System.out.println("stub server: " + game.username + " drags inventory cell " + from + " onto cell " + to);
		} else {
			return false;
		}
		int[] moved = items[from];
		items[from] = items[to];
		items[to] = moved;
		send();
		return true;
	}
}
