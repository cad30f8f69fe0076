/*
 * Reads named or numbered files out of grouped, packed archive data supplied by an ArchiveStore.
 * ensureIndex loads the directory index on first use and sizes two per-group tables: packed holds
 * each group's bytes as fetched, and cache holds the unpacked file entries by slot. A read
 * validates the ids and tries decodeInto on packed bytes already held; if that yields nothing, it
 * fetches the group from the store and decodes again. decodeInto deciphers with an optional key,
 * unpacks, and splits the group into files. The discardAfterUse and discardUnpacked settings
 * decide which copies are dropped once used, and names are lowercased and hashed before lookup, so
 * names differing only in case resolve alike.
 */
import java.io.IOException;

final class ArchiveReader {
    /**
     * Resolves the group and then the file by hashed lowercase name and hands both ids to
     * loadFile. Returns null while the index is unavailable or when the group name gives no valid
     * group; the file id is not checked here but by isValidFile inside loadFileData. A guard of 66
     * or less returns null without loading.
     */
    private final byte[] loadFileByName(String groupName, String fileName, int guard) {
        try {
            if (!this.ensureIndex((byte)-23)) {
                return null;
            } else {
                groupName = groupName.toLowerCase();
                fileName = fileName.toLowerCase();
                int groupId = this.index.groupNameLookup.lookup(122, StringHashing.hash((byte)-109, groupName));
                if (!this.isValidGroup(groupId, (byte)21)) {
                    return null;
                } else {
                    int fileId = this.index.fileNameLookups[groupId].lookup(-122, StringHashing.hash((byte)-109, fileName));
                    return guard <= 66 ? null : this.loadFile(fileId, groupId, 0);
                }
            }
        } catch (RuntimeException ex) {
            // Each catch in this class rethrows through ResetHelper.wrapException with a method
            // tag and the arguments; strings and arrays appear only as null or {...}.
            throw ResetHelper.wrapException(ex, "t.B(" + (groupName != null ? "{...}" : "null") + ',' + (fileName != null ? "{...}" : "null") + ',' + guard + ')');
        }
    }

