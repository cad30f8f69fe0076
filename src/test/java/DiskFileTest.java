/*
 * Covers DiskFile's size limit and ImageTintBase.readFileBytes. Writing past the limit throws
 * EOFException, and the file is reopened empty. A read gives the first n bytes, or null when the
 * file is shorter or missing.
 */
import static org.junit.Assert.*;

import java.io.EOFException;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aFilePastItsLimitStartsEmpty() throws Exception {
		File file = folder.newFile("random.dat");
		DiskFile disk = new DiskFile(file, "rw", 10L);
		disk.write(new byte[8], 0, 8, 0);
		try {
			// After 8 bytes, 3 more would reach 11, past the limit of 10.
			disk.write(new byte[3], 0, 3, 0);
			fail();
		} catch (EOFException expected) {
		}
		disk.close((byte) 89);
		disk = new DiskFile(file, "rw", 10L);
		assertEquals(0L, disk.length((byte) 100));
		disk.close((byte) 89);
	}

	@Test
	public void readsAFileOrGivesNull() throws Exception {
		File file = folder.newFile("data");
		java.nio.file.Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// Asking for 2 of 3 bytes gives the first 2.
		assertArrayEquals(new byte[] { 1, 2 }, ImageTintBase.readFileBytes(255, 2, file));
		// Asking for 4 bytes from a 3-byte file gives null.
		assertNull(ImageTintBase.readFileBytes(255, 4, file));
		assertNull(ImageTintBase.readFileBytes(255, 1, new File(folder.getRoot(), "missing")));
	}
}
