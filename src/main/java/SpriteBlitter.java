/**
 * Draws single-colour sprites from byte masks into the Rasterizer pixel buffer: a nonzero mask
 * byte paints the pixel, and a zero byte leaves it. The drawing methods clip the sprite rectangle
 * against the Rasterizer clip bounds and turn the clipped margins into start offsets and per-row
 * skips. They then hand off to a plain, an alpha-blended or a span-limited inner loop. Masks are
 * row-major with the sprite width as stride, and spriteBytes holds one mask per sprite id.
 */
final class SpriteBlitter extends BaseRenderer {
	/**
	 * The constructor replaces this array with the one it is given.
	 */
	private byte[][] spriteBytes = new byte[256][];

	private static final void blitMasked(int[] pixels, byte[] mask, int color, int maskOffset, int pixelOffset,
			int width, int height, int pixelSkip, int maskSkip) {
		// The loops count up from negative bounds to 0. The width splits into groups of four
		// unrolled pixels plus 0 to 3 leftovers, so a width of 10 gives two groups and two single
		// pixels.
		int quads = -(width >> 2);
		int rest = -(width & 3);
		for (int row = -height; row < 0; row++) {
			for (int col = quads; col < 0; col++) {
				if (mask[maskOffset++] != 0) {
					pixels[pixelOffset++] = color;
				} else {
					pixelOffset++;
				}
				if (mask[maskOffset++] != 0) {
					pixels[pixelOffset++] = color;
				} else {
					pixelOffset++;
				}
				if (mask[maskOffset++] != 0) {
					pixels[pixelOffset++] = color;
				} else {
					pixelOffset++;
				}
				if (mask[maskOffset++] != 0) {
					pixels[pixelOffset++] = color;
				} else {
					pixelOffset++;
				}
			}
			for (int col = rest; col < 0; col++) {
				if (mask[maskOffset++] != 0) {
					pixels[pixelOffset++] = color;
				} else {
					pixelOffset++;
				}
			}
			// After each row, the offsets step past the clipped part of the row; pixelSkip also
			// covers the buffer width beyond the sprite.
			pixelOffset += pixelSkip;
			maskOffset += maskSkip;
		}
	}

	private static final void blitAlphaMasked(int[] pixels, byte[] mask, int color, int maskOffset, int pixelOffset,
			int width, int height, int pixelSkip, int maskSkip, int alpha) {
		// Red and blue are scaled together in one multiply and green separately, and the masks
		// keep the bits that end up as colour * alpha / 256 after the shift. For example, alpha
		// 128 and a colour with red 200 give a tint with red 100, and a pixel with red 60 becomes
		// 30 + 100 = 130.
		int tint = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
		int inverse = 256 - alpha;
		for (int row = -height; row < 0; row++) {
			for (int col = -width; col < 0; col++) {
				if (mask[maskOffset++] != 0) {
					int pixel = pixels[pixelOffset];
					pixels[pixelOffset++] = (((pixel & 0xff00ff) * inverse & ~0xff00ff)
							+ ((pixel & 0xff00) * inverse & 0xff0000) >> 8) + tint;
				} else {
					pixelOffset++;
				}
			}
			pixelOffset += pixelSkip;
			maskOffset += maskSkip;
		}
	}

	private static final void blitScanlineMasked(int[] pixels, byte[] mask, int x, int y, int width, int height,
			int color, int maskOffset, int pixelOffset, int pixelSkip, int maskSkip, int[] spanStarts,
			int[] spanLengths) {
		// The span tables are indexed relative to the clip origin, so x and y are converted first.
		int relX = x - Rasterizer.clipMinX;
		int relY = y - Rasterizer.clipMinY;
		for (int row = relY; row < relY + height; row++) {
			int spanStart = spanStarts[row];
			int spanLength = spanLengths[row];
			int rowWidth = width;
			// Each row is limited to the span starting at spanStart for spanLength pixels. When
			// the sprite starts to the right of the span start, the span shrinks; relX 10, start 4
			// and length 8 leave 2 pixels.
			if (relX > spanStart) {
				int overlap = relX - spanStart;
				if (overlap >= spanLength) {
					// A row that lies entirely outside the span is skipped by advancing both
					// offsets one full row.
					maskOffset += width + maskSkip;
					pixelOffset += width + pixelSkip;
					continue;
				}
				spanLength -= overlap;
			} else {
				// When the span starts to the right of the sprite, the leading pixels are skipped
				// and the row narrowed.
				int overlap = spanStart - relX;
				if (overlap >= width) {
					maskOffset += width + maskSkip;
					pixelOffset += width + pixelSkip;
					continue;
				}
				maskOffset += overlap;
				rowWidth -= overlap;
				pixelOffset += overlap;
			}
			int gap = 0;
			// Only the leftmost spanLength pixels of the remaining row are drawn; the rest becomes
			// a gap that is skipped with the row step.
			if (rowWidth < spanLength) {
				spanLength = rowWidth;
			} else {
				gap = rowWidth - spanLength;
			}
			for (int col = -spanLength; col < 0; col++) {
				if (mask[maskOffset++] != 0) {
					// Writes go straight to Rasterizer.pixels, not to the pixels argument.
					Rasterizer.pixels[pixelOffset++] = color;
				} else {
					pixelOffset++;
				}
			}
			maskOffset += gap + maskSkip;
			pixelOffset += gap + pixelSkip;
		}
	}

