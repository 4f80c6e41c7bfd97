/**
 * Holds five integers read from a buffer after a flag byte whose low three bits give a type and
 * bit 3 a mark.
 */
public final class Container2 {

    public int valueA;

    public int valueB;

    public int valueC;

    public int valueD;

    public int valueE;

    byte flags;

	public final int getType() {
		return this.flags & 7;
	}

	/**
	 * Returns 1 or 0 rather than a boolean.
	 */
	public final int isMarked() {
		return (this.flags & 8) == 8 ? 1 : 0;
	}

    public Container2() {}

    public Container2(PacketBuffer buf, boolean isRemote) {
        this.flags = buf.readByte();
        this.valueA = buf.readUnsignedShort() * -19469067;
        this.valueB = buf.readInt() * -578803967;
        this.valueC = buf.readInt() * -1248938609;
        this.valueD = buf.readInt() * -377919849;
        this.valueE = buf.readInt() * 432259385;
    }

}
