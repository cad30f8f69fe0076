/**
 * Holds one shared static array of small byte buffers, with no logic.
 */
final class SmallBufferPool {
	static byte[][] buffers;
}
