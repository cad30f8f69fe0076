/**
 * Holds one shared static counter, largeBufferCount, with no logic of its own.
 */
final class CacheState {
	static int largeBufferCount;
}
