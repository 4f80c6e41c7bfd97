/** Client-side handling of clicks on components that carry a content type. */
final class InterfaceActionHandler {

	/**
	 * Whether an action on a component with a content type still goes to the server. The client
	 * draws the content of the game view (1337) and the minimap (1338) itself and handles their
	 * clicks where it draws them, so actions on those stop here; other content types pass on.
	 */
	static boolean processInterfaceAction(ObjectDefinition component) {
		// The content type is kept in sizeX, multiplied by a constant.
		int contentType = component.sizeX * -202095703;
		// Content type 1337 or 1338 gives false and any other gives true.
		return contentType != 1337 && contentType != 1338;
	}
}
