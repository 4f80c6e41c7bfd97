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
	static Archive animArchive;
	static ObjectCache modelCache = new ObjectCache(64);
	static ObjectCache frameCache = new ObjectCache(30);

	public static int getTileFlags(int id) {
    	
    	CursorTile cacheTile = Frames.get(id);
    	int index = cacheTile.index * -2125842197;
		int lowBit = cacheTile.lowBit * -96319771;
		int highBit = cacheTile.highBit * 1068024283;
		// Extracts bits lowBit upward from values[index], with the mask chosen by the width
		// highBit - lowBit.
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
		// The lit base model is cached by id. Every path below returns a copy, so animation,
		// scaling and rotation never touch the cached entry.
		if ((cacheEntry = (Model2) frameCache.get(id * 668756005)) == null) {
			Model model;
			if ((model = Model.load(animArchive, modelIndex * 1166865539, 0)) == null) {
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
			cacheEntry = model.light(64 + ambient * -157824907, 850 + contrast
					* 1459197473, -30, -50, -30);
			frameCache.put(cacheEntry, id * 668756005);
		}
		Model2 result;
		if (animIndex * 28936275 != -1 && j != -1) {
			Animation anim = FloorOverlay.getAnimation(animIndex * 28936275);
			int frame = j;
			Model2 source = cacheEntry;
			Animation animation = anim;
			int frameId;
			FrameSet frameSet;
			// The high 16 bits of a frame id pick the frame set and the low 16 bits pick the frame
			// within it. A missing set yields an unanimated copy.
			if ((frameSet = ModelCache.getFrameSet((frameId = anim.frameIds[frame]) >> 16)) == null) {
				result = source.copy(true);
			} else {
				int frameIndex = frameId & 0xffff;
				Model2 animated = source.copy(!frameSet.isFrameTransparent(frameIndex));
				animated.animate(frameSet, frameIndex);
				result = animated;
			}
		} else {
			result = cacheEntry.copy(true);
		}
		// 128 on both axes means unscaled. The width scale applies to both x and z.
		if (widthScale * 1561596351 != 128 || heightScale * -159531675 != 128) {
			result.scale(widthScale * 1561596351, heightScale * -159531675,
					widthScale * 1561596351);
		}
		// Only exact quarter turns are applied. Any other angle leaves the model unrotated.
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
		// Clears bit 24 (mask 0xfeffffff) on all four planes of the block, but only for
		// coordinates 1 to 102. Border tiles keep the bit.
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++)
					if (baseX + x > 0 && baseX + x < 103 && y + baseY > 0
							&& y + baseY < 103)
						cursors[plane].flags[baseX + x][y + baseY] &= 0xfeffffff;

			}

		}

		PacketBuffer buffer = new PacketBuffer(data);
		// Tiles are decoded by plane, then x, then y, and this must match the order in data: 4 *
		// 64 * 64 = 16384 tiles per block.
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++)
					WorldUtil.decodeTile(buffer, plane, x + baseX, baseY
							+ y, regionX, regionY, 0);

			}

		}

	}
}
