/**
 * Shared statics: medium buffers, and the widest sprite size, which Particle.buildFrame copies
 * into Bitmap.maxWidth.
 */
final class ClientShell {
	static byte[][] mediumBuffers;
	static int spriteMaxWidth;
}
