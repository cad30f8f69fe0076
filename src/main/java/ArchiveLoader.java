/**
 * Decodes a packed sprite archive into per-sprite tables held on other classes. It also hands out
 * reusable byte buffers from three pools keyed by size, and builds a 256-entry table of 64-bit
 * CRC-style values when the class loads. decodeSprites reads a footer at the end of the data
 * (counts, sizes, palette) before it walks the pixel stream from offset zero, so the footer
 * decides where each later read starts. crcTable is dropped by releaseCaches, by decodeSprites
 * with clearTable set, and by takeBuffer with an unexpected key. FrameTimer also uses pause to
 * pace frames.
 */
final class ArchiveLoader {

    static Bitmap currentArchive;
    static int lineStartY;

    /**
     * Sets ImageTintBase.spriteCount and replaces each per-sprite array, so callers should read
     * them only after this returns. A RuntimeException is rethrown through
     * ResetHelper.wrapException with the arguments, with data shown only as present or null.
     */
    static final void decodeSprites(boolean clearTable, byte[] data) {
        int guard = loginapplet.controlFlag;
        try {
            BitReader reader = new BitReader(data);
            // The last two bytes of data hold the sprite count.
            reader.position = -2 + data.length;
            ImageTintBase.spriteCount = reader.readUnsignedShort(88);
            ResourceArchive.spriteHeights = new int[ImageTintBase.spriteCount];
            ResourceArchive.spriteOffsetsX = new int[ImageTintBase.spriteCount];
            LoginClient.spriteWidths = new int[ImageTintBase.spriteCount];
            SpriteFlags.hasAlpha = new boolean[ImageTintBase.spriteCount];
            SpriteData.indexedPixels = new byte[ImageTintBase.spriteCount][];
            RenderScratch.spriteOffsetsY = new int[ImageTintBase.spriteCount];
            ComponentRegistry.alphaData = new byte[ImageTintBase.spriteCount][];
            // From here the footer holds max width and max height (two shorts), a palette-size
            // byte, then four blocks of count shorts (X offsets, Y offsets, widths, heights), and
            // finally the count. That is 7 + 8 × count bytes. Example: count 3 in 1000 bytes
            // starts here at 969, the palette byte sits at 973 and the heights end at 997.
            reader.position = -7 + ((-(8 * ImageTintBase.spriteCount)) + data.length);
            ClientShell.spriteMaxWidth = reader.readUnsignedShort(63);
            ClientState.spriteMaxHeight = reader.readUnsignedShort(96);
            if (clearTable) {
                crcTable = null;
            }

            // The byte holds the size minus one, so 0 means one entry and 255 means 256.
            int paletteSize = (reader.readUnsignedByte(24326) & 0xff) + 1;

            int offsetXIndex = 0;
            while (ImageTintBase.spriteCount > offsetXIndex) {
                ResourceArchive.spriteOffsetsX[offsetXIndex] = reader.readUnsignedShort(120);
                offsetXIndex++;
                if (guard != 0) {
                    break;
                }
            }

            int offsetYIndex = 0;
            while (offsetYIndex < ImageTintBase.spriteCount) {
                RenderScratch.spriteOffsetsY[offsetYIndex] = reader.readUnsignedShort(93);
                offsetYIndex++;
                if (guard != 0) {
                    break;
                }
            }

            int widthIndex = 0;
            while (ImageTintBase.spriteCount > widthIndex) {
                LoginClient.spriteWidths[widthIndex] = reader.readUnsignedShort(88);
                widthIndex++;
                if (guard != 0) {
                    break;
                }
            }

            int heightIndex = 0;
            while (heightIndex < ImageTintBase.spriteCount) {
                ResourceArchive.spriteHeights[heightIndex] = reader.readUnsignedShort(124);
                heightIndex++;
                if (guard != 0) {
                    break;
                }
            }

            // Palette entries 1 to paletteSize-1 take three bytes each and sit just before the
            // footer. With paletteSize 4 in the example above they run from 960 to 968. Entry 0 is
            // never read and stays 0.
            reader.position = -(3 * (-1 + paletteSize)) + ((-(8 * ImageTintBase.spriteCount) - 7) + data.length);
            SpritePalette.colors = new int[paletteSize];

            int colorIndex = 1;
            while (paletteSize > colorIndex) {
                SpritePalette.colors[colorIndex] = reader.readMedium(-128);
                // A stored colour of 0 becomes 1, so only palette index 0 holds the value 0.
                if (-1 == ~SpritePalette.colors[colorIndex]) {
                    SpritePalette.colors[colorIndex] = 1;
                }
                colorIndex++;
                if (guard != 0) {
                    break;
                }
            }

            // Pixel data starts at offset 0 and the sprites follow one another, so where a sprite
            // starts depends on the sizes of all earlier ones.
            reader.position = 0;
            int entry = 0;
            while (true) {
                if (ImageTintBase.spriteCount <= entry) {
                    break;
                }

                final int w = LoginClient.spriteWidths[entry];
                final int h = ResourceArchive.spriteHeights[entry];
                // Both arrays are allocated even for a sprite without alpha. A zero width or
                // height gives empty arrays, and only the format byte is read.
                final int size = w * h;
                byte[] pixels = new byte[size];
                SpriteData.indexedPixels[entry] = pixels;
                byte[] alpha = new byte[size];
                ComponentRegistry.alphaData[entry] = alpha;

                boolean hasAlpha = false;

                // Bit 0 picks the pixel order (clear: row by row, set: column by column). Bit 1
                // says an alpha block of the same size and order follows.
                int format = reader.readUnsignedByte(24326);

                formatBlock:
                {
                    if (-1 == ~(1 & format)) {
                        int pixel = 0;
                        while (~pixel > ~size) {
                            pixels[pixel] = reader.readByte(-97);
                            pixel++;
                            if (guard != 0) {
                                break;
                            }
                        }

                        // Without bit 1 the sprite ends after its pixels, its alpha stays all zero
                        // and hasAlpha stays false.
                        if (-1 == ~(2 & format)) {
                            break formatBlock;
                        }

                        int alphaPixel = 0;
                        while (~alphaPixel > ~size) {
                            byte alphaValue = reader.readByte(-91);
                            alpha[alphaPixel] = alphaValue;
                            // readByte gives a signed byte, so -1 is 0xFF. hasAlpha ends true only
                            // if some alpha byte differs from 0xFF.
                            hasAlpha |= -1 != alphaValue;
                            alphaPixel++;
                            if (guard != 0) {
                                break;
                            }
                        }

                        if (guard == 0) {
                            break formatBlock;
                        }
                    }

                    // Column-major case: bytes run down each column but are stored at x + w*y, so
                    // pixels stays row-major as in the other case. Example: w 2, h 3 fills indices
                    // 0, 2, 4, then 1, 3, 5.
                    int x = 0;
                    while (~x > ~w) {
                        int y = 0;
                        while (~y > ~h) {
                            pixels[x + w * y] = reader.readByte(-89);
                            y++;
                            if (guard != 0) {
                                break;
                            }
                        }
                        x++;
                        if (guard != 0) {
                            break;
                        }
                    }

                    if (0 != (format & 2)) {
                        int alphaX = 0;
                        while (alphaX < w) {
                            int alphaY = 0;
                            while (~h < ~alphaY) {
                                byte alphaValue = reader.readByte(-106);
                                alpha[alphaX + alphaY * w] = alphaValue;
                                hasAlpha |= -1 != alphaValue;
                                alphaY++;
                                if (guard != 0) {
                                    break;
                                }
                            }
                            alphaX++;
                            if (guard != 0) {
                                break;
                            }
                        }
                    }
                }

                SpriteFlags.hasAlpha[entry] = hasAlpha;
                entry++;

                if (guard != 0) {
                    break;
                }
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "b.B(" + clearTable + ',' + (data != null ? "{...}" : "null") + ')');
        }

        if (ClientState.flowToggle) {
            guard++;
            loginapplet.controlFlag = guard;
        }
    }

