abstract class ComponentRegistry {
	static int lineEndY;
	static int queueReadIndex;
	static int savedMouseX;
	static byte[][] alphaData;

	abstract int advance(byte flag, int step);

	// which side of the spawn-origin-to-mouse line a particle is on
	static final float sideOf(float a, float b, float c, float d, int dummy) {
		return c * b - a * d;
	}
}
