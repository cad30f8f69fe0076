/**
 * One decoded sprite: pixel colours, size, offset, and the full frame size it sits in.
 */
final class Bitmap {
	int[] pixels;
	int width;
	int height;
	int offsetX;
	int offsetY;
	int maxWidth;
	int maxHeight;
}
