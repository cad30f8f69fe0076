/*
 * Checks one step of ParticleUpdater.updateParticles, which reads the mouse segment, the steering
 * radius and the particle array from static fields that tick fills in first. A particle within the
 * radius of the segment moves toward its nearest point, a farther one keeps its own velocity, and
 * one whose lifetime is used up respawns near the spawn origin.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ParticleTest {
	static Particle particle(float x, float y, float vx, float vy, int lifetime) {
		Particle particle = new Particle();
		// init takes its values in the order x, vy, flag, vx, lifetime, y, so the helper reorders
		// them here.
		particle.init(x, vy, false, vx, lifetime, y);
		return particle;
	}

	// one tick of the particles with the mouse's segment from (x1, y1) to (x2, y2)
	static void tick(int x1, int y1, int x2, int y2, Particle... particles) {
		// These statics outlive each test, so every tick sets all of them again.
		SessionState.radius = 40F;
		ArchiveCodec.lineStartX = x1;
		ArchiveLoader.lineStartY = y1;
		ClientState.lineEndX = x2;
		ComponentRegistry.lineEndY = y2;
		ClientState.particles = particles;
		ParticleUpdater.updateParticles(3);
	}

	@Test
	public void particleBesideTheSegmentSteersToIt() {
		Particle beside = particle(100F, 110F, 0F, 0F, 1000);
		Particle free = particle(300F, 180F, 1F, 0.5F, 1000);
		tick(100, 100, 110, 110, beside, free);
		// toward (105, 105), the nearest point of the segment
		assertEquals(100.7071F, beside.x, 0.001F);
		assertEquals(109.2929F, beside.y, 0.001F);
		assertEquals(301F, free.x, 0.001F);
		assertEquals(180.5F, free.y, 0.001F);
	}

	@Test
	public void withoutALineParticlesGoStraightAndRespawnAtTheOrigin() {
		// Respawn point is (200, 100).
		ParticleUpdater.spawnX = 200F;
		SpawnOrigin.y = 100F;
		Particle near = particle(2F, 2F, 1F, 1F, 1000);
		Particle old = particle(50F, 50F, 0F, 0F, 0);
		tick(-1, -1, -1, -1, near, old);
		assertEquals(3F, near.x, 0.001F);
		assertEquals(3F, near.y, 0.001F);
		// The spent particle reappears exactly 15 from the origin, with a lifetime in [150, 200)
		// and its tick reset.
		assertEquals(15.0, Math.hypot(old.x - 200F, old.y - 100F), 0.01);
		assertTrue(old.lifetime >= 150 && old.lifetime < 200 && old.tick == 0);
	}
}
