/**
 * Defines fixed priority levels, each with a version, an index one below it and two flags; the
 * private constructor means only these constants exist. The class also carries two static helpers:
 * one pushes a cached entry onto a shared queue, the other reorders the client's menu arrays.
 */
public final class Priority implements Versioned {

	static Priority NONE = new Priority(0, -1, false, true);

	static Priority HIGH = new Priority(1, 0, true, true);

	static Priority NORMAL_PLUS = new Priority(2, 1, true, false);

	static Priority NORMAL = new Priority(3, 2, false, true);

	static Priority LOW = new Priority(4, 3, false, true);

	static Priority LOWER = new Priority(5, 4, false, true);

	static Priority LOWEST = new Priority(6, 5, false, true);

	static Priority IDLE = new Priority(7, 6, false, true);

	static Priority IDLE_PLUS = new Priority(8, 7, false, true);

	static Priority BACKGROUND = new Priority(9, 8, false, true);

	static Priority MINIMUM = new Priority(10, 9, false, true);

	private int version;

	public int index;

	public boolean preemptible;

	public boolean droppable;

	private Priority(int version, int index, boolean preemptible, boolean droppable) {
		this.version = version * -415629;
		this.index = index * 757572169;
		this.preemptible = preemptible;
		this.droppable = droppable;
	}

	@Override
	public final int getVersion() {
		return this.version * 2071805115;
	}

	/**
	 * Looks up Globals.bufferLarge under key (high << 16) + low, so high 2 and low 5 give 131077,
	 * and pushes the entry onto Globals.queue only if one is found.
	 */
	static void removeFromQueue(int high, int low) {
		StringHasher entry = (StringHasher) Globals.bufferLarge.get((high << 16) + low);
		if (entry != null) {
			Globals.queue.push(entry);
		}

	}

	// Moves menu entries with opcodes above 1000 in front of those below 1000.
	static final void sortByPriority() {
		// Passes repeat until one makes no swap; every swap moves all six parallel arrays together
		// so an entry's text, opcode and arguments stay aligned. Opcode 1000 itself never moves,
		// since neither test matches it.
		boolean sorted = false;

		while (!sorted) {
			sorted = true;

			for (int index = 0; index < GameApplet.menuOptionCount * 1324290403 - 1; ++index) {
				if (GameApplet.menuOpcodes[index] < 1000 && GameApplet.menuOpcodes[index + 1] > 1000) {
					String text = GameApplet.menuTargets[index];
					GameApplet.menuTargets[index] = GameApplet.menuTargets[index + 1];
					GameApplet.menuTargets[index + 1] = text;
					text = GameApplet.menuActions[index];
					GameApplet.menuActions[index] = GameApplet.menuActions[index + 1];
					GameApplet.menuActions[index + 1] = text;
					int value = GameApplet.menuOpcodes[index];
					GameApplet.menuOpcodes[index] = GameApplet.menuOpcodes[index + 1];
					GameApplet.menuOpcodes[index + 1] = value;
					value = GameApplet.menuArgumentsY[index];
					GameApplet.menuArgumentsY[index] = GameApplet.menuArgumentsY[index + 1];
					GameApplet.menuArgumentsY[index + 1] = value;
					value = GameApplet.menuIdentifiers[index];
					GameApplet.menuIdentifiers[index] = GameApplet.menuIdentifiers[index + 1];
					GameApplet.menuIdentifiers[index + 1] = value;
					value = GameApplet.menuArgumentsX[index];
					GameApplet.menuArgumentsX[index] = GameApplet.menuArgumentsX[index + 1];
					GameApplet.menuArgumentsX[index + 1] = value;
					sorted = false;
				}
			}
		}

	}
}
