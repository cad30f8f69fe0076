/**
 * Per-sprite palette indices, filled by decoding and cleared by Particle.buildFrame.
 */
final class SpriteData {
	static byte[][] indexedPixels;
}
