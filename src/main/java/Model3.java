/*
 * Draws a placed scene object at a tile and runs the client's per-tick game loop. For the object,
 * getSource advances an optional frame animation from the tick clock, resolves the object's
 * definition, finds its footprint and average corner height, and takes a lit model from a shared
 * cache (building it on a miss). It then applies the current frame and fits the model to terrain
 * on a copy, so the cached model is left as it was. The static processGameTick drains up to 100
 * incoming packets, and in game state 30 queues outgoing packets (mouse samples, clicks, keys,
 * camera, focus, drags, idle). In that state it also redraws the minimap on a level change, places
 * pending objects, updates entities, drains the three script queues, eases the camera, and flushes
 * outBuffer to the network stream.
 */
import java.awt.datatransfer.StringSelection;
import java.io.IOException;

public final class Model3 extends Renderable {

	static SocketStream socket;

	static int tickCount;
	/** The open right-click menu's top edge. */
	static int menuY;

	static int tickBase;

	public static MidiSequence midiSequence;

	private int startTime;

	private int frameIndex;

	private Animation animation;

	private int definitionId;

	private int shape;

	private int rotation;

	private int plane;

	private int tileX;

	private int tileY;

	/**
	 * Sorts the whole of PacketHandler.objectNodes, from index 0 through the last index, and
	 * passes the four arguments through unchanged; when the array is null nothing happens.
	 */
	static void sortObjectNodes(int sortKey, boolean descending, int sortField, boolean flag) {
		if (PacketHandler.objectNodes != null) {
			ArraySorter.sortRange(0, PacketHandler.objectNodes.length - 1, sortKey, descending, sortField, flag);
		}
	}

	/**
	 * Builds the model drawn this frame: it steps the animation, picks the definition, computes
	 * placement, gets or builds the cached lit model, then animates and terrain-fits a copy; it
	 * returns null when there is no definition or no base model.
	 */
	@Override
	protected final Model2 getSource() {
		if (this.animation != null) {
			int elapsed;
			// Ticks elapsed since the current frame began; when the animation loops (loopOffset
			// above 0) the wait is capped at 100, so a long stall replays at most 100 ticks of
			// frames instead of cycling many times.
			if ((elapsed = (GameApplet.tickCount * 1026470457 - this.startTime * 232977877)) > 100 && (this.animation.loopOffset * -730053273) > 0) {
				elapsed = 100;
			}
			// advance frames, jumping back by the loop offset past the last frame
			while (elapsed > this.animation.frameLengths[this.frameIndex * 1177933807]) {
				elapsed -= this.animation.frameLengths[this.frameIndex * 1177933807];
				// Steps to the next frame; the check that follows decides whether the index has
				// run past the frame list.
				this.frameIndex -= 1312016625;
				if (this.frameIndex * 1177933807 < this.animation.frameIds.length) {
					continue;
				}
				// Past the last frame, the index is pulled back by loopOffset; if that still lands
				// outside the frame list, the animation is dropped and the object is drawn still
				// from then on.
				this.frameIndex -= this.animation.loopOffset * -1421528567;
				if ((this.frameIndex * 1177933807) >= 0 && (this.frameIndex * 1177933807) < this.animation.frameIds.length) {
					continue;
				}
				this.animation = null;
				break;
			}
			// Stores the leftover ticks back into startTime, so that part of a frame's length
			// carries over to the next call; for example, a tick clock of 1000 with 3 ticks left
			// over stores a start of 997.
			this.startTime = (GameApplet.tickCount * 1026470457 - elapsed) * 1425972093;
		}
		ObjectDefinition3 def;
		// A definition with childIds is replaced by the chosen child, which may be null and then
		// yields no model.
		if ((def = LocTypeLoader.get(this.definitionId * -997778447)).childIds != null) {
			def = def.getChildDefinition();
		}
		if (def == null) {
			return null;
		}
		int spanX;
		int spanY;
		// Rotations 1 and 3 are quarter turns, so the width and length swap; a 2-by-1 object at
		// rotation 1 gives spanX 1 and spanY 2.
		if ((this.rotation * -1419052347) != 1 && (this.rotation * -1419052347) != 3) {
			spanX = def.width * 1832905927;
			spanY = def.length * 1221908201;
		} else {
			spanX = def.length * 1221908201;
			spanY = def.width * 1832905927;
		}
		// Bounds of the four terrain corners averaged below: for span 1 at tileX 10, xLow is 10
		// and xHigh is 11; for span 2, both are 11, the footprint's middle vertex.
		int xLow = (spanX >> 1) + this.tileX * -526863773;
		int xHigh = this.tileX * -526863773 + ((spanX + 1) >> 1);
		int zLow = this.tileY * -1950454251 + (spanY >> 1);
		int zHigh = ((spanY + 1) >> 1) + this.tileY * -1950454251;
		int[][] heights;
		// The average of the four corner heights (sum shifted right by 2) is the height the model
		// is fitted around.
		int avgHeight = ((heights = MapRegion.heightMap[this.plane * -1063916643])[xHigh][zHigh] + heights[xLow][zHigh] + heights[xHigh][zLow] + heights[xLow][zLow]) >> 2;
		// Origin in fine units, 128 per tile plus half the footprint: tileX 10 with span 1 gives
		// 1280 + 64 = 1344, the centre of that tile.
		int originX = (this.tileX * -526863773 << 7) + (spanX << 6);
		int originZ = (spanY << 6) + (this.tileY * -1950454251 << 7);
		int paramVal = this.shape * -2011819951;
		int rotVal = this.rotation * -1419052347;
		Animation anim = this.animation;
		int frameCopy = this.frameIndex * 1177933807;
		int originZCopy = originZ;
		int avgCopy = avgHeight;
		int originXCopy = originX;
		int[][] heightsCopy = heights;
		int rotationCopy = rotVal;
		int paramCopy = paramVal;
		ObjectDefinition3 def2 = def;
		// cache key is computed in int arithmetic before widening
		long key;
		// When the definition has no types list, shape is left out of the key, so every shape of
		// that definition shares one cache entry; otherwise shape fills bits 3 and up and the
		// definition's plane value bits 10 and up.
		if (def.types == null) {
			key = (def2.plane * 1944152765 << 10) + rotationCopy;
		} else {
			key = (paramCopy << 3) + (def2.plane * 1944152765 << 10) + rotationCopy;
		}
		Model2 model2;
		// On a cache miss the model is built for this shape and rotation, lit with offsets taken
		// from the definition plus fixed terms, and stored; put takes the model first and the key
		// second.
		if ((model2 = (Model2) ObjectDefinition3.animatedCache.get(key)) == null) {
			Model baseModel;
			if ((baseModel = def2.buildModel(paramCopy, rotationCopy)) == null) {
				return null;
			}
			model2 = baseModel.light(64 + def2.translateX * 887060603, 768 + def2.translateZ * -939646713, -50, -10, -50);
			ObjectDefinition3.animatedCache.put(model2, key);
		}
		// The cached model is shared, so the animated or shaded result is always made from
		// copyForAnimation, never by changing the cached instance.
		if (anim != null || (def2.shadeLevel * -1641680599) != -1) {
			if (anim != null) {
				int rotIdx = rotationCopy;
				int frameIdx = frameCopy;
				int packed;
				// Each packed frame id holds the FrameSet id in its high 16 bits and the frame
				// slot in the low 16; 0x00050003 selects set 5, slot 3.
				FrameSet frames = ModelCache.getModel((packed = anim.frameIds[frameIdx]) >> 16);
				int slot = packed & 0xFFFF;
				if (frames != null) {
					Model2 animated = model2.copyForAnimation(!frames.isFrameTransparent(slot));
					int quarter;
					// The quarter turns made before and after applyFrame add up to a full turn, so
					// the model ends in the cached orientation and only the frame transform is
					// applied in the turned space.
					if ((quarter = rotIdx & 0x3) == 1) {
						animated.rotate90();
					} else if (quarter == 2) {
						animated.rotate180();
					} else if (quarter == 3) {
						animated.rotate270();
					}
					animated.applyFrame(frames, slot);
					if (quarter == 1) {
						animated.rotate270();
					} else if (quarter == 2) {
						animated.rotate180();
					} else if (quarter == 3) {
						animated.rotate90();
					}
					model2 = animated;
				} else {
					model2 = model2.copyForAnimation(true);
				}
			} else {
				model2 = model2.copyForAnimation(true);
			}
			// A shadeLevel of -1 means no terrain fitting; any value of 0 or more bends the copy
			// to the height map around the footprint origin and average height.
			if (def2.shadeLevel * -1641680599 >= 0) {
				model2 = model2.fitToTerrain(heightsCopy, originXCopy, avgCopy, originZCopy, false, def2.shadeLevel * -1641680599);
			}
		}
		return model2;
	}

