final class RenderScratch {
	static int[] scratchPixels;
}
