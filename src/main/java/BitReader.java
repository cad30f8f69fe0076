/**
 * Reads and writes a byte array through one cursor, position, which each call moves on by the
 * width it handles: signed or unsigned bytes and big-endian 16-, 24- and 32-bit values, where a
 * position out of range throws ArrayIndexOutOfBoundsException. The int constructor takes its
 * buffer from ArchiveLoader.takeBuffer. decipher undoes 32-round XTEA in place over the whole
 * 8-byte blocks from start and restores position when done; sum starts at 0xc6ef3720, which is 32
 * times 0x9e3779b9 wrapped to 32 bits. For example, start 5 and end 30 give three blocks, bytes 5
 * to 28, and leave byte 29 untouched.
 */
final class BitReader {
	static boolean[] keyStates = new boolean[112];
	byte[] data;
	int position;

	BitReader(byte[] data) {
		this.data = data;
	}

	BitReader(int size) {
		data = ArchiveLoader.takeBuffer(-12679, size);
	}

	final int readUnsignedByte(int dummy) {
		return data[position++] & 0xff;
	}

	final byte readByte(int dummy) {
		return data[position++];
	}

	final int readUnsignedShort(int dummy) {
		position += 2;
		return (data[position - 2] & 0xff) << 8 | data[position - 1] & 0xff;
	}

	final int readMedium(int dummy) {
		position += 3;
		return (data[position - 3] & 0xff) << 16 | (data[position - 2] & 0xff) << 8 | data[position - 1] & 0xff;
	}

	final int readInt(byte dummy) {
		position += 4;
		return (data[position - 4] & 0xff) << 24 | (data[position - 3] & 0xff) << 16 | (data[position - 2] & 0xff) << 8
				| data[position - 1] & 0xff;
	}

	final void putByte(int value, int dummy) {
		data[position++] = (byte) value;
	}

	final void putInt(byte dummy, int value) {
		data[position++] = (byte) (value >> 24);
		data[position++] = (byte) (value >> 16);
		data[position++] = (byte) (value >> 8);
		data[position++] = (byte) value;
	}

	// XTEA decipher, 32 rounds, of the whole 8-byte blocks in [start, end)
	final void decipher(int[] key, int end, int dummy, int start) {
		int saved = position;
		position = start;
		for (int block = (end - start) / 8; block > 0; block--) {
			int v0 = readInt((byte) 0);
			int v1 = readInt((byte) 0);
			int sum = 0xc6ef3720;
			for (int round = 0; round < 32; round++) {
				v1 -= (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + key[sum >>> 11 & 3];
				sum -= 0x9e3779b9;
				v0 -= (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + key[sum & 3];
			}
			position -= 8;
			putInt((byte) 0, v0);
			putInt((byte) 0, v1);
		}
		position = saved;
	}
}
