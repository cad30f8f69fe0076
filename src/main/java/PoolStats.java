/**
 * Holds one shared static counter, smallBufferCount, with no logic of its own.
 */
final class PoolStats {
	static int smallBufferCount;
}
