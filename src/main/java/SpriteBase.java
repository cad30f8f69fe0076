/*
 * Abstract base for an offscreen image with a width, a height and an int pixel array; subclasses
 * create and paint the image. bindRasterizer points Rasterizer at the pixel array, so later
 * drawing lands in this sprite. getSprite loads through EntityRenderer.loadSprites and builds its
 * result with Particle.buildFrame. It returns null when loading reports false.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

abstract class SpriteBase
{
	final void bindRasterizer(int dummy)
	{
		try {
			// This binds only when dummy is -6 or lower.
			if(dummy > -6)
				return;
			// Later Rasterizer calls draw into this sprite.
			Rasterizer.bindBuffer(spritePixels,spriteWidth,spriteHeight);
		} catch(RuntimeException e) {
			// Runtime failures are wrapped again with a tag naming the call and its arguments.
			throw ResetHelper.wrapException(e, "w.E(" + dummy + ')');
		}
	}

	public static void clear(byte dummy)
	{
		try {
			spriteIndex = null;
			platform = null;
			if(dummy != -29)
				getSprite(-7, 17, (byte)75, null);
		} catch(RuntimeException e) {
			throw ResetHelper.wrapException(e, "w.F(" + dummy + ')');
		}
	}

	abstract void initImage(Component c, int height,byte dummy, int width);

	static final Bitmap getSprite(int spriteId, int archiveId, byte dummy, ArchiveReader loader)
	{
		try {
			if(dummy > -8)
				spriteIndex = null;

			if(!EntityRenderer.loadSprites(96,archiveId,spriteId,loader))
				return null;

			return Particle.buildFrame((byte)-47);
		} catch(RuntimeException e) {
			throw ResetHelper.wrapException(e, "w.G(" + spriteId + ',' + archiveId + ',' + dummy + ','
				+ (loader != null ? "{...}" : "null") + ')');
		}
	}
	
	int spriteWidth;
	int spriteHeight;
	int[] spritePixels;
	Image spriteImage;
	static int spriteCounter = 0;
	static long[] spriteIndex = new long[32];
	static Platform platform;

	abstract void paint(int x, Graphics g, int y, int dummy);

	protected SpriteBase() {}
}
