/*
 * Tracks the mouse from AWT events. Every move, drag, enter, press and release writes the pointer
 * position into LoginClient.mouseX and Particle.mouseY, and a press also records which button is
 * down. Leaving the component or losing focus sets the position to -1, -1, and losing focus also
 * clears the held button.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

// the mouse: x in LoginClient.mouseX, y in Particle.mouseY, -1 when it is gone
final class ClientConstants implements MouseListener, MouseMotionListener, FocusListener {
	// the button held: 0 none, 1 left, 2 right; the latest press goes to UiSkin.pressedButton
	static int heldButton;

	private static void moveTo(int x, int y) {
		LoginClient.mouseX = x;
		Particle.mouseY = y;
	}

	public final synchronized void mousePressed(MouseEvent e) {
		moveTo(e.getX(), e.getY());
		// isMetaDown is true for a right-button event in AWT, so a right press records 2 and any
		// other press records 1.
		heldButton = UiSkin.pressedButton = e.isMetaDown() ? 2 : 1;
	}

	public final synchronized void mouseReleased(MouseEvent e) {
		moveTo(e.getX(), e.getY());
		// A release clears only heldButton, so UiSkin.pressedButton keeps the last press.
		heldButton = 0;
	}

	public final synchronized void mouseClicked(MouseEvent e) {
	}

	public final synchronized void mouseEntered(MouseEvent e) {
		moveTo(e.getX(), e.getY());
	}

	public final synchronized void mouseExited(MouseEvent e) {
		moveTo(-1, -1);
	}

	public final synchronized void mouseDragged(MouseEvent e) {
		moveTo(e.getX(), e.getY());
	}

	public final synchronized void mouseMoved(MouseEvent e) {
		moveTo(e.getX(), e.getY());
	}

	public final synchronized void focusGained(FocusEvent e) {
	}

	public final synchronized void focusLost(FocusEvent e) {
		// A button that was down when focus went away would otherwise stay recorded as held.
		moveTo(-1, -1);
		heldButton = 0;
	}
}
