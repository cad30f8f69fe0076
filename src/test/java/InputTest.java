/*
 * Drives the key and mouse listeners directly and checks what the tick's input steps see. Key
 * presses and releases reach BitReader.keyStates through processKeyQueue; mouse state reaches the
 * saved fields through ResetHelper.snapshotInput.
 */
import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class InputTest {
	final Canvas canvas = new Canvas();

	void key(int id, int code) {
		KeyEvent event = new KeyEvent(canvas, id, 0L, 0, code, KeyEvent.CHAR_UNDEFINED);
		if (id == KeyEvent.KEY_PRESSED) {
			loginapplet.inputListener.keyPressed(event);
		} else {
			loginapplet.inputListener.keyReleased(event);
		}
		// Processing after each event, as a tick would.
		EntityRenderer.processKeyQueue((byte) 100);
	}

	@Test
	public void keysAreSetOnPressAndClearedOnRelease() {
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_0);
		// Key numbers come from Lookup: '0' is in row 0 at index 9, so 16 × 1 + 9 = 25; 'A' is in
		// row 2 at index 0, so 48; 'Z' gives 64.
		assertTrue(BitReader.keyStates[48] && BitReader.keyStates[25]);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_A);
		assertFalse(BitReader.keyStates[48]);
		assertTrue(BitReader.keyStates[25]);

		// After focus loss this Z press is not queued, and the next processing pass clears 25.
		loginapplet.inputListener.focusLost(new FocusEvent(canvas, FocusEvent.FOCUS_LOST));
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_Z);
		assertFalse(BitReader.keyStates[25] || BitReader.keyStates[64]);
		// Keys queue again after that pass: F12 is untracked and dropped, and Z sets 64.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_F12);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_Z);
		assertTrue(BitReader.keyStates[64]);
	}

	@Test
	public void mouseReachesTheTick() {
		StringUtil.mouseListener.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0L, 0, 120, 80, 0, false));
		// With no meta modifier the press records button 1, and the snapshot copies both button
		// values.
		StringUtil.mouseListener.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, 0, 121, 81, 1, false));
		ResetHelper.snapshotInput(15701);
		assertEquals(121, ComponentRegistry.savedMouseX);
		assertEquals(81, WrappedException.savedMouseY);
		assertEquals(1, ClientState.savedHeldButton);
		assertEquals(1, SpriteProducer.savedPressedButton);

		StringUtil.mouseListener.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0L, 0, 121, 81, 1, false));
		// The release clears the held button and the exit sets the position to -1, -1; the next
		// snapshot also reads 0 for the pressed button.
		StringUtil.mouseListener.mouseExited(new MouseEvent(canvas, MouseEvent.MOUSE_EXITED, 0L, 0, 121, 81, 0, false));
		ResetHelper.snapshotInput(15701);
		assertEquals(-1, ComponentRegistry.savedMouseX);
		assertEquals(-1, WrappedException.savedMouseY);
		assertEquals(0, ClientState.savedHeldButton);
		assertEquals(0, SpriteProducer.savedPressedButton);
	}
}
