/*
 * Draws into a 10 by 10 array bound to Rasterizer and checks, pixel by pixel, lines, additive
 * spots, clipped glyph masks and per-channel tinting.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class DrawingTest {
	final int[] pixels = new int[100];

	{
		// JUnit makes a new instance for each test, so every test binds a fresh zeroed buffer.
		Rasterizer.bindBuffer(pixels, 10, 10);
	}

	@Test
	public void linesIncludeTheirEndsAndAreClipped() {
		// A line on row 5 from x 2 to x 5 inclusive fills indices 52 to 55.
		Rasterizer.drawLine(2, 5, 5, 5, 7);
		// Clipped to x 0 to 9 on row 0. The vertical line then overwrites pixel 9.
		Rasterizer.drawLine(-5, 0, 14, 0, 8);
		// Clipped to rows 0 to 9 on column 9, ending at index 99.
		Rasterizer.drawLine(9, -3, 9, 30, 9);
		assertEquals("[0, 0, 7, 7, 7, 7, 0, 0, 0, 9]", Arrays.toString(Arrays.copyOfRange(pixels, 50, 60)));
		assertEquals("[8, 8, 8, 8, 8, 8, 8, 8, 8, 9]", Arrays.toString(Arrays.copyOfRange(pixels, 0, 10)));
		assertEquals(9, pixels[99]);
	}

	@Test
	public void spotsAddAndSaturate() {
		Arrays.fill(pixels, 0x00f000);
		int[] gradient = new int[256];
		Arrays.fill(gradient, 0x202020);
		// Positions are given times 16, so 64 lands on pixel (4,4), index 44.
		Rasterizer.drawSpot(4 * 16, 4 * 16, 32, 255, gradient);
		// Green 0xf0 + 0x20 = 0x110 saturates at 0xff without carrying into red, while red and
		// blue rise to 0x20.
		assertEquals(0x20ff20, pixels[44]);
		assertEquals(0x00f000, pixels[0]);
	}

	@Test
	public void glyphMaskIsClipped() {
		byte[] mask = { 1, 1, 0, 1, 1, 1 };
		// The mask is drawn from x -1, y 8. The left mask column and anything below row 9 fall
		// outside the buffer.
		new SpriteBlitter(null, null, null, null, null, new byte[][] { mask }).drawSpriteClipped(0, -1, 8, 3, 3, 5, false);
		assertEquals("[5, 0, 0]", Arrays.toString(Arrays.copyOfRange(pixels, 80, 83)));
		assertEquals("[5, 5, 0]", Arrays.toString(Arrays.copyOfRange(pixels, 90, 93)));
	}

	@Test
	public void tintClampsEachChannel() {
		pixels[1] = 0x10f080;
		// The zero pixel stays 0, and 0x10f080 becomes 0x01ffff: each channel stops at 0xff
		// instead of carrying into its neighbour.
		ImageTintBase.tintPixels(-53, 0x20, -0x20, 0x90);
		assertEquals(0, pixels[0]);
		assertEquals(0x01ffff, pixels[1]);
	}
}
