/** Holds the number of members in the joined clan channel (WorldUtil.flushAll lists them). */
final class PlayerName {

	static int frameCounter;
}
