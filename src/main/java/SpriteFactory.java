/**
 * Renders item sprites and steps characters each tick, both through shared static state.
 * createItemSprite may recurse to build an underlay sprite first. It draws the item's model into a
 * new 36x32 sprite through Rasterizer and Geometry, saving their target and clip before the draw
 * and restoring them after. It can also cache the result under a packed key. moveEntity advances a
 * character through forced-movement timing or one step of its queued path and picks a movement
 * animation from the heading difference. It then resets characters that leave the allowed bounds,
 * turns a character with a nonzero turn rate toward a face target at that bounded rate, and
 * finally passes the character to EntityRenderer.
 */
public final class SpriteFactory {
    static int frameCounter;
    String label;
    static MouseSampler spriteCache;
    public static char separator;
    static ObjectDefinition font;
    String title;

	public static final Sprite createItemSprite(int itemId, int count, int kind, int variant, int outline, boolean noCache) {
		// Count -1 forces outline mode 0, and mode 2 survives only when count is exactly 1;
		// otherwise it becomes mode 1.
		if (count == -1) {
			outline = 0;
		} else if (outline == 2 && count != 1) {
			outline = 1;
		}

		Sprite cached;
		// cache key packs item id, count, kind, outline mode and variant
		long key = ((long)kind << 38) + itemId + ((long)count << 16) + ((long)outline << 40) + ((long)variant << 42);
		// noCache both skips this lookup and skips the store further down.
		if (!noCache
			&& (cached = (Sprite)ModelDefinition.bitmapCache.get(key)) != null) {
			return cached;
		} else {
			ModelDefinition def = PacketProcessor.getDefinition(itemId);
			// Only counts above 1 substitute a definition. The loop keeps the last of ten slots
			// whose threshold is nonzero and at most count, so thresholds 2, 5, 0… with count 7
			// pick slot 1. Both arrays need at least ten entries.
			if (count > 1 && def.lodModelIds != null) {
				int lodIndex = -1;

				for (int i = 0; i < 10; i++) {
					if (count >= def.lodDistances[i] && def.lodDistances[i] != 0) {
						lodIndex = def.lodModelIds[i];
					}
				}

				if (lodIndex != -1) {
					def = PacketProcessor.getDefinition(lodIndex);
				}
			}

			Model2 baseModel;
			// A missing model returns null before any rasterizer state is touched.
			if ((baseModel = def.getModel(1)) == null) {
				return null;
			} else {
				Sprite underlay = null;
				// The three underlay cases are tried in order and at most one runs; a failed
				// recursive build returns null, still before the rasterizer is rebound.
				if (def.height * -993125921 != -1) {
					if ((underlay = createItemSprite(def.width * -1776131735, 10, 1, 0, 0, true)) == null) {
						return null;
					}
				} else if (def.shadowColor * -1715175993 != -1) {
					if ((underlay = createItemSprite(def.shadowAlpha * -210825537, count, kind, variant, 0, false)) == null) {
						return null;
					}
				} else if (def.lastFrameKey != -1
					&& (underlay = createItemSprite(def.lastModelKey, count, 0, 0, 0, false)) == null) {
					return null;
				}

				// The sprite draw rebinds the rasterizer target and clip, so the caller's target
				// and clip are saved here and restored at the end.
				int[] savedPixels = Rasterizer.pixels;
				int savedWidth = Rasterizer.width;
				int savedHeight = Rasterizer.height;
				int[] savedClip;
				Rasterizer.getClip(savedClip = new int[4]);
				Sprite sprite;
				// The new sprite's pixel buffer becomes the draw target, with the projection
				// center at its middle (16,16).
				Rasterizer.bind((sprite = new Sprite(36, 32)).pixels, 36, 32);
				Rasterizer.clearPixels();
				Geometry.resetTransform();
				Geometry.setCenter(16, 16);
				// Perspective is turned off for the sprite and set back to true at the end,
				// whatever its earlier value was.
				Geometry.perspectiveDepth = false;
				if (def.lastFrameKey != -1) {
					underlay.setOffset(0, 0);
				}

				int size = def.ambientColor * 2131785043;
				// noCache scales size by 1.5 and kind 2 by 1.04, truncating, so 1000 becomes 1500
				// or 1040.
				if (noCache) {
					size = (int)(size * 1.5);
				} else if (kind == 2) {
					size = (int)(size * 1.04);
				}

				// The size is scaled by the sin and cos table entries at def's angle and shifted
				// right 16; the angle must be a valid table index.
				int dx = size * Geometry.sinTable[def.offsetX * -1802976207] >> 16;
				int dy = size * Geometry.cosTable[def.offsetX * -1802976207] >> 16;

				baseModel.updateBounds();
				baseModel.setTransform(0, def.offsetY * 877439171, def.animationOffset * -774449821,
					def.offsetX * -1802976207, def.offsetZ * 889627073,
					def.scaleX * -722274453 + dx + baseModel.sourceId * -695779227 / 2, dy + def.scaleX * -722274453);

				if (def.shadowColor * -1715175993 != -1) {
					underlay.setOffset(0, 0);
				}

				// Kind 1 adds one outline with color 1, and kind 2 or higher adds a second outline
				// in 0xFFFFFF on top of it.
				if (kind > 0) {
					sprite.addOutline(1);
				}

				if (kind >= 2) {
					sprite.addOutline(16777215);
				}

				// A nonzero variant is passed as the shadow argument; 0 adds no shadow.
				if (variant != 0) {
					sprite.addShadow(variant);
				}

				Rasterizer.bind(sprite.pixels, 36, 32);
				if (def.height * -993125921 != -1) {
					underlay.setOffset(0, 0);
				}

				// && binds tighter than ||, so mode 1 always draws the formatted count, while mode
				// 2 draws it only when def's scaleY term equals 1.
				if (outline == 1 || outline == 2 && def.scaleY * 833352093 == 1) {
					CacheEntry.registry.draw(ComponentConfig.formatGold(count), 0, 9, 16776960, 1);
				}

				// Sprites built with noCache are returned fresh and never stored.
				if (!noCache) {
					ModelDefinition.bitmapCache.put(sprite, key);
				}

				Rasterizer.bind(savedPixels, savedWidth, savedHeight);
				Rasterizer.setClip(savedClip);
				Geometry.resetTransform();
				Geometry.perspectiveDepth = true;
				return sprite;
			}
		}
	}

