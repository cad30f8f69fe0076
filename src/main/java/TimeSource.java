/**
 * Supplies a millisecond clock from System.currentTimeMillis that does not run backward. All state
 * is static and guarded by the synchronized method.
 */
public final class TimeSource {
    private static long offset = 0L;
    private static long lastTime = 0L;

    private TimeSource() {
    }

    public static final synchronized long currentTime(byte i) {
        try {
            long time = System.currentTimeMillis();
            // Keep the returned time monotonic when the system clock goes back
            if (~lastTime < ~time) {
                // Example: if lastTime is 1000 and the clock now reads 900, offset grows by 100,
                // so 1000 is returned.
                offset += -time + lastTime;
            }

            lastTime = time;
            if (i < 9) {
                lastTime = 116L;
            }

            return time + offset;
        } catch (RuntimeException e) {
            throw e;
        }
    }
}
