import java.io.EOFException;
import java.io.File;
import java.io.IOException;

final class LoginClient {
	static int mouseX = -1;
	static int[] spriteWidths;

	// the first length bytes of the file; a short file is an EOFException
	static final void readFully(byte[] bytes, File file, byte dummy, int length) throws IOException {
		DiskFile disk = new DiskFile(file, "r", -1L);
		try {
			for (int offset = 0; offset < length;) {
				int read = disk.read(bytes, 0, length - offset, offset);
				if (read < 0) {
					throw new EOFException();
				}
				offset += read;
			}
		} finally {
			disk.close((byte) 89);
		}
	}
}
