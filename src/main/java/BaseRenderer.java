// a font's glyph data
class BaseRenderer {
	byte[] glyphData;
	int[] glyphOffsetsX;
	int[] glyphOffsetsY;
	int[] glyphWidths;
	int[] glyphHeights;

	/**
	 * Keeps the given arrays themselves, not copies: first becomes glyphOffsetsX, second
	 * glyphOffsetsY, third glyphWidths and fourth glyphHeights.
	 */
	BaseRenderer(byte[] data, int[] first, int[] second, int[] third, int[] fourth) {
		glyphData = data;
		glyphOffsetsX = first;
		glyphOffsetsY = second;
		glyphWidths = third;
		glyphHeights = fourth;
	}
}
