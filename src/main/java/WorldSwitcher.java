/**
 * Points the client at another world: its host, id, flags and, outside the default mode, its ports.
 */
public final class WorldSwitcher {

	static void switchWorld(SortEntry world) {
		PortConfig.host = world.host;
		GameApplet.members = world.isMembers();
		GameApplet.gameMode = world.flags * 438674181 * -1614837605;
		// Decoded once here and used both for the stored id and for the port sums below.
		int worldId = world.id * 1685233739;
		GameApplet.worldId = worldId * -1172587151;
		// Only a non-zero local mode moves the ports: world 7 gives game port 40007 and fallback
		// port 50007.
		if (GameApplet.localMode * -134799277 != 0) {
			PortConfig.gamePort = (40000 + worldId) * 1098229281;
			Frame2.fallbackPort = (50000 + worldId) * -417358633;
			// currentPort follows the new game port; with local mode 0 it keeps its earlier value.
			SortEntry.currentPort = PortConfig.gamePort * 471081033;
		}
	}
}