	/**
	 * One client tick: counters and logout come first, then at most 100 incoming packets, then,
	 * only in game state 30, outgoing input packets, world and entity updates, script events, drag
	 * and camera work, and finally the write of outBuffer.
	 */
	static final void processGameTick() {
		if (GameApplet.systemUpdateTimer * 1777370383 > 1) {
			GameApplet.systemUpdateTimer += 833238545;
		}
		if (GameApplet.logoutDelay * 790809277 > 0) {
			GameApplet.logoutDelay -= 1069547669;
		}
		// A pending logout ends the tick before any packet is read.
		if (GameApplet.logoutRequested) {
			GameApplet.logoutRequested = false;
			WorldUtil.leaveWorld();
			return;
		}
		// While no right-click menu is open, entry 0 is reset to the default option with opcode
		// 1006 and an empty target, so each tick rebuilds the menu from that entry.
		if (!GameApplet.menuOpen) {
			GameApplet.menuActions[0] = ChatText.defaultMenuOption;
			GameApplet.menuTargets[0] = "";
			GameApplet.menuOpcodes[0] = 1006;
			GameApplet.menuOptionCount = -439682997;
		}
		int attempt;
		// Reads up to 100 packets per tick and stops early once processNextPacket reports none
		// left.
		for (attempt = 0; attempt < 100; attempt++) {
			if (!PacketProcessor.processNextPacket()) {
				break;
			}
		}
		if (GameApplet.gameState * -684224463 == 30) {
			// Sends one opcode 100 packet for each entry queued in Pools.pending; the loop ends
			// only when first() returns null, so writeQueued must take the entry off the queue.
			do {
				ClassMetadata metadata;
				int hasEntry;
				if ((metadata = (ClassMetadata) Pools.pending.first()) == null) {
					hasEntry = 0;
				} else {
					hasEntry = 1;
				}
				if (hasEntry == 0) {
					break;
				}
				GameApplet.outBuffer.putOpcode(100);
				GameApplet.outBuffer.putByte(0);
				// The length byte written as 0 is a placeholder: the body is measured from just
				// after it and then patched in, so a 7-byte body stores 7.
				int bodyStart = GameApplet.outBuffer.offset * 1736753585;
				SmoothClock.writeQueued(GameApplet.outBuffer);
				GameApplet.outBuffer.putByteAt((GameApplet.outBuffer.offset * 1736753585 - bodyStart));
			} while (true);
			// The sample count x and the mouseXs and mouseYs arrays are read and shifted only
			// while holding this lock.
			Object lock = SpriteFactory.spriteCache.lock;
			synchronized (lock) {
				// The login reply's flag byte (GameClient) is what turns the mouse samples on.
				if (!GameApplet.chatEnabled) {
					SpriteFactory.spriteCache.x = 0;
				} else if (MouseState.lastClickTime * 332680755 != 0 || SpriteFactory.spriteCache.x * 1467290427 >= 40) {
					GameApplet.outBuffer.putOpcode(46);
					GameApplet.outBuffer.putByte(0);
					int packetStart = GameApplet.outBuffer.offset * 1736753585;
					int entryCount = 0;
					int entryIndex;
					// A packet stops taking samples once its body reaches 240 bytes, so some
					// samples may wait for the next tick.
					for (entryIndex = 0; entryIndex < (SpriteFactory.spriteCache.x * 1467290427) && (GameApplet.outBuffer.offset * 1736753585 - packetStart) < 240; ++entryIndex) {
						++entryCount;
						int yVal;
						// Coordinates are clamped to 0..764 by 0..502 and packed as y * 765 + x,
						// so x 100, y 2 packs to 1630; a (-1, -1) sample instead packs to 524287,
						// the largest 19-bit value.
						if ((yVal = SpriteFactory.spriteCache.mouseYs[entryIndex]) < 0) {
							yVal = 0;
						} else if (yVal > 502) {
							yVal = 502;
						}
						int xVal;
						if ((xVal = SpriteFactory.spriteCache.mouseXs[entryIndex]) < 0) {
							xVal = 0;
						} else if (xVal > 764) {
							xVal = 764;
						}
						int packed = ((yVal * 765) + xVal);
						if (SpriteFactory.spriteCache.mouseYs[entryIndex] == -1 && SpriteFactory.spriteCache.mouseXs[entryIndex] == -1) {
							xVal = -1;
							yVal = -1;
							packed = 524287;
						}
						// mouse has not moved since the last sample
						if (xVal == GameApplet.lastMouseX * 2119156689 && yVal == GameApplet.lastMouseY * -121615191) {
							if (GameApplet.mouseIdleCount * -272517943 < 2047) {
								GameApplet.mouseIdleCount += 1183622521;
							}
						} else {
							int dx = xVal - GameApplet.lastMouseX * 2119156689;
							GameApplet.lastMouseX = xVal * -357731023;
							int dy = yVal - (GameApplet.lastMouseY * -121615191);
							GameApplet.lastMouseY = yVal * -1290332263;
							// Picks the smallest encoding: with fewer than 8 idle samples and a
							// step of -32..31 on both axes, a short of idle<<12 | (dx+32)<<6 |
							// (dy+32), so idle 1, dx 3, dy -2 gives 4096 + 2240 + 30 = 6366.
							if ((GameApplet.mouseIdleCount * -272517943) < 0x8 && dx >= -0x20 && dx <= 31 && dy >= -0x20 && dy <= 31) {
								dx += 0x20;
								dy += 0x20;
								GameApplet.outBuffer.putShort(((GameApplet.mouseIdleCount * -272517943) << 12) + (dx << 6) + dy);
								GameApplet.mouseIdleCount = 0;
							} else if ((GameApplet.mouseIdleCount * -272517943) < 0x8) {
								GameApplet.outBuffer.putMedium(0x800000 + ((GameApplet.mouseIdleCount * -272517943) << 19) + packed);
								GameApplet.mouseIdleCount = 0;
							} else {
								// Long idle runs use four bytes with the top two bits set; the
								// idle count is at most 2047, so idle<<19 stays below bit 30 and
								// cannot disturb that marker.
								GameApplet.outBuffer.putInt(-1073741824 + packed + ((GameApplet.mouseIdleCount * -272517943) << 19));
								GameApplet.mouseIdleCount = 0;
							}
						}
					}
					GameApplet.outBuffer.putByteAt((GameApplet.outBuffer.offset * 1736753585 - packetStart));
					// Samples not sent are shifted to the front: of 50 buffered with 40 sent, the
					// last 10 move to indexes 0..9.
					if (entryCount >= SpriteFactory.spriteCache.x * 1467290427) {
						SpriteFactory.spriteCache.x = 0;
					} else {
						SpriteFactory.spriteCache.x -= entryCount * -1310568973;
						for (entryIndex = 0; entryIndex < SpriteFactory.spriteCache.x * 1467290427; ++entryIndex) {
							SpriteFactory.spriteCache.mouseXs[entryIndex] = SpriteFactory.spriteCache.mouseXs[entryIndex + entryCount];
							SpriteFactory.spriteCache.mouseYs[entryIndex] = SpriteFactory.spriteCache.mouseYs[entryCount + entryIndex];
						}
					}
				}
			}
			// A click is reported for click states 1 and 2, and for 4 only outside debugMode; the
			// gap since the last click is divided by 50 and capped at 4095.
			if (MouseState.lastClickTime * 332680755 == 1 || !ClientCommands.debugMode && MouseState.lastClickTime * 332680755 == 4 || MouseState.lastClickTime * 332680755 == 2) {
				long delta;
				if ((delta = (MouseState.lastEventTime * 2897677675691321901L - GameApplet.sessionKey * 4100527249519372519L) / 50L) > 4095L) {
					delta = 4095L;
				}
				GameApplet.sessionKey = 5371195094577630667L * MouseState.lastEventTime;
				int scrollVal;
				// Click coordinates are clamped to 0 and to the bounds read from
				// HuffmanCodec.activeCount and WidgetLayout.clickCount.
				if ((scrollVal = MouseState.clickY * -1013575437) < 0) {
					scrollVal = 0;
				} else if (scrollVal > HuffmanCodec.activeCount * -1064642111) {
					scrollVal = HuffmanCodec.activeCount * -1064642111;
				}
				int idleVal;
				if ((idleVal = MouseState.clickX * 1837550337) < 0) {
					idleVal = 0;
				} else if (idleVal > WidgetLayout.clickCount * 2104430923) {
					idleVal = WidgetLayout.clickCount * 2104430923;
				}
				int ticks = (int) delta;
				GameApplet.outBuffer.putOpcode(112);
				// The gap is doubled and its low bit marks click state 2, so a gap of 20 is sent
				// as 40, or 41 for state 2; the cap of 4095 keeps this within 8190.
				GameApplet.outBuffer.putShort((ticks << 1) + ((MouseState.lastClickTime * 332680755 == 2 ? 1 : 0)));
				GameApplet.outBuffer.putShort(idleVal);
				GameApplet.outBuffer.putShort(scrollVal);
			}
			// Opcode 148 carries every buffered key press behind a two-byte length that is patched
			// once the body is written.
			if (CharMapper.keyPressCount * 81863853 > 0) {
				GameApplet.outBuffer.putOpcode(148);
				GameApplet.outBuffer.putShort(0);
				int startPos = GameApplet.outBuffer.offset * 1736753585;
				long now = SoundResampler.nextTimestamp();
				for (int k = 0; k < CharMapper.keyPressCount * 81863853; ++k) {
					long delta;
					// Time since the last key is capped at 16777215 so that it fits the three
					// bytes written next.
					if ((delta = now - 4213148856860628735L * GameApplet.lastKeyTime) > 16777215L) {
						delta = 16777215L;
					}
					GameApplet.lastKeyTime = -1468476784576452353L * now;
					PacketBuffer buffer = GameApplet.outBuffer;
					int dt = (int) delta;
					PacketBuffer target = buffer;
					// The three bytes go out as bits 8-15, then 16-23, then 0-7, so 0x123456 is
					// written as 0x34, 0x12, 0x56.
					buffer.data[(target.offset += 1303963473) * 1736753585 - 1] = (byte) (dt >> 8);
					target.data[(target.offset += 1303963473) * 1736753585 - 1] = (byte) ((dt) >> 16);
					target.data[(target.offset += 1303963473) * 1736753585 - 1] = (byte) dt;
					GameApplet.outBuffer.putByteNeg((CharMapper.keyPresses[k]));
				}
				GameApplet.outBuffer.putShortAt((GameApplet.outBuffer.offset * 1736753585 - startPos));
			}
			if (GameApplet.cameraSendDelay * -1031864773 > 0) {
				GameApplet.cameraSendDelay += 62051597;
			}
			// Any of the four keys that steer yaw and pitch below marks the camera as changed.
			if (CharMapper.keysDown[96] || CharMapper.keysDown[97] || CharMapper.keysDown[98] || CharMapper.keysDown[99]) {
				GameApplet.cameraChanged = true;
			}
			// Camera angles are sent with opcode 101 only when changed and once the delay counter
			// has run out; sending resets the delay, which limits how often the packet goes out.
			if (GameApplet.cameraChanged && GameApplet.cameraSendDelay * -1031864773 <= 0) {
				GameApplet.cameraSendDelay = -1241031940;
				GameApplet.cameraChanged = false;
				GameApplet.outBuffer.putOpcode(101);
				GameApplet.outBuffer.putShortAdd((GameApplet.cameraPitch * 1608861963));
				GameApplet.outBuffer.putShort((GameApplet.cameraYaw * -1072839225));
			}
			// Opcode 153 goes out once per change of focus, carrying 1 or 0, and focusSent
			// remembers what was last sent.
			if (GameApplet.focused && !GameApplet.focusSent) {
				GameApplet.focusSent = true;
				GameApplet.outBuffer.putOpcode(153);
				GameApplet.outBuffer.putByte(1);
			}
			if (!GameApplet.focused && GameApplet.focusSent) {
				GameApplet.focusSent = false;
				GameApplet.outBuffer.putOpcode(153);
				GameApplet.outBuffer.putByte(0);
			}
			boolean minimapFlagCopy = GameApplet.minimapFlag;
			// The minimap image is rebuilt only when the current level differs from the one last
			// drawn.
			if (GameApplet.minimapPlane * -1923892843 != DataLoader.currentLevel * -1093536619) {
				GameApplet.minimapPlane = DataLoader.currentLevel * -863727871;
				int plane = (DataLoader.currentLevel * -1093536619);
				int[] scratch;
				int length = (scratch = NpcProtocol.spriteCache.pixels).length;
				int i2;
				for (i2 = 0; i2 < length; ++i2) {
					scratch[i2] = 0;
				}
				int x;
				int y;
				for (x = 1; x < 103; ++x) {
					// Rows are 512 pixels wide, so 2048 per outer step is four pixel rows and 4
					// per inner step is four pixels; the larger the x, the higher the band in the
					// image.
					int offset = 24628 + ((103 - x) << 11);
					for (y = 1; y < 103; ++y) {
						// Tiles flagged 0x18 are skipped on this level, and tiles of the level
						// above flagged 0x8 are drawn onto this one as well.
						if ((MapRegion.tileFlags[plane][y][x] & 0x18) == 0) {
							ObjectState.owner.drawMinimapTile(scratch, offset, 512, plane, y, x);
						}
						if (plane < 3 && (MapRegion.tileFlags[plane + 1][y][x] & 0x8) != 0) {
							ObjectState.owner.drawMinimapTile(scratch, offset, 512, plane + 1, y, x);
						}
						offset += 4;
					}
				}
				// Each channel of colorA is 228..247, picked at random; colorB gets a value in the
				// same range in its red channel only.
				int colorA = (238 + ((int) (Math.random() * 20.0)) - 10 << 16) + (238 + ((int) (Math.random() * 20.0)) - 10 << 8) + (238 + ((int) (Math.random() * 20.0)) - 10);
				int colorB = 238 + ((int) (Math.random() * 20.0)) - 10 << 16;
				Sprite sprite;
				// Binds the rasterizer to the minimap sprite so that the wall drawing lands in it;
				// the activate call at the end of this block switches drawing back to the surface.
				Rasterizer.bind((sprite = NpcProtocol.spriteCache).pixels, sprite.width, sprite.height);
				for (x = 1; x < 103; ++x) {
					for (y = 1; y < 103; ++y) {
						if ((MapRegion.tileFlags[plane][y][x] & 0x18) == 0) {
							ObjectState.owner.drawMinimapWalls(plane, y, x, colorA, colorB);
						}
						if (plane < 3 && (MapRegion.tileFlags[plane + 1][y][x] & 0x8) != 0) {
							ObjectState.owner.drawMinimapWalls(plane + 1, y, x, colorA, colorB);
						}
					}
				}
				// Map function icons are rebuilt: bits 14 and up of a layer-2 tag give the
				// definition id, and its ambientLight value, when 0 or more, picks the icon
				// sprite.
				GameApplet.mapFunctionCount = 0;
				for (x = 0; x < 104; ++x) {
					for (y = 0; y < 104; ++y) {
						int desc;
						if ((desc = ObjectState.owner.getLayer2Tag((DataLoader.currentLevel * -1093536619), x, y)) != 0) {
							desc = desc >> 14 & 0x7fff;
							int locType;
							if ((locType = LocTypeLoader.get(desc).ambientLight * -845701083) >= 0) {
								int sx = x;
								int sy = y;
								// Except for the listed types, an icon takes ten random steps,
								// staying within three tiles of its object and moving only where
								// the collision flags of the next tile allow, so icons spread
								// apart.
								if (locType != 22 && locType != 29 && locType != 34 && locType != 36 && locType != 46 && locType != 47 && locType != 48) {
									int[][] flags = GameApplet.collisionMaps[DataLoader.currentLevel * -1093536619].flags;
									int step;
									for (step = 0; step < 10; ++step) {
										int dir;
										if ((dir = ((int) (Math.random() * 4.0))) == 0 && sx > 0 && sx > x - 3 && (flags[sx - 1][sy] & 0x1240108) == 0) {
											--sx;
										}
										if (dir == 1 && sx < 103 && sx < x + 3 && (flags[sx + 1][sy] & 0x1240180) == 0) {
											++sx;
										}
										if (dir == 2 && sy > 0 && sy > y - 3 && (flags[sx][sy - 1] & 0x1240102) == 0) {
											--sy;
										}
										if (dir == 3 && sy < 103 && sy < y + 3 && (flags[sx][sy + 1] & 0x1240120) == 0) {
											++sy;
										}
									}
								}
								GameApplet.mapFunctionSprites[GameApplet.mapFunctionCount * -1281668133] = ModelCache.spriteStore[locType];
								GameApplet.mapFunctionX[GameApplet.mapFunctionCount * -1281668133] = sx;
								GameApplet.mapFunctionY[GameApplet.mapFunctionCount * -1281668133] = sy;
								GameApplet.mapFunctionCount += 347322451;
							}
						}
					}
				}
				InputSource.surface.activate();
			}
			// The game state is checked again; the rest of the tick runs only if it is still 30.
			if (GameApplet.gameState * -684224463 != 30) {
				return;
			}
			// Each pending spawn counts hashSeed down and places its first object when it reaches
			// zero; the other branch counts stage down and places the second set of fields when it
			// reaches zero.
			for (ObjectState spawn = (ObjectState) GameApplet.pendingSpawns.first(); spawn != null; spawn = (ObjectState) GameApplet.pendingSpawns.next()) {
				if (spawn.hashSeed * -786095411 > 0) {
					spawn.hashSeed -= 917740037;
				}
				if (spawn.hashSeed * -786095411 == 0) {
					if (spawn.width * -739777929 >= 0) {
						int loc = spawn.width * -739777929;
						int mode = spawn.offsetX * 143862221;
						ObjectDefinition3 def = LocTypeLoader.get(loc);
						// Type 11 is checked as 10 and types 5..8 as 4; if that model is not
						// loaded yet, the spawn stays queued and is tried again next tick.
						if (mode == 11) {
							mode = 10;
						}
						if (mode >= 5 && mode <= 8) {
							mode = 4;
						}
						boolean loaded;
						if (!(loaded = def.isLoaded(mode))) {
							continue;
						}
					}
					SceneTile.placeLoc(spawn.x * -1806974757, spawn.y * -794083855, spawn.offsetY * 754007907, spawn.speed * 1618190275, spawn.width * -739777929, spawn.height * 707452421, spawn.offsetX * 143862221);
					spawn.unlink();
				} else {
					if (spawn.stage * -1170527733 > 0) {
						spawn.stage -= 1930203555;
					}
					// The second placement needs stage at zero and both tile coordinates within
					// 1..102.
					if (spawn.stage * -1170527733 == 0 && spawn.offsetY * 754007907 > 0 && spawn.speed * 1618190275 > 0 && (spawn.offsetY * 754007907) <= 102 && (spawn.speed * 1618190275 <= 102)) {
						if (spawn.frame * -603699911 >= 0) {
							int loc = spawn.frame * -603699911;
							int mode = spawn.flags * -1017767681;
							ObjectDefinition3 def = LocTypeLoader.get(loc);
							if (mode == 11) {
								mode = 10;
							}
							if (mode >= 5 && mode <= 8) {
								mode = 4;
							}
							boolean loaded;
							if (!(loaded = def.isLoaded(mode))) {
								continue;
							}
						}
						SceneTile.placeLoc(spawn.x * -1806974757, spawn.y * -794083855, spawn.offsetY * 754007907, spawn.speed * 1618190275, spawn.frame * -603699911, spawn.animation * -1276256461, spawn.flags * -1017767681);
						spawn.stage = -1930203555;
						// After placing, the spawn is removed when both ids are -1 or when both
						// field sets are equal, since then nothing is left to restore.
						if (spawn.width * -739777929 == spawn.frame * -603699911 && (spawn.width * -739777929 == -1)) {
							spawn.unlink();
						} else if (spawn.frame * -603699911 == spawn.width * -739777929 && spawn.animation * -1276256461 == spawn.height * 707452421 && spawn.flags * -1017767681 == spawn.offsetX * 143862221) {
							spawn.unlink();
						}
					}
				}
			}
			MouseSampler.processEffects();
			// The tick ends with leaveWorld once packetTimeout, counted up every tick, passes 750.
			if ((GameApplet.packetTimeout += 634560661) * -1278530883 > 750) {
				WorldUtil.leaveWorld();
				return;
			}
			int slotIndex;
			int actorId;
			// Slot -1 stands for the local player at index 2047, so it moves before the players
			// listed in playerIndices.
			for (slotIndex = -1; slotIndex < GameApplet.playerCount * -796710281; ++slotIndex) {
				if (slotIndex == -1) {
					actorId = 2047;
				} else {
					actorId = GameApplet.playerIndices[slotIndex];
				}
				Player actor;
				if ((actor = GameApplet.players[actorId]) != null) {
					SpriteFactory.moveEntity(actor);
				}
			}
			ClientUtils.processGroundItems();
			for (slotIndex = -1; slotIndex < GameApplet.playerCount * -796710281; ++slotIndex) {
				if (slotIndex == -1) {
					actorId = 2047;
				} else {
					actorId = GameApplet.playerIndices[slotIndex];
				}
				Player actor;
				// headIconId counts down on players and NPCs, and displayName is cleared when it
				// reaches zero.
				if ((actor = GameApplet.players[actorId]) != null && actor.headIconId * -1182929285 > 0) {
					actor.headIconId += 43859789;
					if (actor.headIconId * -1182929285 == 0) {
						actor.displayName = null;
					}
				}
			}
			for (slotIndex = 0; slotIndex < GameApplet.npcCount * 1974577941; ++slotIndex) {
				actorId = GameApplet.npcIndices[slotIndex];
				Npc camera;
				if ((camera = GameApplet.npcs[actorId]) != null && camera.headIconId * -1182929285 > 0) {
					camera.headIconId += 43859789;
					if (camera.headIconId * -1182929285 == 0) {
						camera.displayName = null;
					}
				}
			}
			GameApplet.pendingRedrawFlags += 1025500629;
			// actionDepth is cleared once actionFlags, counted up while it is set, reaches 400.
			if (GameApplet.actionDepth * 27331731 != 0 && (GameApplet.actionFlags += 1858266516) * 822284833 >= 400) {
				GameApplet.actionDepth = 0;
			}
			// After 15 ticks the selected target's flag is updated and the selection is cleared.
			if (WorldUtil.selectedTarget != null && (GameApplet.selectedPendingOption -= 1024681153) * 756602047 >= 15) {
				ComponentConfig.updateVarpFlag(WorldUtil.selectedTarget);
				WorldUtil.selectedTarget = null;
			}
			// The session and cachePath values are saved and cleared, so that this tick's
			// interface pass can set them again; the saved values are compared with the new ones
			// further down.
			ObjectDefinition previousSession = SoundLoader.session;
			ObjectDefinition previousCache = RegionLoader.cachePath;
			SoundLoader.session = null;
			RegionLoader.cachePath = null;
			GameApplet.dragTarget = null;
			GameApplet.itemDragActive = false;
			GameApplet.dragWidgetValid = false;
			GameApplet.keyEventCount = 0;
			// Takes up to 128 key events per tick; with rights of 2 or more, key 82 held and event
			// id 66, the event is not buffered and instead copies each objectCache entry's name
			// and label to the clipboard.
			while (SoundLoader.pollEvent() && GameApplet.keyEventCount * 858685769 < 128) {
				if (GameApplet.rights * -624018989 >= 2 && CharMapper.keysDown[82] && ModelCache.lastId * 875997027 == 66) {
					String s1 = "";
					for (SceneTile lg : PacketProcessor.objectCache) {
						s1 = s1 + lg.name + ':' + lg.label + '\n';
					}
					PacketProcessor.clipboard.setContents(new StringSelection(s1), null);
				} else {
					GameApplet.keyCodes[GameApplet.keyEventCount * 858685769] = ModelCache.lastId * 875997027;
					GameApplet.keyChars[GameApplet.keyEventCount * 858685769] = SpriteFactory.separator;
					GameApplet.keyEventCount -= 840810247;
				}
			}
			int widgetId = GameApplet.rootInterface * 1787246131;
			int widthVal = WidgetLayout.clickCount * 2104430923;
			int activeVal = HuffmanCodec.activeCount * -1064642111;
			// The root interface is processed only once it is loaded, within the bounds from
			// WidgetLayout and HuffmanCodec.
			if (CachedSprite.ensureLoaded(widgetId)) {
				SceneRenderer.processEntities(ObjectDefinition.definitionCache[widgetId], -1, 0, 0, widthVal, activeVal, 0, 0);
			}
			GameApplet.tickCounter -= 718730433;
			while (true) {
				ScriptEvent event1;
				// scriptQueue, mouseScriptQueue and keyScriptQueue are drained in that order; the
				// rest of the tick runs only after the last one is empty, and then returns.
				if ((event1 = (ScriptEvent) GameApplet.scriptQueue.poll()) == null) {
					while (true) {
						ScriptEvent event2;
						if ((event2 = (ScriptEvent) GameApplet.mouseScriptQueue.poll()) == null) {
							while (true) {
								ScriptEvent event3;
								if ((event3 = (ScriptEvent) GameApplet.keyScriptQueue.poll()) == null) {
									SoundEffectQueue.processMenuInput();
									if (GameApplet.draggedWidget != null) {
										GameApplet.handleItemDrag();
									}
									int value1;
									// An active drag refreshes its component each tick and counts
									// dragCycles; a clickCount of 0 means the button is released
									// and the drag or click is settled.
									if (StageLoader.progressBar != null) {
										ComponentConfig.updateVarpFlag(StageLoader.progressBar);
										GameApplet.dragCycles -= 1668586499;
										if ((MouseState.clickCount * 445478637) == 0) {
											if (GameApplet.dragStarted) {
												if (StageLoader.progressBar == SpriteFactory.font && (GameApplet.dragTargetSlot * 1169293109) != (GameApplet.dragSourceSlot * -1636511263)) {
													ObjectDefinition progressDef = (StageLoader.progressBar);
													int mode = 0;
													// Mode 1 inserts instead of swapping, and only in
													// dragMode 1 on a component whose sizeX is 206; an
													// empty target slot (height 0 or less) always falls
													// back to mode 0.
													if ((GameApplet.dragMode * -297298743) == 1 && (progressDef).sizeX * -202095703 == 206) {
														mode = 1;
													}
													if ((progressDef).tileHeights[GameApplet.dragTargetSlot * 1169293109] <= 0) {
														mode = 0;
													}
													// When the flag is set, the item moves to the target
													// and the source becomes empty (-1 and 0).
													if (PacketHandler.isFlagSet(StreamMixer.resolveIndex((progressDef)))) {
														int src = (GameApplet.dragSourceSlot * -1636511263);
														int dst = (GameApplet.dragTargetSlot * 1169293109);
														(progressDef).tileHeights[dst] = (progressDef).tileHeights[src];
														(progressDef).tileHeightsAux[dst] = (progressDef).tileHeightsAux[src];
														(progressDef).tileHeights[src] = -1;
														(progressDef).tileHeightsAux[src] = 0;
													} else if (mode == 1) {
														int src = (GameApplet.dragSourceSlot * -1636511263);
														int dst = (GameApplet.dragTargetSlot * 1169293109);
														// Insert mode moves the item by adjacent swaps:
														// source 2 to target 5 swaps 3 with 2, 4 with 3 and
														// 5 with 4, so slots 3..5 shift down by one.
														while (dst != src) {
															if (src > dst) {
																progressDef.swapTileHeights(src - 1, src);
																--src;
															} else if (src < dst) {
																progressDef.swapTileHeights(src + 1, src);
																++src;
															}
														}
													} else {
														progressDef.swapTileHeights((GameApplet.dragTargetSlot * 1169293109), (GameApplet.dragSourceSlot * -1636511263));
													}
													// Opcode 190 reports source slot, mode, target slot
													// and the component's cache key so that both sides
													// stay in step.
													GameApplet.outBuffer.putOpcode(190);
													GameApplet.outBuffer.putShort((GameApplet.dragSourceSlot * -1636511263));
													GameApplet.outBuffer.putByte(mode);
													GameApplet.outBuffer.putShortLE((GameApplet.dragTargetSlot * 1169293109));
													GameApplet.outBuffer.putMixedInt(StageLoader.progressBar.cacheKeyHigh * 1582464481);
												}
											} else if ((GameApplet.leftClickMenuMode * -696348949) != 1 && !GameApplet.isSpecialItem(GameApplet.menuOptionCount * 1324290403 - 1) || (GameApplet.menuOptionCount * 1324290403) <= 2) {
												if ((GameApplet.menuOptionCount * 1324290403) > 0) {
													Frame2.flushPending((GameApplet.itemDragStartX * 302755351), (GameApplet.itemDragStartY * 757042921));
												}
											} else {
												Projectile.placeTooltip((GameApplet.itemDragStartX * 302755351), (GameApplet.itemDragStartY * 757042921));
											}
											GameApplet.selectedPendingOption = -1656876938;
											MouseState.lastClickTime = 0;
											StageLoader.progressBar = null;
										} else if ((GameApplet.dragCycles * 1856246101) >= Loader.dragThreshold && ((MouseState.lastClickX * -1031552075) > (GameApplet.itemDragStartX * 302755351 + Loader.dragThreshold) || (MouseState.lastClickX * -1031552075) < (GameApplet.itemDragStartX * 302755351 - Loader.dragThreshold) || (MouseState.lastClickY * 1941423145) > (GameApplet.itemDragStartY * 757042921 + Loader.dragThreshold) || (MouseState.lastClickY * 1941423145) < (GameApplet.itemDragStartY * 757042921 - Loader.dragThreshold))) {
											GameApplet.dragStarted = true;
										}
									}
									// A selected tile sends opcode 202 with byte 5, a modifier
									// byte (0, or 1 with key 82, or 2 with keys 82 and 81) and the
									// coordinates offset by the base values, then marks the action
									// with the click position.
									if (ScaleRenderer.selectedTileX != -1) {
										value1 = ScaleRenderer.selectedTileX;
										activeVal = ScaleRenderer.selectedTileY;
										GameApplet.outBuffer.putOpcode(202);
										GameApplet.outBuffer.putByte(5);
										GameApplet.outBuffer.putByteNeg((CharMapper.keysDown[82] ? (CharMapper.keysDown[81] ? 2 : 1) : 0));
										GameApplet.outBuffer.putShortAdd(activeVal + LocalObject.regionBaseY * 803568843);
										GameApplet.outBuffer.putShortAddLE(value1 + ComponentConfig.viewportMode * -1719983039);
										ScaleRenderer.selectedTileX = -1;
										GameApplet.actionX = MouseState.clickX * 826736851;
										GameApplet.actionY = MouseState.clickY * 1481500837;
										GameApplet.actionDepth = 1579020699;
										GameApplet.actionFlags = 0;
										GameApplet.actionSlotX = value1 * -2075522063;
										GameApplet.actionSlotY = activeVal * -700155223;
									}
									int targetX;
									int targetY;
									int sampleX;
									int sampleZ;
									int sampleH;
									// A changed session or cachePath updates both the old and new
									// component, so the one left and the one entered are both
									// redrawn.
									if (previousSession != SoundLoader.session) {
										if (previousSession != null) {
											ComponentConfig.updateVarpFlag(previousSession);
										}
										if (SoundLoader.session != null) {
											ComponentConfig.updateVarpFlag(SoundLoader.session);
										}
									}
									if (RegionLoader.cachePath != previousCache && (GameApplet.hoverFadeCycle * -486881813) == (GameApplet.hoverFadeLength * -886888511)) {
										if (previousCache != null) {
											ComponentConfig.updateVarpFlag(previousCache);
										}
										if (RegionLoader.cachePath != null) {
											ComponentConfig.updateVarpFlag(RegionLoader.cachePath);
										}
									}
									if (RegionLoader.cachePath != null) {
										// While hovered, hoverFadeCycle counts up to
										// hoverFadeLength and updates the component when it gets
										// there; once hover is lost it counts back down to zero.
										if ((GameApplet.hoverFadeCycle * -486881813) < (GameApplet.hoverFadeLength * -886888511) && (GameApplet.hoverFadeCycle -= 1586742589) * -486881813 == (GameApplet.hoverFadeLength * -886888511)) {
											ComponentConfig.updateVarpFlag(RegionLoader.cachePath);
										}
									} else if ((GameApplet.hoverFadeCycle * -486881813) > 0) {
										GameApplet.hoverFadeCycle += 1586742589;
									}
									// The camera focus follows the local player plus jitter: a gap
									// over 500 snaps at once, otherwise it closes one sixteenth a
									// tick, so a gap of 320 moves 20 and any gap under 16 stays
									// put.
									targetX = GameApplet.cameraJitterX * 895187159 + (Player.localPlayer.screenX * -1051150961);
									targetY = GameApplet.cameraJitterY * 1521718985 + (Player.localPlayer.screenY * -844883935);
									if (WrappedException.focusX * 1220633301 - targetX < -500 || WrappedException.focusX * 1220633301 - targetX > 500 || StreamMixer.counter * -307703921 - targetY < -500 || StreamMixer.counter * -307703921 - targetY > 500) {
										WrappedException.focusX = targetX * 664454781;
										StreamMixer.counter = targetY * -910069905;
									}
									if ((WrappedException.focusX * 1220633301) != targetX) {
										WrappedException.focusX += (targetX - WrappedException.focusX * 1220633301) / 16 * 664454781;
									}
									if (targetY != (StreamMixer.counter * -307703921)) {
										StreamMixer.counter += (targetY - StreamMixer.counter * -307703921) / 16 * -910069905;
									}
									int dMouseX;
									int dMouseY;
									// In debugMode with click state 4, drag motion sets yaw and
									// pitch speed; the last drag position is averaged with the new
									// one except for moves of one pixel.
									if (((MouseState.clickCount * 445478637) == 4 && ClientCommands.debugMode)) {
										dMouseY = MouseState.lastClickY * 1941423145 - GameApplet.cameraDragLastY * 1339067343;
										GameApplet.cameraPitchSpeed = dMouseY * 1567445826;
										GameApplet.cameraDragLastY = 1592826671 * (dMouseY != -1 && dMouseY != 1 ? (MouseState.lastClickY * 1941423145 + GameApplet.cameraDragLastY * 1339067343) / 2 : MouseState.lastClickY * 1941423145);
										dMouseX = GameApplet.cameraDragLastX * 1206638939 - MouseState.lastClickX * -1031552075;
										GameApplet.cameraYawSpeed = dMouseX * -1378477786;
										GameApplet.cameraDragLastX = (dMouseX != -1 && dMouseX != 1 ? (GameApplet.cameraDragLastX * 1206638939 + MouseState.lastClickX * -1031552075) / 2 : MouseState.lastClickX * -1031552075) * 1453371091;
									} else {
										// Held keys ease the speed halfway toward ±24 for yaw and
										// ±12 for pitch each tick (0, 12, 18, 21 for yaw), and
										// with no key held it halves toward zero.
										if (CharMapper.keysDown[96]) {
											GameApplet.cameraYawSpeed += (-24 - GameApplet.cameraYawSpeed * 1415836059) / 2 * 1458244755;
										} else if (CharMapper.keysDown[97]) {
											GameApplet.cameraYawSpeed += (24 - GameApplet.cameraYawSpeed * 1415836059) / 2 * 1458244755;
										} else {
											GameApplet.cameraYawSpeed = (GameApplet.cameraYawSpeed * (1415836059) / 2 * 1458244755);
										}
										if (CharMapper.keysDown[98]) {
											GameApplet.cameraPitchSpeed += (12 - GameApplet.cameraPitchSpeed * 152271457) / 2 * 783722913;
										} else if (CharMapper.keysDown[99]) {
											GameApplet.cameraPitchSpeed += (-12 - GameApplet.cameraPitchSpeed * 152271457) / 2 * 783722913;
										} else {
											GameApplet.cameraPitchSpeed = GameApplet.cameraPitchSpeed * 152271457 / 2 * 783722913;
										}
										GameApplet.cameraDragLastY = MouseState.lastClickY * 1995560583;
										GameApplet.cameraDragLastX = MouseState.lastClickX * 12538927;
									}
									// Yaw moves by half its speed and wraps with 0x7FF to 0..2047;
									// pitch is reset to a fixed value when it leaves 128..383.
									GameApplet.cameraYaw = ((GameApplet.cameraYawSpeed * (1415836059) / 2 + GameApplet.cameraYaw * -1072839225) & 0x7FF) * -1768657929;
									if ((GameApplet.cameraPitch += (GameApplet.cameraPitchSpeed * 152271457 / 2 * -1054721373)) * 1608861963 < 128) {
										GameApplet.cameraPitch = -1860349568;
									}
									if (GameApplet.cameraPitch * 1608861963 > 383) {
										GameApplet.cameraPitch = -231360035;
									}
									sampleX = (WrappedException.focusX * 1220633301) >> 7;
									sampleZ = StreamMixer.counter * -307703921 >> 7;
									sampleH = ObjectDefinition2.sampleHeight((WrappedException.focusX * 1220633301), StreamMixer.counter * -307703921, (DataLoader.currentLevel * -1093536619));
									activeVal = 0;
									int maxDiff;
									// With the focus tile in 4..99, the 9-by-9 square around it
									// stays in bounds; the largest height difference is scaled by
									// 192 and clamped to 32768..98048.
									if (sampleX > 3 && sampleZ > 3 && sampleX < 100 && sampleZ < 100) {
										int sx;
										int sz;
										for (sx = sampleX - 4; sx <= sampleX + 4; ++sx) {
											for (sz = sampleZ - 4; sz <= sampleZ + 4; ++sz) {
												int sPlane;
												// A tile with flag 0x2 set on level 1 is sampled one
												// level higher when the current level is below 3.
												if ((sPlane = DataLoader.currentLevel * -1093536619) < 3 && (MapRegion.tileFlags[1][sx][sz] & 0x2) == 2) {
													++sPlane;
												}
												int diff;
												if ((diff = (sampleH - MapRegion.heightMap[sPlane][sx][sz])) > activeVal) {
													activeVal = diff;
												}
											}
										}
									}
									if ((maxDiff = activeVal * 192) > 98048) {
										maxDiff = 98048;
									}
									if (maxDiff < 32768) {
										maxDiff = 32768;
									}
									// cameraAltitudeLimit rises toward the target by a
									// twenty-fourth a tick and falls by an eightieth; a difference
									// of 200 gives a target of 38400.
									if (maxDiff > GameApplet.cameraAltitudeLimit * 1355677181) {
										GameApplet.cameraAltitudeLimit += (maxDiff - GameApplet.cameraAltitudeLimit * 1355677181) / 24 * 575129429;
									} else if (maxDiff < GameApplet.cameraAltitudeLimit * 1355677181) {
										GameApplet.cameraAltitudeLimit += (maxDiff - GameApplet.cameraAltitudeLimit * 1355677181) / 80 * 575129429;
									}
									if (GameApplet.cameraLocked) {
										CameraController.updateCamera();
									}
									for (int ejIdx = 0; ejIdx < 5; ++ejIdx) {
										++GameApplet.effectCycles[ejIdx];
									}
									activeVal = (MouseState.dragState -= 1792776501) * -1739239709 - 1;
									int keyTicks = CharMapper.idleTicks * -1749813373;
									// When both idle counters exceed 15000, opcode 58 is queued,
									// the logout delay is set and idleTicks is put back to 14500,
									// so the packet is not sent again the next tick.
									if (activeVal > 15000 && keyTicks > 15000) {
										GameApplet.logoutDelay = 1098944898;
										CharMapper.setIdleTicks(14500);
										GameApplet.outBuffer.putOpcode(58);
									}
									// More than 500 ticks after the last reset, three random bits
									// pick which jitter axes take a step; the limits below reverse
									// a step's direction at ±50, ±55 and ±40.
									if ((GameApplet.cameraJitterTimer -= 313931489) * 1201042143 > 500) {
										GameApplet.cameraJitterTimer = 0;
										int rnd;
										if (((rnd = (int) (Math.random() * 8.0)) & 1) == 1) {
											GameApplet.cameraJitterX += GameApplet.cameraJitterXStep * 2125379875;
										}
										if ((rnd & 2) == 2) {
											GameApplet.cameraJitterY += GameApplet.cameraJitterYStep * 175688279;
										}
										if ((rnd & 4) == 4) {
											GameApplet.cameraJitterZ += GameApplet.cameraJitterZStep * -1834363803;
										}
									}
									if ((GameApplet.cameraJitterX * 895187159) < -50) {
										GameApplet.cameraJitterXStep = 993942234;
									}
									if ((GameApplet.cameraJitterX * 895187159) > 50) {
										GameApplet.cameraJitterXStep = -993942234;
									}
									if ((GameApplet.cameraJitterY * 1521718985) < -55) {
										GameApplet.cameraJitterYStep = -849707682;
									}
									if ((GameApplet.cameraJitterY * 1521718985) > 55) {
										GameApplet.cameraJitterYStep = 849707682;
									}
									if ((GameApplet.cameraJitterZ * 823763991) < -40) {
										GameApplet.cameraJitterZStep = 1630497051;
									}
									if ((GameApplet.cameraJitterZ * 823763991) > 40) {
										GameApplet.cameraJitterZStep = -1630497051;
									}
									// Angle and zoom jitter work the same way, with their steps
									// reversed outside -60..60 and -20..10.
									if ((GameApplet.angleJitterTimer -= 141465501) * -1657513653 > 500) {
										GameApplet.angleJitterTimer = 0;
										int rnd;
										if (((rnd = (int) (Math.random() * 8.0)) & 1) == 1) {
											GameApplet.minimapAngle += GameApplet.yawJitterStep * 581496885;
										}
										if ((rnd & 2) == 2) {
											GameApplet.minimapZoom += GameApplet.pitchJitterStep * -642661791;
										}
									}
									if ((GameApplet.minimapAngle * 1847328669) < -60) {
										GameApplet.yawJitterStep = 87705858;
									}
									if ((GameApplet.minimapAngle * 1847328669) > 60) {
										GameApplet.yawJitterStep = -87705858;
									}
									if ((GameApplet.minimapZoom * 461573195) < -20) {
										GameApplet.pitchJitterStep = 1679310403;
									}
									if ((GameApplet.minimapZoom * 461573195) > 10) {
										GameApplet.pitchJitterStep = -1679310403;
									}
									for (NameEntry entry = (NameEntry) GameApplet.nameNotices.first(); entry != null; entry = (NameEntry) GameApplet.nameNotices.next()) {
										// Notices older than five units of nextTimestamp/1000 are
										// shown as login (world above 0) or logout (world 0)
										// messages and then removed.
										if ((entry.time * 1588448769) < (SoundResampler.nextTimestamp() / 1000L - 5L)) {
											if (entry.world > 0) {
												WorldUtil.showMessage(5, "", entry.name + ChatText.loginNotice);
											}
											if (entry.world == 0) {
												WorldUtil.showMessage(5, "", entry.name + ChatText.logoutNotice);
											}
											entry.unlink();
										}
									}
									// After more than 50 ticks without a write, opcode 25 is
									// queued so that something goes out.
									if ((GameApplet.idleWriteCycles -= 1630754957) * 1616238011 > 50) {
										GameApplet.outBuffer.putOpcode(25);
									}
									try {
										// Everything queued this tick is written in one call, and
										// the offset and idle counter are reset only when that
										// succeeds; an IOException leaves the world instead.
										if (NetworkConnection.stream != null && (GameApplet.outBuffer.offset * 1736753585) > 0) {
											NetworkConnection.stream.write(GameApplet.outBuffer.data, 0, GameApplet.outBuffer.offset * 1736753585);
											GameApplet.outBuffer.offset = 0;
											GameApplet.idleWriteCycles = 0;
										}
									} catch (IOException ex) {
										WorldUtil.leaveWorld();
									}
									return;
								}
								ObjectDefinition target;
								ObjectDefinition parent;
								// An event is handled only if its target is top-level (cacheKeyLow
								// below 0) or is still the child at that index of its parent;
								// events for replaced components are dropped.
								if (((target = event3.target).cacheKeyLow * -1395083971 < 0 || (parent = ComponentRegistry.getComponent(target.modelId * -1588791493)) != null && parent.childDefinitions != null && ((target.cacheKeyLow * -1395083971)) < parent.childDefinitions.length && target == parent.childDefinitions[(target.cacheKeyLow * -1395083971)])) {
									ObjectDefinition.trimCaches(event3);
								}
							}
						}
						ObjectDefinition target;
						ObjectDefinition parent;
						if (((target = event2.target).cacheKeyLow * -1395083971 < 0 || (parent = ComponentRegistry.getComponent(target.modelId * -1588791493)) != null && parent.childDefinitions != null && ((target.cacheKeyLow * -1395083971)) < parent.childDefinitions.length && target == parent.childDefinitions[(target.cacheKeyLow * -1395083971)])) {
							ObjectDefinition.trimCaches(event2);
						}
					}
				}
				ObjectDefinition target;
				ObjectDefinition parent;
				if (((target = event1.target).cacheKeyLow * -1395083971 < 0 || (parent = ComponentRegistry.getComponent(target.modelId * -1588791493)) != null && parent.childDefinitions != null && ((target.cacheKeyLow * -1395083971)) < parent.childDefinitions.length && target == parent.childDefinitions[(target.cacheKeyLow * -1395083971)])) {
					ObjectDefinition.trimCaches(event1);
				}
			}
		}
	}

