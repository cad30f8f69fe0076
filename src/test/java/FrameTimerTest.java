/*
 * Checks that FrameTimer.advance with a step of 20 waits until the next step is due and counts the
 * steps missed after a stall. Also checks that TimeSource.currentTime never returns less than its
 * last value.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class FrameTimerTest {
	@Test
	public void waitsForTheNextStepAndCountsMissedOnes() throws Exception {
		FrameTimer timer = new FrameTimer();
		assertEquals(1, timer.advance((byte) 43, 20));
		long start = System.nanoTime();
		assertEquals(1, timer.advance((byte) 43, 20));
		// The 15 ms bound leaves slack for sleep imprecision.
		assertTrue(System.nanoTime() - start >= 15000000L);
		Thread.sleep(200L);
		// A 200 ms stall must yield at least 2 steps.
		assertTrue(timer.advance((byte) 43, 20) >= 2);
	}

	@Test
	public void timeNeverGoesBack() throws Exception {
		Field last = TimeSource.class.getDeclaredField("lastTime");
		last.setAccessible(true);
		long ahead = System.currentTimeMillis() + 100000L;
		// Moves the last time 100 seconds ahead of the clock.
		last.setLong(null, ahead);
		assertTrue(TimeSource.currentTime((byte) 120) >= ahead);
	}
}
