/** Holds the number of members in the joined clan channel (WorldUtil.clanMembers lists them). */
final class PlayerName {

	/**
	 * How many WorldUtil.clanMembers entries are in use.
	 */
	static int clanMemberCount;
}
