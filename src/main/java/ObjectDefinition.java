/**
 * Holds a definition record decoded from a PacketBuffer in one of two layouts, and turns its ids
 * into cached sprites, models and icons. decode and decodeAlternate fill the public fields in a
 * fixed read order, with optional blocks chosen by the type byte. getModel, getSprite,
 * getTextureModel and getIcon first check shared static ObjectCache instances, then load from
 * static archives. Each of them clears the static loadFailed on entry and sets it when a load
 * returns null, so a caller must read it right after the call. Many int fields are stored
 * multiplied by one constant and read back by multiplying by another, so any new read or write of
 * a field must reuse the pair this class already uses for it.
 */
public final class ObjectDefinition extends LinkNode {

	/** The same as {@link #trimCaches}. */
	static void runScript(ScriptEvent event) { trimCaches(event); }

	/**
	 * Set to false by decode and to true by decodeAlternate, so it records which layout filled
	 * this record.
	 */
	public boolean dataLoaded = false;
	/**
	 * Chooses which optional blocks each decoder reads. The branches test read-back values 0 to 9.
	 */
	public int type;
	/**
	 * Read only by decode. It chooses the actionVerb block, the mapSprite block and the low flag
	 * bits set at the end of decode.
	 */
	public int shapeVariant;
	public int sizeX;
	public int offsetX;
	public int offsetY;
	public int sizeY;
	public int sizeZ;
	public int lightLevel;
	/**
	 * For any id other than 65535, decode adds the bits of cacheKeyHigh above the low 16 to the id
	 * read from the stream.
	 */
	public int modelId;
	public int secondaryModelId;
	public int[] modelColorsFrom;
	public int[] modelColorsTo;
	public int[][] modelTexturesFrom;
	public int animationId;
	public boolean hasAnimation;
	/**
	 * Allocated only by decode for types 2 and 7, with sizeZ times sizeY entries. tileHeightsAux
	 * always has the same length, and swapTileHeights keeps the two arrays paired by index.
	 */
	public int[] tileHeights;
	public int[] tileHeightsAux;
	/**
	 * decode only ORs bits into this field: bits 28 to 31 from flag bytes, bits 23 to 27 for
	 * non-empty action names, bits 11 to 16 from a target mask, bit 22 or bit 0 from shapeVariant.
	 * decodeAlternate replaces it completely.
	 */
	public int flagBits;
	public int contourOffset;
	public int contourScale;
	public int contourHeight;
	public int minimapId;
	public boolean solidFlag;
	public int ambientLight;
	public int contrast;
	/**
	 * Twenty slots each, filled only for type 2. A decorationTypes entry of -1 marks an empty
	 * slot, and getTextureModel uses the entries as sprite ids.
	 */
	public int[] decorationIds;
	public int[] decorationOffsets;
	public int[] decorationTypes;
	public String nameText;
	public String examineText;
	public int category;
	public boolean castsShadow;
	public String[] actionNames;
	public int weightOffset;
	public int widthOffset;
	public int heightOffset;
	public int itemModelId;
	public int itemModelIdAlt;
	/**
	 * getSprite uses the overlay pair when alternate is false and the underlay pair when it is
	 * true. The first value of the pair selects the load path and the second is the reference
	 * passed to it.
	 */
	public int overlayId;
	public int overlayTexture;
	/**
	 * Written only by the constructor and by the type 6 block of decode, and read only by
	 * getSprite.
	 */
	private int underlayId;
	private int underlayTexture;
	public int groundColor;
	public int groundColorAlt;
	public String actionVerb;
	public String actionTarget;
	public int mapIconFlags;
	public int mapIconX;
	public int mapIconY;
	public String mapSprite;
	public int mapColorA;
	public int mapColorB;
	public int mapColorC;
	public int mapColorD;
	public int animationFrames;
	public int animationSpeed;
	public boolean hasTransparency;
	public boolean isRotatable;
	public boolean isInteractive;
	public int rotationAngle;
	public int tintLevel;
	public int bounceX;
	public int bounceY;
	public int bounceZ;
	public boolean flipX;
	public int cacheVersion;
	public String description;
	public boolean isStackable;
	/**
	 * Filled by decodeAlternate and grown on demand by setAction.
	 */
	public String[] optionNames;
	public int lodLevel;
	public int rarity;
	public boolean flipY;
	public int extraCount;
	public boolean isMembers;
	public boolean isTradeable;
	/**
	 * Each params array comes from one decodeObjects call and is null when its count byte was
	 * zero.
	 */
	public Object[] paramsA;
	public Object[] paramsB;
	public Object[] paramsC;
	public Object[] paramsD;
	public Object[] paramsE;
	public Object[] paramsF;
	public Object[] paramsG;
	public Object[] paramsH;
	public Object[] paramsI;
	public Object[] paramsJ;
	public Object[] paramsK;
	public Object[] paramsL;
	public Object[] paramsM;
	public Object[] paramsN;
	public Object[] paramsO;
	public Object[] paramsP;
	public Object[] paramsQ;
	public Object[] paramsR;
	public int[] intsA;
	public int[] intsB;
	public int[] intsC;
	public boolean hasObjectData;
	/**
	 * modelArchive feeds getModel, getTextureModel and getIcon. spriteArchive feeds the type 1
	 * path of getSprite, and textureArchive is the second archive that getIcon passes.
	 */
	static Archive archiveIndexA;
	static Archive modelArchive;
	static Archive spriteArchive;
	static Archive textureArchive;
	static boolean[] usedFlags;
	/**
	 * Shared by getModel, which uses a composite long key, and getTextureModel, which uses the
	 * plain sprite id. A getModel entry with zero tint, no flips and zero rotationAngle has the
	 * same key as getTextureModel's entry for that id, and both hold the sprite as loaded.
	 */
	public static ObjectCache modelCache = new ObjectCache(200);
	/**
	 * Keyed by the getSprite reference plus the model type shifted left 16.
	 */
	public static ObjectCache spriteCache = new ObjectCache(50);
	public static ObjectCache iconCache = new ObjectCache(20);
	/**
	 * Keyed by cacheKeyHigh and cacheKeyLow in getSilhouette.
	 */
	public static ObjectCache boundsCache = new ObjectCache(8);
	public static ObjectDefinition[][] definitionCache;
	/**
	 * getSilhouette puts these two into the high and low 32 bits of its cache key. decode also
	 * uses cacheKeyHigh to place modelId.
	 */
	public int cacheKeyHigh;
	public int cacheKeyLow;
	public int cacheStampA;
	public int cacheStampB;
	public int cacheStampC;
	public int cacheStampD;
	public int seedA;
	public int seedB;
	public int spareA;
	public int spareB;
	public int spareC;
	public int seedC;
	/**
	 * Static and shared by every instance. Each loader clears it and sets it on a failed load, so
	 * its value describes only the most recent loader call.
	 */
	public static boolean loadFailed = false;
	public ObjectDefinition[] childDefinitions;
	public ObjectDefinition parentDefinition;
	public Object[] stringValuesF;
	public Object[] stringValuesG;
	public Object[] stringValuesH;
	public Object[] stringValuesJ;
	public Object[] stringValuesK;
	public Object[] stringValuesL;
	public Object[] stringValuesM;
	public Object[] stringValuesN;
	public Object[] stringValuesO;
	public Object[] stringValuesQ;

