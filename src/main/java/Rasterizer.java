/**
 * Draws into one shared int pixel buffer held in static fields, stored row by row with stride
 * bufferWidth. bindBuffer must be called first: it sets the buffer and resets the clip to the
 * whole buffer. Every drawing method then trims its shape to the clip, whose minimum edges are
 * inclusive and maximum edges exclusive. Lines, rectangles and pixels write a solid color,
 * blendRect mixes a color in by alpha, and drawSpot adds a radial gradient.
 */
final class Rasterizer
{
	private static final void drawVLine(int x, int y, int tall, int color)
	{
		if(x < clipMinX || x >= clipMaxX)
		{
			return;
		}
		
		// If the line lies wholly above or below the clip, tall ends at zero or less and the loop
		// writes nothing.
		if(y < clipMinY)
		{
			tall -= clipMinY - y;
			y = clipMinY;
		}
		
		if(y + tall > clipMaxY)
		{
			tall = clipMaxY - y;
		}
		
		int position = x + y * bufferWidth;
		
		for(int _i = 0; _i < tall; _i++)
		{
			pixels[position] = color;
			position += bufferWidth;
		}
	}

	public static void unbind()
	{
		pixels = null;
		spanStarts = null;
		spanLengths = null;
	}

	/**
	 * Bounds are clamped to the buffer only. Callers must keep min <= max. Changing the clip also
	 * drops both span arrays.
	 */
	private static final void setClip(int minX, int minY, int maxX, int maxY)
	{
		if(minX < 0)
			minX = 0;
		if(minY < 0)
			minY = 0;

		if(maxX > bufferWidth)
			maxX = bufferWidth;

		if(maxY > bufferHeight)
			maxY = bufferHeight;

		clipMinX = minX;
		clipMinY = minY;
		clipMaxX = maxX;
		clipMaxY = maxY;
		releaseSpans();
	}

	static final void fillRect(int x, int y, int w, int h, int color)
	{
		if(x < clipMinX)
		{
			w -= clipMinX - x;
			x = clipMinX;
		}
		
		if(y < clipMinY)
		{
			h -= clipMinY - y;
			y = clipMinY;
		}
		
		if(x + w > clipMaxX)
		{
			w = clipMaxX - x;
		}
		
		if(y + h > clipMaxY)
		{
			h = clipMaxY - y;
		}
		
		// size is the gap from the end of one clipped row to the start of the next. The counters
		// run from -h and -w up to 0.
		int size = bufferWidth - w;
		int start = x + y * bufferWidth;
		
		for(int _y = -h; _y < 0; _y++)
		{
			for(int _x = -w; _x < 0; _x++)
			{
				pixels[start++] = color;
			}
			
			start += size;
		}
	}

	static final void bindBuffer(int[] buffer, int w, int h)
	{
		pixels = buffer;
		bufferWidth = w;
		bufferHeight = h;
		setClip(0, 0, w, h);
	}

	static final void drawHLineRun(int x, int y, int run, int color)
	{
		if(y < clipMinY || y >= clipMaxY)
		{
			return;
		}
		
		if(x < clipMinX)
		{
			run -= clipMinX - x;
			x = clipMinX;
		}
		
		if(x + run > clipMaxX)
		{
			run = clipMaxX - x;
		}
		
		int pos = x + y * bufferWidth;
		
		for(int _i = 0; _i < run; _i++)
		{
			pixels[pos + _i] = color;
		}
	}

