/**
 * Paces a loop by comparing a smoothed sum of elapsed time with a deadline that moves forward by a
 * fixed step. advance adds averageInterval's mean of the last ten accepted clock deltas to
 * accumulated. It then either reports how many steps are due or sleeps through ArchiveLoader.pause
 * until the deadline.
 */
final class FrameTimer extends ComponentRegistry {

    private long accumulated;

    /**
     * The clock is scaled by 1,000,000, and deltas outside ±5,000,000,000 are dropped, as happens
     * on a first call while lastSample is still 0 and the scaled clock is past the limit. advance
     * passes seed 100, which gives a divisor of 74 / 61 = 1.
     */
    private final long averageInterval(byte seed) {
        try {
            long now = TimeSource.currentTime((byte) 120) * 1_000_000L;
            long delta = now - lastSample;
            lastSample = now;

            // Throws ArithmeticException when (seed - 26) / 61 is zero.
            int probe = 29 % ((seed - 26) / 61);

            if (delta > -5_000_000_000L && delta < 5_000_000_000L) {
                samples[writeIndex] = delta;
                writeIndex = (writeIndex + 1) % 10;
                if (10 > this.sampleCount) {
                    this.sampleCount++;
                }
            }

            long total = 0L;
            for (int k = 1; this.sampleCount >= k; k++) {
                total += samples[(-k + writeIndex + 10) % 10];
            }

            return total / this.sampleCount;
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    private long lastSample;
    private int writeIndex;
    private long deadline;
    private int sampleCount;
    private long[] samples;

    final int advance(byte flag, int step) {
        try {
            long stepNanos = step * 1_000_000L;
            accumulated += averageInterval((byte) 100);

            if (flag != 43) {
                advance((byte) 48, -123);
            }

            // Example: step 20 gives 20,000,000 ns. With accumulated at 65,000,000 and deadline at
            // 20,000,000, it returns 3 and leaves the deadline at 80,000,000. If ten steps still
            // fall behind, the deadline snaps to accumulated.
            if (~accumulated <= ~deadline) {
                int n = 0;
                do {
                    deadline += stepNanos;
                } while (10 > ++n && ~deadline > ~accumulated);

                if (~accumulated < ~deadline) {
                    deadline = accumulated;
                }

                return n;
            }

            ArchiveLoader.pause((deadline - accumulated) / 1_000_000L, (byte) -83);

            // Moving lastSample forward by the wait keeps the slept time out of the next measured
            // delta.
            lastSample += deadline - accumulated;
            accumulated += deadline - accumulated;
            deadline += stepNanos;
            return 1;
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    FrameTimer() {
        accumulated = 0L;
        // Starting at 1 means the division in averageInterval never divides by zero.
        sampleCount = 1;
        writeIndex = 0;
        deadline = 0L;
        lastSample = 0L;
        samples = new long[10];
    }
}
