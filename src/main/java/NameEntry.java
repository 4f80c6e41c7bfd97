/**
 * A name entry of the social lists; its statics hold the map archive (index 5).
 */
public class NameEntry extends LinkNode {

	static FileRequest mapsArchive;
	/** The authenticator code typed on the login screen. */
	static String authenticatorCode = "";

	/** A friend's name, the world a login notice reports (0 for a logout) and when it arrived (seconds). */
	String name;
	int world;
	int time;

	NameEntry(String name, int world) {
		this.name = name;
		this.world = world;
		// The timestamp in milliseconds is cut to whole seconds before it is stored.
		this.time = (int) (SoundResampler.nextTimestamp() / 1000L) * -82431487;
	}

	/**
	 * Sets the rank of the friend whose name sanitizes like the given one; other names are ignored.
	 */
	static void addEntry(String name, int rank) {
		// Both sides go through the same sanitizer, so names match when their sanitized forms are
		// equal; a name that sanitizes to null matches no one.
		String sanitized = NameFormatter.sanitizeName(name, GameApplet.nameFilter);
		if (sanitized != null) {
			// This is a linear scan of the friends list.
			for (int index = 0; index < GameApplet.friendsCount * 389772333; ++index) {
				ClientCommands friend = GameApplet.clientCommands[index];
				if (sanitized.equals(NameFormatter.sanitizeName(friend.name, GameApplet.nameFilter))) {
					// Returning here means only the first matching friend gets the rank, and later
					// duplicates keep theirs.
					friend.index = rank * -764597223;
					return;
				}
			}
		}
	}
}
