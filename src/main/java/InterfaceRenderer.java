/** Draws interface components: containers with their children, rectangles, text, sprites or item icons, item slots, models and lines. */
final class InterfaceRenderer {

	/** Parent id of the pass that draws only the dragged component, at the drag position. */
	static final int DRAGGED = -1412584499;

	/**
	 * Draws the components of one interface whose parent is parentId, clipped to the rectangle and
	 * moved by the offset. rectIndex -1 gives each top-level component its own dirty rectangle; a
	 * component being dragged is left for the DRAGGED pass that NameFormatter.widgets asks for.
	 */
	static void drawWidgets(ObjectDefinition[] components, int parentId, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY, int rectIndex) {
		// Recursive calls and some component types change the clip, so it is set again after each
		// of them.
		Rasterizer.setClipRect(clipLeft, clipTop, clipRight, clipBottom);
		for (int index = 0; index < components.length; ++index) {
			ObjectDefinition component = components[index];
			if (component == null) {
				continue;
			}

			// In the DRAGGED pass only the dragged component passes this test; in any other pass,
			// components whose parent id (kept in modelId) differs are skipped.
			if (parentId == DRAGGED ? component != GameApplet.draggedWidget : component.modelId * -1588791493 != parentId) {
				continue;
			}

			// A component for which SocketStream.isReady holds is skipped, except that when its
			// data is not loaded SoundLoader.session is still drawn.
			if (component.dataLoaded ? SocketStream.isReady(component) : SocketStream.isReady(component) && component != SoundLoader.session) {
				continue;
			}

			int rect = rectIndex;
			// Position is the parent's offset plus the component's own x and y, kept multiplied by
			// constants.
			int x = offsetX + component.cacheStampA * -18591297;
			int y = offsetY + component.cacheStampB * -591061715;
			int width = component.cacheStampC * 2096072399;
			int height = component.cacheStampD * 539675235;
			// A top-level component takes the next of at most 100 dirty rectangles; once they are
			// used up it gets index 100 and no rectangle is recorded.
			if (rect == -1) {
				rect = GameApplet.interfaceRectCount * -2099955589;
				if (rect < 100) {
					GameApplet.rectX[rect] = x;
					GameApplet.rectY[rect] = y;
					GameApplet.rectWidth[rect] = width;
					GameApplet.rectHeight[rect] = height;
					GameApplet.interfaceRectCount = (rect + 1) * 1544677043;
				}
			}

			// Only components with a real rectangle get its index and the current draw cycle
			// stamped on them.
			if (rect < 100) {
				component.pendingSeedB = rect * -1906039751;
				component.pendingSeedC = GameApplet.drawCycle * -1921238855;
			}

			// The dragged component is not drawn here. Its array and its grab offset (mouse
			// position minus drag start minus its x) are saved for the DRAGGED pass: mouse 150,
			// start 100 and x 20 give 30.
			if (parentId != DRAGGED && component == GameApplet.draggedWidget && GameApplet.dragMoved) {
				NameFormatter.widgets = components;
				ObjectState.nextId = (MouseState.lastClickX * -1031552075 - GameApplet.dragStartX * 493969285 - component.cacheStampA * -18591297) * 1172528277;
				WorldUtil.renderHeight = (MouseState.lastClickY * 1941423145 - GameApplet.dragStartY * -1974758323 - component.cacheStampB * -591061715) * -1428012323;
				continue;
			}

			if (component.sizeX * -202095703 == 1337) {
				// Content type 1337 is the scene viewport: the world is drawn into its box first, after
				// the box sets the projection that overhead text and markers use.
				ComponentConfig.layoutViewport(x, y, width, height, true);
				ScaleRenderer.drawViewport(x, y, width, height);
				// The top option's hover text is drawn at the viewport's corner.
				GameApplet.tooltipX = x * -276627093;
				GameApplet.tooltipY = y * -1244965977;
				// The scene changes every frame, so its rectangle is painted every frame.
				if (rect < 100) {
					GameApplet.rectNeedsPaint[rect] = true;
				}
				Rasterizer.setClipRect(clipLeft, clipTop, clipRight, clipBottom);
			}

			// Type kept multiplied by a constant: 0 container, 2 inventory, 3 rectangle, 4 text, 5
			// sprite, 6 model, 8 tooltip, 9 line.
			int type = component.type * -1878336627;
			if (type == 0) {
				// Children are drawn shifted up and left by the scroll position.
				int scrollX = component.spareA * 706996303;
				int scrollY = component.spareB * -650026719;
				int left = Math.max(clipLeft, x);
				int top = Math.max(clipTop, y);
				int right = Math.min(clipRight, x + width);
				int bottom = Math.min(clipBottom, y + height);
				// Children are clipped to the overlap of the container and the current clip; an
				// empty overlap draws none of them.
				if (left < right && top < bottom) {
					int uid = component.cacheKeyHigh * 1582464481;
					// Children are drawn in order: those in the same array whose parent is this
					// container's uid, then its own child array, then an opened sub-interface. All
					// share this container's dirty rectangle.
					drawWidgets(components, uid, left, top, right, bottom, x - scrollX, y - scrollY, rect);
					if (component.childDefinitions != null) {
						drawWidgets(component.childDefinitions, uid, left, top, right, bottom, x - scrollX, y - scrollY, rect);
					}

					LocalObject opened = (LocalObject) GameApplet.openSubInterfaces.get(uid);
					// A sub-interface is drawn only once its definitions are loaded, as its own
					// top level (parent -1) and without the scroll offset.
					if (opened != null && CachedSprite.ensureLoaded(opened.interfaceId * -1385416029)) {
						drawWidgets(ObjectDefinition.definitionCache[opened.interfaceId * -1385416029], -1, left, top, right, bottom, x, y, rect);
					}

					Rasterizer.setClipRect(clipLeft, clipTop, clipRight, clipBottom);
				}
			} else if (type == 2) {
				drawItems(component, x, y);
			} else if (type == 3) {
				int color = component.category * 1480230763;
				// Transparency 0 draws opaque; any other value gives the alpha 256 - (t & 255), so
				// t = 128 draws at 128.
				int transparency = component.lightLevel * -745264641;
				if (transparency == 0) {
					if (component.solidFlag) {
						Rasterizer.fillRect(x, y, width, height, color);
					} else {
						Rasterizer.drawRectOutline(x, y, width, height, color);
					}
				} else if (component.solidFlag) {
					Rasterizer.fillRectAlpha(x, y, width, height, color, 256 - (transparency & 255));
				} else {
					Rasterizer.drawRectOutlineAlpha(x, y, width, height, color, 256 - (transparency & 255));
				}
			} else if (type == 4) {
				ClippedSprite font = component.getIcon();
				if (font != null && component.nameText != null) {
					// Placeholders in the text are expanded for this component before it is drawn,
					// and castsShadow selects 0 for the shadow argument instead of -1.
					font.drawTextBox(MouseState.expandPlaceholders(component.nameText, component), x, y, width, height, component.category * 1480230763, component.castsShadow ? 0 : -1,
							component.contourOffset * -961446265, component.contourScale * 558461029, component.contourHeight * 1836856239);
				}
			} else if (type == 5) {
				// A component given an item (packet 51, script ops 1200/1205/1212) shows the item's icon
				// with its count, in the count mode they set, outlined and shadowed as its sprite would be.
				int itemId = component.defaultMapping * -181409537;
				Sprite sprite = itemId != -1
						? SpriteFactory.createItemSprite(itemId, component.pendingA * 1867752365, component.rotationAngle * -958976749,
								component.tintLevel * 1414771397, component.seedC * -1148842275, false)
						: component.getModel(!component.dataLoaded && ClientCommands.checkConditions(component));
				if (sprite != null) {
					sprite.draw(x, y);
				}
			} else if (type == 6) {
				drawModel(component, x, y, width, height);
			} else if (type == 8 && component == RegionLoader.cachePath) {
				drawTooltip(component, x, y);
				Rasterizer.setClipRect(clipLeft, clipTop, clipRight, clipBottom);
			} else if (type == 9) {
				Rasterizer.drawLine(x, y, x + width, y + height, component.category * 1480230763);
			}
		}
	}