	/**
	 * Reads the first layout. It reads a fixed header, a colour table and texture groups, then
	 * blocks chosen by type, and finally blocks chosen by shapeVariant. All fields come from one
	 * stream, so changing any read or its order shifts every later field. Fields outside the
	 * branches taken keep their earlier values.
	 */
	final void decode(PacketBuffer buf) {
		this.dataLoaded = false;
		this.type = 1491066693 * buf.readUnsignedByte();
		this.shapeVariant = buf.readUnsignedByte() * -1092510769;
		this.sizeX = 1176572057 * buf.readUnsignedShort();
		this.offsetX = buf.readShort() * 1530429651;
		this.offsetY = buf.readShort() * -1351876651;
		this.sizeY = 194957871 * buf.readUnsignedShort();
		this.sizeZ = buf.readUnsignedShort() * -985908379;
		this.lightLevel = 763876863 * buf.readUnsignedByte();
		this.modelId = 1279052275 * buf.readUnsignedShort();
		// 65535 in the stream means there is no model.
		if (this.modelId * -1588791493 == 65535) {
			this.modelId = -1279052275;
		} else {
			// Adds the high bits of cacheKeyHigh (mask ~0xffff). For example, a read-back of
			// 0x00050000 with id 0x0123 gives 0x00050123.
			this.modelId = (this.modelId * -1588791493 + (this.cacheKeyHigh * 1582464481 & ~0xffff)) * 1279052275;
		}

		this.secondaryModelId = buf.readUnsignedShort() * 1337937149;
		if (this.secondaryModelId * -1224986539 == 65535) {
			this.secondaryModelId = -1337937149;
		}

		int colorCount;
		// With a zero count the colour arrays keep their earlier values, which are null on a fresh
		// instance. Each pair is one byte for the source and a short for the replacement.
		if ((colorCount = buf.readUnsignedByte()) > 0) {
			this.modelColorsFrom = new int[colorCount];
			this.modelColorsTo = new int[colorCount];

			for (int index = 0; index < colorCount; ++index) {
				this.modelColorsFrom[index] = buf.readUnsignedByte();
				this.modelColorsTo[index] = buf.readUnsignedShort();
			}
		}

		int groupCount;
		// Each group has its own unsigned-short length, and any entry of 65535 is stored as -1.
		if ((groupCount = buf.readUnsignedByte()) > 0) {
			this.modelTexturesFrom = new int[groupCount][];

			for (int group = 0; group < groupCount; ++group) {
				int textureCount;
				this.modelTexturesFrom[group] = new int[textureCount = buf.readUnsignedShort()];

				for (int index = 0; index < textureCount; ++index) {
					this.modelTexturesFrom[group][index] = buf.readUnsignedShort();
					if (this.modelTexturesFrom[group][index] == 65535) {
						this.modelTexturesFrom[group][index] = -1;
					}
				}
			}
		}

		if (this.type * -1878336627 == 0) {
			this.animationId = buf.readUnsignedShort() * 1416080879;
			this.hasAnimation = buf.readUnsignedByte() == 1;
		}

		// Type 1 reads a short and a byte and discards them, so the type 1 fields that follow line
		// up with the stream.
		if (this.type * -1878336627 == 1) {
			buf.readUnsignedShort();
			buf.readUnsignedByte();
		}

		if (this.type * -1878336627 == 2) {
			// Sized as the product of the sizeZ and sizeY read-backs. For example, 4 and 3 give 12
			// entries.
			this.tileHeights = new int[this.sizeZ * 791903853 * this.sizeY * -769280817];
			this.tileHeightsAux = new int[this.sizeZ * 791903853 * this.sizeY * -769280817];
			// Four flag bytes are read in this order and set bits 28, 30, 31 and 29 when they
			// equal 1.
			if (buf.readUnsignedByte() == 1) {
				this.flagBits = (this.flagBits * 770935883 | 0x10000000) * 1469898083;
			}

			if (buf.readUnsignedByte() == 1) {
				this.flagBits = (this.flagBits * 770935883 | 0x40000000) * 1469898083;
			}

			if (buf.readUnsignedByte() == 1) {
				this.flagBits = (this.flagBits * 770935883 | 0x80000000) * 1469898083;
			}

			if (buf.readUnsignedByte() == 1) {
				this.flagBits = (this.flagBits * 770935883 | 0x20000000) * 1469898083;
			}

			this.ambientLight = buf.readUnsignedByte() * 1405520589;
			this.contrast = buf.readUnsignedByte() * -65046643;
			this.decorationIds = new int[20];
			this.decorationOffsets = new int[20];
			this.decorationTypes = new int[20];

			// Each slot starts with a presence byte. A 1 is followed by a short, a short and an
			// int. Any other value sets the type to -1 and leaves the id and offset at 0.
			for (int index = 0; index < 20; ++index) {
				if (buf.readUnsignedByte() == 1) {
					this.decorationIds[index] = buf.readShort();
					this.decorationOffsets[index] = buf.readShort();
					this.decorationTypes[index] = buf.readInt();
				} else {
					this.decorationTypes[index] = -1;
				}
			}

			this.actionNames = new String[5];

			// All five strings are always read. An empty string leaves its slot null and sets no
			// bit. Index i sets bit 23+i, because + binds tighter than <<, so index 2 sets bit 25.
			for (int index = 0; index < 5; ++index) {
				String action;
				if ((action = buf.readString()).length() > 0) {
					this.actionNames[index] = action;
					this.flagBits = (this.flagBits * 770935883 | 1 << index + 23) * 1469898083;
				}
			}
		}

		if (this.type * -1878336627 == 3) {
			this.solidFlag = buf.readUnsignedByte() == 1;
		}

		// Types 1 and 4 share this block. As with modelId, a minimapId of 65535 becomes the
		// sentinel that the constructor also uses.
		if (this.type * -1878336627 == 4 || this.type * -1878336627 == 1) {
			this.contourOffset = buf.readUnsignedByte() * -297867465;
			this.contourScale = buf.readUnsignedByte() * 2090058093;
			this.contourHeight = buf.readUnsignedByte() * 373228367;
			this.minimapId = buf.readUnsignedShort() * 2115269075;
			if (this.minimapId * -97120677 == 65535) {
				this.minimapId = -2115269075;
			}

			this.castsShadow = buf.readUnsignedByte() == 1;
		}

		if (this.type * -1878336627 == 4) {
			this.nameText = buf.readString();
			this.examineText = buf.readString();
		}

		// Read for types 1, 3 and 4. For type 4 it comes after the name and examine strings.
		if (this.type * -1878336627 == 1 || this.type * -1878336627 == 3 || this.type * -1878336627 == 4) {
			this.category = buf.readInt() * -963482301;
		}

		// The read order is width, height, weight, which differs from the order in which the
		// fields are declared.
		if (this.type * -1878336627 == 3 || this.type * -1878336627 == 4) {
			this.widthOffset = buf.readInt() * 1678898981;
			this.heightOffset = buf.readInt() * 1277739297;
			this.weightOffset = buf.readInt() * -1444939971;
		}

		if (this.type * -1878336627 == 5) {
			this.itemModelId = 2103477855 * buf.readInt();
			this.itemModelIdAlt = 370961949 * buf.readInt();
		}

		// Each of the four shorts uses 65535 for none. overlayId and underlayId get the same
		// constants the constructor uses.
		if (this.type * -1878336627 == 6) {
			this.overlayId = -559540111;
			this.overlayTexture = 999821601 * buf.readUnsignedShort();
			if (this.overlayTexture * -982469919 == 65535) {
				this.overlayTexture = -999821601;
			}

			this.underlayId = -313235791;
			this.underlayTexture = 1991015937 * buf.readUnsignedShort();
			if (this.underlayTexture * 525828609 == 65535) {
				this.underlayTexture = -1991015937;
			}

			this.groundColor = 1616693819 * buf.readUnsignedShort();
			if (this.groundColor * -335970573 == 65535) {
				this.groundColor = -1616693819;
			}

			this.groundColorAlt = -1672522169 * buf.readUnsignedShort();
			if (this.groundColorAlt * 658207607 == 65535) {
				this.groundColorAlt = 1672522169;
			}

			this.mapIconFlags = 866853767 * buf.readUnsignedShort();
			this.mapIconX = 193807915 * buf.readUnsignedShort();
			this.mapIconY = 1932084251 * buf.readUnsignedShort();
		}

		// Type 7 is close to type 2 but reads in a different order. Here ambientLight and contrast
		// are signed shorts rather than unsigned bytes, and a single flag byte sets only bit 30.
		if (this.type * -1878336627 == 7) {
			this.tileHeights = new int[this.sizeY * -769280817 * this.sizeZ * 791903853];
			this.tileHeightsAux = new int[this.sizeY * -769280817 * this.sizeZ * 791903853];
			this.contourOffset = buf.readUnsignedByte() * -297867465;
			this.minimapId = buf.readUnsignedShort() * 2115269075;
			if (this.minimapId * -97120677 == 65535) {
				this.minimapId = -2115269075;
			}

			this.castsShadow = buf.readUnsignedByte() == 1;
			this.category = buf.readInt() * -963482301;
			this.ambientLight = buf.readShort() * 1405520589;
			this.contrast = buf.readShort() * -65046643;
			if (buf.readUnsignedByte() == 1) {
				this.flagBits = (this.flagBits * 770935883 | 0x40000000) * 1469898083;
			}

			this.actionNames = new String[5];

			for (int index = 0; index < 5; ++index) {
				String action;
				if ((action = buf.readString()).length() > 0) {
					this.actionNames[index] = action;
					this.flagBits = (this.flagBits * 770935883 | 1 << index + 23) * 1469898083;
				}
			}
		}

		if (this.type * -1878336627 == 8) {
			this.nameText = buf.readString();
		}

		// Keeps the low six bits of the short and moves them to bits 11 to 16. For example, 0x0005
		// becomes 0x2800.
		if (this.shapeVariant * -1021998289 == 2 || this.type * -1878336627 == 2) {
			this.actionVerb = buf.readString();
			this.actionTarget = buf.readString();
			int targetMask = buf.readUnsignedShort() & 0x3f;
			this.flagBits = (this.flagBits * 770935883 | targetMask << 11) * 1469898083;
		}

		// An empty string falls back to a ChatText default chosen by variant. Variants 4 and 5
		// share toggleOption.
		if (this.shapeVariant * -1021998289 == 1 || this.shapeVariant * -1021998289 == 4 || this.shapeVariant * -1021998289 == 5 || this.shapeVariant * -1021998289 == 6) {
			this.mapSprite = buf.readString();
			if (this.mapSprite.length() == 0) {
				if (this.shapeVariant * -1021998289 == 1) {
					this.mapSprite = ChatText.defaultOption;
				}

				if (this.shapeVariant * -1021998289 == 4) {
					this.mapSprite = ChatText.toggleOption;
				}

				if (this.shapeVariant * -1021998289 == 5) {
					this.mapSprite = ChatText.toggleOption;
				}

				if (this.shapeVariant * -1021998289 == 6) {
					this.mapSprite = ChatText.continueOption;
				}
			}
		}

		if (this.shapeVariant * -1021998289 == 1 || this.shapeVariant * -1021998289 == 4 || this.shapeVariant * -1021998289 == 5) {
			this.flagBits = (this.flagBits * 770935883 | 0x400000) * 1469898083;
		}

		if (this.shapeVariant * -1021998289 == 6) {
			this.flagBits = (this.flagBits * 770935883 | 1) * 1469898083;
		}

	}

