/*
 * Parses an archive index. The constructor stores the CRC-32 of the raw bytes as checksum, then
 * unpacks the data and builds per-group tables: ids, CRCs, a second int, file counts, file id
 * lists and, optionally, name hashes with Lookup tables over them. Group ids and file ids are
 * delta encoded, and every table is sized to the largest id plus one so it can be indexed directly
 * by id. The class also holds static client state, including key code table setup, a glow gradient
 * and shared buffers, which clearStatics releases.
 */
import java.awt.Frame;

final class PackedIndex {
	Lookup[] fileNameLookups;
	static int[] glowGradient;
	static Bitmap cacheEntry;
	static Frame appFrame;
	static long lastTime;
	static char[] charBuffer = new char[128];
	static StringBuffer logBuffer = new StringBuffer();
	static StringBuffer debugBuffer;
	static ComponentRegistry timer;
	static int counter;
	/**
	 * Name hash for each group id, with -1 in slots that have no group.
	 */
	private int[] groupNameHashes;
	Lookup groupNameLookup;
	/**
	 * For each group, its file ids in order, or null when they are exactly 0..count-1.
	 */
	int[][] fileIds;
	int[] groupIds;
	private int[] secondValues;
	int[] groupCrcs;
	/**
	 * Largest file id in each group plus one; this sizes that group's name hash array.
	 */
	int[] fileSlotCounts;
	int[] fileCounts;
	/**
	 * Largest group id plus one, which is the length of every per-group table.
	 */
	int groupSlotCount;
	int checksum;
	int groupCount;
	private int[][] fileNameHashes;
	static boolean enabled = true;

