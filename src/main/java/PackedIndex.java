import java.awt.Frame;

final class PackedIndex {
	Lookup[] frameSets;
	static int[] scratchInts;
	static Bitmap cacheEntry;
	static Frame appFrame;
	static long lastTime;
	static char[] charBuffer = new char[128];
	static StringBuffer logBuffer = new StringBuffer();
	static StringBuffer debugBuffer;
	static ComponentRegistry renderer;
	static int counter;
	private int[] labels;
	Lookup labelSet;
	int[][] indexLists;
	int[] sortedIds;
	private int[] secondValues;
	int[] firstValues;
	int[] spanLengths;
	int[] vertexCounts;
	int maxIndex;
	int checksum;
	int frameCount;
	private int[][] subFrameIds;
	static boolean enabled = true;

	// table-driven CRC-32 over data[start, end)
	static final int computeCrc(byte[] data, int mode, int end, int start) {
		int guard = loginapplet.flowGuard;
		try {
			int crc = -1;
			if (mode > -10) {
				computeCrc(null, -5, -120, 102);
			}
			int pos = start;
			do {
				if (~pos <= ~end) {
					break;
				}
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
			if (check != 25344) {
				return;
			}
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
			Lookup.keyCodes[46] = 72;
			Lookup.keyCodes[93] = 43;
			Lookup.keyCodes[92] = 74;
			Lookup.keyCodes[47] = 73;
			Lookup.keyCodes[44] = 71;
			Lookup.keyCodes[91] = 42;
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
			scratchInts = null;
			renderer = null;
			cacheEntry = null;
			logBuffer = null;
			debugBuffer = null;
			charBuffer = null;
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
			if (~formatVersion != -6 && formatVersion != 6) {
				throw new RuntimeException();
			}
			if (formatVersion >= 6) {
				reader.readInt((byte) -8);
			}
			int hasLabels = reader.readUnsignedByte(24326);
			frameCount = reader.readUnsignedShort(94);
			int running = 0;
			sortedIds = new int[frameCount];
			int maxId = -1;
			if (variant < 73) {
				computeCrc(null, -23, -36, -9);
			}
			int idx = 0;
			while (idx < frameCount) {
				sortedIds[idx] = running += reader.readUnsignedShort(93);
				if (~maxId > ~sortedIds[idx]) {
					maxId = sortedIds[idx];
				}
				idx++;
				if (guard != 0) {
					break;
				}
			}
			maxIndex = 1 + maxId;
			firstValues = new int[maxIndex];
			vertexCounts = new int[maxIndex];
			secondValues = new int[maxIndex];
			spanLengths = new int[maxIndex];
			indexLists = new int[maxIndex][];
			if (0 != hasLabels) {
				labels = new int[maxIndex];
				int resetIndex = 0;
				while (~resetIndex > ~maxIndex) {
					labels[resetIndex] = -1;
					resetIndex++;
					if (guard != 0) {
						break;
					}
				}
				int labelIndex = 0;
				while (~frameCount < ~labelIndex) {
					labels[sortedIds[labelIndex]] = reader.readInt((byte) -8);
					labelIndex++;
					if (guard != 0) {
						break;
					}
				}
				labelSet = new Lookup(labels);
			}
			int firstIndex = 0;
			while (frameCount > firstIndex) {
				firstValues[sortedIds[firstIndex]] = reader.readInt((byte) -8);
				firstIndex++;
				if (guard != 0) {
					break;
				}
			}
			int secondIndex = 0;
			while (~frameCount < ~secondIndex) {
				secondValues[sortedIds[secondIndex]] = reader.readInt((byte) -8);
				secondIndex++;
				if (guard != 0) {
					break;
				}
			}
			int countIndex = 0;
			while (frameCount > countIndex) {
				vertexCounts[sortedIds[countIndex]] = reader.readUnsignedShort(112);
				countIndex++;
				if (guard != 0) {
					break;
				}
			}
			int listIndex = 0;
			while (~frameCount < ~listIndex) {
				int frameId = sortedIds[listIndex];
				int count = vertexCounts[frameId];
				int delta = 0;
				indexLists[frameId] = new int[count];
				int maxValue = -1;
				int entryIndex = 0;
				while (entryIndex < count) {
					int[] entries = indexLists[frameId];
					int value = delta + reader.readUnsignedShort(69);
					delta = value;
					entries[entryIndex] = value;
					int copy = value;
					if (copy > maxValue) {
						maxValue = copy;
					}
					entryIndex++;
					if (guard != 0) {
						break;
					}
				}
				spanLengths[frameId] = 1 + maxValue;
				// a dense 0..n-1 list is implied and not stored
				if (~count == ~(maxValue - -1)) {
					indexLists[frameId] = null;
				}
				listIndex++;
				if (guard != 0) {
					break;
				}
			}
			if (0 != hasLabels) {
				frameSets = new Lookup[maxId + 1];
				subFrameIds = new int[1 + maxId][];
				int frameIndex = 0;
				while (frameCount > frameIndex) {
					int frameId = sortedIds[frameIndex];
					int count = vertexCounts[frameId];
					subFrameIds[frameId] = new int[spanLengths[frameId]];
					int slot = 0;
					while (~slot > ~spanLengths[frameId]) {
						subFrameIds[frameId][slot] = -1;
						slot++;
						if (guard != 0) {
							break;
						}
					}
					int entry = 0;
					while (~count < ~entry) {
						int target;
						if (null == indexLists[frameId]) {
							target = entry;
							if (guard != 0) {
								target = indexLists[frameId][entry];
							}
						} else {
							target = indexLists[frameId][entry];
						}
						subFrameIds[frameId][target] = reader.readInt((byte) -8);
						entry++;
						if (guard != 0) {
							break;
						}
					}
					frameSets[frameId] = new Lookup(subFrameIds[frameId]);
					frameIndex++;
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
			checksum = computeCrc(data, -10, data.length, 0);
			parseIndex((byte) 126, data);
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e,
					new StringBuffer().append("ha.<init>(").append(data != null ? "{...}" : "null").append(')')
							.toString());
		}
	}

	static {
		debugBuffer = logBuffer;
	}
}