    /**
     * Pops a pooled array when size is exactly 100, 5000 or 30000 and that pool is not empty, then
     * nulls the freed slot so the pool no longer holds it. Any other size, or an empty pool, gets
     * a new array. As a static synchronized method, calls run one at a time on the ArchiveLoader
     * class lock.
     */
    static final synchronized byte[] takeBuffer(int key, int size) {
        try {
            if (size == 100 && PoolStats.smallBufferCount > 0) {
                byte[] buf = SmallBufferPool.buffers[--PoolStats.smallBufferCount];
                SmallBufferPool.buffers[PoolStats.smallBufferCount] = null;
                return buf;
            }

            // ~count < -1 is the same as count > 0.
            if (size == 5000 && ~ClientState.mediumBufferCount < -1) {
                byte[] buf = ClientShell.mediumBuffers[--ClientState.mediumBufferCount];
                ClientShell.mediumBuffers[ClientState.mediumBufferCount] = null;
                return buf;
            }

            // This is reached only when the 100 and 5000 pools did not serve the request, and any
            // key other than -12679 also drops crcTable.
            if (key != -12679) {
                crcTable = null;
            }

            if (30000 == size && -1 > ~CacheState.largeBufferCount) {
                byte[] buf = ClientState.largeBuffers[--CacheState.largeBufferCount];
                ClientState.largeBuffers[CacheState.largeBufferCount] = null;
                return buf;
            }

            return new byte[size];
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "b.A(" + key + ',' + size + ')');
        }
    }

    /**
     * Nothing rebuilds crcTable after this, since only the static initializer fills it.
     */
    public static void releaseCaches(boolean keep) {
        try {
            if (!keep) {
                pause(116L, (byte) 88);
            }
            crcTable = null;
            currentArchive = null;
            coefficients = null;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "b.C(" + keep + ')');
        }
    }

    static double[][] coefficients = {{0.041, 0.023}, {0.047, 0.024}};
    /**
     * It is declared before the static block, and Java runs static initializers in textual order,
     * so the array exists when the block fills it.
     */
    private static long[] crcTable = new long[256];
    static int initFlag;

    static {
        // n runs from 0 to 255 (~n > -257 means n < 256), and bit runs from 0 to 7.
        for (int n = 0; ~n > -257; n++) {
            long crc = n;
            for (int bit = 0; -9 < ~bit; bit++) {
                // When the low bit of crc is 1 it shifts right by one and XORs the constant;
                // otherwise it only shifts. This is one reflected table-driven CRC step per bit.
                if (~(1L & crc) == -2L) {
                    // Java masks a long shift distance to its low six bits, so 2062827073 shifts
                    // by 1.
                    crc = crc >>> 2062827073 /* 1 */ ^ -3932672073523589310L;
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[n] = crc;
        }
    }

    /**
     * An interrupted sleep is swallowed, and Thread.sleep clears the interrupt status when it
     * throws, so callers never see the interrupt. FrameTimer passes mode -83, which skips the
     * decodeSprites call below.
     */
    static final void pause(long millis, byte mode) {
        try {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
            }

            if (mode > -83) {
                decodeSprites(false, null);
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "b.D(" + millis + ',' + mode + ')');
        }
    }
}
