/**
 * Holds a spot animation definition: loadDefinition decodes it from group 13 of the config archive
 * and caches it by id. getModel builds and lights its model once per id, copies that model,
 * applies an animation frame and then scales and rotates the copy. The static getTileFlags pulls a
 * bit field out of NoiseGenerator.values. The static loadTiles clears a tile bit and decodes a 64
 * by 64 block of tiles on four planes from a PacketBuffer.
 */
public final class SceneObject2 extends LinkedNode {

	protected static int layer;
	int id;
	public int animIndex;
	int widthScale;
	int heightScale;
	int rotation;
	int ambient;
	int contrast;
	int modelIndex;
	short[] recolorFrom;
	short[] recolorTo;
	short[] retextureFrom;
	short[] retextureTo;
	static Archive modelArchive;
	static Archive configArchive;
	static ObjectCache definitionCache = new ObjectCache(64);
	static ObjectCache modelCache = new ObjectCache(30);

	/** The spot animation definition, decoded from group 13 of the config archive on first use. */
	static SceneObject2 loadDefinition(int id) {
		// Cached definitions are returned without decoding again.
		SceneObject2 definition = (SceneObject2) definitionCache.get(id);
		if (definition == null) {
			definition = new SceneObject2();
			definition.id = id * -157191251;
			// A missing archive or file leaves the constructor defaults, and that definition is
			// still cached under the id.
			byte[] data = configArchive == null ? null : configArchive.getFile(13, id);
			if (data != null) {
				definition.decode(new PacketBuffer(data));
			}
			definitionCache.put(definition, id);
		}
		return definition;
	}

	// Reads opcodes until 0; unknown ones read nothing.
	private void decode(PacketBuffer buffer) {
		int opcode;
		while ((opcode = buffer.readUnsignedByte()) != 0) {
			if (opcode == 1) {
				modelIndex = buffer.readUnsignedShort() * 1666841131;
			} else if (opcode == 2) {
				animIndex = buffer.readUnsignedShort() * -1140458533;
			} else if (opcode == 4) {
				widthScale = buffer.readUnsignedShort() * -1571496385;
			} else if (opcode == 5) {
				heightScale = buffer.readUnsignedShort() * -1305138067;
			} else if (opcode == 6) {
				rotation = buffer.readUnsignedShort() * -752527509;
			} else if (opcode == 7) {
				ambient = buffer.readUnsignedByte() * 1022478301;
			} else if (opcode == 8) {
				contrast = buffer.readUnsignedByte() * -1260950047;
			} else if (opcode == 40 || opcode == 41) {
				// A count byte is followed by that many pairs of unsigned shorts; opcode 40 fills
				// the recolour pair and opcode 41 the retexture pair.
				int count = buffer.readUnsignedByte();
				short[] from = new short[count];
				short[] to = new short[count];
				for (int i = 0; i < count; i++) {
					from[i] = (short) buffer.readUnsignedShort();
					to[i] = (short) buffer.readUnsignedShort();
				}
				if (opcode == 40) {
					recolorFrom = from;
					recolorTo = to;
				} else {
					retextureFrom = from;
					retextureTo = to;
				}
			}
		}
	}

	public static int getTileFlags(int id) {
    	
    	CursorTile cacheTile = CursorTile.get(id);
    	int index = cacheTile.index * -2125842197;
		int lowBit = cacheTile.lowBit * -96319771;
		int highBit = cacheTile.highBit * 1068024283;
		// The mask is taken from bitMasks at the field width: lowBit 4 and highBit 7 use
		// bitMasks[3] and shift the value right by 4 first.
		int mask = NoiseGenerator.bitMasks[highBit - lowBit];

		return NoiseGenerator.values[index] >> lowBit & mask;
    }
    
	public SceneObject2() {
		animIndex = 1140458533;
		widthScale = 711925632;
		heightScale = 446051968;
		rotation = 0;
		ambient = 0;
		contrast = 0;
	}

	public final Model2 getModel(int j) {
		Model2 cacheEntry;
		// The lit model is cached by definition id, so recolouring, retexturing and lighting
		// happen once per id.
		if ((cacheEntry = (Model2) modelCache.get(id * 668756005)) == null) {
			Model model;
			// A model that fails to load makes the method return null, and nothing is cached.
			if ((model = Model.load(modelArchive, modelIndex * 1166865539, 0)) == null) {
				return null;
			}
			if (recolorFrom != null) {
				for (int i = 0; i < recolorFrom.length; i++) {
					model.recolor(recolorFrom[i], recolorTo[i]);

				}

			}
			if (retextureFrom != null) {
				for (int i = 0; i < retextureFrom.length; i++) {
					model.retexture(retextureFrom[i], retextureTo[i]);

				}

			}
			// Ambient and contrast are added to base values of 64 and 850.
			cacheEntry = model.light(64 + ambient * -157824907, 850 + contrast
					* 1459197473, -30, -50, -30);
			modelCache.put(cacheEntry, id * 668756005);
		}
		Model2 result;
		// A frame is applied only when the definition has an animation and the caller's frame is
		// not -1.
		if (animIndex * 28936275 != -1 && j != -1) {
			Animation anim = FloorOverlay.getFloorUnderlay(animIndex * 28936275);
			int frame = j;
			Model2 source = cacheEntry;
			Animation animation = anim;
			int frameId;
			FrameSet frameSet;
			// The high 16 bits of a frame id pick the frame set and the low 16 bits the frame
			// within it; a missing frame set leaves the model unanimated.
			if ((frameSet = ModelCache.getModel((frameId = anim.frameIds[frame]) >> 16)) == null) {
				result = source.copy(true);
			} else {
				int frameIndex = frameId & 0xffff;
				Model2 animated = source.copy(!frameSet.isFrameTransparent(frameIndex));
				animated.applyFrame(frameSet, frameIndex);
				result = animated;
			}
		} else {
			result = cacheEntry.copyForAnimation(true);
		}
		// A scale of 128 on both axes means no scaling; widthScale is used for both horizontal
		// axes.
		if (widthScale * 1561596351 != 128 || heightScale * -159531675 != 128) {
			result.scale(widthScale * 1561596351, heightScale * -159531675,
					widthScale * 1561596351);
		}
		// Only 90, 180 and 270 turn the model; any other nonzero rotation leaves it as is.
		if (rotation * -2101797565 != 0) {
			if (rotation * -2101797565 == 90) {
				result.rotate90();
			}
			if (rotation * -2101797565 == 180) {
				result.rotate90();
				result.rotate90();
			}
			if (rotation * -2101797565 == 270) {
				result.rotate90();
				result.rotate90();
				result.rotate90();
			}
		}
		return result;
	}

	static final void loadTiles(byte[] data, int baseX, int baseY, int regionX,
			int regionY, CurrentCursor[] cursors) {
		// Clears one flag bit on all four planes for each tile of the block that lies between 1
		// and 102 on both axes.
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++)
					if (baseX + x > 0 && baseX + x < 103 && y + baseY > 0
							&& y + baseY < 103)
						cursors[plane].flags[baseX + x][y + baseY] &= 0xfeffffff;

			}

		}

		// Tiles are decoded in plane, x, y order, and that order must match the layout of the
		// data.
		PacketBuffer buffer = new PacketBuffer(data);
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++)
					WorldUtil.decodeTile(buffer, plane, x + baseX, baseY
							+ y, regionX, regionY, 0);

			}

		}

	}
}
