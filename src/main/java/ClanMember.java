/** A member of the joined clan channel: name, the world it is on and its rank. */
final class ClanMember {

	/** The lowest rank the channel lets kick members. */
	static byte kickRank;

	String name;
	/** The name in the form the member list is sorted by. */
	String normalizedName;
	/**
	 * world is the member's world number, and rank is a byte like kickRank, so the two compare
	 * directly.
	 */
	int world;
	byte rank;
}
