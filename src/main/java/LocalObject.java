/** An interface opened inside a component of another interface (keyed by that component's uid). */
public class LocalObject extends LinkNode {

	/** The scene's base tile y in the world. */
	static int regionBaseY;

	/** The opened interface (group id). */
	int interfaceId;
	/** The type byte it was opened with; types 0 and 3 close with the other modal interfaces. */
	int type;
	/** Set for the entries a root-interface packet lists, to close the others. */
	boolean marked;

	/**
	 * Opens interface id inside the component parentUid, loads it, runs its load scripts and lays
	 * out the component's children again.
	 */
	static LocalObject open(int parentUid, int interfaceId, int type) {
		// The returned entry is the one registered in openSubInterfaces, so passing it to close
		// later removes this same interface.
		LocalObject opened = new LocalObject();
		opened.interfaceId = interfaceId * 1961576715;
		opened.type = type * -169279215;
		// The entry is stored under parentUid before the load scripts run. close reads the parent
		// uid back from this node's key.
		GameApplet.openSubInterfaces.put(opened, parentUid);
		WidgetLinker.runLoadScripts(interfaceId);
		// parentUid >> 16 indexes definitionCache for the relayout, so uid 0x00A40005 uses entry
		// 0xA4, that is 164.
		ObjectDefinition parent = ComponentRegistry.getComponent(parentUid);
		// A uid that resolves to no component skips the varp refresh and relayout, but the entry
		// stays registered.
		if (parent != null) {
			ComponentConfig.updateVarpFlag(parent);
			WidgetChildren.layout(ObjectDefinition.definitionCache[parentUid >> 16], parent, false);
		}

		// Whenever a root interface is set (not -1), action 1 is triggered on it after every open,
		// and close does the same.
		if (GameApplet.rootInterface * 1787246131 != -1) {
			WidgetLayout.triggerWidgetAction(GameApplet.rootInterface * 1787246131, 1);
		}

		return opened;
	}

	/**
	 * Closes an opened interface; unload also drops its components so they are read again when it
	 * next opens.
	 */
	static void close(LocalObject opened, boolean unload) {
		// The id and the parent uid are both taken before unlink, while the node still holds them.
		int id = opened.interfaceId * -1385416029;
		int parentUid = (int) opened.key;
		// The node is unlinked first, so the entry is already gone when the parent and the root
		// are refreshed.
		opened.unlink();

		// clearEntry is called for the id only when unload is set.
		if (unload) {
			SoundResampler.clearEntry(id);
		}

		// Unlike open, close refreshes the parent's varp flag but does not lay out its children
		// again.
		ObjectDefinition parent = ComponentRegistry.getComponent(parentUid);
		if (parent != null) {
			ComponentConfig.updateVarpFlag(parent);
		}

		if (GameApplet.rootInterface * 1787246131 != -1) {
			WidgetLayout.triggerWidgetAction(GameApplet.rootInterface * 1787246131, 1);
		}
	}

	/**
	 * Places the locs of one map region's object file. Ids and positions are deltas (smarts, a
	 * 0 ends the list); a position packs plane << 12, x << 6 and y, followed by a byte of type
	 * << 2 and rotation. A loc on a bridged column collides one plane lower.
	 */
	static final void loadObjects(byte[] data, int baseX, int baseY, ScaleRenderer scene, CurrentCursor[] maps) {
		PacketBuffer buffer = new PacketBuffer(data);
		// The id starts at -1, so a first delta of 1 gives loc 0.
		int id = -1;
		int idDelta;
		while ((idDelta = buffer.readSmartUnsigned()) != 0) {
			id += idDelta;
			// The position resets for each id, and every delta is stored plus one because 0 ends
			// the list: deltas 1 then 65 give positions 0 and 64, that is x 1 and y 0.
			int position = 0;
			int positionDelta;
			while ((positionDelta = buffer.readSmartUnsigned()) != 0) {
				position += positionDelta - 1;
				// The attribute byte is read for every position, even one the bounds check drops,
				// so the stream stays aligned.
				int attributes = buffer.readUnsignedByte();
				// Position 4660 unpacks to plane 1, x 8 and y 52 before the base is added.
				int plane = position >> 12;
				int x = baseX + (position >> 6 & 63);
				int y = baseY + (position & 63);
				// Only coordinates 1 to 102 on each axis place a loc; the scene's outer ring is
				// skipped.
				if (x > 0 && y > 0 && x < 103 && y < 103) {
					int collisionPlane = plane;
					// Bit 2 is read from the plane-1 flags of the column. On plane 0 it gives
					// collision plane -1, and the loc is then placed with no collision map.
					if ((MapRegion.tileFlags[1][x][y] & 2) == 2) {
						collisionPlane--;
					}
					// Byte 43 gives rotation 3 (43 & 3) and type 10 (43 >> 2).
					FloorOverlay.addLocToScene(plane, x, y, id, attributes & 3, attributes >> 2, scene, collisionPlane >= 0 ? maps[collisionPlane] : null);
				}
			}
		}
	}