	static final void drawLine(int x1, int y1, int x2, int y2, int color)
	{
		int dx = x2 - x1;
		int dy = y2 - y1;
		
		if(dy == 0)
		{
			if(dx >= 0)
			{
				drawHLineRun(x1, y1, dx + 1, color);
			} else
			{
				drawHLineRun(x1 + dx, y1, -dx + 1, color);
			}
		}
		else if(dx == 0)
		{
			if(dy >= 0)
			{
				drawVLine(x1, y1, dy + 1, color);
			} else
			{
				drawVLine(x1, y1 + dy, -dy + 1, color);
			}
		}
		else
		{
			// Swapping the endpoints when dx + dy is negative makes the major-axis delta positive
			// in both branches below, so each loop walks forward.
			if(dx + dy < 0)
			{
				x1 += dx;
				dx = -dx;
				y1 += dy;
				dy = -dy;
			}
			
			if(dx > dy)
			{
				// This is fixed point with 16 fraction bits, and the added 32768 is one half, so
				// >> 16 rounds. From (0,0) to (4,2) the slope is 32768, giving pixels (0,0),
				// (1,1), (2,1), (3,2) and (4,2).
				int yy = (y1 << 16) + 32768;
				int slope = (int) Math.floor((double)(dy << 16) / dx + 0.5D);
				int end = dx + x1;
				
				// Clipping the start on the major axis advances yy by the skipped columns. The
				// minor axis is checked pixel by pixel instead.
				if(x1 < clipMinX)
				{
					yy += slope * (clipMinX - x1);
					x1 = clipMinX;
				}
				
				if(end >= clipMaxX)
				{
					end = clipMaxX - 1;
				}
				
				for(; x1 <= end; x1++)
				{
					int y = yy >> 16;

					if(y >= clipMinY && y < clipMaxY)
					{
						pixels[x1 + y * bufferWidth] = color;
					}

					yy += slope;
				}
			}
			else
			{
				int xx = (x1 << 16) + 32768;
				int slope = (int) Math.floor((double)(dx << 16) / dy + 0.5D);
				int end = dy + y1;

				if(y1 < clipMinY)
				{
					xx += slope * (clipMinY - y1);
					y1 = clipMinY;
				}

				if(end >= clipMaxY)
				{
					end = clipMaxY - 1;
				}

				for(; y1 <= end; y1++)
				{
					int x = xx >> 16;
					
					if(x >= clipMinX && x < clipMaxX)
					{
						pixels[x + y1 * bufferWidth] = color;
					}
					
					xx += slope;
				}
			}
		}
	}

	static final void clearBuffer()
	{
		int i;
		
		// This makes eight writes per pass while at least eight pixels remain, and the while loop
		// clears the rest. For 20 pixels, passes start at 0 and 8, and the tail clears 16 to 19.
		for(i = 0; i < bufferWidth * bufferHeight - 7; )
		{
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
		}
		
		while(i < bufferWidth * bufferHeight)
		{
			pixels[i++] = 0;
		}
	}

	private static final void releaseSpans()
	{
		spanStarts = null;
		spanLengths = null;
	}

	/**
	 * The first five arguments are unused. Loop counters run from negative values up to 0.
	 * distanceSquared is updated by first and second differences, and a pixel is blended only
	 * while it is below sizeSquared.
	 */
	private static final void drawSpotRows(int unused1, int unused2, int unused3, int unused4
		, int unused5 , int dxStepDelta, int sizeSquared, int destIndex , int[] dest, int srcSize
		, int[] gradient, int destSkip, int dxStep, int negativeWidth, int rowDistanceSquared
		, int dyStep, int dyStepDelta, int negativeHeight)
	{
		for(; negativeHeight < 0; negativeHeight++)
		{
			int distanceSquared = rowDistanceSquared;
			int step = dxStep;

			for(int i = negativeWidth; i < 0; i++)
			{
				if(distanceSquared < sizeSquared)
				{
					int srcPxl = sizeSquared - distanceSquared;
					// The index grows as the pixel nears the center.
					srcPxl = gradient[srcPxl * srcSize / sizeSquared];
					
					// additive blend with per-channel saturation
					int destPxl = dest[destIndex];
					int pxl = srcPxl + destPxl;
					int sum = pxl;
					// The outer two bytes are added under the 0xFF00FF mask, so their carries land
					// in bits 24 and 8, and bit 16 of sum - pxl is the middle byte's carry.
					// Subtracting these carries from sum undoes carries that spilled into the next
					// byte. pxl - (pxl >>> 8) then turns each carry into 0xFF across its byte, so
					// an overflowing channel ends at 255.
					srcPxl &= 16711935;
					destPxl &= 16711935;
					pxl = srcPxl + destPxl;
					srcPxl = sum - pxl & 65536;
					int intRes = pxl & 16777472;
					pxl = srcPxl + intRes;
					intRes = pxl >>> 8;
					intRes = pxl - intRes;
					dest[destIndex] = sum - pxl | intRes;
				}
				
				destIndex++;
				distanceSquared += step;
				step += dxStepDelta;
			}

			destIndex += destSkip;
			rowDistanceSquared += dyStep;
			dyStep += dyStepDelta;
		}
	}

