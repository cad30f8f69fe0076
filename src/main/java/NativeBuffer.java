/*
 * Copies a byte array into a direct ByteBuffer and later copies it back out into a new array sized
 * to the buffer's full capacity.
 */
import java.nio.ByteBuffer;

final class NativeBuffer extends BaseStream {
	private ByteBuffer buffer;

	final void writeBytes(byte[] data, byte flag) {
		try {
			// Each write allocates a new buffer sized exactly to the data and replaces the
			// previous one, so a read must follow at least one write.
			buffer = ByteBuffer.allocateDirect(data.length);
			buffer.position(0);
			buffer.put(data);
			if (flag != -67) {
				writeBytes(null, (byte) 95);
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}

	final byte[] readBytes(byte mode) {
		try {
			byte[] result = new byte[buffer.capacity()];
			buffer.position(0);
			buffer.get(result);
			if (mode >= -55) {
				writeBytes(null, (byte) -14);
			}
			return result;
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
