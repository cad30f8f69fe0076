import java.applet.Applet;

public final class loginapplet extends Applet {
	static int controlFlag;
	static int flowFlag;
	static int flowGuard;
	static Object inputLock = new Object();
	static Object syncLock = new Object();
	static KeyHandler inputListener = new KeyHandler();
	int cacheId;

	final void initApplet(int count, int height, int width, int mode, byte dummy) {
	}

	// the bytes in direct memory
	static final Object wrapBytes(byte[] data, boolean copy, int tag) {
		if (data == null) {
			return null;
		}
		NativeBuffer buffer = new NativeBuffer();
		buffer.writeBytes(data, (byte) -67);
		return buffer;
	}
}