	/**
	 * An inventory's item sprites in their 32 x 32 slots, and the slot sprites of empty slots among
	 * the first 20.
	 */
	private static void drawItems(ObjectDefinition inventory, int x, int y) {
		// Slot count is columns (sizeY) times rows (sizeZ), both kept multiplied by constants.
		int slots = inventory.sizeY * -769280817 * (inventory.sizeZ * 791903853);
		for (int slot = 0; slot < slots; ++slot) {
			int slotX = x + slotX(inventory, slot);
			int slotY = y + slotY(inventory, slot);

			// While an item is dragged, the slot under the mouse is the drop target.
			int mouseX = MouseState.lastClickX * -1031552075 - slotX;
			int mouseY = MouseState.lastClickY * 1941423145 - slotY;
			// A slot becomes the drop target only while StageLoader.progressBar is set; if several
			// slots lie under the mouse, the last one wins.
			if (StageLoader.progressBar != null && mouseX >= 0 && mouseY >= 0 && mouseX < 32 && mouseY < 32) {
				SpriteFactory.font = inventory;
				GameApplet.dragTargetSlot = slot * -1255302371;
			}

			Sprite sprite;
			// A slot holds its item id plus one, with 0 meaning empty; the count comes from
			// tileHeightsAux.
			if (inventory.tileHeights[slot] > 0) {
				sprite = SpriteFactory.createItemSprite(inventory.tileHeights[slot] - 1, inventory.tileHeightsAux[slot], 1, 3153952, 2, false);
			} else {
				sprite = slot < 20 ? inventory.getTextureModel(slot) : null;
			}

			if (sprite != null) {
				sprite.draw(slotX, slotY);
			}
		}
	}

