/*
 * Copies a 24-byte id from the primary store into an outgoing buffer, using all 0xff bytes when
 * reading throws.
 */
import java.io.IOException;

/**
 * Writes this machine's 24-byte id, kept in random.dat, into login and recovery blocks.
 */
public final class PacketWriter {
	// Player body colour tables used when player models are built. Their data is not part of
	// this code, so they are empty placeholders and body parts keep their model colours.
	static short[] colorTable = new short[5];


	/** The title screen's bold font. */
	static ClippedSprite boldFont;

	static void write(PacketBuffer buffer) {
		byte[] id = new byte[24];
		try {
			// The seek to 0 means the id is always the store's first 24 bytes.
			Cp1252Encoder.primaryStore.seek(0L);
			Cp1252Encoder.primaryStore.read(id, 0, 24);
		} catch (IOException | RuntimeException e) {
			// A missing or short random.dat gives an id of all 0xff bytes.
			for (int index = 0; index < 24; ++index) {
				id[index] = -1;
			}
		}

		// Exactly 24 bytes are written either way, so the block keeps a fixed layout.
		buffer.writeBytes(id, 0, 24);
	}
}
