/**
 * Holds the component id of the spell or action waiting for a target.
 */
public final class ClockPlaceholder {

	/**
	 * One static int shared by every caller; it starts at 0.
	 */
	static int lastTicks;
}
