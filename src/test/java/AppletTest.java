/*
 * Runs the whole applet in a test host. It checks that particles move and glow over the
 * background, that only particles near the mouse change course, and that destroy stops the loop
 * and clears the shared state and listeners.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppletTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Position and velocity, copied so they can be compared later.
	 */
	static float[] course(Particle particle) {
		return new float[] { particle.x, particle.y, particle.velocityX, particle.velocityY };
	}

	@Test
	public void particlesMoveFollowTheMouseAndDestroyReleasesAll() throws Exception {
		loginapplet applet = TestHost.start(new TestHost().codeBase, home.getRoot());
		// Start-up creates the cache file in the per-cacheId folder under the temporary home.
		assertTrue(new File(home.getRoot(), ".loginapplet_cache_0/random.dat").exists());
		Particle held = ClientState.particles[0];
		float[] start = course(held);
		Thread.sleep(1000L);
		assertNotEquals(start[0], held.x, 1F);
		// no mouse yet: the line's end stays off the box
		assertEquals(-1, ClientState.lineEndX);
		assertEquals(-1, ComponentRegistry.lineEndY);
		int[] pixels = Rasterizer.pixels;
		// The corner pixel shows the background colour.
		assertEquals(0x20339c, pixels[0]);
		boolean glow = false;
		for (int pixel : pixels) {
			glow |= pixel != 0x20339c && pixel != 0;
		}
		assertTrue(glow);

		// a free particle goes straight; one beside the held mouse turns
		int mouseX = (int) held.x + 3;
		int mouseY = (int) held.y;
		Particle free = null;
		// The first swept line runs from (-1,-1), since no mouse was seen before. The test takes
		// the last particle more than 60 units from that line and with over 40 ticks left, so it
		// neither turns nor respawns during the wait. If no particle qualifies, free is null and
		// course throws.
		for (Particle particle : ClientState.particles) {
			if (Line2D.ptSegDist(-1, -1, mouseX, mouseY, particle.x, particle.y) > 60
					&& particle.lifetime - particle.tick > 40) {
				free = particle;
			}
		}
		float[] freeCourse = course(free);
		float[] heldCourse = course(held);
		applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_MOVED, 0L, 0, mouseX, mouseY, 0, false));
		Thread.sleep(200L);
		// The free particle's velocity must be exactly unchanged.
		assertEquals(freeCourse[2], free.velocityX, 0F);
		assertEquals(freeCourse[3], free.velocityY, 0F);
		assertTrue(heldCourse[2] != held.velocityX || heldCourse[3] != held.velocityY);

		applet.destroy();
		// destroy has already joined the loop, so the snapshot must not change afterwards.
		float[] end = course(held);
		Thread.sleep(100L);
		assertArrayEquals(end, course(held), 0F);
		assertNull(ViewState.currentView);
		assertNull(PackedIndex.timer);
		assertNull(Rasterizer.pixels);
		assertNull(StringUtil.mouseListener);
		assertNull(SpriteBase.platform);
		assertEquals(0, applet.getMouseListeners().length + applet.getKeyListeners().length + applet.getFocusListeners().length);
	}
}
