/*
 * Reads a whole file into a new array and shifts the colour channels of each non-zero pixel in
 * Rasterizer.pixels. It also holds ImageTintBase.spriteCount, which ArchiveLoader.decodeSprites
 * sets before it sizes the per-sprite tables.
 */
import java.io.File;
import java.io.IOException;

abstract class ImageTintBase extends ComponentHelper {

    int originX;
    static int loadCount;
    int originY;
    int regionWidth;
    int regionHeight;
    static int spriteCount;

    public ImageTintBase() {
    }

    /**
     * Returns null on IOException, so callers must check the result. A negative length raises
     * NegativeArraySizeException, which is wrapped and rethrown.
     */
    static final byte[] readFileBytes(int flag, int length, File file) {
        try {
            byte[] bytes = new byte[length];
            LoginClient.readFully(bytes, file, (byte) -89, length);
            if (flag != 255) {
                readFileBytes(-91, -112, null);
            }
            return bytes;
        } catch (IOException ex) {
            return null;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ab.F(" + flag + ',' + length + ',' + (file != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Zero pixels are left alone. Any other pixel has each channel shifted and clamped to 1..255,
     * so a tinted pixel never becomes 0, and its top byte comes out 0.
     */
    static final void tintPixels(int flag, int greenDelta, int redDelta, int blueDelta) {
        int guard = loginapplet.controlFlag;
        try {
            int pixelIndex = 0;
            while (~pixelIndex > ~Rasterizer.pixels.length) {
                int pixel = Rasterizer.pixels[pixelIndex];
                if (0 != pixel) {
                    // After the shift only the mask's top byte 0xff counts, so this takes bits 16
                    // to 23. Java reduces the int shift distance to its low five bits, which gives
                    // 16. Example: red 0x10 with redDelta 250 gives 266, which is clamped to 255.
                    int red = ((0xffdd4a & pixel) >> 913015664 /* 16 */) + redDelta;
                    if (1 <= red) {
                        if (~red < -256) {
                            red = 0xff;
                            if (guard != 0) {
                                red = 1;
                            }
                        }
                    } else {
                        red = 1;
                    }

                    int green = (pixel >> 2067041608 /* 8 */ & 0xff) + greenDelta;
                    greenClamp:
                    {
                        if (green < 1) {
                            green = 1;
                            if (guard == 0) {
                                break greenClamp;
                            }
                        }

                        if (~green < -256) {
                            green = 0xff;
                        }
                    }

                    // Example: blue 0x30 (48) with blueDelta -60 gives -12, which is raised to 1.
                    int blue = (0xff & pixel) + blueDelta;
                    blueClamp:
                    {
                        if (blue < 1) {
                            blue = 1;
                            if (guard == 0) {
                                break blueClamp;
                            }
                        }

                        if (-256 > ~blue) {
                            blue = 0xff;
                        }
                    }

                    // The channels are rebuilt as red << 16 | green << 8 | blue. Each shift
                    // distance again reduces to its low five bits, 8 and 16.
                    Rasterizer.pixels[pixelIndex] = blue + ((green << 1516482952 /* 8 */) + (red << 963249264 /* 16 */));
                }

                pixelIndex++;
                if (guard != 0) {
                    break;
                }
            }

            if (flag >= -52) {
                readFileBytes(-117, -25, null);
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ab.E(" + flag + ',' + greenDelta + ',' + redDelta + ',' + blueDelta + ')');
        }
    }

    static int sharedCounter = 0;
}