	/**
	 * Reads the second layout. A leading byte is discarded, there is no shapeVariant, and four
	 * signed colour bytes later decide whether the type 6 block reads trailing shorts. A tail
	 * common to every type follows the type blocks.
	 */
	final void decodeAlternate(PacketBuffer buf) {
		buf.readUnsignedByte();

		this.dataLoaded = true;
		this.type = buf.readUnsignedByte() * 1491066693;
		this.sizeX = buf.readUnsignedShort() * 1176572057;
		this.offsetX = buf.readShort() * 1530429651;
		this.offsetY = buf.readShort() * -1351876651;
		this.sizeY = buf.readUnsignedShort() * 194957871;
		// Only type 9 reads sizeZ as a signed short.
		if (this.type * -1878336627 == 9) {
			this.sizeZ = buf.readShort() * -985908379;
		} else {
			this.sizeZ = buf.readUnsignedShort() * -985908379;
		}

		this.mapColorA = buf.readByte() * -2101465699;
		this.mapColorB = buf.readByte() * 763777549;
		this.mapColorC = buf.readByte() * -538410635;
		this.mapColorD = buf.readByte() * -1242302435;
		this.modelId = 1279052275 * buf.readUnsignedShort();
		if (this.modelId * -1588791493 == 65535) {
			this.modelId = -1279052275;
		} else {
			this.modelId = (this.modelId * -1588791493 + (this.cacheKeyHigh * 1582464481 & ~0xffff)) * 1279052275;
		}

		this.hasAnimation = buf.readUnsignedByte() == 1;
		if (this.type * -1878336627 == 0) {
			this.animationFrames = buf.readUnsignedShort() * -777567991;
			this.animationId = buf.readUnsignedShort() * 1416080879;
			this.hasTransparency = buf.readUnsignedByte() == 1;
		}

		if (this.type * -1878336627 == 5) {
			this.itemModelId = 2103477855 * buf.readInt();
			this.animationSpeed = buf.readUnsignedShort() * -1549731937;
			this.isInteractive = buf.readUnsignedByte() == 1;
			this.lightLevel = 763876863 * buf.readUnsignedByte();
			this.rotationAngle = buf.readUnsignedByte() * 417047835;
			this.tintLevel = buf.readInt() * 688847885;
			this.flipX = buf.readUnsignedByte() == 1;
			this.flipY = buf.readUnsignedByte() == 1;
		}

		if (this.type * -1878336627 == 6) {
			this.overlayId = -559540111;
			this.overlayTexture = 999821601 * buf.readUnsignedShort();
			if (this.overlayTexture * -982469919 == 65535) {
				this.overlayTexture = -999821601;
			}

			this.bounceX = 1241506715 * buf.readShort();
			this.bounceY = 1709008139 * buf.readShort();
			this.mapIconX = buf.readUnsignedShort() * 193807915;
			this.mapIconY = buf.readUnsignedShort() * 1932084251;
			this.bounceZ = buf.readUnsignedShort() * 173124353;
			this.mapIconFlags = 866853767 * buf.readUnsignedShort();
			this.groundColor = 1616693819 * buf.readUnsignedShort();
			if (this.groundColor * -335970573 == 65535) {
				this.groundColor = -1616693819;
			}

			this.isStackable = buf.readUnsignedByte() == 1;
			// This short is read and discarded so that the optional shorts after it stay aligned.
			buf.readUnsignedShort();
			// Each of the two trailing shorts is present only when the matching colour byte is
			// nonzero. Only the first is kept.
			if (this.mapColorA * -865812299 != 0) {
				this.extraCount = buf.readUnsignedShort() * -746918389;
			}

			if (this.mapColorB * -39629627 != 0) {
				buf.readUnsignedShort();
			}
		}

		if (this.type * -1878336627 == 4) {
			this.minimapId = buf.readUnsignedShort() * 2115269075;
			if (this.minimapId * -97120677 == 65535) {
				this.minimapId = -2115269075;
			}

			this.nameText = buf.readString();
			this.contourHeight = buf.readUnsignedByte() * 373228367;
			this.contourOffset = buf.readUnsignedByte() * -297867465;
			this.contourScale = buf.readUnsignedByte() * 2090058093;
			this.castsShadow = buf.readUnsignedByte() == 1;
			this.category = buf.readInt() * -963482301;
		}

		if (this.type * -1878336627 == 3) {
			this.category = buf.readInt() * -963482301;
			this.solidFlag = buf.readUnsignedByte() == 1;
			this.lightLevel = buf.readUnsignedByte() * 763876863;
		}

		if (this.type * -1878336627 == 9) {
			this.cacheVersion = buf.readUnsignedByte() * -400767859;
			this.category = buf.readInt() * -963482301;
			this.isMembers = buf.readUnsignedByte() == 1;
		}

		// Overwritten rather than ORed, so no bits set by an earlier decode survive.
		this.flagBits = buf.readMedium() * 1469898083;
		this.description = buf.readString();
		int optionCount;
		// A zero count leaves optionNames unchanged, so names set earlier through setAction
		// remain.
		if ((optionCount = buf.readUnsignedByte()) > 0) {
			this.optionNames = new String[optionCount];

			for (int index = 0; index < optionCount; ++index) {
				this.optionNames[index] = buf.readString();
			}
		}

		this.lodLevel = buf.readUnsignedByte() * -906918979;
		this.rarity = buf.readUnsignedByte() * -2045675427;
		this.isTradeable = buf.readUnsignedByte() == 1;
		this.actionVerb = buf.readString();
		// Eighteen tagged arrays and then three int arrays must be read in exactly this order.
		this.paramsA = this.decodeObjects(buf);
		this.paramsB = this.decodeObjects(buf);
		this.paramsC = this.decodeObjects(buf);
		this.paramsD = this.decodeObjects(buf);
		this.paramsE = this.decodeObjects(buf);
		this.paramsF = this.decodeObjects(buf);
		this.paramsG = this.decodeObjects(buf);
		this.paramsH = this.decodeObjects(buf);
		this.paramsI = this.decodeObjects(buf);
		this.paramsJ = this.decodeObjects(buf);
		this.paramsK = this.decodeObjects(buf);
		this.paramsL = this.decodeObjects(buf);
		this.paramsM = this.decodeObjects(buf);
		this.paramsN = this.decodeObjects(buf);
		this.paramsO = this.decodeObjects(buf);
		this.paramsP = this.decodeObjects(buf);
		this.paramsQ = this.decodeObjects(buf);
		this.paramsR = this.decodeObjects(buf);
		this.intsA = decodeIntArray(buf);
		this.intsB = decodeIntArray(buf);
		this.intsC = decodeIntArray(buf);
	}

