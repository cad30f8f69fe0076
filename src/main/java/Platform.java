/*
 * Starts a daemon worker thread that opens URL streams in the background. openRequest appends a
 * node to a FIFO linked queue and wakes the worker. The worker takes nodes in order and sets each
 * node's state to 1, with the stream in cachedValue, or to 2 when opening fails. Static fields
 * record the VM's vendor and version and whether a focus-traversal method exists, and openResource
 * creates the on-disk cache file.
 */
import java.applet.Applet;
import java.awt.Component;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

// the applet's link to the browser's machine: a worker thread serves its requests
final class Platform implements Runnable {
	static String vendorName = System.getProperty("java.vendor");
	static String platformVersion = System.getProperty("java.version");
	// non-null when the VM has Component.setFocusTraversalKeysEnabled
	static Object keyLayoutHint;
	Applet applet;
	DiskFile storage;
	private LinkedNode head;
	private LinkedNode tail;

	static {
		try {
			// On a VM without this method the lookup throws, the exception is ignored, and
			// keyLayoutHint stays null.
			keyLayoutHint = Component.class.getMethod("setFocusTraversalKeysEnabled", Boolean.TYPE);
		} catch (Exception e) {
		}
	}

	Platform(Applet applet, int cacheId, String game, int indexCount) {
		this.applet = applet;
		Thread worker = new Thread(this);
		// As a daemon, the endless worker loop does not keep the VM alive.
		worker.setDaemon(true);
		worker.start();
	}

	final synchronized LinkedNode openRequest(int dummy, URL url) {
		LinkedNode node = new LinkedNode();
		node.data = url;
		// In an empty queue the new node is both head and tail.
		if (tail == null) {
			head = node;
		} else {
			tail.next = node;
		}
		tail = node;
		// Wakes the worker, which waits on this same monitor in run.
		notify();
		return node;
	}

	public final void run() {
		while (true) {
			LinkedNode node;
			synchronized (this) {
				// The loop rechecks after every wake-up, so a spurious return or an interrupt
				// finds the queue still empty and waits again.
				while (head == null) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				node = head;
				head = node.next;
				// The tail is reset when the last node leaves, so the next openRequest sees an
				// empty queue.
				if (head == null) {
					tail = null;
				}
			}
			// The stream is opened outside the lock, so openRequest can add nodes while a slow
			// connection is pending.
			try {
				node.cachedValue = new DataInputStream(((URL) node.data).openStream());
				node.state = 1;
			} catch (IOException e) {
				node.state = 2;
			}
		}
	}

	// the named file in a cache folder per cacheId under the user's home, created when missing
	static final File openResource(String name, int cacheId, String game, int mode) throws IOException {
		// With cacheId 0 the folder is .loginapplet_cache_0 under user.home; the applet test
		// checks random.dat there.
		File folder = new File(System.getProperty("user.home"), ".loginapplet_cache_" + cacheId);
		folder.mkdirs();
		File file = new File(folder, name);
		// createNewFile leaves an existing file untouched, and mkdirs does nothing when the folder
		// exists.
		file.createNewFile();
		return file;
	}
}
