/** A client script call frame (caller script, return pc, locals); its statics find interface components. */
class ComponentRegistry {

	/** The same as {@link NpcDefinition#get}. */
	static NpcDefinition get(int id) { return NpcDefinition.get(id); }

	/**
	 * The frame holds the caller's state, so when a called script returns the caller can go on at
	 * pc with its own locals.
	 */
	StageLoader script;
	int pc;
	int[] intLocals;
	String[] stringLocals;

	/**
	 * Keeps the game connection alive while a map loads: once 50 calls pass without a write, or
	 * when forced, the idle packet (opcode 25) is queued and the queued packets are sent.
	 */
	static void flushLoading(boolean force) {
		// The counter moves on at every call and is compared with 50. force skips the count but
		// still resets it.
		if ((GameApplet.idleWriteCycles -= 1630754957) * 1616238011 > 50 || force) {
			GameApplet.idleWriteCycles = 0;
			if (NetworkConnection.stream != null) {
				// The idle opcode goes after whatever is already queued in outBuffer, and
				// everything is written in one call.
				GameApplet.outBuffer.putOpcode(25);
				try {
					NetworkConnection.stream.writeBuffered(GameApplet.outBuffer.data, 0, GameApplet.outBuffer.offset * 1736753585);
					// The offset is reset only after a write that succeeded. On IOException the
					// world is left instead.
					GameApplet.outBuffer.offset = 0;
				} catch (java.io.IOException ex) {
					WorldUtil.leaveWorld();
				}
			}
		}
	}

	/**
	 * Tells the server that the pause button (a "Continue") of component uid, child slot, was
	 * clicked: opcode 5, the uid, then the slot. Callers keep that component pending until the
	 * server's answer clears it.
	 */
	static void preload(int uid, int slot) {
		GameApplet.outBuffer.putOpcode(5);
		GameApplet.outBuffer.putInt(uid);
		// This only queues the packet; nothing is sent until outBuffer is written out, as
		// flushLoading does.
		GameApplet.outBuffer.putShort(slot);
	}

	/**
	 * Returns the component whose uid packs the interface above bit 16 and the child below, loading
	 * the interface first; null while it is not loaded or the child does not exist.
	 */
	static ObjectDefinition getComponent(int uid) {
		// Example: uid 0x0025000a gives interface 37 and child 10.
		int id = uid >> 16;
		int child = uid & 0xffff;
		// A missing interface or child triggers a load. If ensureLoaded succeeds but that child is
		// still null, null is returned.
		if (ObjectDefinition.definitionCache[id] == null || ObjectDefinition.definitionCache[id][child] == null) {
			if (!CachedSprite.ensureLoaded(id)) {
				return null;
			}
		}

		return ObjectDefinition.definitionCache[id][child];
	}

	/**
	 * Returns the dynamic child in the given slot of a component, or the component itself for slot -1.
	 */
	static ObjectDefinition getComponent(int uid, int slot) {
		ObjectDefinition component = getComponent(uid);
		if (slot == -1) {
			return component;
		}

		// Without childDefinitions, or with a slot past its end, the result is null.
		return component != null && component.childDefinitions != null && slot < component.childDefinitions.length
				? component.childDefinitions[slot] : null;
	}

	/** The same as {@link #getComponent(int)}. */
	static ObjectDefinition lookup(int uid) { return getComponent(uid); }

	/** The same as {@link #getComponent(int, int)}. */
	static ObjectDefinition lookup(int uid, int slot) { return getComponent(uid, slot); }
}