    /**
     * Works in three exclusive phases: before the forced-move start tick, between that tick and
     * the end tick, and otherwise one step along the path queue. Bounds resets, facing and
     * rendering then follow in every case.
     */
    static final void moveEntity(Character ch) {
        movement: {
            // Before the start tick, the character moves by (dest - current) / remaining each
            // call, so 300 units with 3 ticks left moves 100. The condition keeps remaining above
            // zero.
            if (ch.targetY * 1613108255 > GameApplet.tickCount * 1026470457) {
                Character ch1 = ch;
                int remaining = ch.targetY * 1613108255 - GameApplet.tickCount * 1026470457;
                int destX = ch1.forceStartX * -1540093824 + ch1.tileScale * -1408204480;
                int destY = ch1.tileScale * -1408204480 + ch1.forceStartY * 1615118976;
                ch1.screenX += (destX - ch1.screenX * -1051150961) / remaining * 373606767;
                ch1.screenY += (destY - ch1.screenY * -844883935) / remaining * -1030657055;
                ch1.turnIndex = 0;
                // stanceAnim values 0 to 3 each set a fixed regionY, and any other value leaves it
                // unchanged.
                if (ch1.stanceAnim * 894665061 == 0) {
                    ch1.regionY = 544009216;
                }

                if (ch1.stanceAnim * 894665061 == 1) {
                    ch1.regionY = 816013824;
                }

                if (ch1.stanceAnim * 894665061 == 2) {
                    ch1.regionY = 0;
                }

                if (ch1.stanceAnim * 894665061 == 3) {
                    ch1.regionY = 272004608;
                }
            } else if (ch.targetX * 468464431 >= GameApplet.tickCount * 1026470457) {
                Character ch1 = ch;
                // The position is interpolated only at the end tick, with no interacting
                // animation, with a nonzero chatEffect, or once the frame counter plus one exceeds
                // the current frame length. Otherwise it is held in place.
                if (GameApplet.tickCount * 1026470457 == ch1.targetX * 468464431 || ch1.interactingId * 1287875615 == -1 || ch1.chatEffect * -82959261 != 0 || ch1.chatColor * -1340589219 + 1 > FloorOverlay.getFloorUnderlay(ch1.interactingId * 1287875615).frameLengths[ch1.chatLines * -1478048169]) {
                    int duration = ch1.targetX * 468464431 - ch1.targetY * 1613108255;
                    int elapsed = GameApplet.tickCount * 1026470457 - ch1.targetY * 1613108255;
                    int startX = ch1.tileScale * -1408204480 + ch1.forceStartX * -1540093824;
                    int startY = ch1.tileScale * -1408204480 + ch1.forceStartY * 1615118976;
                    int endX = ch1.tileScale * -1408204480 + ch1.forceEndX * -97802112;
                    int endY = ch1.tileScale * -1408204480 + ch1.forceEndY * 1475045504;
                    // linear interpolation between start and end positions
                    ch1.screenX = (endX * elapsed + (duration - elapsed) * startX) / duration * 373606767;
                    ch1.screenY = (elapsed * endY + startY * (duration - elapsed)) / duration * -1030657055;
                }

                ch1.turnIndex = 0;
                if (ch1.stanceAnim * 894665061 == 0) {
                    ch1.regionY = 544009216;
                }

                if (ch1.stanceAnim * 894665061 == 1) {
                    ch1.regionY = 816013824;
                }

                if (ch1.stanceAnim * 894665061 == 2) {
                    ch1.regionY = 0;
                }

                if (ch1.stanceAnim * 894665061 == 3) {
                    ch1.regionY = 272004608;
                }

                // regionX is copied from regionY so the character faces that way at once, without
                // a gradual turn.
                ch1.regionX = ch1.regionY * -131283649;
            } else {
                ch.animationId = ch.walkAnimId * 705547907;
                // An empty path queue just clears turnIndex and moves nothing.
                if (ch.historyLength * -1429276161 == 0) {
                    ch.turnIndex = 0;
                } else {
                    // If the interacting animation's mask for the current step direction is 0, the
                    // step is skipped and turnIndex adjusted, jumping straight to the bounds
                    // checks.
                    if (ch.interactingId * 1287875615 != -1 && ch.chatEffect * -82959261 == 0) {
                        Animation animation = FloorOverlay.getFloorUnderlay(ch.interactingId * 1287875615);
                        if (ch.stepIndex * -2051913933 > 0 && animation.forwardMask * -1239714469 == 0) {
                            ch.turnIndex -= 1597115245;
                            break movement;
                        }

                        if (ch.stepIndex * -2051913933 <= 0 && animation.backwardMask * 1962873195 == 0) {
                            ch.turnIndex -= 1597115245;
                            break movement;
                        }
                    }

                    int currentX = ch.screenX * -1051150961;
                    int currentY = ch.screenY * -844883935;
                    // The target is the last path entry, shifted left 7 (times 128) plus the
                    // tileScale term.
                    int nextX = (ch.pathX[ch.historyLength * -1429276161 - 1] << 7) + ch.tileScale * -1408204480;
                    int nextY = (ch.pathY[ch.historyLength * -1429276161 - 1] << 7) + ch.tileScale * -1408204480;
                    // A target more than 256 away on either axis is snapped to directly, with no
                    // animation choice.
                    if (nextX - currentX <= 256 && nextX - currentX >= -256 && nextY - currentY <= 256 && nextY - currentY >= -256) {
                        // The heading is chosen from the signs of the two axis deltas, eight ways;
                        // an equal position leaves regionY as it was.
                        if (currentX < nextX) {
                            if (currentY < nextY) {
                                ch.regionY = -1467472128;
                            } else if (currentY > nextY) {
                                ch.regionY = -1195467520;
                            } else {
                                ch.regionY = 816013824;
                            }
                        } else if (currentX > nextX) {
                            if (currentY < nextY) {
                                ch.regionY = -1739476736;
                            } else if (currentY > nextY) {
                                ch.regionY = -2011481344;
                            } else {
                                ch.regionY = 272004608;
                            }
                        } else if (currentY < nextY) {
                            ch.regionY = 544009216;
                        } else if (currentY > nextY) {
                            ch.regionY = 0;
                        }

                        int angleDelta;
                        // Wraps the difference into -1023..1024, so a raw -100 masks to 1948 and
                        // maps back to -100.
                        if ((angleDelta = ch.regionY * -1099823629 - ch.regionX * 1933495885 & 0x7ff) > 1024) {
                            angleDelta -= 2048;
                        }

                        int moveAnim = ch.walkBackAnimId * -1106791307;
                        // A difference of exactly 256 falls in the first range, and values beyond
                        // ±768 keep walkBackAnimId. A chosen value of -1 falls back to idleAnimId.
                        if (angleDelta >= -256 && angleDelta <= 256) {
                            moveAnim = ch.idleAnimId * -1173314451;
                        } else if (angleDelta >= 256 && angleDelta < 768) {
                            moveAnim = ch.walkLeftAnimId * 132389503;
                        } else if (angleDelta >= -768 && angleDelta <= -256) {
                            moveAnim = ch.walkRightAnimId * 991276803;
                        }

                        if (moveAnim == -1) {
                            moveAnim = ch.idleAnimId * -1173314451;
                        }

                        ch.animationId = moveAnim * -304340693;
                        // The speed starts at 4. When active, it drops to 2 while turning with no
                        // face target and a nonzero turn rate, and becomes 6 above 2 queued steps
                        // or 8 above 3. The inactive thresholds are one step lower. A positive
                        // turnIndex with more than one step forces 8.
                        int speed = 4;
                        boolean active = true;
                        if (ch instanceof Npc) {
                            active = ((Npc)ch).camera.active;
                        }

                        if (active) {
                            if (ch.regionY * -1099823629 != ch.regionX * 1933495885 && ch.graphicTime * 1253370921 == -1 && ch.transformId * -1936020065 != 0) {
                                speed = 2;
                            }

                            if (ch.historyLength * -1429276161 > 2) {
                                speed = 6;
                            }

                            if (ch.historyLength * -1429276161 > 3) {
                                speed = 8;
                            }

                            if (ch.turnIndex * -1785378405 > 0 && ch.historyLength * -1429276161 > 1) {
                                speed = 8;
                                ch.turnIndex += 1597115245;
                            }
                        } else {
                            if (ch.historyLength * -1429276161 > 1) {
                                speed = 6;
                            }

                            if (ch.historyLength * -1429276161 > 2) {
                                speed = 8;
                            }

                            if (ch.turnIndex * -1785378405 > 0 && ch.historyLength * -1429276161 > 1) {
                                speed = 8;
                                ch.turnIndex += 1597115245;
                            }
                        }

                        // Run flag doubles the speed, so active with 4 queued steps and running
                        // gives 16.
                        if (ch.pathRun[ch.historyLength * -1429276161 - 1]) {
                            speed <<= 1;
                        }

                        // At speed 8 or more with the idle animation chosen, the animation
                        // switches to the appearanceHash one unless that is -1.
                        if (speed >= 8 && ch.animationId * -1834510973 == ch.idleAnimId * -1173314451 && ch.appearanceHash * 16372225 != -1) {
                            ch.animationId = ch.appearanceHash * -1008441557;
                        }

                        // Each axis moves by speed and is clamped so it never overshoots the
                        // target.
                        if (currentX < nextX) {
                            ch.screenX += speed * 373606767;
                            if (ch.screenX * -1051150961 > nextX) {
                                ch.screenX = nextX * 373606767;
                            }
                        } else if (currentX > nextX) {
                            ch.screenX -= speed * 373606767;
                            if (ch.screenX * -1051150961 < nextX) {
                                ch.screenX = nextX * 373606767;
                            }
                        }

                        if (currentY < nextY) {
                            ch.screenY += speed * -1030657055;
                            if (ch.screenY * -844883935 > nextY) {
                                ch.screenY = nextY * -1030657055;
                            }
                        } else if (currentY > nextY) {
                            ch.screenY -= speed * -1030657055;
                            if (ch.screenY * -844883935 < nextY) {
                                ch.screenY = nextY * -1030657055;
                            }
                        }

                        // Arriving exactly on the target pops one path entry and reduces a
                        // positive stepIndex.
                        if (ch.screenX * -1051150961 == nextX && ch.screenY * -844883935 == nextY) {
                            ch.historyLength += 519240193;
                            if (ch.stepIndex * -2051913933 > 0) {
                                ch.stepIndex -= 1984367611;
                            }
                        }
                    } else {
                        ch.screenX = nextX * 373606767;
                        ch.screenY = nextY * -1030657055;
                    }
                }
            }
        }

        // Any character outside 128..13183 on either axis is reset to its first path entry, with
        // forced movement and path history cleared.
        if (ch.screenX * -1051150961 < 128 || ch.screenY * -844883935 < 128 || ch.screenX * -1051150961 >= 13184 || ch.screenY * -844883935 >= 13184) {
            ch.interactingId = -1940983775;
            ch.lastAttackerId = -1325550547;
            ch.targetY = 0;
            ch.targetX = 0;
            ch.screenX = ch.pathX[0] * 577025920 + ch.tileScale * 1705200320;
            ch.screenY = ch.tileScale * -708355776 + ch.pathY[0] * 1219883136;
            ch.resetPathHistory();
        }

        // The local player uses tighter limits, 1536..11775, for the same reset.
        if (ch == Player.localPlayer && (ch.screenX * -1051150961 < 1536 || ch.screenY * -844883935 < 1536 || ch.screenX * -1051150961 >= 11776 || ch.screenY * -844883935 >= 11776)) {
            ch.interactingId = -1940983775;
            ch.lastAttackerId = -1325550547;
            ch.targetY = 0;
            ch.targetX = 0;
            ch.screenX = ch.pathX[0] * 577025920 + ch.tileScale * 1705200320;
            ch.screenY = ch.pathY[0] * 1219883136 + ch.tileScale * -708355776;
            ch.resetPathHistory();
        }

        Character ch1 = ch;
        // Facing runs only with a nonzero turn rate. A face target below 32768 indexes npcs; at or
        // above it, the value minus 32768 indexes players, and the local player's own index is
        // read from slot 2047.
        if (ch.transformId * -1936020065 != 0) {
            Npc npc;
            if (ch1.graphicTime * 1253370921 != -1 && ch1.graphicTime * 1253370921 < 32768 && (npc = GameApplet.npcs[ch1.graphicTime * 1253370921]) != null) {
                int deltaX = ch1.screenX * -1051150961 - npc.screenX * -1051150961;
                int deltaY = ch1.screenY * -844883935 - npc.screenY * -844883935;
                if (deltaX != 0 || deltaY != 0) {
                    // The atan2 result is scaled and masked into 0..2047; a zero offset leaves
                    // regionY unchanged.
                    ch1.regionY = ((int)(Math.atan2(deltaX, deltaY) * 325.949) & 0x7ff) * 1686641467;
                }
            }

            if (ch1.graphicTime * 1253370921 >= 32768) {
                int playerIndex = ch1.graphicTime * 1253370921 - 32768;
                if (GameApplet.localPlayerIndex * -1731449945 == playerIndex) {
                    playerIndex = 2047;
                }

                Player player;
                if ((player = GameApplet.players[playerIndex]) != null) {
                    int deltaX = ch1.screenX * -1051150961 - player.screenX * -1051150961;
                    int deltaY = ch1.screenY * -844883935 - player.screenY * -844883935;
                    if (deltaX != 0 || deltaY != 0) {
                        ch1.regionY = ((int)(Math.atan2(deltaX, deltaY) * 325.949) & 0x7ff) * 1686641467;
                    }
                }
            }

            // A stored face coordinate applies only when idle or turnIndex is positive, and is
            // cleared afterward so it takes effect once.
            if ((ch1.graphicHeight * -171614763 != 0 || ch1.graphicSpeed * 384997749 != 0) && (ch1.historyLength * -1429276161 == 0 || ch1.turnIndex * -1785378405 > 0)) {
                int deltaX = ch1.screenX * -1051150961 - (ch1.graphicHeight * 1901557056 - ComponentConfig.viewportMode * 1590235200 - ComponentConfig.viewportMode * 1590235200);
                int deltaY = ch1.screenY * -844883935 - (ch1.graphicSpeed * -1129947840 - LocalObject.regionBaseY * -111201600 - LocalObject.regionBaseY * -111201600);
                if (deltaX != 0 || deltaY != 0) {
                    ch1.regionY = ((int)(Math.atan2(deltaX, deltaY) * 325.949) & 0x7ff) * 1686641467;
                }

                ch1.graphicHeight = 0;
                ch1.graphicSpeed = 0;
            }

            int angleDiff;
            // Turns regionX one turn-rate step toward regionY, subtracting above 1024 and adding
            // otherwise, and snaps once the difference is within one step. stunTicks is adjusted
            // on each turning call and reset when aligned.
            if ((angleDiff = ch1.regionY * -1099823629 - ch1.regionX * 1933495885 & 0x7ff) != 0) {
                ch1.stunTicks -= 1291408463;
                boolean turning;
                if (angleDiff > 1024) {
                    ch1.regionX -= ch1.transformId * -624469605;
                    turning = true;
                    if (angleDiff < ch1.transformId * -1936020065 || angleDiff > 2048 - ch1.transformId * -1936020065) {
                        ch1.regionX = ch1.regionY * -131283649;
                        turning = false;
                    }

                    // While the walk animation is current and the character is still turning or
                    // has turned for over 25 ticks, it switches to the side-specific animation or
                    // idle.
                    if (ch1.animationId * -1834510973 == ch1.walkAnimId * -71832567 && (ch1.stunTicks * -222118575 > 25 || turning)) {
                        if (ch1.turnAnimId * 522440809 != -1) {
                            ch1.animationId = ch1.turnAnimId * 673024675;
                        } else {
                            ch1.animationId = ch1.idleAnimId * -1666602161;
                        }
                    }
                } else {
                    ch1.regionX += ch1.transformId * -624469605;
                    turning = true;
                    if (angleDiff < ch1.transformId * -1936020065 || angleDiff > 2048 - ch1.transformId * -1936020065) {
                        ch1.regionX = ch1.regionY * -131283649;
                        turning = false;
                    }

                    if (ch1.animationId * -1834510973 == ch1.walkAnimId * -71832567 && (ch1.stunTicks * -222118575 > 25 || turning)) {
                        if (ch1.runAnimId * -1797134015 != -1) {
                            ch1.animationId = ch1.runAnimId * -1042313493;
                        } else {
                            ch1.animationId = ch1.idleAnimId * -1666602161;
                        }
                    }
                }

                // Re-masks regionX into 0..2047 after the step.
                ch1.regionX = (ch1.regionX * 1933495885 & 0x7ff) * 1352080005;
            } else {
                ch1.stunTicks = 0;
            }
        }

        // Rendering happens on every call, including after a skipped step or a bounds reset.
        EntityRenderer.renderEntity(ch);
    }

}