	/**
	 * A count byte of 0 returns null and leaves hasObjectData untouched. Each entry has a tag
	 * byte: 0 is followed by an int, which is stored boxed, and 1 by a string. Any other tag reads
	 * nothing more and leaves the entry null.
	 */
	private Object[] decodeObjects(PacketBuffer buf) {
		int count = buf.readUnsignedByte();
		if (count == 0) {
			return null;
		} else {
			Object[] result = new Object[count];

			for (int i = 0; i < count; ++i) {
				int type = buf.readUnsignedByte();
				if (type == 0) {
					result[i] = buf.readInt();
				} else if (type == 1) {
					result[i] = buf.readString();
				}
			}

			// Set once any non-empty array has been decoded, and never cleared here.
			this.hasObjectData = true;
			return result;
		}
	}

	/**
	 * Uses the same count byte as decodeObjects, with zero meaning null, but has no per-entry
	 * tags.
	 */
	private static int[] decodeIntArray(PacketBuffer buf) {
		int count = buf.readUnsignedByte();
		if (count == 0) {
			return null;
		} else {
			int[] result = new int[count];

			for (int i = 0; i < count; ++i) {
				result[i] = buf.readInt();
			}

			return result;
		}
	}

	/**
	 * Swaps the same two indices in both arrays so each height stays paired with its aux value.
	 * Both indices must be below the array length.
	 */
	public final void swapTileHeights(int first, int second) {
		int swapped = this.tileHeights[second];
		this.tileHeights[second] = this.tileHeights[first];
		this.tileHeights[first] = swapped;
		swapped = this.tileHeightsAux[second];
		this.tileHeightsAux[second] = this.tileHeightsAux[first];
		this.tileHeightsAux[first] = swapped;
	}