	static final void drawRect(int x, int y, int w, int h, int color)
	{
		drawHLineRun(x, y, w, color);
		drawHLineRun(x, y + h - 1, w, color);
		drawVLine(x, y, h, color);
		drawVLine(x + w - 1, y, h, color);
	}

	static final void setPixel(int x, int y, int color)
	{
		if(x < clipMinX || y < clipMinY || x >= clipMaxX || y >= clipMaxY)
		{
			return;
		}
		
		pixels[x + y * bufferWidth] = color;
	}
	
	static final void blendRect(int x, int y, int w, int h, int color, int alpha)
	{
		if(x < clipMinX)
		{
			w -= clipMinX - x;
			x = clipMinX;
		}
		
		if(y < clipMinY)
		{
			h -= clipMinY - y;
			y = clipMinY;
		}
		
		if(x + w > clipMaxX)
		{
			w = clipMaxX - x;
		}
		
		if(y + h > clipMaxY)
		{
			h = clipMaxY - y;
		}
		
		int invAlpha = 256 - alpha;
		// The outer bytes are scaled together and the middle byte alone, so each channel becomes
		// channel * alpha / 256. Alpha 256 paints color fully, and alpha 0 leaves the pixels
		// unchanged.
		color = ((color & 16711935) * alpha >> 8 & 16711935) + ((color & 65280) * alpha >> 8 & 65280);
		int size = bufferWidth - w;
		int start = x + y * bufferWidth;
		
		for(int _y = 0; _y < h; _y++)
		{
			for(int _x = -w; _x < 0; _x++)
			{
				int srcPxl = pixels[start];
				srcPxl = ((srcPxl & 16711935) * invAlpha >> 8 & 16711935) + ((srcPxl & 65280) * invAlpha >> 8 & 65280);
				pixels[start++] = color + srcPxl;
			}
			
			start += size;
		}
	}

	static final void drawSpot(int x, int y, int size, int srcSize, int[] gradient)
	{
		int sizeSquared = size * size;
		// x, y and size are in sixteenths of a pixel, and the bounds cover every pixel the circle
		// can touch. For x 40 and size 16, minX is 1 and maxX is an exclusive 4.
		int minX = x - size >> 4;
		int maxX = x + size + 15 >> 4;
		int minY = y - size >> 4;
		int maxY = y + size + 15 >> 4;
		
		if(minX < clipMinX)
		{
			minX = clipMinX;
		}
		
		if(maxX > clipMaxX)
		{
			maxX = clipMaxX;
		}
		
		if(minY < clipMinY)
		{
			minY = clipMinY;
		}
		
		if(maxY > clipMaxY)
		{
			maxY = clipMaxY;
		}
		
		int dx0 = (minX << 4) - x;
		int dx0Squared = dx0 * dx0;
		
		int dx1 = (minX + 1 << 4) - x;
		int dx1Squared = dx1 * dx1;
		
		int dx2 = (minX + 2 << 4) - x;
		int dx2Squared = dx2 * dx2;
		
		// These are the first and second differences of the squared distance. With a 16-unit step
		// the second difference is always 512, so drawSpotRows needs only additions per pixel.
		int dxStep = dx1Squared - dx0Squared;
		int dxStepDelta = dx2Squared - dx1Squared - dxStep;
		
		int dy0 = (minY << 4) - y;
		int dy0Squared = dy0 * dy0;
		
		int dy1 = (minY + 1 << 4) - y;
		int dy1Squared = dy1 * dy1;
		
		int dy2 = (minY + 2 << 4) - y;
		int dy2Squared = dy2 * dy2;
		
		int dyStep = dy1Squared - dy0Squared;
		int dyStepDelta = dy2Squared - dy1Squared - dyStep;
		
		int position = minX + minY * bufferWidth;
		// This is the skip from the end of one drawn row to the start of the next.
		int step = bufferWidth + minX - maxX;
		
		drawSpotRows(0, 0, 0, 0, 0, dxStepDelta, sizeSquared, position, pixels, srcSize, gradient,
			step, dxStep, minX - maxX, dx0Squared + dy0Squared, dyStep, dyStepDelta, minY - maxY);
	}
	
	static int[] pixels;
	static int[] spanStarts;
	static int[] spanLengths;
	static int clipMinX = 0;
	static int clipMaxX = 0;
	static int clipMinY = 0;
	static int clipMaxY = 0;
	static int bufferWidth;
	private static int bufferHeight;
}
