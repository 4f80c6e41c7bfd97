/*
 * Keeps the state of a pending URL fetch and also gathers static client helpers for area sounds,
 * the friend list and the right-click menu. The constructor queues the URL on a NetworkWorker,
 * prepares a 4-byte header buffer and sets a deadline; the other instance fields hold the stream,
 * data buffer and progress. The helpers work only on shared static state in GameApplet,
 * CameraState and MouseSampler, so that state must be set up before they run.
 */
import java.io.DataInputStream;
import java.net.URL;

public final class UrlRequest {

	static ClippedSprite clippedSprite = null;

	static SystemInfo systemInfo;

	static int sharedCount = 0;

	static FileRequest fileRequest = null;

	static int sharedIndex = 0;

	DataInputStream input;

	WorldUtil connection;

	long deadline;

	int offset;

	byte[] buffer;

	byte[] header;

	int position;

	int length;

	// Starts, adjusts or stops the area sounds depending on the distance to the given position.
	static void updateAreaSounds(int plane, int x, int y, int elapsed) {
		// Only sounds with a loop id or a list of random ids are processed. Distance is the sum of
		// how far x and y lie outside the sound's min/max box, zero inside it.
		for (CameraState sound = (CameraState) CameraState.pool.first(); sound != null; sound = (CameraState) CameraState.pool.next()) {
			if (sound.mode * -1608116241 != -1 || sound.bounds != null) {
				int distance = 0;
				if (x > sound.maxX * -1029232779) {
					distance += x - sound.maxX * -1029232779;
				} else if (x < sound.minX * -731482411) {
					distance += sound.minX * -731482411 - x;
				}

				if (y > sound.maxY * -530221803) {
					distance += y - sound.maxY * -530221803;
				} else if (y < sound.minY * -227524897) {
					distance += sound.minY * -227524897 - y;
				}

				// In range means same plane, non-zero area volume, and distance minus a 64 margin
				// within the scrollX radius; the margin is then removed, clamped at zero.
				if (distance - 64 <= sound.scrollX * 2136376279 && -1977859941 * GameApplet.areaSoundVolume != 0 && plane == 1974067137 * sound.plane) {
					distance -= 64;
					if (distance < 0) {
						distance = 0;
					}

					// Volume falls off linearly: radius 512, distance 128 and area volume 127 give
					// (512 - 128) * 127 / 512 = 95.
					int volume = (sound.scrollX * 2136376279 - distance) * GameApplet.areaSoundVolume * -1977859941 / (sound.scrollX * 2136376279);
					// The looping sound is created once with loop count -1 and kept in cachedView;
					// later calls only pass it the new volume through seek.
					if (sound.cachedView == null) {
						Object cursor;
						if (sound.mode * -1608116241 >= 0) {
							SoundEffect effect = SoundEffect.load(GameApplet.loaderB, sound.mode * -1608116241, 0);
							if (effect != null) {
								RawSound raw = effect.render().toRaw(WidgetLinker.cache);
								cursor = SoundCursor.createScaled(raw, 100, volume);
								((SoundCursor) cursor).setLoopCount(-1);
								MouseSampler.scene.add((SoundCursor) cursor);
								sound.cachedView = (SoundCursor) cursor;
							}
						}
					} else {
						sound.cachedView.seek(volume);
					}

					if (sound.view == null) {
						// Plays one of the random sounds once the delay has run out
						if (sound.bounds != null && (sound.baseX -= elapsed * 55643609) * 1009689193 <= 0) {
							int choice = (int) (Math.random() * (double) sound.bounds.length);
							SoundEffect randomEffect = SoundEffect.load(GameApplet.loaderB, sound.bounds[choice], 0);
							if (randomEffect != null) {
								RawSound randomRaw = randomEffect.render().toRaw(WidgetLinker.cache);
								SoundCursor oneShot = SoundCursor.createScaled(randomRaw, 100, volume);
								oneShot.setLoopCount(0);
								MouseSampler.scene.add(oneShot);
								sound.view = oneShot;
								sound.baseX = ((int) (Math.random() * (double) (sound.scrollZ * 623135975 - sound.scrollY * 478375745)) + sound.scrollY * 478375745) * 55643609;
							}
						}
					} else {
						sound.view.seek(volume);
						// A one-shot whose previous link is null counts as finished, freeing view
						// for the next random sound.
						if (sound.view.previous == null) {
							sound.view = null;
						}
					}
				} else {
					// Out of range, both sounds are released from the scene, so they are created
					// anew on return.
					if (sound.cachedView != null) {
						MouseSampler.scene.release(sound.cachedView);
						sound.cachedView = null;
					}

					if (sound.view != null) {
						MouseSampler.scene.release(sound.view);
						sound.view = null;
					}
				}
			}
		}

	}