	/**
	 * Picks itemModelIdAlt or itemModelId. An id of -1 returns null and leaves loadFailed false.
	 * Otherwise a cache hit is returned, and a miss loads, transforms and caches the sprite.
	 */
	public final Sprite getModel(boolean alternate) {
		loadFailed = false;
		int spriteId;
		if (alternate) {
			spriteId = this.itemModelIdAlt * 970703925;
		} else {
			spriteId = this.itemModelId * -1947118177;
		}

		if (spriteId == -1) {
			return null;
		} else {
			// the cache key combines tint, both flips, the sprite id and the outline width
			long cacheKey = (long)(this.tintLevel * 1414771397) << 40;
			// The id occupies the low bits, rotationAngle starts at bit 36, flipX is bit 38, flipY
			// is bit 39 and the tint starts at bit 40. For example, id 100 with flipX and
			// rotationAngle 1 gives 100 + 2^36 + 2^38.
			cacheKey += (this.flipY ? 1L : 0L) << 39;
			cacheKey += (this.flipX ? 1L : 0L) << 38;
			cacheKey += (long)spriteId;
			cacheKey += (long)(this.rotationAngle * -958976749) << 36;
			Sprite sprite;
			if ((sprite = (Sprite)modelCache.get(cacheKey)) != null) {
				return sprite;
			} else {
				sprite = SpriteLoader.loadObject(modelArchive, spriteId, 0);
				// A failed load is not cached, so the next call tries the archive again.
				if (sprite == null) {
					loadFailed = true;
					return null;
				} else {
					// flipX reverses the row order, which mirrors the sprite top to bottom, and
					// mirrors offsetY inside fullHeight. For example, height 10, fullHeight 32 and
					// offsetY 4 give 18.
					if (this.flipX) {
						int[] flipped = new int[sprite.width * sprite.height];
						int target = 0;

						for (int row = sprite.height - 1; row >= 0; --row) {
							for (int column = 0; column < sprite.width; ++column) {
								flipped[target++] = sprite.pixels[column + row * sprite.width];
							}
						}

						sprite.pixels = flipped;
						sprite.offsetY = sprite.fullHeight - sprite.height - sprite.offsetY;
					}

					// flipY reverses the columns within each row and mirrors offsetX inside
					// fullWidth in the same way.
					if (this.flipY) {
						int[] flipped = new int[sprite.width * sprite.height];
						int target = 0;

						for (int row = 0; row < sprite.height; ++row) {
							for (int column = sprite.width - 1; column >= 0; --column) {
								flipped[target++] = sprite.pixels[column + row * sprite.width];
							}
						}

						sprite.pixels = flipped;
						sprite.offsetX = sprite.fullWidth - sprite.width - sprite.offsetX;
					}

					if (this.rotationAngle * -958976749 > 0) {
						int padding = this.rotationAngle * -958976749;
						// grow the trimmed sprite so the outline fits inside its full bounds
						if (sprite.width != sprite.fullWidth || sprite.height != sprite.fullHeight) {
							// Each side grows by at most the room left between the trimmed area
							// and the full bounds. For example, padding 1, offsetX 0, width 30 and
							// fullWidth 32 give padLeft 0 and padRight 1.
							int padLeft = padding;
							if (padding > sprite.offsetX) {
								padLeft = sprite.offsetX;
							}

							int padRight = padding;
							if (padding + sprite.offsetX + sprite.width > sprite.fullWidth) {
								padRight = sprite.fullWidth - sprite.offsetX - sprite.width;
							}

							int padTop = padding;
							if (padding > sprite.offsetY) {
								padTop = sprite.offsetY;
							}

							int padBottom = padding;
							if (padding + sprite.offsetY + sprite.height > sprite.fullHeight) {
								padBottom = sprite.fullHeight - sprite.offsetY - sprite.height;
							}

							int paddedWidth = sprite.width + padLeft + padRight;
							int paddedHeight = sprite.height + padTop + padBottom;
							int[] padded = new int[paddedWidth * paddedHeight];

							// Copies the old pixels shifted down by padTop rows and right by
							// padLeft columns. The new border cells stay 0 from the array
							// allocation.
							for (int row = 0; row < sprite.height; ++row) {
								for (int column = 0; column < sprite.width; ++column) {
									padded[(row + padTop) * paddedWidth + column + padLeft] = sprite.pixels[row * sprite.width + column];
								}
							}

							sprite.pixels = padded;
							sprite.width = paddedWidth;
							sprite.height = paddedHeight;
							sprite.offsetX -= padLeft;
							sprite.offsetY -= padTop;
						}
					}

					// A value of 1 gives one setColor pass. A value of 2 or more adds a second
					// pass with 16777215 after the first.
					if (this.rotationAngle * -958976749 > 0) {
						sprite.setColor(1);
					}

					if (this.rotationAngle * -958976749 >= 2) {
						sprite.setColor(16777215);
					}

					if (this.tintLevel * 1414771397 != 0) {
						sprite.addShadow(this.tintLevel * 1414771397);
					}

					// The sprite is cached only after every transform, so a later hit returns it
					// as it is, with no further changes.
					modelCache.put(sprite, cacheKey);
					return sprite;
				}
			}
		}
	}

