/*
 * Parses a byte array into a directory block and a set of data entries kept in memory. The
 * constructor wraps the array in a DataInputStream and calls readEntries, which reads the
 * directory first. The PackedIndex built from it gives the slot count, the entry count and the
 * slot of each entry, and the entries follow in that order. Each block is stored with its one-byte
 * compression flag and four-byte length put back in front of its bytes. The class also owns the
 * sprite X-offset and height tables that ArchiveLoader.decodeSprites fills.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

final class ResourceArchive extends ArchiveStore {

    private PackedIndex directory;

    /**
     * Both branches null spriteOffsetsX, so mode has no effect.
     */
    public static void clearTables(int mode) {
        try {
            ResourceArchive.spriteHeights = null;
            spriteOffsetsX = null;
            if (mode != -1) {
                spriteOffsetsX = null;
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ba.E(" + mode + ')');
        }
    }

    final PackedIndex getDirectory(boolean nullOnly) {
        try {
            if (nullOnly) {
                return null;
            } else {
                return directory;
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ba.A(" + nullOnly + ')');
        }
    }

    private byte[][] entries;

    /**
     * The slot is cleared on return, so a second call for the same index gives null. An index out
     * of range throws ArrayIndexOutOfBoundsException, which is wrapped.
     */
    final byte[] takeEntry(int index, int flag) {
        try {
            if (flag != 0) {
                tag = 77;
            }

            byte[] entry = entries[index];
            entries[index] = null;
            return entry;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ba.C(" + index + ',' + flag + ')');
        }
    }

    private final void readEntries(boolean force, int version, DataInputStream stream) throws IOException {
        int guard = loginapplet.controlFlag;
        try {
            int compression = stream.read();
            int length = stream.readInt();
            // On a ByteArrayInputStream, available() is the number of unread bytes, so a length
            // that runs past the end is rejected before any allocation.
            if (length < 0 || length > stream.available()) {
                throw new IOException("Invalid archive length: " + length);
            }
            int rawLength = length;
            // A nonzero compression flag means four more bytes follow, and they are read as part
            // of the block.
            if (-1 != ~compression) {
                length += 4;
            }

            // The buffer holds the flag byte, then the raw length, then the block's bytes read
            // straight after, so it mirrors the stream. Example: raw length 10 with compression 1
            // gives a 19-byte buffer.
            BitReader header = new BitReader(5 + length);
            header.putByte(compression, 6048);
            header.putInt((byte) 43, rawLength);
            stream.readFully(header.data, header.position, length);

            directory = new PackedIndex(header.data);
            entries = new byte[directory.groupSlotCount][];

            int index = 0;
            if (version < 105) {
                entries = null;
            }

            while (~index > ~directory.groupCount) {
                int entryCompression = stream.read();
                int entryLength = stream.readInt();
                if (entryLength < 0 || entryLength > stream.available()) {
                    throw new IOException("Invalid entry length: " + entryLength);
                }
                int entryRaw = entryLength;

                if (entryCompression != 0) {
                    entryLength += 4;
                }

                BitReader entryReader = new BitReader(entryLength + 5);
                entryReader.putByte(entryCompression, 6048);
                entryReader.putInt((byte) 43, entryRaw);

                // While more than 33,554,432 bytes (32 MiB) remain, it reads one slice of that
                // size and moves position forward. The remainder is read below.
                while (entryLength > 33554432) {
                    stream.readFully(entryReader.data, entryReader.position, 33554432);
                    entryLength -= 33554432;
                    entryReader.position += 33554432;
                    if (guard != 0) {
                        break;
                    }
                }

                stream.readFully(entryReader.data, entryReader.position, entryLength);
                // groupIds maps each stored entry to its slot, and slots that no entry maps to
                // stay null.
                entries[directory.groupIds[index]] = entryReader.data;
                index++;

                if (guard != 0) {
                    break;
                }
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ba.D(" + force + ',' + version + ',' + (stream != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Version 123 is not below 105, so readEntries keeps the entries array.
     */
    ResourceArchive(byte[] data, boolean force) throws IOException {
        try {
            readEntries(force, 123, new DataInputStream(new ByteArrayInputStream(data)));
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "ba.<init>(" + (data != null ? "{...}" : "null") + ',' + force + ')');
        }
    }

    static int[] spriteOffsetsX;
    static int[] spriteHeights;
    static int tag;
    static boolean loaded = false;
    static int readCount = 0;
}
