/**
 * Per-sprite y offsets, filled by decoding and cleared by Particle.buildFrame.
 */
final class RenderScratch {
	static int[] spriteOffsetsY;
}