	/**
	 * Returns null for model type 0, or for type 1 with reference -1. Otherwise it builds and
	 * caches a lit model by type, then applies an animation frame to an animation copy when a
	 * sequence is given.
	 */
	public final Model2 getSprite(Animation sequence, int frame, boolean alternate, SceneKey key) {
		loadFailed = false;
		int modelType;
		int modelRef;
		if (alternate) {
			modelType = this.underlayId * -685235631;
			modelRef = this.underlayTexture * 525828609;
		} else {
			modelType = this.overlayId * 1661118609;
			modelRef = this.overlayTexture * -982469919;
		}

		if (modelType == 0) {
			return null;
		} else if (modelType == 1 && modelRef == -1) {
			return null;
		} else {
			Model2 result;
			// The key is the reference plus the type shifted left 16. For example, type 2 with
			// reference 300 gives 131372.
			if ((result = (Model2)spriteCache.get(modelRef + (modelType << 16))) == null) {
				if (modelType == 1) {
					Model model;
					if ((model = Model.load(spriteArchive, modelRef, 0)) == null) {
						loadFailed = true;
						return null;
					}

					result = model.light(64, 768, -50, -10, -50);
				}

				if (modelType == 2) {
					Model model;
					if ((model = ComponentRegistry.get(modelRef).getModel()) == null) {
						loadFailed = true;
						return null;
					}

					result = model.light(64, 768, -50, -10, -50);
				}

				if (modelType == 3) {
					// A null key returns null without setting loadFailed.
					if (key == null) {
						return null;
					}

					Model model;
					// The cache key ignores the SceneKey, so once a type 3 result is cached, that
					// reference returns it whatever key is passed later.
					if (key.cachedKeyIndex * 942739005 != -1) {
						model = ComponentRegistry.get(key.cachedKeyIndex * 942739005).getModel();
					} else {
						boolean notReady = false;
						// The first pass only checks that every needed file is ready, so parts are
						// loaded only when the whole set can be assembled. Configs 256 to 511 name
						// kit config-256, configs from 512 name item config-512, and configs below
						// 256 are ignored. For example, 300 gives kit 44 and 600 gives item 88.
						for (int slot = 0; slot < 12; ++slot) {
							int config;
							if ((config = key.configIds[slot]) >= 256 && config < 512) {
								TextureLoader kit = UpdateThread.loadDefinition(config - 256);
								boolean ready = true;

								for (int part = 0; part < 5; ++part) {
									if (kit.offsets[part] != -1 && !TextureLoader.archive.isFileReady(kit.offsets[part], 0)) {
										ready = false;
									}
								}

								if (!ready) {
									notReady = true;
								}
							}

							if (config >= 512) {
								ModelDefinition item = PacketProcessor.loadItemDefinition(config - 512);
								int primary = item.lightDepth * 581949949;
								int secondary = item.shadowDepth * -1515231783;
								// When key.members is true, the bias pair replaces the depth pair.
								if (key.members) {
									primary = item.lightBias * -1056522317;
									secondary = item.shadowBias * 957226299;
								}

								boolean ready;
								// A primary of -1 means the item adds nothing, so it counts as
								// ready.
								if (primary == -1) {
									ready = true;
								} else {
									ready = true;
									if (!ScriptInterpreter.currentScript.isFileReady(primary, 0)) {
										ready = false;
									}

									if (secondary != -1 && !ScriptInterpreter.currentScript.isFileReady(secondary, 0)) {
										ready = false;
									}
								}

								if (!ready) {
									notReady = true;
								}
							}
						}

						if (notReady) {
							model = null;
						} else {
							Model[] parts = new Model[12];
							int partCount = 0;
							for (int slot = 0; slot < 12; ++slot) {
								int config;
								if ((config = key.configIds[slot]) >= 256 && config < 512) {
									TextureLoader kit = UpdateThread.loadDefinition(config - 256);
									Model[] kitParts = new Model[5];
									int kitPartCount = 0;

									for (int part = 0; part < 5; ++part) {
										if (kit.offsets[part] != -1) {
											kitParts[kitPartCount++] = Model.load(TextureLoader.archive, kit.offsets[part], 0);
										}
									}

									// Merges up to five kit parts, then applies the kit's paired
									// colour and texture replacements in array order.
									Model kitModel = new Model(kitParts, kitPartCount);
									if (kit.xCoords != null) {
										for (int index = 0; index < kit.xCoords.length; ++index) {
											kitModel.recolor(kit.xCoords[index], kit.yCoords[index]);
										}
									}

									if (kit.zCoords != null) {
										for (int index = 0; index < kit.zCoords.length; ++index) {
											kitModel.retexture(kit.zCoords[index], kit.palette[index]);
										}
									}

									parts[partCount++] = kitModel;
								}

								if (config >= 512) {
									ModelDefinition item = PacketProcessor.loadItemDefinition(config - 512);
									int primary = item.lightDepth * 581949949;
									int secondary = item.shadowDepth * -1515231783;
									if (key.members) {
										primary = item.lightBias * -1056522317;
										secondary = item.shadowBias * 957226299;
									}

									Model itemModel;
									if (primary == -1) {
										itemModel = null;
									} else {
										// When a secondary id exists, the primary and secondary
										// models are merged into one before the item's recolour
										// and retexture pairs are applied.
										Model combined = Model.load(ScriptInterpreter.currentScript, primary, 0);
										if (secondary != -1) {
											Model extra = Model.load(ScriptInterpreter.currentScript, secondary, 0);
											Model[] pair = new Model[]{combined, extra};
											combined = new Model(pair, 2);
										}

										if (item.recolorFrom != null) {
											for (int index = 0; index < item.recolorFrom.length; ++index) {
												combined.recolor(item.recolorFrom[index], item.recolorTo[index]);
											}
										}

										if (item.retextureFrom != null) {
											for (int index = 0; index < item.retextureFrom.length; ++index) {
												combined.retexture(item.retextureFrom[index], item.retextureTo[index]);
											}
										}

										itemModel = combined;
									}

									if (itemModel != null) {
										parts[partCount++] = itemModel;
									}
								}
							}

							Model body = new Model(parts, partCount);

							// For each of five colour slots, configValues selects an entry from
							// each table. An index past a table's end skips that recolour and does
							// not throw.
							for (int part = 0; part < 5; ++part) {
								if (key.configValues[part] < SceneKey.shadeTable[part].length) {
									body.recolor(ScriptMode.shortBuffer[part], SceneKey.shadeTable[part][key.configValues[part]]);
								}

								if (key.configValues[part] < SystemInfo.shortTable[part].length) {
									body.recolor(PacketWriter.colorTable[part], SystemInfo.shortTable[part][key.configValues[part]]);
								}
							}

							model = body;
						}
					}

					if (model == null) {
						loadFailed = true;
						return null;
					}

					result = model.light(64, 768, -50, -10, -50);
				}

				if (modelType == 4) {
					ModelDefinition item = PacketProcessor.loadItemDefinition(modelRef);
					Model model;
					if ((model = item.createTransformedModel(10)) == null) {
						loadFailed = true;
						return null;
					}

					// Only type 4 shifts the first two lighting arguments, by the item's screenX
					// and screenY read-backs.
					result = model.light(item.screenX * 1037157411 + 64, 768 + item.screenY * 517891679, -50, -10, -50);
				}

				spriteCache.put(result, modelRef + (modelType << 16));
			}

			if (sequence != null) {
				// high 16 bits select the frame set, low 16 bits the frame inside it
				int frameData = sequence.frameIds[frame];
				// For example, 0x00030007 selects frame set 3 and frame 7.
				FrameSet frames = ModelCache.getModel(frameData >> 16);
				int frameIndex = frameData & 0xffff;
				Model2 animated;
				// When the frame set is missing, an animation copy is returned with no frame
				// applied.
				if (frames == null) {
					animated = result.copyForAnimation(true);
				} else {
					FrameSet secondaryFrames = null;
					int secondaryIndex = 0;
					// A second frame is used only when chatFrameIds covers this frame and its
					// index is not 65535. The copy is made with true only when neither frame is
					// transparent.
					if (sequence.chatFrameIds != null && frame < sequence.chatFrameIds.length) {
						int secondaryData = sequence.chatFrameIds[frame];
						secondaryFrames = ModelCache.getModel(secondaryData >> 16);
						secondaryIndex = secondaryData & 0xffff;
					}

					if (secondaryFrames != null && secondaryIndex != 65535) {
						animated = result.copyForAnimation(!frames.isFrameTransparent(frameIndex) & !secondaryFrames.isFrameTransparent(secondaryIndex));
						animated.applyFrame(frames, frameIndex);
						animated.applyFrame(secondaryFrames, secondaryIndex);
					} else {
						animated = result.copyForAnimation(!frames.isFrameTransparent(frameIndex));
						animated.applyFrame(frames, frameIndex);
					}
				}

				// The animated copy is returned in place of the cached base, so the base stored in
				// spriteCache never has a frame applied to it.
				result = animated;
			}

			return result;
		}
	}

