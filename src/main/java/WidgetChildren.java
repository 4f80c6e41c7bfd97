/** Lays out the children of a container component: its static children, its dynamic children and an interface opened inside it. */
final class WidgetChildren {

	/**
	 * Lays out, against the container's size, the components of the group that name it as parent,
	 * its script-created children, and the root components of an interface opened in it.
	 */
	static void layout(ObjectDefinition[] components, ObjectDefinition container, boolean fireEvents) {
		// Each product turns a stored field back into a plain value: the container's uid, then the
		// width and height every child is sized against.
		int uid = container.cacheKeyHigh * 1582464481;
		int width = container.cacheStampC * 2096072399;
		int height = container.cacheStampD * 539675235;
		// The group's components go first; uid lets updateSprites pick those whose parent is this
		// container.
		WorldUtil.updateSprites(components, uid, width, height, fireEvents);
		// Null when no children have been created, and then that pass is skipped.
		if (container.childDefinitions != null) {
			WorldUtil.updateSprites(container.childDefinitions, uid, width, height, fireEvents);
		}

		// An interface opened in the container is found by the container's uid; it is laid out
		// only when ensureLoaded reports its group ready, with parent -1 so its root components
		// are the ones sized.
		LocalObject opened = (LocalObject) GameApplet.openSubInterfaces.get(uid);
		if (opened != null && CachedSprite.ensureLoaded(opened.interfaceId * -1385416029)) {
			WorldUtil.updateSprites(ObjectDefinition.definitionCache[opened.interfaceId * -1385416029], -1, width, height, fireEvents);
		}
	}
}
