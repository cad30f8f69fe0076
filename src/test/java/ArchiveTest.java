/*
 * Builds archives byte by byte in the container, index and sprite formats that the loader reads.
 * It then checks file and name lookups, sprite decoding into a Bitmap, the message for a group
 * that fails to unpack, the direct-memory wrapper, and XTEA deciphering.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Test;

public class ArchiveTest {
	static final String[] TEXTS = { "alpha", "bravo!", "c" };

	// [type][length][unpacked length, when packed][data]; bzip2 goes without "BZh" and its digit
	static byte[] container(int type, byte[] data) throws IOException {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		if (type == 0) {
			packed.write(data);
		} else {
			// bzip2 block size 1 produces the "BZh1" header that unpack puts back.
			try (java.io.OutputStream out = type == 1 ? new BZip2CompressorOutputStream(packed, 1) : new GZIPOutputStream(packed)) {
				out.write(data);
			}
		}
		byte[] body = packed.toByteArray();
		if (type == 1) {
			// Removes the 4 header bytes.
			body = Arrays.copyOfRange(body, 4, body.length);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(type);
		// The length is the packed body size. A stored group of 10 bytes becomes 0, then 0,0,0,10,
		// then the 10 bytes: 15 bytes in all.
		out.writeInt(body.length);
		if (type != 0) {
			out.writeInt(data.length);
		}
		out.write(body);
		return bytes.toByteArray();
	}

	// index format 6 with names: group i is named groups[i] and holds the files named files[i]
	static byte[] index(String[] groups, String[][] files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(6);
		out.writeInt(1);
		out.write(1);
		out.writeShort(groups.length);
		for (int i = 0; i < groups.length; i++) {
			// Ids are stored as differences: 0, 1, 1 give groups 0, 1 and 2.
			out.writeShort(i == 0 ? 0 : 1);
		}
		for (String group : groups) {
			// The test finds "TEXTS" under the hash of "texts", so name lookups ignore case.
			out.writeInt(group.hashCode());
		}
		for (int i = 0; i < 2 * groups.length; i++) {
			out.writeInt(0);
		}
		for (String[] names : files) {
			out.writeShort(names.length);
		}
		for (String[] names : files) {
			for (int i = 0; i < names.length; i++) {
				// File ids within a group are stored as differences, like the group ids.
				out.writeShort(i == 0 ? 0 : 1);
			}
		}
		for (String[] names : files) {
			for (String name : names) {
				out.writeInt(name.hashCode());
			}
		}
		return bytes.toByteArray();
	}

	// one sprite of w x h palette indices, with its alpha when alpha is not null
	static byte[] sprite(int format, int w, int h, byte[] indices, byte[] alpha, int[] palette) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(format);
		out.write(indices);
		if (alpha != null) {
			out.write(alpha);
		}
		// Entry 0 is not written. Each colour is written as its high byte, then its low 16 bits:
		// 0x445566 becomes 0x44, then 0x5566.
		for (int i = 1; i < palette.length; i++) {
			out.write(palette[i] >> 16);
			out.writeShort(palette[i]);
		}
		// For a 3 by 2 sprite these give a frame of 7 by 4, as the logo test expects.
		out.writeShort(w + 4);
		out.writeShort(h + 2);
		out.write(palette.length - 1);
		// Offsets 1 and 2, then width and height, then a final 1; the logo test reads back offsets
		// 1 and 2.
		for (int value : new int[] { 1, 2, w, h, 1 }) {
			out.writeShort(value);
		}
		return bytes.toByteArray();
	}

	// TEXTS split over two chunks, each chunk holding every file's part in turn
	static byte[] chunkedGroup() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ByteArrayOutputStream tableBytes = new ByteArrayOutputStream();
		DataOutputStream table = new DataOutputStream(tableBytes);
		for (int chunk = 0; chunk < 2; chunk++) {
			int previous = 0;
			for (String text : TEXTS) {
				// "bravo!" splits into "bra" and "vo!", and "c" into "" and "c".
				String part = chunk == 0 ? text.substring(0, text.length() / 2) : text.substring(text.length() / 2);
				data.write(part.getBytes("US-ASCII"));
				// Sizes are differences within a chunk: chunk 0 holds "al", "bra" and "", so 2, 1,
				// -3; chunk 1 holds "pha", "vo!" and "c", so 3, 0, -2.
				table.writeInt(part.length() - previous);
				previous = part.length();
			}
		}
		data.write(tableBytes.toByteArray());
		// The trailing byte is the chunk count, 2.
		data.write(2);
		return data.toByteArray();
	}

	@Test
	public void loadsFilesAndSpritesFromAnArchive() throws Exception {
		// Palette index 2 is black, 0, which decoding stores as 1.
		int[] palette = { 0, 0xff0000, 0x000000, 0x00ff00 };
		byte[] logo = sprite(0, 3, 2, new byte[] { 0, 1, 2, 3, 1, 0 }, null, palette);
		byte[] packed = "packed with bzip2".getBytes("US-ASCII");
		// Three groups: "texts" with files a, b and c, and two groups holding a single file named
		// "".
		byte[] index = container(0, index(new String[] { "texts", "logo", "packed" },
				new String[][] { { "a", "b", "c" }, { "" }, { "" } }));
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		archive.write(index);
		// Group data follows the index in id order.
		archive.write(container(2, chunkedGroup()));
		archive.write(container(0, logo));
		archive.write(container(1, packed));
		ArchiveReader loader = new ArchiveReader(archive.toByteArray(), false, false);

		for (int file = 0; file < 3; file++) {
			// Each file is rebuilt by joining its parts from both chunks.
			assertEquals(TEXTS[file], new String(loader.loadFile(file, 0, 0), "US-ASCII"));
		}
		assertEquals(0, loader.findGroupId("TEXTS", false));
		assertEquals(2, loader.findFileId("C", -1, 0));
		// The bzip2 group comes back exactly, with its header restored.
		assertArrayEquals(packed, loader.loadGroupByName((byte) -100, "Packed"));
		assertEquals(-1, loader.findGroupId("nothing", false));
		assertEquals(-1, loader.findFileId("d", -1, 0));
		assertNull(loader.loadGroupByName((byte) -100, "nothing"));

		Bitmap bitmap = SpriteBase.getSprite(0, 1, (byte) -8, loader);
		// palette colour 0 is stored as 1, so that only index 0 is transparent
		assertArrayEquals(new int[] { 0, 0xff0000, 1, 0x00ff00, 0xff0000, 0 }, bitmap.pixels);
		assertEquals(Arrays.asList(3, 2, 1, 2, 7, 4), Arrays.asList(bitmap.width, bitmap.height, bitmap.offsetX,
				bitmap.offsetY, bitmap.maxWidth, bitmap.maxHeight));

		CRC32 crc = new CRC32();
		crc.update(index);
		// The checksum is the CRC32 of the index container's bytes, taken as a signed int.
		assertEquals((int) crc.getValue(), new PackedIndex(index).checksum);
	}

	@Test
	public void readsColumnMajorSpritesWithAlpha() throws Exception {
		// Format 3 stores indices column by column. The 2 by 2 indices 0,1,2,1 become rows 0,2 and
		// 1,1, and the alpha values 5,6,7,-1 become rows 5,7 and 6,-1.
		ArchiveLoader.decodeSprites(false, sprite(3, 2, 2, new byte[] { 0, 1, 2, 1 }, new byte[] { 5, 6, 7, -1 },
				new int[] { 0, 0x112233, 0x445566 }));
		// Pixel 0 uses colour 0 and gets no alpha. Alpha -1 gives 0xff in the top byte.
		assertArrayEquals(new int[] { 0, 0x07445566, 0x06112233, 0xff112233 }, Particle.buildFrame((byte) -47).pixels);
		assertNull(SpriteData.indexedPixels);
	}

	@Test
	public void aGroupThatDoesNotUnpackNamesItsData() throws Exception {
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		archive.write(container(0, index(new String[] { "bad" }, new String[][] { { "" } })));
		// A gzip header claiming 3 packed bytes and 9 unpacked bytes, followed by 1,2,3, which is
		// not a gzip stream.
		archive.write(new byte[] { 2, 0, 0, 0, 3, 0, 0, 0, 9, 1, 2, 3 });
		try {
			new ArchiveReader(archive.toByteArray(), false, false).loadFile(0, 0, 0);
			fail();
		} catch (WrappedException e) {
			assertTrue(e.message, e.message.startsWith("T3 - false,0,12,"));
		}
	}

	@Test
	public void directMemoryGivesTheBytesBack() {
		byte[] bytes = { 1, 2, 3, -4 };
		Object wrapped = loginapplet.wrapBytes(bytes, false, 12528);
		assertTrue(wrapped instanceof NativeBuffer);
		// The round trip includes a negative byte.
		assertArrayEquals(bytes, ArchiveCodec.toByteArray((byte) -104, false, wrapped));
		assertNull(ArchiveCodec.toByteArray((byte) -104, false, loginapplet.wrapBytes(null, false, 12528)));
	}

	@Test
	public void decipherUndoesXtea() {
		BitReader reader = new BitReader(new byte[] { 9, 0x49, 0x7d, (byte) 0xf3, (byte) 0xd0, 0x72, 0x61, 0x2c, (byte) 0xb5, 9 });
		// Only the 8 bytes between the two 9s are deciphered, as one 64-bit block; the outer bytes
		// show nothing outside that block changes.
		reader.decipher(new int[] { 0x00010203, 0x04050607, 0x08090a0b, 0x0c0d0e0f }, 10, 0, 1);
		assertEquals("\tABCDEFGH\t", new String(reader.data));
	}
}