	/**
	 * Returns a cached patch only if its layer still equals the current itemModelId. Otherwise it
	 * rebuilds the patch from getModel(false) and returns null when that returns null.
	 */
	public final TerrainPatch getSilhouette() {
		// Masking the low half keeps a negative cacheKeyLow from overwriting the high 32 bits.
		long cacheKey = (long)(this.cacheKeyHigh * 1582464481) << 32 | this.cacheKeyLow * -1395083971 & 0xffffffffL;
		TerrainPatch patch;
		if ((patch = (TerrainPatch)boundsCache.get(cacheKey)) != null) {
			if (patch.layer * 989295955 != this.itemModelId * -1947118177) {
				boundsCache.remove(cacheKey);
				patch = null;
			}

			if (patch != null) {
				return patch;
			}
		}

		Sprite sprite;
		if ((sprite = this.getModel(false)) == null) {
			return null;
		} else {
			int[] rowStarts = new int[sprite.height];
			int[] rowWidths = new int[sprite.height];

			for (int row = 0; row < sprite.height; ++row) {
				int start = 0;
				int end = sprite.width;

				// start is the first column whose pixel is 0, and end is one past the last such
				// column, searched from the right down to start. A row with no zero pixel keeps 0
				// and the full width. For example, the row 5,0,7,0,3,9 gives start 1 and width 3.
				for (int column = 0; column < sprite.width; ++column) {
					if (sprite.pixels[sprite.width * row + column] == 0) {
						start = column;
						break;
					}
				}

				for (int column = sprite.width - 1; column >= start; --column) {
					if (sprite.pixels[row * sprite.width + column] == 0) {
						end = column + 1;
						break;
					}
				}

				rowStarts[row] = start;
				rowWidths[row] = end - start;
			}

			// The row widths are passed before the row starts, and the current itemModelId becomes
			// the layer checked on later cache hits.
			patch = new TerrainPatch(sprite.width, sprite.height, rowWidths, rowStarts, this.itemModelId * -1947118177);
			boundsCache.put(patch, cacheKey);
			return patch;
		}
	}

	/**
	 * Grows the array to index+1 when it is null or too short, copying the existing names. For
	 * example, index 4 on null gives length 5 with slots 0 to 3 null. The array never shrinks.
	 */
	public final void setAction(int index, String action) {
		if (this.optionNames == null || this.optionNames.length <= index) {
			String[] grown = new String[index + 1];
			if (this.optionNames != null) {
				for (int i = 0; i < this.optionNames.length; ++i) {
					grown[i] = this.optionNames[i];
				}
			}

			this.optionNames = grown;
		}

		this.optionNames[index] = action;
	}