    /**
     * Returns false while the store cannot yet supply the directory, so callers back out and can
     * try again on a later call. Once index is set the store is not asked for it again, and packed
     * and cache keep their entries.
     */
    private final boolean ensureIndex(byte guard) {
        try {
            if (null == this.index) {
                this.index = this.store.getDirectory(false);
                if (null == this.index) {
                    return false;
                }

                // Both tables are sized by groupSlotCount, so every group id below it has a slot.
                this.packed = new Object[this.index.groupSlotCount];
                this.cache = new Object[this.index.groupSlotCount][];
            }

            if (guard != -23) {
                this.loadGroupByName((byte)5, null);
            }

            return true;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.L(" + guard + ')');
        }
    }

    final byte[] loadGroupByName(byte guard, String name) {
        try {
            int groupId = this.findGroupId("", false);
            if (guard >= -73) {
                this.fetchPacked(-11, -78);
            }

            // findGroupId returns -1 when no group has the empty name, and 0 != ~groupId holds
            // exactly when it did not. With such a group, name is read as a file inside it;
            // otherwise name is read as a group and its empty-named file is loaded.
            return 0 != ~groupId ? this.loadFileByName("", name, 101) : this.loadFileByName(name, "", 126);
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.H(" + guard + ',' + (name != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Fills cache[groupId] from packed[groupId] and reports whether that could be done: false when
     * the group is invalid or no packed bytes are held yet. If every file slot is already filled
     * it returns true without decoding. fileId matters only when discardUnpacked is 2, where just
     * that file is extracted.
     */
    private final boolean decodeInto(int[] key, byte guard, int groupId, int fileId) {
        // flowFlag is read once; the loops below run in full only when it is 0, and these comments
        // describe that case.
        int flow = loginapplet.flowFlag;

        try {
            if (this.isValidGroup(groupId, (byte)52)) {
                if (this.packed[groupId] == null) {
                    return false;
                } else {
                    // fileIds maps the group's n-th file to its slot; when it is null, slots run 0
                    // to fileCount-1. The cache row is sized by fileSlotCounts, the slot count,
                    // which can exceed fileCount.
                    int fileCount = this.index.fileCounts[groupId];
                    int[] fileIds = this.index.fileIds[groupId];
                    // The row is made once and reused, so entries decoded earlier stay in place.
                    if (null == this.cache[groupId]) {
                        this.cache[groupId] = new Object[this.index.fileSlotCounts[groupId]];
                    }

                    Object[] entries = this.cache[groupId];
                    boolean complete = true;
                    int pos = 0;
                    if (guard < 96) {
                        this.cache = null;
                    }

                    // Scans the mapped slots and stops at the first empty one; a fully populated
                    // row means nothing needs decoding.
                    while (fileCount > pos) {
                        int slot;
                        if (fileIds == null) {
                            slot = pos;
                            if (flow != 0) {
                                slot = fileIds[pos];
                            }
                        } else {
                            slot = fileIds[pos];
                        }

                        if (entries[slot] == null) {
                            complete = false;
                            if (flow == 0) {
                                break;
                            }
                        }

                        ++pos;
                        if (flow != 0) {
                            break;
                        }
                    }

                    if (complete) {
                        return true;
                    } else {
                        byte[] packedData;
                        // Deciphering runs only when a key is given and at least one of key[0] to
                        // key[3] is non-zero; -1 != ~key[0] tests key[0] != 0. The deciphered
                        // bytes then go to unpack.
                        if (key != null && (-1 != ~key[0] || 0 != key[1] || key[2] != 0 || key[3] != 0)) {
                            packedData = ArchiveCodec.toByteArray((byte)-121, true, this.packed[groupId]);
                            BitReader decryptor = new BitReader(packedData);
                            decryptor.decipher(key, decryptor.data.length, 15218, 5);
                        } else {
                            packedData = ArchiveCodec.toByteArray((byte)-106, false, this.packed[groupId]);
                        }

                        byte[] data;
                        try {
                            data = Particle.unpack(true, packedData);
                        } catch (RuntimeException ex) {
                            // The message carries whether a key was used, the group, the buffer
                            // length, CRCs of the whole buffer and of all but its last two bytes,
                            // the index's groupCrcs entry and its checksum.
                            throw ResetHelper.wrapException(ex, "T3 - " + (null != key) + "," + groupId + "," + packedData.length + "," + PackedIndex.computeCrc(packedData, -10, packedData.length, 0) + "," + PackedIndex.computeCrc(packedData, -10, -2 + packedData.length, 0) + "," + this.index.groupCrcs[groupId] + "," + this.index.checksum);
                        }

                        // With discardAfterUse the packed bytes go after one unpack, so a later
                        // decode of this group needs loadFileData to fetch them from the store
                        // again.
                        if (this.discardAfterUse) {
                            this.packed[groupId] = null;
                        }

                        // ~fileCount < -2 is fileCount > 1. A group holding one file skips the
                        // chunk table and stores the whole unpacked buffer as that file, further
                        // down.
                        if (~fileCount < -2) {
                            // ~discardUnpacked != -3 is discardUnpacked != 2: modes 0 and 1 split
                            // out every file of the group in one go.
                            if (~this.discardUnpacked != -3) {
                                // The last byte holds the chunk count; before it sits a table of per-chunk size deltas
                                int end = data.length;
                                end--;
                                int chunkCount = 255 & data[end];
                                // Each file has one 4-byte entry per chunk. Example: 2 files, 1
                                // chunk, 17 bytes: end is 16 and the table starts at 16 - 8 = 8,
                                // so bytes 0 to 7 are file data.
                                int tableStart = end - 4 * (fileCount * chunkCount);
                                BitReader reader = new BitReader(data);
                                int[] sizes = new int[fileCount];
                                reader.position = tableStart;
                                int chunk = 0;
                                // Sizes are delta-coded within a chunk: chunkSize restarts at 0
                                // for each chunk and every read adds to it. Table values 5 and -2
                                // give file 0 five bytes and file 1 three bytes of that chunk;
                                // sizes sums these over all chunks.
                                while (chunk < chunkCount) {
                                    int chunkSize = 0;
                                    int file = 0;
                                    while (fileCount > file) {
                                        chunkSize += reader.readInt((byte)-8);
                                        sizes[file] += chunkSize;
                                        file++;
                                        if (flow != 0) {
                                            break;
                                        }
                                    }

                                    chunk++;
                                    if (flow != 0) {
                                        break;
                                    }
                                }

                                byte[][] files = new byte[fileCount][];
                                int alloc = 0;
                                while (~fileCount < ~alloc) {
                                    files[alloc] = new byte[sizes[alloc]];
                                    // sizes is reset after allocation and reused as each file's
                                    // write offset in the copy pass.
                                    sizes[alloc] = 0;
                                    alloc++;
                                    if (flow != 0) {
                                        break;
                                    }
                                }

                                // Second pass over the same table: each chunk's data lies file
                                // after file, so in the example bytes 0 to 4 go to file 0 and
                                // bytes 5 to 7 to file 1.
                                reader.position = tableStart;
                                int sourceOffset = 0;
                                int copyChunk = 0;
                                while (~copyChunk > ~chunkCount) {
                                    int copySize = 0;
                                    int target = 0;
                                    while (fileCount > target) {
                                        copySize += reader.readInt((byte)-8);
                                        ArrayCopier.copy(data, sourceOffset, files[target], sizes[target], copySize);
                                        sourceOffset += copySize;
                                        sizes[target] += copySize;
                                        target++;
                                        if (flow != 0) {
                                            break;
                                        }
                                    }

                                    copyChunk++;
                                    if (flow != 0) {
                                        break;
                                    }
                                }

                                int stored = 0;
                                // Files go to their mapped slot; with discardUnpacked 0 each is
                                // stored through wrapBytes, with 1 as the plain array.
                                while (~stored > ~fileCount) {
                                    int storeSlot;
                                    if (fileIds != null) {
                                        storeSlot = fileIds[stored];
                                        if (flow != 0) {
                                            storeSlot = stored;
                                        }
                                    } else {
                                        storeSlot = stored;
                                    }

                                    if (~this.discardUnpacked == -1) {
                                        entries[storeSlot] = loginapplet.wrapBytes(files[stored], false, 12528);
                                        if (flow != 0) {
                                            entries[storeSlot] = files[stored];
                                        }
                                    } else {
                                        entries[storeSlot] = files[stored];
                                    }

                                    stored++;
                                    if (flow != 0) {
                                        break;
                                    }
                                }

                                if (flow == 0) {
                                    return true;
                                }
                            }

                            // Only the requested file is extracted from the group
                            int end = data.length;
                            end--;
                            int chunkCount = 255 & data[end];
                            // discardUnpacked 2 path: this first pass only totals the requested
                            // file's chunk sizes, and targetSlot ends as fileId if the file
                            // appears in the group.
                            int tableStart = end - fileCount * chunkCount * 4;
                            BitReader reader = new BitReader(data);
                            int totalSize = 0;
                            int targetSlot = 0;
                            reader.position = tableStart;
                            int chunk = 0;
                            while (~chunk > ~chunkCount) {
                                int chunkSize = 0;
                                int file = 0;
                                while (fileCount > file) {
                                    chunkSize += reader.readInt((byte)-8);
                                    int slot;
                                    if (fileIds != null) {
                                        slot = fileIds[file];
                                        if (flow != 0) {
                                            slot = file;
                                        }
                                    } else {
                                        slot = file;
                                    }

                                    if (~fileId == ~slot) {
                                        totalSize += chunkSize;
                                        targetSlot = slot;
                                    }

                                    file++;
                                    if (flow != 0) {
                                        break;
                                    }
                                }

                                chunk++;
                                if (flow != 0) {
                                    break;
                                }
                            }

                            // A total of zero returns true with nothing stored, leaving that entry
                            // null.
                            if (0 == totalSize) {
                                return true;
                            }

                            byte[] extracted = new byte[totalSize];
                            reader.position = tableStart;
                            int destOffset = 0;
                            int sourceOffset = 0;
                            int copyChunk = 0;
                            // sourceOffset moves past every file's piece of each chunk, but only
                            // pieces whose slot is fileId are copied, appended in chunk order.
                            while (~copyChunk > ~chunkCount) {
                                int copySize = 0;
                                int copyFile = 0;
                                while (~fileCount < ~copyFile) {
                                    copySize += reader.readInt((byte)-8);
                                    int copySlot;
                                    if (null == fileIds) {
                                        copySlot = copyFile;
                                        if (flow != 0) {
                                            copySlot = fileIds[copyFile];
                                        }
                                    } else {
                                        copySlot = fileIds[copyFile];
                                    }

                                    if (copySlot == fileId) {
                                        ArrayCopier.copy(data, sourceOffset, extracted, destOffset, copySize);
                                        destOffset += copySize;
                                    }

                                    sourceOffset += copySize;
                                    copyFile++;
                                    if (flow != 0) {
                                        break;
                                    }
                                }

                                copyChunk++;
                                if (flow != 0) {
                                    break;
                                }
                            }

                            // Only this slot is filled and the raw array is stored, so a later
                            // read of another file in the group decodes again.
                            entries[targetSlot] = extracted;
                            if (flow == 0) {
                                return true;
                            }
                        }

                        // Single-file group: the whole unpacked buffer is the file, stored at
                        // fileIds[0], or slot 0 with no id map; discardUnpacked 0 stores it
                        // through wrapBytes, other modes as the array.
                        int slot;
                        if (fileIds == null) {
                            slot = 0;
                            if (flow != 0) {
                                slot = fileIds[0];
                            }
                        } else {
                            slot = fileIds[0];
                        }

                        if (~this.discardUnpacked == -1) {
                            entries[slot] = loginapplet.wrapBytes(data, false, 12528);
                            if (flow == 0) {
                                return true;
                            }
                        }

                        entries[slot] = data;
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.I(" + (key != null ? "{...}" : "null") + ',' + guard + ',' + groupId + ',' + fileId + ')');
        }
    }

    /**
     * Maps true to discardUnpacked 1 and false to 0.
     */
    private ArchiveReader(ArchiveStore store, boolean discardAfterUse, boolean discardUnpacked) {
        this(store, discardAfterUse, discardUnpacked ? 1 : 0);
    }

    /**
     * Returns the group id for a lowercased name, or -1 while the index is unavailable or when the
     * id found is not a valid group; under ClientState.strictChecks an invalid id throws from
     * isValidGroup instead. skip set returns -83 without a lookup.
     */
    final int findGroupId(String name, boolean skip) {
        try {
            if (!this.ensureIndex((byte)-23)) {
                return -1;
            } else {
                name = name.toLowerCase();
                if (skip) {
                    return -83;
                } else {
                    int groupId = this.index.groupNameLookup.lookup(2, StringHashing.hash((byte)-109, name));
                    return !this.isValidGroup(groupId, (byte)15) ? -1 : groupId;
                }
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.A(" + (name != null ? "{...}" : "null") + ',' + skip + ')');
        }
    }

    /**
     * When set, a group's packed bytes are dropped after their first unpack.
     */
    private boolean discardAfterUse;
    /**
     * 0 keeps unpacked entries, 1 drops each entry once read, 2 extracts only the requested file
     * and drops the group's row after a read; the int constructor rejects other values.
     */
    private int discardUnpacked;
    private ArchiveStore store;
    /**
     * Null until ensureIndex gets the directory from store.
     */
    private PackedIndex index = null;
    /**
     * Per group, the packed bytes as taken from store, indexed by group id; sized together with
     * cache in ensureIndex.
     */
    private Object[] packed;
    /**
     * Per group, a row of unpacked file entries indexed by file slot; a null row means nothing of
     * that group is decoded.
     */
    private Object[][] cache;

    /**
     * Wraps an in-memory archive in a ResourceArchive and passes it on as the store.
     */
    ArchiveReader(byte[] data, boolean discardAfterUse, boolean discardUnpacked) throws IOException {
        this(new ResourceArchive(data, false), discardAfterUse, discardUnpacked);
    }

    /**
     * Only guard -1 does a lookup; any other value returns -83. Unlike loadFileByName, the file id
     * found is checked with isValidFile, giving -1, or an exception under strictChecks, when it is
     * not below the group's slot count.
     */
    final int findFileId(String name, int guard, int groupId) {
        try {
            if (guard != -1) {
                return -83;
            } else if (!this.isValidGroup(groupId, (byte)110)) {
                return -1;
            } else {
                name = name.toLowerCase();
                int fileId = this.index.fileNameLookups[groupId].lookup(guard ^ 55, StringHashing.hash((byte)-109, name));
                return !this.isValidFile(groupId, false, fileId) ? -1 : fileId;
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.K(" + (name != null ? "{...}" : "null") + ',' + guard + ',' + groupId + ')');
        }
    }

    private final boolean isValidGroup(int groupId, byte guard) {
        try {
            if (!this.ensureIndex((byte)-23)) {
                return false;
            } else {
                if (guard <= 2) {
                    this.decodeInto(null, (byte)67, 6, 61);
                }

                // Valid means 0 <= groupId < fileSlotCounts.length and the group has at least one
                // slot. The range tests run first, so the array read stays in bounds.
                if (-1 >= ~groupId && ~groupId > ~this.index.fileSlotCounts.length && ~this.index.fileSlotCounts[groupId] != -1) {
                    return true;
                } else {
                    // IllegalArgumentException is a RuntimeException, so the catch below rewraps
                    // it with the method tag.
                    if (ClientState.strictChecks) {
                        throw new IllegalArgumentException(Integer.toString(groupId));
                    }

                    return false;
                }
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.D(" + groupId + ',' + guard + ')');
        }
    }

    private final boolean isValidFile(int groupId, boolean recheck, int fileId) {
        try {
            if (!this.ensureIndex((byte)-23)) {
                return false;
            } else {
                // fileId is checked against the group's slot count in fileSlotCounts, not against
                // its file count.
                if (~groupId > -1 || fileId < 0 || groupId >= this.index.fileSlotCounts.length || ~this.index.fileSlotCounts[groupId] >= ~fileId) {
                    if (ClientState.strictChecks) {
                        throw new IllegalArgumentException(groupId + "," + fileId);
                    }

                    return false;
                }

                if (recheck) {
                    this.isValidGroup(-74, (byte)55);
                }

                return true;
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.F(" + groupId + ',' + recheck + ',' + fileId + ')');
        }
    }

    /**
     * Only guard 0 loads. No key is passed, so decodeInto unpacks the packed bytes without
     * deciphering.
     */
    final byte[] loadFile(int fileId, int groupId, int guard) {
        try {
            return guard != 0 ? null : this.loadFileData(fileId, (byte)52, groupId, null);
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.C(" + fileId + ',' + groupId + ',' + guard + ')');
        }
    }

    /**
     * Validates the ids, decodes the group if the entry is not cached, converts the entry to bytes
     * and then drops cached data as discardUnpacked says. Returns null for invalid ids or when no
     * packed bytes are available even after fetching.
     */
    private final byte[] loadFileData(int fileId, byte guard, int groupId, int[] key) {
        try {
            int check = -122 / ((guard - -55) / 53);
            // isValidFile runs ensureIndex first, so cache exists by the time it is indexed below.
            if (!this.isValidFile(groupId, false, fileId)) {
                return null;
            }

            // The || and && short-circuit: decodeInto runs only when the entry is missing, and
            // fetchPacked is called only after decoding from bytes already held fails, then
            // decoding is tried once more.
            if ((null == this.cache[groupId] || this.cache[groupId][fileId] == null) && !this.decodeInto(key, (byte)97, groupId, fileId)) {
                this.fetchPacked(0, groupId);
                if (!this.decodeInto(key, (byte)125, groupId, fileId)) {
                    return null;
                }
            }

            byte[] result = ArchiveCodec.toByteArray((byte)-104, false, this.cache[groupId][fileId]);
            // Mode 0 returns with the entry still cached; mode 2 drops the whole row; mode 1 drops
            // only this entry, and the row too when the group has a single slot.
            if (1 != this.discardUnpacked) {
                if (-3 != ~this.discardUnpacked) {
                    return result;
                }

                this.cache[groupId] = null;
                if (loginapplet.flowFlag == 0) {
                    return result;
                }
            }

            this.cache[groupId][fileId] = null;
            if (1 == this.index.fileSlotCounts[groupId]) {
                this.cache[groupId] = null;
            }

            return result;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.E(" + fileId + ',' + guard + ',' + groupId + ',' + (key != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Drops the static CRC table; the static initializer runs once per class load, so it does not
     * rebuild the table afterwards.
     */
    public static void clearCrcTable(int guard) {
        try {
            if (guard != 1) {
                clearCrcTable(-57);
            }

            crcTable = null;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.J(" + guard + ')');
        }
    }

    /**
     * Takes the group's packed bytes from store into packed[groupId]. A non-zero mode also sets
     * discardAfterUse. Bytes to be kept are stored through wrapBytes; bytes to be dropped after
     * one decode are kept as the store returned them.
     */
    private final void fetchPacked(int mode, int groupId) {
        try {
            if (mode != 0) {
                this.discardAfterUse = true;
            }

            if (!this.discardAfterUse) {
                this.packed[groupId] = loginapplet.wrapBytes(this.store.takeEntry(groupId, 0), false, mode + 12528);
                if (loginapplet.flowFlag == 0) {
                    return;
                }
            }

            this.packed[groupId] = this.store.takeEntry(groupId, mode + 0);
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.G(" + mode + ',' + groupId + ')');
        }
    }

    private ArchiveReader(ArchiveStore store, boolean discardAfterUse, int discardUnpacked) {
        try {
            // Only 0, 1 and 2 are accepted; -3 > ~discardUnpacked is discardUnpacked > 2. Nothing
            // is read from the store here; the index loads lazily in ensureIndex.
            if (discardUnpacked < 0 || -3 > ~discardUnpacked) {
                throw new IllegalArgumentException("js5: Invalid value " + discardUnpacked + " supplied for discardunpacked");
            } else {
                this.store = store;
                this.discardUnpacked = discardUnpacked;
                this.discardAfterUse = discardAfterUse;
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "t.<init>(" + (store != null ? "{...}" : "null") + ',' + discardAfterUse + ',' + discardUnpacked + ')');
        }
    }

    /**
     * Shared 256-entry lookup table built once in the static initializer below; clearCrcTable sets
     * it to null.
     */
    static int[] crcTable;

    // CRC-32 lookup table for the reflected polynomial
    static {
        crcTable = new int[256];

        // Each entry is its index put through eight shift steps, XORing in the constant whenever
        // the low bit is set; -2 == ~(value & 1) holds exactly when that bit is 1, and ~entry >
        // -257 is entry < 256.
        for (int entry = 0; ~entry > -257; ++entry) {
            int value = entry;

            for (int bit = 0; 8 > bit; ++bit) {
                if (-2 == ~(value & 1)) {
                    value = value >>> -762666655 ^ -306674912;
                } else {
                    value >>>= 1;
                }
            }

            crcTable[entry] = value;
        }

    }
}