	final void drawSpriteAlpha(int spriteId, int x, int y, int w, int h, int color, int alpha, boolean flag) {
		int pixelOffset = x + y * Rasterizer.bufferWidth;
		int pixelSkip = Rasterizer.bufferWidth - w;
		int maskSkip = 0;
		int maskOffset = 0;
		if (y < Rasterizer.clipMinY) {
			// Top clipping runs before horizontal clipping changes w, because the mask stride is
			// the unclipped width; both offsets move down by the clipped rows.
			int clip = Rasterizer.clipMinY - y;
			h -= clip;
			y = Rasterizer.clipMinY;
			maskOffset += clip * w;
			pixelOffset += clip * Rasterizer.bufferWidth;
		}
		if (y + h > Rasterizer.clipMaxY) {
			// The clip maxima are exclusive: a sprite at y 5 with h 10 and clipMaxY 12 keeps 7
			// rows.
			h -= y + h - Rasterizer.clipMaxY;
		}
		if (x < Rasterizer.clipMinX) {
			int clip = Rasterizer.clipMinX - x;
			w -= clip;
			x = Rasterizer.clipMinX;
			maskOffset += clip;
			pixelOffset += clip;
			// Horizontal clipping also widens both skips, so each row still advances a full mask
			// row and a full buffer row.
			maskSkip += clip;
			pixelSkip += clip;
		}
		if (x + w > Rasterizer.clipMaxX) {
			int clip = x + w - Rasterizer.clipMaxX;
			w -= clip;
			maskSkip += clip;
			pixelSkip += clip;
		}
		// A sprite that is fully clipped returns before any mask or pixel access.
		if (w <= 0 || h <= 0) {
			return;
		}
		blitAlphaMasked(Rasterizer.pixels, spriteBytes[spriteId], color, maskOffset, pixelOffset, w, h, pixelSkip,
				maskSkip, alpha);
	}

	final void drawSpriteClipped(int spriteId, int x, int y, int width, int height, int color, boolean flag) {
		int pixelOffset = x + y * Rasterizer.bufferWidth;
		int pixelSkip = Rasterizer.bufferWidth - width;
		int maskSkip = 0;
		int maskOffset = 0;
		if (y < Rasterizer.clipMinY) {
			int clip = Rasterizer.clipMinY - y;
			height -= clip;
			y = Rasterizer.clipMinY;
			maskOffset += clip * width;
			pixelOffset += clip * Rasterizer.bufferWidth;
		}
		if (y + height > Rasterizer.clipMaxY) {
			height -= y + height - Rasterizer.clipMaxY;
		}
		// Clipping works the same way as in drawSpriteAlpha, and must finish before the loop is
		// chosen.
		if (x < Rasterizer.clipMinX) {
			int clip = Rasterizer.clipMinX - x;
			width -= clip;
			x = Rasterizer.clipMinX;
			maskOffset += clip;
			pixelOffset += clip;
			maskSkip += clip;
			pixelSkip += clip;
		}
		if (x + width > Rasterizer.clipMaxX) {
			int clip = x + width - Rasterizer.clipMaxX;
			width -= clip;
			maskSkip += clip;
			pixelSkip += clip;
		}
		if (width <= 0 || height <= 0) {
			return;
		}
		// When span tables exist, the span-limited loop is used; otherwise the plain mask loop is
		// used.
		if (Rasterizer.spanStarts != null) {
			blitScanlineMasked(Rasterizer.pixels, spriteBytes[spriteId], x, y, width, height, color, maskOffset,
					pixelOffset, pixelSkip, maskSkip, Rasterizer.spanStarts, Rasterizer.spanLengths);
		} else {
			blitMasked(Rasterizer.pixels, spriteBytes[spriteId], color, maskOffset, pixelOffset, width, height,
					pixelSkip, maskSkip);
		}
	}

	/**
	 * The first five arguments go to BaseRenderer; sprites supplies the mask for each sprite id.
	 */
	SpriteBlitter(byte[] data, int[] first, int[] second, int[] third, int[] fourth, byte[][] sprites) {
		super(data, first, second, third, fourth);
		spriteBytes = sprites;
	}
}
