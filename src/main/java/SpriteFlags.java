/**
 * Per-sprite alpha flags, read by Particle.buildFrame and then set to null.
 */
final class SpriteFlags {
	static boolean[] hasAlpha;
}