	// table-driven CRC-32 over data[start, end)
	static final int computeCrc(byte[] data, int mode, int end, int start) {
		int guard = loginapplet.flowGuard;
		try {
			// The register starts as all ones and is inverted on return, so an empty range returns
			// 0.
			int crc = -1;
			if (mode > -10) {
				computeCrc(null, -5, -120, 102);
			}
			int pos = start;
			do {
				// ~pos <= ~end is the same as pos >= end, so end is exclusive.
				if (~pos <= ~end) {
					break;
				}
				// A shift by -1190420536 uses only its low five bits, which equal 8. The step is
				// therefore crc >>> 8 xored with the table entry for the low byte of data[pos] ^
				// crc.
				crc = crc >>> -1190420536 ^ ArchiveReader.crcTable[0xff & (data[pos] ^ crc)];
				pos++;
			} while (guard == 0);
			return ~crc;
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e,
					new StringBuffer().append("").append(data != null ? "{...}" : "null").append(',').append(mode)
							.append(',').append(end).append(',').append(start).append(')').toString());
		}
	}

	// key code remapping differs for Microsoft VMs
	static final void initKeyTable(int check) {
		int guard = loginapplet.flowGuard;
		try {
			// Only the check value 25344 performs the remapping.
			if (check != 25344) {
				return;
			}
			// 0 != ~indexOf is indexOf != -1. A vendor name containing microsoft in any case takes
			// this branch and returns before the assignments below.
			if (0 != ~Platform.vendorName.toLowerCase().indexOf("microsoft")) {
				Lookup.keyCodes[222] = 59;
				Lookup.keyCodes[187] = 27;
				Lookup.keyCodes[186] = 57;
				Lookup.keyCodes[191] = 73;
				Lookup.keyCodes[219] = 42;
				Lookup.keyCodes[220] = 74;
				Lookup.keyCodes[188] = 71;
				Lookup.keyCodes[190] = 72;
				Lookup.keyCodes[221] = 43;
				Lookup.keyCodes[223] = 28;
				Lookup.keyCodes[189] = 26;
				Lookup.keyCodes[192] = 58;
				if (guard == 0) {
					return;
				}
			}
			// Other vendors map to the same target values from different indices; for example,
			// target 72 comes from index 46 here instead of 190.
			Lookup.keyCodes[46] = 72;
			Lookup.keyCodes[93] = 43;
			Lookup.keyCodes[92] = 74;
			Lookup.keyCodes[47] = 73;
			Lookup.keyCodes[44] = 71;
			Lookup.keyCodes[91] = 42;
			// With no layout hint, 222 and 192 map to 59 and 58. With a hint, 520 becomes 59 and
			// 222 and 192 move to 58 and 28.
			if (null == Platform.keyLayoutHint) {
				Lookup.keyCodes[222] = 59;
				Lookup.keyCodes[192] = 58;
				if (guard != 0) {
					Lookup.keyCodes[520] = 59;
					Lookup.keyCodes[222] = 58;
					Lookup.keyCodes[192] = 28;
				}
			} else {
				Lookup.keyCodes[520] = 59;
				Lookup.keyCodes[222] = 58;
				Lookup.keyCodes[192] = 28;
			}
			Lookup.keyCodes[45] = 26;
			Lookup.keyCodes[59] = 57;
			Lookup.keyCodes[61] = 27;
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(check).append(')').toString());
		}
	}

	public static void clearStatics(int check) {
		try {
			glowGradient = null;
			timer = null;
			cacheEntry = null;
			logBuffer = null;
			debugBuffer = null;
			charBuffer = null;
			// appFrame is cleared only for the check value 192; the other references are dropped
			// regardless.
			if (check != 192) {
				return;
			}
			appFrame = null;
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(check).append(')').toString());
		}
	}

	private final void parseIndex(byte variant, byte[] data) {
		int guard = loginapplet.flowGuard;
		try {
			BitReader reader = new BitReader(Particle.unpack(true, data));
			int formatVersion = reader.readUnsignedByte(24326);
			// ~v != -6 is the same as v != 5, so only format versions 5 and 6 pass; anything else
			// throws and is wrapped below.
			if (~formatVersion != -6 && formatVersion != 6) {
				throw new RuntimeException();
			}
			// Version 6 has an extra int after the version byte, which is read and discarded.
			if (formatVersion >= 6) {
				reader.readInt((byte) -8);
			}
			// A nonzero flag means group and file name hashes follow later in the data.
			int hasNames = reader.readUnsignedByte(24326);
			groupCount = reader.readUnsignedShort(94);
			int running = 0;
			groupIds = new int[groupCount];
			int maxId = -1;
			if (variant < 73) {
				computeCrc(null, -23, -36, -9);
			}
			int idx = 0;
			while (idx < groupCount) {
				// Group ids are delta encoded: each short adds to the running total, so deltas 0,
				// 3, 1 give ids 0, 3, 4.
				groupIds[idx] = running += reader.readUnsignedShort(93);
				// ~maxId > ~id means id > maxId, so the largest id is tracked to size the tables.
				if (~maxId > ~groupIds[idx]) {
					maxId = groupIds[idx];
				}
				idx++;
				if (guard != 0) {
					break;
				}
			}
			// Tables are indexed by group id, not by position. With ids 0, 3, 4 they have 5 slots,
			// and slots 1 and 2 stay unused.
			groupSlotCount = 1 + maxId;
			groupCrcs = new int[groupSlotCount];
			fileCounts = new int[groupSlotCount];
			secondValues = new int[groupSlotCount];
			fileSlotCounts = new int[groupSlotCount];
			fileIds = new int[groupSlotCount][];
			if (0 != hasNames) {
				groupNameHashes = new int[groupSlotCount];
				int resetIndex = 0;
				while (~resetIndex > ~groupSlotCount) {
					groupNameHashes[resetIndex] = -1;
					resetIndex++;
					if (guard != 0) {
						break;
					}
				}
				// Each section stores one value per group in groupIds order, so every loop writes
				// through groupIds[i]; the read order must match the layout of the data.
				int nameIndex = 0;
				while (~groupCount < ~nameIndex) {
					groupNameHashes[groupIds[nameIndex]] = reader.readInt((byte) -8);
					nameIndex++;
					if (guard != 0) {
						break;
					}
				}
				groupNameLookup = new Lookup(groupNameHashes);
			}
			// The group CRCs come first, then one more int per group, then the per-group file
			// counts.
			int crcIndex = 0;
			while (groupCount > crcIndex) {
				groupCrcs[groupIds[crcIndex]] = reader.readInt((byte) -8);
				crcIndex++;
				if (guard != 0) {
					break;
				}
			}
			int secondIndex = 0;
			while (~groupCount < ~secondIndex) {
				secondValues[groupIds[secondIndex]] = reader.readInt((byte) -8);
				secondIndex++;
				if (guard != 0) {
					break;
				}
			}
			int countIndex = 0;
			while (groupCount > countIndex) {
				fileCounts[groupIds[countIndex]] = reader.readUnsignedShort(112);
				countIndex++;
				if (guard != 0) {
					break;
				}
			}
			int listIndex = 0;
			while (~groupCount < ~listIndex) {
				int groupId = groupIds[listIndex];
				int count = fileCounts[groupId];
				// File ids are delta encoded within each group, starting again from 0, so deltas
				// 0, 2, 3 give ids 0, 2, 5.
				int delta = 0;
				fileIds[groupId] = new int[count];
				int maxValue = -1;
				int entryIndex = 0;
				while (entryIndex < count) {
					int value = delta + reader.readUnsignedShort(69);
					delta = value;
					fileIds[groupId][entryIndex] = value;
					if (value > maxValue) {
						maxValue = value;
					}
					entryIndex++;
					if (guard != 0) {
						break;
					}
				}
				// With ids 0, 2, 5 the slot count is 6, which differs from the count of 3, so the
				// list is kept. An empty group gets a slot count of 0, counts as dense, and its
				// list becomes null.
				fileSlotCounts[groupId] = 1 + maxValue;
				// a dense 0..n-1 list is implied and not stored
				if (~count == ~(maxValue - -1)) {
					fileIds[groupId] = null;
				}
				listIndex++;
				if (guard != 0) {
					break;
				}
			}
			if (0 != hasNames) {
				// The name tables use maxId + 1 slots, the same as groupSlotCount.
				fileNameLookups = new Lookup[maxId + 1];
				fileNameHashes = new int[1 + maxId][];
				int nameGroupIndex = 0;
				while (groupCount > nameGroupIndex) {
					int groupId = groupIds[nameGroupIndex];
					int count = fileCounts[groupId];
					fileNameHashes[groupId] = new int[fileSlotCounts[groupId]];
					int slot = 0;
					while (~slot > ~fileSlotCounts[groupId]) {
						// File slots that have no name keep -1.
						fileNameHashes[groupId][slot] = -1;
						slot++;
						if (guard != 0) {
							break;
						}
					}
					int entry = 0;
					while (~count < ~entry) {
						int target;
						// When the id list was dropped as dense, the entry index is the file id
						// itself.
						if (null == fileIds[groupId]) {
							target = entry;
							if (guard != 0) {
								target = fileIds[groupId][entry];
							}
						} else {
							target = fileIds[groupId][entry];
						}
						fileNameHashes[groupId][target] = reader.readInt((byte) -8);
						entry++;
						if (guard != 0) {
							break;
						}
					}
					// Each group gets its own Lookup over its file name hashes, reached by group
					// id.
					fileNameLookups[groupId] = new Lookup(fileNameHashes[groupId]);
					nameGroupIndex++;
					if (guard != 0) {
						break;
					}
				}
			}
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e,
					new StringBuffer().append("").append(variant).append(',').append(data != null ? "{...}" : "null")
							.append(')').toString());
		}
	}

	PackedIndex(byte[] data) {
		try {
			// The checksum covers the whole raw array before unpacking. A null array fails here
			// and is rethrown through the wrapper.
			checksum = computeCrc(data, -10, data.length, 0);
			parseIndex((byte) 126, data);
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e,
					new StringBuffer().append("ha.<init>(").append(data != null ? "{...}" : "null").append(')')
							.toString());
		}
	}

	static {
		// debugBuffer starts as the same object as logBuffer, so appends through either one are
		// seen through both.
		debugBuffer = logBuffer;
	}
}