	/**
	 * Passes the root interface and the bounds from WidgetLayout and HuffmanCodec, along with the
	 * flag, to NetworkWorker.playEffect.
	 */
	static final void playEffects(boolean enabled) {
		NetworkWorker.playEffect(GameApplet.rootInterface * 1787246131, WidgetLayout.clickCount * 2104430923, HuffmanCodec.activeCount * -1064642111, enabled);
	}

	/**
	 * Sets up placement, and an animation unless animationId is -1; with restartMode 0 and a
	 * previous Model3 on the same animation, its frame and start time are copied so that both play
	 * in step.
	 */
	Model3(int definitionId, int shape, int rotation, int plane, int tileX, int tileY, int animationId, boolean randomStart, LinkNode previous) {
		this.definitionId = definitionId * -1855818479;
		this.shape = shape * 2082289841;
		this.rotation = rotation * 1764783117;
		this.plane = plane * -562105675;
		this.tileX = tileX * 1996185419;
		this.tileY = tileY * 1401352509;
		if (animationId == -1) {
			return;
		}
		this.animation = FloorOverlay.getFloorUnderlay(animationId);
		this.frameIndex = 0;
		this.startTime = (GameApplet.tickCount * -1371305771 - 1425972093);
		Model3 same;
		if ((this.animation.restartMode * -991178587) == 0 && previous != null && previous instanceof Model3 && (same = (Model3) previous).animation == this.animation) {
			this.frameIndex = same.frameIndex;
			this.startTime = same.startTime;
			return;
		}
		// With randomStart on an animation whose loopOffset is not -1, playback starts at a random
		// frame partway through, so neighbouring copies are not all in sync.
		if (randomStart && (this.animation.loopOffset * -730053273) != -1) {
			this.frameIndex = (int) (Math.random() * this.animation.frameIds.length) * -1312016625;
			this.startTime -= (int) (Math.random() * this.animation.frameLengths[this.frameIndex * 1177933807]) * 1425972093;
		}
	}
}
