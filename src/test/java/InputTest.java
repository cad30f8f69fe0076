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
		EntityRenderer.processKeyQueue((byte) 100);
	}

	@Test
	public void keysAreSetOnPressAndClearedOnRelease() {
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_0);
		assertTrue(BitReader.keyStates[48] && BitReader.keyStates[25]);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_A);
		assertFalse(BitReader.keyStates[48]);
		assertTrue(BitReader.keyStates[25]);

		loginapplet.inputListener.focusLost(new FocusEvent(canvas, FocusEvent.FOCUS_LOST));
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_Z);
		assertFalse(BitReader.keyStates[25] || BitReader.keyStates[64]);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_F12);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_Z);
		assertTrue(BitReader.keyStates[64]);
	}

	@Test
	public void mouseReachesTheTick() {
		StringUtil.helperRef.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0L, 0, 120, 80, 0, false));
		StringUtil.helperRef.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, 0, 121, 81, 1, false));
		ResetHelper.restoreState(15701);
		assertEquals(121, ComponentRegistry.savedError);
		assertEquals(81, WrappedException.flags);
		assertEquals(1, ClientState.savedValue);
		assertEquals(1, SpriteProducer.instanceCount);

		StringUtil.helperRef.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0L, 0, 121, 81, 1, false));
		StringUtil.helperRef.mouseExited(new MouseEvent(canvas, MouseEvent.MOUSE_EXITED, 0L, 0, 121, 81, 0, false));
		ResetHelper.restoreState(15701);
		assertEquals(-1, ComponentRegistry.savedError);
		assertEquals(-1, WrappedException.flags);
		assertEquals(0, ClientState.savedValue);
		assertEquals(0, SpriteProducer.instanceCount);
	}
}
