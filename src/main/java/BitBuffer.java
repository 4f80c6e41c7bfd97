/**
 * Adds two things to the packet buffer: opcodes masked with a cipher word, and bit-level reads
 * taken most significant bit first. Byte reads and writes move the shared byte offset.
 * startBitAccess turns that offset into a bit position, readBits consumes bits from it, and
 * finishBitAccess rounds the bit position back up to a byte offset, so bit reads belong between
 * those two calls. setCipher must run before any opcode is written or read. Each opcode call uses
 * up one cipher word, so both ends must encode and decode opcodes in the same sequence.
 */
public final class BitBuffer extends PacketBuffer {
    protected static Clock sharedBuffer2;
    private IsaacCipher cipher;
    private int bitOffset;
    /**
     * Entry n has its low n bits set, for n from 0 to 32; the last entry, -1, keeps all 32 bits,
     * so readBits can take at most 32 bits in one call.
     */
    private static int[] bitMasks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535, 131071, 262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727, 268435455, 536870911, 1073741823, 2147483647, -1};

    public final void setCipher(int[] isaacKey) {
        this.cipher = new IsaacCipher(isaacKey);
    }

    public final void writeByte(int value) {
        // The offset is advanced first and the byte is stored one slot behind the new position, so
        // it lands where the offset stood before the call.
        this.data[(this.offset += 1303963473) * 1736753585 - 1] = (byte)value;
    }

    public final int readUnsignedByte2() {
        // Same advance-then-step-back order as writeByte; the & 255 turns the signed byte into
        // 0..255.
        return this.data[(this.offset += 1303963473) * 1736753585 - 1] & 255;
    }

    public final void startBitAccess() {
        // Turns the byte position into a bit position at eight bits per byte, so bit reads begin
        // at the first byte not yet consumed.
        this.bitOffset = this.offset * -955684376;
    }

    public final int readBits(int numBits) {
        // Worked example: at bit 5, a 6-bit read gives bytePos 0 and bitOff 3, the bits left in
        // that byte. The loop adds (data[0] & 7) << 3 and leaves 3 bits to read. The tail then
        // adds data[1] >> 5 & 7, the top three bits of the next byte.
        int bytePos = this.bitOffset * 1321162117 >> 3;
        int bitOff = 8 - (this.bitOffset * 1321162117 & 7);
        int value = 0;

        // bitOffset is moved by the whole request before the loop uses up numBits. After the first
        // byte, bitOff resets to 8, so any middle bytes are taken whole.
        for(this.bitOffset += numBits * -873899187; numBits > bitOff; bitOff = 8) {
            value += (this.data[bytePos++] & bitMasks[bitOff]) << numBits - bitOff;
            numBits -= bitOff;
        }

        // The last piece either uses up exactly the rest of the current byte, or shifts the byte's
        // high bits down and masks off numBits of them.
        if(bitOff == numBits) {
            value += this.data[bytePos] & bitMasks[bitOff];
        } else {
            value += this.data[bytePos] >> bitOff - numBits & bitMasks[numBits];
        }

        return value;
    }

    public final void finishBitAccess() {
        // Rounds up to a whole byte so a partly read byte counts as consumed. Example: bit 13
        // becomes (13 + 7) / 8 = byte 2.
        this.offset = (this.bitOffset * 1321162117 + 7) / 8 * 1303963473;
    }

    public final void endBitAccess() {
        this.finishBitAccess();
    }

    public final void endBits() {
        this.finishBitAccess();
    }

    public final void skipHeader() {
        this.startBitAccess();
    }

    /**
     * Writes an opcode masked with the next word of the cipher.
     */
    public final void writeOpcode(int opcode) {
        // The opcode goes out shifted by the cipher word, and readOpcode on the receiving side
        // subtracts the same word.
        this.put(opcode + this.cipher.nextInt());
    }

    public final void putOpcode(int opcode) {
        this.writeOpcode(opcode);
    }

    /**
     * Reads an opcode that the sender masked with the next word of its cipher.
     */
    public final int readOpcode() {
        // The & 255 applies to the difference, wrapping it into 0..255 even when the cipher word
        // is larger than the byte read.
        return this.readUnsignedByte() - this.cipher.nextInt() & 255;
    }

    public final int bitsRemaining(int totalBits) {
        // Multiplies the argument by eight and subtracts the current bit position. Example: an
        // argument of 10 at bit 45 gives 80 - 45 = 35.
        return (totalBits << 3) - this.bitOffset * 1321162117;
    }

    public BitBuffer(int capacity) {
        super(5000);
    }

  /**
   * A null message returns silently. The message is refused when the list holds 200 entries and
   * membersLevel is not 1, or holds 400 in any mode. It is also refused when it sanitizes to null or
   * matches a list entry, an ignore entry, or the local name. Every comparison is made on
   * sanitized forms.
   */
  static final void sendPrivateMessage(String message) {
      String formatted;
    if (message == null) return;
    if (GameApplet.friendsCount * 389772333 >= 200 && GameApplet.membersLevel * -1090925967 != 1) {
      WorldUtil.showMessage(30, "", ChatText.msgListFull);
    } else if (GameApplet.friendsCount * 389772333 >= 400) {
        WorldUtil.showMessage(30, "", ChatText.msgListFull);
    } else if ((formatted = NameFormatter.sanitizeName(message, GameApplet.nameFilter)) == null) {
        // no-op
    } else {
      // Both the entry's name and its optional label are compared, so a match on either one stops
      // the send.
      for (int i = 0; i < GameApplet.friendsCount * 389772333; i++) {
        String compareName;
        ClientCommands entry = GameApplet.clientCommands[i];
          if ((compareName = NameFormatter.sanitizeName(entry.name, GameApplet.nameFilter)) != null && compareName.equals(formatted)) {
          WorldUtil.showMessage(30, "", message + ChatText.msgAlreadyAdded);
          return;
        }
        if (entry.label != null) {
            if ((compareName = NameFormatter.sanitizeName(entry.label, GameApplet.nameFilter)) != null && compareName.equals(formatted)) {
            WorldUtil.showMessage(30, "", message + ChatText.msgAlreadyAdded);
            return;
          }
        }
      }
      // Ignore entries are checked the same way, title first and then label, and a match produces
      // the prefixed and suffixed reply.
      for (int i = 0; i < GameApplet.ignoreCount * 601840989; i++) {
        String compareName;
        SpriteFactory entry = GameApplet.spriteFactories[i];
        if ((compareName = NameFormatter.sanitizeName(entry.title, GameApplet.nameFilter)) != null && compareName.equals(formatted)) {
          WorldUtil.showMessage(30, "", ChatText.msgPrefix + message + ChatText.msgSuffix);
          return;
        }
        if (entry.label != null) {
            if ((compareName = NameFormatter.sanitizeName(entry.label, GameApplet.nameFilter)) != null && compareName.equals(formatted)) {
            WorldUtil.showMessage(30, "", ChatText.msgPrefix + message + ChatText.msgSuffix);
            return;
          }
        }
      }
      if (NameFormatter.sanitizeName(Player.localPlayer.name, GameApplet.nameFilter).equals(formatted)) {
        WorldUtil.showMessage(30, "", ChatText.msgSelf);
        return;
      }
      // The raw message is what gets sent, not its sanitized form. Its size byte goes first and
      // counts one more than the message's characters.
      GameApplet.outBuffer.writeOpcode(137);
      GameApplet.outBuffer.putByte(message.length() + 1);
      GameApplet.outBuffer.putString(message);
    }
  }
}
