final class ArchiveLoader {

    static Bitmap currentArchive;
    static int lineStartY;

    static final void loadArchive(boolean clearTable, byte[] data) {
        int guard = loginapplet.controlFlag;
        try {
            BitReader reader = new BitReader(data);
            reader.position = -2 + data.length;
            ImageTintBase.pixelCount = reader.readUnsignedShort(88);
            ResourceArchive.heights = new int[ImageTintBase.pixelCount];
            ResourceArchive.offsets = new int[ImageTintBase.pixelCount];
            LoginClient.tableCache = new int[ImageTintBase.pixelCount];
            SpriteFlags.hasAlpha = new boolean[ImageTintBase.pixelCount];
            SpriteData.indexedPixels = new byte[ImageTintBase.pixelCount][];
            RenderScratch.scratchPixels = new int[ImageTintBase.pixelCount];
            ComponentRegistry.alphaData = new byte[ImageTintBase.pixelCount][];
            reader.position = -7 + ((-(8 * ImageTintBase.pixelCount)) + data.length);
            ClientShell.spriteWidth = reader.readUnsignedShort(63);
            ClientState.spriteHeight = reader.readUnsignedShort(96);
            if (clearTable) {
                crcTable = (long[]) null;
            }

            int count = (reader.readUnsignedByte(24326) & 0xff) + 1;

            int index = 0;
            while (ImageTintBase.pixelCount > index) {
                ResourceArchive.offsets[index] = reader.readUnsignedShort(120);
                index++;
                if (guard != 0) {
                    break;
                }
            }

            int index2 = 0;
            while (index2 < ImageTintBase.pixelCount) {
                RenderScratch.scratchPixels[index2] = reader.readUnsignedShort(93);
                index2++;
                if (guard != 0) {
                    break;
                }
            }

            int index3 = 0;
            while (ImageTintBase.pixelCount > index3) {
                LoginClient.tableCache[index3] = reader.readUnsignedShort(88);
                index3++;
                if (guard != 0) {
                    break;
                }
            }

            int index4 = 0;
            while (index4 < ImageTintBase.pixelCount) {
                ResourceArchive.heights[index4] = reader.readUnsignedShort(124);
                index4++;
                if (guard != 0) {
                    break;
                }
            }

            reader.position = -(3 * (-1 + count)) + ((-(8 * ImageTintBase.pixelCount) - 7) + data.length);
            SpritePalette.colors = new int[count];

            int index5 = 1;
            while (count > index5) {
                SpritePalette.colors[index5] = reader.readMedium(-128);
                if (-1 == ~SpritePalette.colors[index5]) {
                    SpritePalette.colors[index5] = 1;
                }
                index5++;
                if (guard != 0) {
                    break;
                }
            }

            reader.position = 0;
            int entry = 0;
            while (true) {
                if (ImageTintBase.pixelCount <= entry) {
                    break;
                }

                final int w = LoginClient.tableCache[entry];
                final int h = ResourceArchive.heights[entry];
                final int size = w * h;
                byte[] tableEntry = new byte[size];
                SpriteData.indexedPixels[entry] = tableEntry;
                byte[] secondary = new byte[size];
                ComponentRegistry.alphaData[entry] = secondary;

                boolean hasData = false;

                int format = reader.readUnsignedByte(24326);

                formatBlock:
                {
                    if (-1 == ~(1 & format)) {
                        int i10 = 0;
                        while (~i10 > ~size) {
                            tableEntry[i10] = reader.readByte(-97);
                            i10++;
                            if (guard != 0) {
                                break;
                            }
                        }

                        if (-1 == ~(2 & format)) {
                            break formatBlock;
                        }

                        int i11 = 0;
                        while (~i11 > ~size) {
                            byte temp = reader.readByte(-91);
                            secondary[i11] = temp;
                            hasData |= -1 != temp;
                            i11++;
                            if (guard != 0) {
                                break;
                            }
                        }

                        if (guard == 0) {
                            break formatBlock;
                        }
                    }

                    int i10 = 0;
                    while (~i10 > ~w) {
                        int i11 = 0;
                        while (~i11 > ~h) {
                            tableEntry[i10 + w * i11] = reader.readByte(-89);
                            i11++;
                            if (guard != 0) {
                                break;
                            }
                        }
                        i10++;
                        if (guard != 0) {
                            break;
                        }
                    }

                    if (0 != (format & 2)) {
                        int i11 = 0;
                        while (i11 < w) {
                            int i12 = 0;
                            while (~h < ~i12) {
                                byte v = reader.readByte(-106);
                                secondary[i11 + i12 * w] = v;
                                hasData |= -1 != v;
                                i12++;
                                if (guard != 0) {
                                    break;
                                }
                            }
                            i11++;
                            if (guard != 0) {
                                break;
                            }
                        }
                    }
                }

                SpriteFlags.hasAlpha[entry] = hasData;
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

    static final synchronized byte[] takeBuffer(int key, int size) {
        try {
            if (size == 100 && PoolStats.smallBufferCount > 0) {
                byte[] buf = SmallBufferPool.buffers[--PoolStats.smallBufferCount];
                SmallBufferPool.buffers[PoolStats.smallBufferCount] = null;
                return buf;
            }

            if (size == 5000 && ~ClientState.mediumBufferCount < -1) {
                byte[] buf = ClientShell.mediumBuffers[--ClientState.mediumBufferCount];
                ClientShell.mediumBuffers[ClientState.mediumBufferCount] = null;
                return buf;
            }

            if (key != -12679) {
                crcTable = (long[]) null;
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

    public static void releaseCaches(boolean keep) {
        try {
            if (!keep) {
                pause(116L, (byte) 88);
            }
            crcTable = null;
            currentArchive = null;
            coefficients = (double[][]) null;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "b.C(" + keep + ')');
        }
    }

    static double[][] coefficients = {{0.041, 0.023}, {0.047, 0.024}};
    private static long[] crcTable = new long[256];
    static int initFlag;

    static {
        for (int n = 0; ~n > -257; n++) {
            long crc = (long) n;
            for (int bit = 0; -9 < ~bit; bit++) {
                if (~(1L & crc) == -2L) {
                    crc = crc >>> 2062827073 /* 1 */ ^ -3932672073523589310L;
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[n] = crc;
        }
    }

    static final void pause(long millis, byte mode) {
        try {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
            }

            if (mode > -83) {
                loadArchive(false, (byte[]) null);
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "b.D(" + millis + ',' + mode + ')');
        }
    }
}
