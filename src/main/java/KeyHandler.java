/*
 * Turns AWT key events into entries of a 128-slot ring in Lookup.keyQueue. Each Java key code is
 * mapped through Lookup.keyCodes, untracked keys are dropped, and every write happens under
 * loginapplet.inputLock. Losing focus sets the write index to -1, which stops queuing until the
 * index becomes non-negative again.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// queues key numbers for EntityRenderer.processKeyQueue: a press as n, a release as ~n
final class KeyHandler implements KeyListener, FocusListener {
	private static void queue(KeyEvent e, boolean pressed) {
		int code = e.getKeyCode();
		// Codes outside the 521-entry table map to -1, the same as untracked keys, and are never
		// queued.
		int key = code >= 0 && code < Lookup.keyCodes.length ? Lookup.keyCodes[code] : -1;
		synchronized (loginapplet.inputLock) {
			if (key >= 0 && SessionState.queueWriteIndex >= 0) {
				// A release is stored as the bitwise complement, so it is always negative. For
				// example, key 0 released is -1 and key 48 released is -49.
				Lookup.keyQueue[SessionState.queueWriteIndex] = pressed ? key : ~key;
				// The & 0x7f wraps the index within the 128 slots: 127 + 1 becomes 0.
				SessionState.queueWriteIndex = SessionState.queueWriteIndex + 1 & 0x7f;
			}
		}
	}

	public final void keyPressed(KeyEvent e) {
		queue(e, true);
	}

	public final void keyReleased(KeyEvent e) {
		queue(e, false);
	}

	public final void keyTyped(KeyEvent e) {
	}

	public final void focusGained(FocusEvent e) {
	}

	// processKeyQueue then clears every key state
	public final void focusLost(FocusEvent e) {
		synchronized (loginapplet.inputLock) {
			SessionState.queueWriteIndex = -1;
		}
	}
}
