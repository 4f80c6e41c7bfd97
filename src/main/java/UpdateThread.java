/*
 * Runs a loop that, until stopRequested is set, calls fill on each non-null updaters slot and then
 * lets the engine's event queue drain; running is true only while run executes. Setting
 * stopRequested ends the loop after the current pass. loadDefinition builds TextureLoader objects
 * from an opcode stream and caches each one by id.
 */
import java.awt.Image;

public final class UpdateThread implements Runnable {

	volatile Config[] updaters = new Config[2];
	volatile boolean stopRequested = false;
	volatile boolean running = false;
	NetworkWorker engine;
	static Sprite gameMap;
	protected static Image background;
	static ComponentConfig audioPlayer;
	/** The page script that the applet may call on a resize; there is none when it runs as a program. */
	static Object instance;

	@Override
	public final void run() {
		this.running = true;

		try {
			while (!this.stopRequested) {
				for (int i = 0; i < 2; ++i) {
					Config config;

					// Slots are read again on every pass, so a Config placed in updaters takes
					// effect on the next pass, and null slots are skipped.
					if ((config = this.updaters[i]) != null) {
						config.fill();
					}
				}

				SceneRenderer.sleepPrecise(10L);

				NetworkWorker worker;
				// After the 10 ms pause, this waits in 1 ms steps, at most 50, while the queue
				// still returns an event from peekEvent.
				if ((worker = this.engine).eventQueue != null) {
					int i = 0;

					while (i < 50 && worker.eventQueue.peekEvent() != null) {
						SceneRenderer.sleepPrecise(1L);
						++i;
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends the loop and is reported; finally clears running whether the loop
			// stopped normally or failed.
			InputSource.reportError(null, ex);
		} finally {
			this.running = false;
		}
	}

	public static TextureLoader loadDefinition(int id) {
		TextureLoader cached;

		if ((cached = (TextureLoader) TextureLoader.cache.get(id)) != null) {
			return cached;
		}

		// On a cache miss, the file id is read from group 3 of TextureLoader.store.
		byte[] data = TextureLoader.store.getFile(3, id, null);

		TextureLoader loader = new TextureLoader();

		// A missing file still yields a default TextureLoader, which is cached like a parsed one,
		// so later calls skip the store.
		if (data != null) {
			PacketBuffer packet = new PacketBuffer(data);
			TextureLoader texture = loader;
			int code;
			// Opcode 0 ends the stream; 2, 40 and 41 read a one-byte count followed by that many
			// shorts or pairs of shorts, 3 is a flag with no payload, and 60 to 69 each fill one
			// slot, so 63 writes offsets[3].
			while ((code = packet.readUnsignedByte()) != 0) {
				int opcode = code;
				PacketBuffer reader = packet;
				TextureLoader target = texture;
				if (opcode == 1) {
					target.hue = reader.readUnsignedByte() * -930688349;
				} else if (opcode == 2) {
					int size = reader.readUnsignedByte();
					target.pixels = new int[size];

					for (int i = 0; i < size; ++i) {
						target.pixels[i] = reader.readUnsignedShort();
					}
				} else if (opcode == 3) {
					target.hasAlpha = true;
				} else if (opcode == 40) {
					int size = reader.readUnsignedByte();
					target.xCoords = new short[size];
					target.yCoords = new short[size];

					for (int i = 0; i < size; ++i) {
						target.xCoords[i] = (short) reader.readUnsignedShort();
						target.yCoords[i] = (short) reader.readUnsignedShort();
					}
				} else if (opcode == 41) {
					int size = reader.readUnsignedByte();
					target.zCoords = new short[size];
					target.palette = new short[size];

					for (int i = 0; i < size; i++) {
						target.zCoords[i] = (short) reader.readUnsignedShort();
						target.palette[i] = (short) reader.readUnsignedShort();
					}
				} else if (opcode >= 60 && opcode < 70) {
					target.offsets[opcode - 60] = reader.readUnsignedShort();
				}
			}
		}

		TextureLoader.cache.put(loader, id);
		return loader;
	}
}