	/**
	 * Builds a new eleven-entry array on each call, so changing it does not affect later calls.
	 */
	public static Priority[] getPresetOps() {
		return new Priority[]{
				Priority.LOW, Priority.NORMAL, Priority.HIGH, Priority.NORMAL_PLUS, Priority.NONE, Priority.LOWER, Priority.LOWEST,
				Priority.IDLE, Priority.IDLE_PLUS, Priority.BACKGROUND, Priority.MINIMUM
		};
	}

	/**
	 * Requires decorationTypes, which only decode type 2 allocates. An out-of-range index or an
	 * entry of -1 returns null without setting loadFailed. A hit is cached under the plain sprite
	 * id, and a failed load is not cached.
	 */
	public final Sprite getTextureModel(int index) {
		loadFailed = false;
		if (index >= 0 && index < this.decorationTypes.length) {
			int spriteId;
			if ((spriteId = this.decorationTypes[index]) == -1) {
				return null;
			} else {
				Sprite sprite;
				if ((sprite = (Sprite)modelCache.get(spriteId)) != null) {
					return sprite;
				} else {
					sprite = SpriteLoader.loadObject(modelArchive, spriteId, 0);
					if (sprite != null) {
						modelCache.put(sprite, spriteId);
					} else {
						loadFailed = true;
					}

					return sprite;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Forwards the event to ScriptInterpreter.executeScript with the fixed argument 200000.
	 */
	static void trimCaches(ScriptEvent event) {
		ScriptInterpreter.executeScript(event, 200000);
	}

	/**
	 * A minimapId read-back of -1 returns null. Otherwise icons are cached by that id and loaded
	 * from both modelArchive and textureArchive, and a failed load is not cached.
	 */
	public final ClippedSprite getIcon() {
		loadFailed = false;
		if (this.minimapId * -97120677 == -1) {
			return null;
		} else {
			ClippedSprite icon;
			if ((icon = (ClippedSprite)iconCache.get(this.minimapId * -97120677)) != null) {
				return icon;
			} else {
				icon = ClientUtils.loadModel(modelArchive, textureArchive, this.minimapId * -97120677, 0);
				if (icon != null) {
					iconCache.put(icon, this.minimapId * -97120677);
				} else {
					loadFailed = true;
				}

				return icon;
			}
		}
	}

	public int defaultMapping;
	public int pendingA;
	public int pendingB;
	public int pendingC;
	public boolean pendingFlagA;
	public boolean pendingFlagB;
	public int pendingSeed;
	public int pendingX;
	public int pendingY;
	public int pendingZ;
	public int pendingSeedB;
	public int pendingSeedC;

	/**
	 * modelId, secondaryModelId, minimapId, overlayTexture, underlayTexture, groundColor and
	 * groundColorAlt start at the same constants decode stores when the stream holds 65535. An
	 * undecoded record therefore reads like one whose data said none. mapSprite starts at the
	 * fallback decode uses for variant 1.
	 */
	public ObjectDefinition() {
		this.shapeVariant = 0;
		this.sizeX = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.sizeY = 0;
		this.sizeZ = 0;
		this.lightLevel = 0;
		this.modelId = -1279052275;
		this.secondaryModelId = -1337937149;
		this.animationId = 0;
		this.hasAnimation = false;
		this.flagBits = 0;
		this.contourOffset = 0;
		this.contourScale = 0;
		this.contourHeight = 0;
		this.minimapId = -2115269075;
		this.solidFlag = false;
		this.ambientLight = 0;
		this.contrast = 0;
		this.nameText = "";
		this.examineText = "";
		this.category = 0;
		this.castsShadow = false;
		this.weightOffset = 0;
		this.widthOffset = 0;
		this.heightOffset = 0;
		this.itemModelId = -2103477855;
		this.itemModelIdAlt = -370961949;
		this.overlayId = -559540111;
		this.overlayTexture = -999821601;
		this.underlayId = -313235791;
		this.underlayTexture = -1991015937;
		this.groundColor = -1616693819;
		this.groundColorAlt = 1672522169;
		this.actionVerb = "";
		this.actionTarget = "";
		this.mapIconFlags = 786030780;
		this.mapIconX = 0;
		this.mapIconY = 0;
		this.mapColorA = 0;
		this.mapColorB = 0;
		this.mapColorC = 0;
		this.mapColorD = 0;
		this.animationFrames = 0;
		this.animationSpeed = 0;
		this.isRotatable = false;
		this.isInteractive = false;
		this.rotationAngle = 0;
		this.tintLevel = 0;
		this.bounceX = 0;
		this.bounceY = 0;
		this.bounceZ = 0;
		this.cacheVersion = -400767859;
		this.description = "";
		this.isStackable = false;
		this.lodLevel = 0;
		this.rarity = 0;
		this.extraCount = 0;
		this.isMembers = false;
		this.isTradeable = false;
		this.hasObjectData = false;
		this.cacheKeyHigh = 1262844383;
		this.cacheKeyLow = 1182545387;
		this.cacheStampA = 0;
		this.cacheStampB = 0;
		this.cacheStampC = 0;
		this.cacheStampD = 0;
		this.seedA = -2079680217;
		this.seedB = -187527477;
		this.spareA = 0;
		this.spareB = 0;
		this.spareC = 0;
		this.seedC = -1363643670;
		this.parentDefinition = null;
		this.mapSprite = ChatText.defaultOption;
		this.defaultMapping = -801052415;
		this.pendingA = 0;
		this.pendingB = 0;
		this.pendingC = 0;
		this.pendingFlagA = false;
		this.pendingFlagB = false;
		this.pendingSeed = -1478533863;
		this.pendingX = 0;
		this.pendingY = 0;
		this.pendingZ = 0;
		this.pendingSeedB = 1906039751;
		this.pendingSeedC = 126448743;
		this.hasTransparency = false;
	}

	/**
	 * Extracts bits 17 to 19, giving 0 to 7 even for a negative input. For example, 0x60000 gives
	 * 3.
	 */
	public static int getShapeType(int packed) {
		return packed >> 17 & 7;
	}
}
