/**
 * Palette colours that Particle.buildFrame looks indices up in, then sets to null.
 */
final class SpritePalette {
	static int[] colors;
}