	/**
	 * Refuses when the first list holds 400 entries, or 100 unless membersLevel is 1. Names are
	 * compared after sanitizeName against each entry's title and label: a match in spriteFactories
	 * reports friendExists, one in clientCommands the ignore message, and the local player's name
	 * selfMessage. Only then is opcode 181 sent, with a size byte of the raw name's length plus
	 * one.
	 */
	static final void addFriend(String name) {
		if (name != null) {
			if ((GameApplet.ignoreCount * 601840989 < 100 || GameApplet.membersLevel * -1090925967 == 1) && GameApplet.ignoreCount * 601840989 < 400) {
				String sanitized = NameFormatter.sanitizeName(name, GameApplet.nameFilter);
				if (sanitized != null) {
					String other;
					for (int index = 0; index < GameApplet.ignoreCount * 601840989; ++index) {
						SpriteFactory friend = GameApplet.spriteFactories[index];
						other = NameFormatter.sanitizeName(friend.title, GameApplet.nameFilter);
						if (other != null && other.equals(sanitized)) {
							WorldUtil.showMessage(31, "", name + ChatText.friendExists);
							return;
						}

						if (friend.label != null) {
							other = NameFormatter.sanitizeName(friend.label, GameApplet.nameFilter);
							if (other != null && other.equals(sanitized)) {
								WorldUtil.showMessage(31, "", name + ChatText.friendExists);
								return;
							}
						}
					}

					for (int index = 0; index < GameApplet.friendsCount * 389772333; ++index) {
						ClientCommands ignored = GameApplet.clientCommands[index];
						other = NameFormatter.sanitizeName(ignored.name, GameApplet.nameFilter);
						if (other != null && other.equals(sanitized)) {
							WorldUtil.showMessage(31, "", ChatText.ignorePrefix + name + ChatText.ignoreSuffix);
							return;
						}

						if (ignored.label != null) {
							other = NameFormatter.sanitizeName(ignored.label, GameApplet.nameFilter);
							if (other != null && other.equals(sanitized)) {
								WorldUtil.showMessage(31, "", ChatText.ignorePrefix + name + ChatText.ignoreSuffix);
								return;
							}
						}
					}

					if (NameFormatter.sanitizeName(Player.localPlayer.name, GameApplet.nameFilter).equals(sanitized)) {
						WorldUtil.showMessage(31, "", ChatText.selfMessage);
					} else {
						GameApplet.outBuffer.writeOpcode(181);
						GameApplet.outBuffer.putByte(name.length() + 1);
						GameApplet.outBuffer.putString(name);
					}
				}
			} else {
				WorldUtil.showMessage(31, "", ChatText.listFullMessage);
			}
		}
	}

	// Removes the menu entries whose opcode is 57, 58, 1007, 25 or 30.
	static void removeMenuEntries() {
		// After a match, later entries of all six arrays move down one slot, the count is updated,
		// and index steps back so the entry shifted into this slot is tested too.
		for (int index = 0; index < GameApplet.menuOptionCount * 1324290403; ++index) {
			int opcode = GameApplet.menuOpcodes[index];
			boolean matches = opcode == 57 || opcode == 58 || opcode == 1007 || opcode == 25 || opcode == 30;

			if (matches) {
				if (index < GameApplet.menuOptionCount * 1324290403 - 1) {
					for (int shift = index; shift < GameApplet.menuOptionCount * 1324290403 - 1; ++shift) {
						GameApplet.menuActions[shift] = GameApplet.menuActions[shift + 1];
						GameApplet.menuTargets[shift] = GameApplet.menuTargets[shift + 1];
						GameApplet.menuOpcodes[shift] = GameApplet.menuOpcodes[shift + 1];
						GameApplet.menuArgumentsX[shift] = GameApplet.menuArgumentsX[shift + 1];
						GameApplet.menuArgumentsY[shift] = GameApplet.menuArgumentsY[shift + 1];
						GameApplet.menuIdentifiers[shift] = GameApplet.menuIdentifiers[shift + 1];
					}
				}

				GameApplet.menuOptionCount += 439682997;
				--index;
			}
		}

	}

	/**
	 * The deadline is set 30000 past SoundResampler.nextTimestamp(), and the URL is handed to the
	 * worker at once, with connection holding what enqueue returns.
	 */
	UrlRequest(NetworkWorker worker, URL url) {
		this.header = new byte[4];
		this.connection = worker.enqueue(4, 0, url);
		this.position = 0;
		this.deadline = (SoundResampler.nextTimestamp() + 30000L) * -5100844620741345461L;
	}
}
