/** Adds the right-click menu entries of the interface component under the mouse. */
final class ComponentInput {

	/**
	 * x and y are the mouse position relative to the component. Entries are added bottom first, so
	 * the last one added is the default option. The arguments follow FileStore.handleAction: the
	 * child slot (or item slot) first, then the component uid.
	 */
	static void handleHover(ObjectDefinition component, int x, int y) {
		// uid and child are read once here and passed on to every entry this method adds.
		int uid = component.cacheKeyHigh * 1582464481;
		int child = component.cacheKeyLow * -1395083971;
		// flags is the component's permission word. Bit 0 allows Continue, bits 11 to 16 the
		// action verb, bits 30 and 31 the item entries, and ScriptEvent.isAllowed checks the
		// option bits.
		int flags = StreamMixer.resolveIndex(component);
		// Components with dataLoaded always return inside this block, so the variant and inventory
		// checks below only see the others.
		if (component.dataLoaded) {
			if ((flags & 1) != 0) {
				GameState2.addPendingEntry(ChatText.continueOption, "", 30, 0, child, uid);
			}

			String target = component.description;
			if (GameApplet.spellSelected) {
				// While a spell is selected, the spell entry is added only when the bit of value
				// 32 is set in that value. The method then returns, so none of the component's own
				// options are offered.
				if ((MouseSampler.tickCount * 253871613 & 32) == 32) {
					GameState2.addPendingEntry(GameApplet.selectedSpellName, GameApplet.selectedSpellTarget + " " + ChatStrings.arrow + " " + target, 58, 0, child, uid);
				}
				return;
			}

			if (component.optionNames != null) {
				// At most ten options are read, from the last to the first, so option 0 is added
				// last and becomes the default. op + 1 passes the option number counted from 1.
				for (int op = Math.min(component.optionNames.length, 10) - 1; op >= 0; --op) {
					String option = component.optionNames[op];
					if (option != null && ScriptEvent.isAllowed(flags, op)) {
						GameState2.addPendingEntry(option, target, 57, op + 1, child, uid);
					}
				}
			}

			// The action verb needs a text that is not empty as well as at least one of bits 11 to
			// 16.
			if ((flags >> 11 & 0x3f) != 0 && component.actionVerb != null && component.actionVerb.length() > 0) {
				GameState2.addPendingEntry(component.actionVerb, target, 25, 0, child, uid);
			}
			return;
		}

		// Without loaded data the component acts by its variant. Variants 1, 4, 5 and 6 name their
		// entry by mapSprite with actions 24, 28, 29 and 30, and 6 passes -1 as the slot. Variant
		// 2 offers its verb unless a spell is selected, and 3 offers Close.
		int variant = component.shapeVariant * -1021998289;
		if (variant == 1) {
			GameState2.addPendingEntry(component.mapSprite, "", 24, 0, 0, uid);
		} else if (variant == 2 && !GameApplet.spellSelected) {
			// The target is drawn in green: 65280 is 0x00ff00 as RGB.
			GameState2.addPendingEntry(component.actionVerb, SettingsUpdater.colorTag(65280) + component.actionTarget, 25, 0, child, uid);
		} else if (variant == 3) {
			GameState2.addPendingEntry(ChatText.closeOption, "", 26, 0, 0, uid);
		} else if (variant == 4) {
			GameState2.addPendingEntry(component.mapSprite, "", 28, 0, 0, uid);
		} else if (variant == 5) {
			GameState2.addPendingEntry(component.mapSprite, "", 29, 0, 0, uid);
		} else if (variant == 6) {
			GameState2.addPendingEntry(component.mapSprite, "", 30, 0, -1, uid);
		}

		// Only type 2 components get entries for their items.
		if (component.type * -1878336627 == 2) {
			addItemEntries(component, x, y, uid, flags);
		}
	}

	/**
	 * The item under the mouse in an inventory: 32 x 32 slots in columns of sizeY, spaced by the
	 * padding, the first 20 moved by their slot offsets.
	 */
	private static void addItemEntries(ObjectDefinition inventory, int x, int y, int uid, int flags) {
		// slots is sizeY times sizeZ, the number of cells in the grid.
		int slots = inventory.sizeY * -769280817 * (inventory.sizeZ * 791903853);
		for (int slot = 0; slot < slots; ++slot) {
			int slotX = InterfaceRenderer.slotX(inventory, slot);
			int slotY = InterfaceRenderer.slotY(inventory, slot);

			// A slot is hit when the mouse lies in its 32 by 32 square and it holds an item.
			// tileHeights stores the item id plus one, so 0 or less means empty; 996 gives item
			// 995.
			if (x < slotX || y < slotY || x >= slotX + 32 || y >= slotY + 32 || inventory.tileHeights[slot] <= 0) {
				continue;
			}

			int itemId = inventory.tileHeights[slot] - 1;
			ModelDefinition item = PacketProcessor.loadItemDefinition(itemId);
			// Item names get the colour tag for RGB 16748608 (0xff9040).
			String name = SettingsUpdater.colorTag(16748608) + item.name;
			// A selected item comes first: only Use on this slot is offered, with action 31, and
			// no other entry.
			if (GameApplet.itemSelected * -1710049223 == 1) {
				GameState2.addPendingEntry(ChatText.useAction, GameApplet.selectedItemName + " " + ChatStrings.arrow + " " + name, 31, itemId, slot, uid);
			} else if (GameApplet.spellSelected) {
				if ((MouseSampler.tickCount * 253871613 & 16) == 16) {
					GameState2.addPendingEntry(GameApplet.selectedSpellName, GameApplet.selectedSpellTarget + " " + ChatStrings.arrow + " " + name, 32, itemId, slot, uid);
				}
			} else {
				// With nothing selected, Examine goes in first so that it ends up at the bottom.
				// Bit 31 adds Use and bit 30 the item's own options.
				GameState2.addPendingEntry(ChatText.examineAction, name, 1005, itemId, slot, uid);
				if ((flags & 0x80000000) != 0) {
					GameState2.addPendingEntry(ChatText.useAction, name, 38, itemId, slot, uid);
				}

				if ((flags & 0x40000000) != 0 && item.menuHotkeys != null) {
					// Item options 4 down to 0 map to actions 37 down to 33, and the inventory's
					// options to 43 down to 39. So option 0 of each set is added last within its
					// set.
					for (int op = 4; op >= 0; --op) {
						if (item.menuHotkeys[op] != null) {
							GameState2.addPendingEntry(item.menuHotkeys[op], name, 33 + op, itemId, slot, uid);
						}
					}
				}

				if (inventory.actionNames != null) {
					for (int op = 4; op >= 0; --op) {
						if (inventory.actionNames[op] != null) {
							GameState2.addPendingEntry(inventory.actionNames[op], name, 39 + op, itemId, slot, uid);
						}
					}
				}
			}
			// Only the first slot under the mouse gets entries; the loop ends there.
			return;
		}
	}
}
