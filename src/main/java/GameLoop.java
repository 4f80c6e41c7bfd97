/*
 * Updates tick-driven state on a tree of definitions, blends two values along a table-driven
 * curve, and draws a cached widget group with an optional second overlay pass. updateEntities
 * starts from the definitions that match a target id and recurses through linked keys and child
 * arrays. It advances frame animations and map-icon scrolling by the shared
 * GameApplet.pendingRedrawFlags tick count, and reports each change through
 * ComponentConfig.updateVarpFlag. drawSprite draws a group only once CachedSprite.ensureLoaded
 * accepts its id; until then it marks GameApplet.rectDirty entries so the area is drawn again
 * later.
 */
import java.math.BigInteger;

public final class GameLoop {

	/**
	 * Touches only definitions whose modelId equals targetId and that are not both loaded and
	 * ready. Each recursion passes the definition's cacheKeyHigh as the new target, so the chain
	 * of keys must end for the recursion to end.
	 */
	static final void updateEntities(ObjectDefinition[] definitions,
			int targetId) {
		for (int i = 0; i < definitions.length; i++) {
			ObjectDefinition definition;
			if ((definition = definitions[i]) != null
					&& definition.modelId * -1588791493 == targetId
					&& (!definition.dataLoaded || !SocketStream
							.isReady(definition))) {
				if (definition.type * -1878336627 == 0) {
					// A type 0 definition recurses when its data is loaded, when it is not ready,
					// or when it is the current SoundLoader.session; both the same array and its
					// childDefinitions are searched with the new key.
					if (definition.dataLoaded
							|| !SocketStream.isReady(definition)
							|| SoundLoader.session == definition) {
						updateEntities(definitions, definition.cacheKeyHigh
								* 1582464481);
						if (definition.childDefinitions != null) {
							updateEntities(definition.childDefinitions,
									definition.cacheKeyHigh * 1582464481);
						}
						LocalObject localObject;
						// A sub-interface opened under the same key has its interfaceId passed to
						// HuffmanCodec.releaseVoice.
						if ((localObject = (LocalObject) GameApplet.openSubInterfaces
								.get(definition.cacheKeyHigh * 1582464481)) != null) {
							HuffmanCodec.releaseVoice(localObject.interfaceId
									* -1385416029);
						}
					}
				}
				if (definition.type * -1878336627 == 6) {
					int animId;
					// An animation runs only if either ground colour is set; checkConditions
					// decides whether the alternate one is used.
					if (definition.groundColor * -335970573 != -1
							|| definition.groundColorAlt * 658207607 != -1) {
						boolean useAlt;
						if (useAlt = ClientCommands.checkConditions(definition)) {
							animId = definition.groundColorAlt * 658207607;
						} else {
							animId = definition.groundColor * -335970573;
						}
						if (animId != -1) {
							Animation anim = FloorOverlay
									.getFloorUnderlay(animId);
							definition.pendingC += GameApplet.pendingRedrawFlags
									* 1796937341;
							// Elapsed ticks build up in pendingC; each pass spends the current
							// frame's length and moves pendingB on, so a long gap can skip several
							// frames in one call. Past the last frame, pendingB steps back by
							// loopOffset and falls to frame 0 if it is still outside frameIds.
							while (definition.pendingC * -1587119871 > anim.frameLengths[definition.pendingB * 920672345]) {
								definition.pendingC -= anim.frameLengths[definition.pendingB * 920672345]
										* -624261375;
								definition.pendingB -= 2090242071;
								if (definition.pendingB * 920672345 >= anim.frameIds.length) {
									definition.pendingB -= anim.loopOffset
											* 1936839615;
									if (definition.pendingB * 920672345 < 0
											|| definition.pendingB * 920672345 >= anim.frameIds.length) {
										definition.pendingB = 0;
									}
								}
								// Called once for each frame stepped, not once per call.
								ComponentConfig.updateVarpFlag(definition);
							}
						}
					}
					if (definition.spareC * -1575574419 != 0
							&& !definition.dataLoaded) {
						// spareC packs two signed 16-bit speeds: the arithmetic shift keeps the
						// sign of the top half, and the short cast keeps it for the bottom half.
						// Example: 0x0002FFFF gives 2 and -1.
						int hi = definition.spareC * -1575574419 >> 16;
						short lo = (short) (definition.spareC * -1575574419);
						int stepX = hi * (GameApplet.pendingRedrawFlags * -880137347);
						int stepY = lo * (GameApplet.pendingRedrawFlags * -880137347);
						// The sum is masked into 0..2047 so the offset wraps. Example: 2040 + 20 =
						// 2060, and 2060 & 2047 = 12.
						definition.mapIconX = (definition.mapIconX
								* -1788131197 + stepX & 2047) * 193807915;
						definition.mapIconY = (definition.mapIconY
								* 1096480275 + stepY & 2047) * 1932084251;
						ComponentConfig.updateVarpFlag(definition);
					}
				}
			}
		}
	}

	/**
	 * Computes a fixed-point blend in which weight/65536 is the share taken from to. Example: if
	 * the table entry is 0, weight is 32768, and from 0, to 100 gives 0 + (32768 * 100 >> 16) =
	 * 50. total must be nonzero, and (pos << 10) / total must index sineTable.
	 */
	static final int interpolate(int from, int to, int pos, int total) {
		int weight;
		weight = (65536 - Geometry.sineTable[(pos << 10) / total]) >> 1;
		return ((65536 - weight) * from >> 16) + (weight * to >> 16);
	}

	static final void drawSprite(int id, int x, int y, int w, int h,
			int paramA, int paramB, int flag) {
		if (CachedSprite.ensureLoaded(id)) {
			// Cleared first so that a non-null value after the first draw means this draw produced
			// an overlay list, which is drawn and cleared in turn.
			NameFormatter.widgets = null;
			InterfaceRenderer.drawWidgets(ObjectDefinition.definitionCache[id], -1, x,
					y, w, h,
					paramA, paramB, flag);
			if (NameFormatter.widgets != null) {
				InterfaceRenderer
						.drawWidgets(NameFormatter.widgets,
								-1412584499, x, y, w, h,
								ObjectState.nextId * -2044555587,
								WorldUtil.renderHeight
										* -636770955, flag);
				NameFormatter.widgets = null;
			}
		} else if (flag != -1) {
			GameApplet.rectDirty[flag] = true;
		} else {
			for (int i = 0; i < 100; i++) {
				GameApplet.rectDirty[i] = true;
			}
		}
	}

	/**
	 * The password-recovery service's public key (SoundLoader.requestPasswordReset). The 512-bit
	 * number is the modulus, as the 57-byte header it enciphers needs; the system property
	 * services.rsa.modulus names another service's modulus.
	 */
	static BigInteger rsaModulus = new BigInteger(System.getProperty("services.rsa.modulus",
			"7237300117305667488707183861728052766358166655052137727439795191253340127955075499635575104901523446809299097934591732635674173519120047404024393881551683"));
	static BigInteger rsaExponent = new BigInteger(
			"80782894952180643741752986186714059433953886149239752893425047584684715842049");

}
