/**
 * Shared state for the tick loop: the particles, the mouse line's end x, the snapshot of the held
 * button, and the sprite height.
 */
final class ClientState {
	static boolean flowToggle;
	static boolean strictChecks;
	static byte[][] largeBuffers;
	static int lineEndX;
	static int mediumBufferCount;
	static int savedHeldButton;
	static int spriteMaxHeight;
	static Particle[] particles;
}