	/**
	 * Places the locs of one 8x8 template chunk of a region's object file into an instance chunk
	 * at (x, y) on the given plane, turned by rotation quarter turns. Only locs on templatePlane
	 * inside the template chunk at (templateX, templateY) are used.
	 */
	static final void loadTemplateObjects(byte[] data, int plane, int x, int y, int templatePlane, int templateX, int templateY,
			int rotation, ScaleRenderer scene, CurrentCursor[] maps) {
		PacketBuffer buffer = new PacketBuffer(data);
		int id = -1;
		int idDelta;
		while ((idDelta = buffer.readSmartUnsigned()) != 0) {
			id += idDelta;
			int position = 0;
			int positionDelta;
			while ((positionDelta = buffer.readSmartUnsigned()) != 0) {
				position += positionDelta - 1;
				int attributes = buffer.readUnsignedByte();
				int localX = position >> 6 & 63;
				int localY = position & 63;
				// Every entry is still read, and entries off templatePlane or outside the chunk
				// are skipped after their byte. With templateX 16, localX 23 is used and 24 is
				// not.
				if (position >> 12 != templatePlane || localX < templateX || localX >= templateX + 8 || localY < templateY || localY >= templateY + 8) {
					continue;
				}
				// The definition is needed for the loc's footprint, which moves where a turned
				// chunk puts it.
				ObjectDefinition3 loc = LocTypeLoader.get(id);
				int type = attributes >> 2;
				int locRotation = attributes & 3;
				int sizeX = loc.width * 1832905927;
				int sizeY = loc.length * 1221908201;
				// An odd rotation swaps the footprint, so a 2 by 3 loc turned once covers 3 by 2.
				if ((locRotation & 1) == 1) {
					int swap = sizeX;
					sizeX = sizeY;
					sizeY = swap;
				}
				// A turned chunk moves the loc's origin to the corner its footprint now starts at.
				int cellX = localX & 7;
				int cellY = localY & 7;
				// newX comes from rotateIndex with the unswapped width and length plus the loc's
				// rotation. newY is worked out inline with the swapped sizes.
				int newX = x + PacketBuffer.rotateIndex(cellX, cellY, rotation, loc.width * 1832905927, loc.length * 1221908201, locRotation);
				// With rotation 1, cellX 2 and sizeX 1 this gives 7 - 2 - 0 = 5. With rotation 2,
				// cellY 3 and sizeY 2 it gives 3. Rotation 3 uses cellX as is.
				int newY = y + (rotation == 0 ? cellY : rotation == 1 ? 7 - cellX - (sizeX - 1) : rotation == 2 ? 7 - cellY - (sizeY - 1) : cellX);
				// The same 1 to 102 bounds apply after turning, so a loc turned past the chunk's
				// edge near the scene border is dropped.
				if (newX > 0 && newY > 0 && newX < 103 && newY < 103) {
					int collisionPlane = plane;
					if ((MapRegion.tileFlags[1][newX][newY] & 2) == 2) {
						collisionPlane--;
					}
					// The chunk's turns are added to the loc's own, because + binds before &: loc
					// rotation 3 in a chunk turned twice is placed at (3 + 2) & 3 = 1.
					FloorOverlay.addLocToScene(plane, newX, newY, id, locRotation + rotation & 3, type, scene, collisionPlane >= 0 ? maps[collisionPlane] : null);
				}
			}
		}
	}
}
