/*
 * Serves as an AWT ImageProducer that exposes the sprite's int pixel array as an Image. initImage
 * allocates the pixels and builds a 32-bit direct colour model with red, green and blue in bytes
 * 2, 1 and 0. It then creates the image from this producer and calls bindRasterizer. Only one
 * ImageConsumer is kept, and each push sends it the whole array and reports a finished single
 * frame. paint therefore pushes the current pixels before drawing, and consumer access is
 * synchronized on the instance.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

final class SpriteProducer extends SpriteBase implements ImageProducer, ImageObserver {
	static int savedPressedButton;
	static char[] emptyChars = {};
	private ImageConsumer consumer;
	private ColorModel colorModel;

	public final void requestTopDownLeftRightResend(ImageConsumer consumer) {
	}

	public final synchronized void removeConsumer(ImageConsumer consumer) {
		try {
			// Only the consumer that is currently attached is detached; a call with any other
			// consumer is ignored.
			if (this.consumer == consumer) {
				this.consumer = null;
			}
		} catch (RuntimeException e) {
			throw ResetHelper
					.wrapException(e,
							new StringBuffer().append("i.removeConsumer(")
									.append(consumer != null ? "{...}" : "null").append(')').toString());
		}
	}

	public final synchronized void addConsumer(ImageConsumer consumer) {
		try {
			// A new consumer replaces any earlier one and receives its dimensions, properties,
			// colour model and hints before any pixels.
			this.consumer = consumer;
			consumer.setDimensions(spriteWidth, spriteHeight);
			consumer.setProperties(null);
			consumer.setColorModel(colorModel);
			// Hint 14 combines TOPDOWNLEFTRIGHT, COMPLETESCANLINES and SINGLEPASS.
			consumer.setHints(14);
		} catch (RuntimeException e) {
			throw ResetHelper
					.wrapException(e,
							new StringBuffer().append("i.addConsumer(").append(consumer != null ? "{...}" : "null")
									.append(')').toString());
		}
	}

	public final synchronized boolean isConsumer(ImageConsumer consumer) {
		try {
			return consumer == this.consumer;
		} catch (RuntimeException e) {
			throw ResetHelper
					.wrapException(e,
							new StringBuffer().append("i.isConsumer(").append(consumer != null ? "{...}" : "null")
									.append(')').toString());
		}
	}

	final void initImage(Component component, int height, byte check, int width) {
		try {
			this.spriteWidth = width;
			// The array holds width * height pixels plus one extra entry.
			spritePixels = new int[1 + height * width];
			this.spriteHeight = height;
			colorModel = new DirectColorModel(32, 16711680, 65280, 255);
			spriteImage = component.createImage(this);
			// Each push feeds whichever consumer createImage or prepareImage has attached; when
			// none is attached yet, the push does nothing.
			pushPixels(2);
			component.prepareImage(spriteImage, this);
			pushPixels(2);
			int quotient = -49 / ((-69 - check) / 33);
			component.prepareImage(spriteImage, this);
			pushPixels(2);
			component.prepareImage(spriteImage, this);
			bindRasterizer(-127);
		} catch (RuntimeException e) {
			throw ResetHelper
					.wrapException(e,
							new StringBuffer().append("").append(component != null ? "{...}" : "null").append(',')
									.append(height).append(',').append(check).append(',').append(width).append(')')
									.toString());
		}
	}

	public static void clearCache(byte check) {
		try {
			emptyChars = null;
			if (check >= -43) {
				clearCache((byte) -25);
			}
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(check).append(')').toString());
		}
	}

	final void paint(int x, Graphics graphics, int y, int flag) {
		try {
			// Any flag other than 32 also drops emptyChars.
			if (flag != 32) {
				emptyChars = null;
			}
			// The push comes before drawImage so that the drawn image shows the current
			// spritePixels.
			pushPixels(2);
			graphics.drawImage(spriteImage, x, y, this);
		} catch (RuntimeException e) {
			throw ResetHelper
					.wrapException(e,
							new StringBuffer().append("").append(x).append(',')
									.append(graphics != null ? "{...}" : "null").append(',').append(y).append(',')
									.append(flag).append(')').toString());
		}
	}

	public final boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
		// Returning true tells AWT that this observer still wants updates for the image.
		return true;
	}

	public final void startProduction(ImageConsumer consumer) {
		try {
			// Production only attaches the consumer, which gets the setup calls but no pixels
			// until the next push.
			addConsumer(consumer);
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e,
					new StringBuffer().append("i.startProduction(").append(consumer != null ? "{...}" : "null")
							.append(')').toString());
		}
	}

	private final synchronized void pushPixels(int status) {
		try {
			if (null == consumer) {
				return;
			}
			// The scan stride equals spriteWidth, so the array is read as tightly packed rows
			// starting at offset 0.
			consumer.setPixels(0, 0, spriteWidth, spriteHeight, colorModel, spritePixels, 0, spriteWidth);
			// Status 2 is ImageConsumer.SINGLEFRAMEDONE, so the consumer keeps accepting later
			// frames.
			consumer.imageComplete(status);
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(status).append(')').toString());
		}
	}

	public SpriteProducer() {
	}
}
