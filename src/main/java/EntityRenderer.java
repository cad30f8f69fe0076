/**
 * Holds shared scratch state and a few per-frame client routines. One drains the queued key events
 * into the key state table while holding the input lock. One loads and decodes a sprite file from
 * an archive, and one draws a glow spot for each particle inside the visible area. clearBuffers
 * releases the text buffer and the scratch pixels. A RuntimeException from any routine is
 * rethrown, wrapped by ResetHelper, with the call's arguments appended.
 */
final class EntityRenderer {
	static StringBuffer textBuffer = new StringBuffer();
	static int[] scratchPixels;

	public static void clearBuffers(int check) {
		try {
			// Only the check value 127 clears the buffers; any other value leaves both in place.
			if (check != 127) {
				return;
			}
			scratchPixels = null;
			textBuffer = null;
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(check).append(')').toString());
		}
	}

	// drains queued key events into the key state table
	static final void processKeyQueue(byte check) {
		int guard = loginapplet.flowGuard;
		try {
			// The queue indices and key states are read and written only while holding
			// loginapplet.inputLock.
			synchronized (loginapplet.inputLock) {
				ComponentHelper.count = SessionState.savedCount;
				drain: {
					// A negative write index marks a reset. All 112 key states are cleared, and
					// setting the write index equal to the read index empties the queue.
					if (0 > SessionState.queueWriteIndex) {
						int index = 0;
						while (index < 112) {
							BitReader.keyStates[index] = false;
							index++;
							if (guard != 0) {
								break;
							}
						}
						SessionState.queueWriteIndex = ComponentRegistry.queueReadIndex;
						if (guard == 0) {
							break drain;
						}
					}
					// ~a != ~b is the same as a != b, so entries are consumed until the read index
					// catches up with the write index.
					while (~SessionState.queueWriteIndex != ~ComponentRegistry.queueReadIndex) {
						int key = Lookup.keyQueue[ComponentRegistry.queueReadIndex];
						// Precedence makes this (1 + index) & 0x7f, so the read index wraps within
						// a 128-entry ring; for example, 127 becomes 0.
						ComponentRegistry.queueReadIndex = 1 + ComponentRegistry.queueReadIndex & 0x7f;
						// negative entries encode a release as the complement of the key
						if (~key <= -1) {
							BitReader.keyStates[key] = true;
							if (guard != 0) {
								BitReader.keyStates[~key] = false;
							}
						} else {
							// A release entry of -6 gives ~key = 5, so key 5 is cleared.
							BitReader.keyStates[~key] = false;
						}
						if (guard != 0) {
							break;
						}
					}
				}
				if (check <= 17) {
					scratchPixels = null;
				}
				// The count is restored into ComponentHelper.count on entry and refreshed from
				// ResourceArchive.readCount before the lock is released.
				SessionState.savedCount = ResourceArchive.readCount;
			}
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(check).append(')').toString());
		}
	}

	static final boolean loadSprites(int code, int group, int file, ArchiveReader loader) {
		try {
			// The file is fetched before the code is checked, so a code other than 96 still
			// performs the load but returns false.
			byte[] data = loader.loadFile(file, group, 0);
			if (code != 96) {
				return false;
			}
			// If the loader returns null, the method returns false without decoding.
			if (data == null) {
				return false;
			}
			ArchiveLoader.decodeSprites(false, data);
			return true;
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e,
					new StringBuffer().append("").append(code).append(',').append(group).append(',').append(file)
							.append(',').append(loader != null ? "{...}" : "null").append(')').toString());
		}
	}

	static final void drawParticles(int mode) {
		int guard = loginapplet.flowGuard;
		try {
			Particle[] particles = ClientState.particles;
			int index = 0;
			// A mode below 30 draws nothing.
			if (mode < 30) {
				return;
			}
			do {
				if (particles.length <= index) {
					return;
				}
				Particle particle = particles[index];
				// Only particles strictly inside the 0..400 by 0..200 area are drawn. Coordinates
				// are scaled by 16 and truncated, so an x of 10.5 is passed as 168, and the last
				// index of glowGradient is passed along with the table.
				if (0.0F < particle.x && particle.y > 0.0F && 400.0F > particle.x
						&& 200.0F > particle.y) {
					Rasterizer.drawSpot((int) (particle.x * 16.0F), (int) (particle.y * 16.0F), 96,
							-1 + PackedIndex.glowGradient.length, PackedIndex.glowGradient);
				}
				index++;
			} while (guard == 0);
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(mode).append(')').toString());
		}
	}
}