	/**
	 * Where an inventory slot's 32 x 32 cell starts, across the component: slots fill rows of sizeY
	 * columns, spaced by the padding, and the first 20 are moved by their slot offsets.
	 */
	static int slotX(ObjectDefinition inventory, int slot) {
		// Column times the cell width plus padding: 4 columns, padding 10 and slot 5 give column
		// 1, so x 42.
		int slotX = slot % (inventory.sizeY * -769280817) * (32 + inventory.ambientLight * 1620079109);
		return slot < 20 ? slotX + inventory.decorationIds[slot] : slotX;
	}

	/** Where an inventory slot's cell starts, down the component (see slotX). */
	static int slotY(ObjectDefinition inventory, int slot) {
		// Row times the cell height plus padding: 4 columns and slot 5 give row 1, so y 32 plus
		// the padding.
		int slotY = slot / (inventory.sizeY * -769280817) * (32 + inventory.contrast * -1753308347);
		return slot < 20 ? slotY + inventory.decorationOffsets[slot] : slotY;
	}

	/**
	 * A model component: its model at the frame its animation has reached, or the model of the item
	 * it was given for its count, turned and zoomed the way item icons are, centred on the component.
	 */
	private static void drawModel(ObjectDefinition component, int x, int y, int width, int height) {
		// The same condition picks the alternate sprite for type 5, here choosing between the
		// alternate and the normal animation.
		boolean alternate = !component.dataLoaded && ClientCommands.checkConditions(component);
		int animationId = alternate ? component.groundColorAlt * 658207607 : component.groundColor * -335970573;
		Animation sequence = animationId == -1 ? null : FloorOverlay.getFloorUnderlay(animationId);
		SceneKey appearance = Player.localPlayer == null ? null : Player.localPlayer.appearance;
		int itemId = component.defaultMapping * -181409537;
		Model2 model = itemId != -1 ? PacketProcessor.loadItemDefinition(itemId).getModel(component.pendingA * 1867752365)
				: component.getSprite(sequence, component.pendingB * 920672345, alternate, appearance);
		if (model == null) {
			return;
		}

		int zoom = component.mapIconFlags * -1256377801;
		int pitch = component.mapIconX * -1788131197;
		// Zoom is split by the pitch angle into two offsets: pitch 0 gives dx 0 and dy equal to
		// the zoom, since cos is 65536 there.
		int dx = zoom * Geometry.sinTable[pitch & 2047] >> 16;
		int dy = zoom * Geometry.cosTable[pitch & 2047] >> 16;
		int offsetY = component.bounceY * -357548381;
		int centerX = Geometry.centerX;
		int centerY = Geometry.centerY;
		// The projection is centred on the component for the model and then restored, so the scene
		// and later components keep the old centre.
		Geometry.setCenter(x + width / 2, y + height / 2);
		model.updateBounds();
		model.setTransform(0, component.mapIconY * 1096480275, component.bounceZ * -1964550911, pitch, component.bounceX * 1021889171,
				offsetY + dx + model.sourceId * -695779227 / 2, offsetY + dy);
		Geometry.setCenter(centerX, centerY);
	}

	/** A tooltip box with the component's text, below the mouse and kept on the canvas. */
	private static void drawTooltip(ObjectDefinition component, int x, int y) {
		ClippedSprite font = component.getIcon();
		String text = component.nameText;
		if (font == null || text == null) {
			return;
		}

		int boxWidth = font.stringWidth(text) + 6;
		int boxHeight = font.lineHeight + 6;
		// The box is kept inside the width read from WidgetLayout.clickCount: mouse x 700, bound
		// 765 and box width 100 give 665.
		int boxX = Math.min(MouseState.lastClickX * -1031552075, WidgetLayout.clickCount * 2104430923 - boxWidth);
		int boxY = Math.min(MouseState.lastClickY * 1941423145 + 20, HuffmanCodec.activeCount * -1064642111 - boxHeight);
		// The clip is cleared so the box can extend past the component; the caller sets the clip
		// again afterwards.
		Rasterizer.resetClip();
		Rasterizer.fillRect(boxX, boxY, boxWidth, boxHeight, 0xffffa0);
		Rasterizer.drawRectOutline(boxX, boxY, boxWidth, boxHeight, 0);
		// Text starts 3 pixels inside the box, with its baseline lineHeight - 2 below that.
		font.draw(text, boxX + 3, boxY + 3 + font.lineHeight - 2, component.category * 1480230763, -1);
	}
}
