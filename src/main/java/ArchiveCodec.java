/*
 * Turns a held entry back into bytes: null stays null, a byte array is returned as is or copied
 * through ResetHelper.copyBytes when copy is true, and any other object is cast to BaseStream and
 * read.
 */
import java.util.Random;

final class ArchiveCodec {
	static int lineStartX;
	static Random random = new Random();

	// the inverse of loginapplet.wrapBytes
	static final byte[] toByteArray(byte dummy, boolean copy, Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof byte[]) {
			return copy ? ResetHelper.copyBytes((byte[]) o, -1) : (byte[]) o;
		}
		return ((BaseStream) o).readBytes((byte) -100);
	}
}
