/*
 * A particle of the login effect, with position, velocity, lifetime and a tick counter. init
 * starts a new life; update moves the particle one step by its velocity, and advance replaces the
 * velocity before that step. Static helpers serve loading and geometry: unpack opens a stored,
 * bzip2 or gzip container; buildFrame turns decoded sprite tables into a Bitmap; distanceTo
 * measures how far a point lies from a segment. mouseY holds the pointer's y, or -1 when the
 * pointer is gone.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

final class Particle {
	static int mouseY = -1;
	float x;
	float y;
	float velocityX;
	float velocityY;
	boolean sideChosen;
	boolean active;
	int tick;
	// in ticks
	int lifetime;

	/**
	 * Note the argument order: x, vy, sideChosen, vx, lifetime, y. tick restarts at 0, so the
	 * lifetime counts from this call.
	 */
	final void init(float x, float vy, boolean sideChosen, float vx, int lifetime, float y) {
		this.x = x;
		this.y = y;
		velocityX = vx;
		velocityY = vy;
		this.sideChosen = sideChosen;
		this.lifetime = lifetime;
		tick = 0;
	}

	// a free step
	final void update(byte dummy) {
		x += velocityX;
		y += velocityY;
	}

	final void advance(byte dummy, float vy, float vx) {
		velocityX = vx;
		velocityY = vy;
		update(dummy);
	}

	// distance from (px, py) to the segment from (x1, y1) to (x1 + dx, y1 + dy)
	static final float distanceTo(float py, int y1, int dx, float px, int x1, int dy, int dummy) {
		// t is the point's projection onto the segment as a fraction of its length. With dx and dy
		// both 0 the division gives NaN, and so does the result. Example: for the segment from
		// (0,0) to (10,0) and the point (5,3), t = 50/100 = 0.5, the closest point is (5,0), and
		// the distance is 3.
		float t = ((px - x1) * dx + (py - y1) * dy) / (dx * dx + dy * dy);
		// Clamping picks the nearer end when the projection falls outside. For the point (15,0), t
		// = 1.5 becomes 1, the closest point is (10,0), and the distance is 5.
		t = Math.max(0.0F, Math.min(1.0F, t));
		float ex = px - (x1 + t * dx);
		float ey = py - (y1 + t * dy);
		return (float) Math.sqrt(ex * ex + ey * ey);
	}

	// [type][int length][int unpacked length, when type is not 0][data]: 0 stored, 1 bzip2, 2 gzip
	static final byte[] unpack(boolean dummy, byte[] c) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
			int type = in.read();
			int length = in.readInt();
			// A stored group has an output of exactly the length field; a packed group reads its
			// unpacked size next. For example, 2,0,0,0,3,0,0,0,9 declares gzip, 3 packed bytes and
			// 9 unpacked.
			byte[] out = new byte[type == 0 ? length : in.readInt()];
			// The data starts after 1 type byte and 4 length bytes, plus 4 more when an unpacked
			// size is present. The view is limited to length bytes, so trailing bytes are not
			// read. Any type other than 1 or 2 is read as raw bytes.
			InputStream data = new ByteArrayInputStream(c, type == 0 ? 5 : 9, length);
			if (type == 1) {
				// the stored stream lacks its "BZh" magic and block-size digit
				data = new BZip2CompressorInputStream(new SequenceInputStream(new ByteArrayInputStream("BZh1".getBytes("US-ASCII")), data));
			} else if (type == 2) {
				data = new GZIPInputStream(data);
			}
			// readFully fails with EOFException when the stream yields fewer bytes than the
			// declared unpacked size.
			new DataInputStream(data).readFully(out);
			return out;
		} catch (IOException ex) {
			// Any IOException, including a corrupt stream or one that is too short, leaves as an
			// unchecked RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	// sprite 0 of the tables that ArchiveLoader.decodeSprites filled; the tables are dropped after
	static final Bitmap buildFrame(byte dummy) {
		Bitmap bitmap = new Bitmap();
		bitmap.maxWidth = ClientShell.spriteMaxWidth;
		bitmap.maxHeight = ClientState.spriteMaxHeight;
		bitmap.offsetX = ResourceArchive.spriteOffsetsX[0];
		bitmap.offsetY = RenderScratch.spriteOffsetsY[0];
		bitmap.width = LoginClient.spriteWidths[0];
		bitmap.height = ResourceArchive.spriteHeights[0];
		byte[] indexed = SpriteData.indexedPixels[0];
		bitmap.pixels = new int[indexed.length];
		for (int i = 0; i < indexed.length; i++) {
			// & 0xff turns the signed byte into a palette index from 0 to 255; a stored -56
			// selects entry 200.
			int color = SpritePalette.colors[indexed[i] & 0xff];
			// Alpha is applied only to non-zero colours, so colour 0 stays fully transparent. The
			// alpha byte is sign-extended, but << 24 keeps only its low 8 bits: -1 gives
			// 0xff000000.
			if (SpriteFlags.hasAlpha[0] && color != 0) {
				color |= ComponentRegistry.alphaData[0][i] << 24;
			}
			bitmap.pixels[i] = color;
		}
		// Every table is dropped after use, so each call needs a fresh ArchiveLoader.decodeSprites
		// first; a second call without one reads null tables.
		ResourceArchive.clearTables(-1);
		LoginClient.spriteWidths = null;
		RenderScratch.spriteOffsetsY = null;
		SpritePalette.colors = null;
		SpriteFlags.hasAlpha = null;
		SpriteData.indexedPixels = null;
		ComponentRegistry.alphaData = null;
		return bitmap;
	}
}
