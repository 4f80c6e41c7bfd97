/**
 * Holds the title screen's music on and off icons, the pending class checks and the login's
 * session record.
 */
public final class Pools {

	/**
	 * These statics outlive logins; of them, only active is made anew at each login.
	 */
	static IndexedSprite[] drawables;
	/** Class checks the server asked for, answered one by one each game tick. */
	static LinkQueue pending = new LinkQueue();
	/** State made fresh at each login. */
	static Pool active;
}
