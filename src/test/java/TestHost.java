/*
 * Gives applet tests a web server on a free loopback port, which queues the first line of every
 * request and answers each one with the one-byte body "1". start sets the user home, shows a
 * loginapplet in a Frame under a stub whose code base and document base are both the given URL,
 * then polls until PackedIndex.timer is set.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.File;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// A web server on 127.0.0.1 that keeps each raw request line, and a host stub for applets.
final class TestHost {
	final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	final URL codeBase;

	TestHost() throws Exception {
		// Port 0 lets the system pick a free port, which then goes into codeBase.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		codeBase = new URL("http://127.0.0.1:" + server.getLocalPort() + "/");
		Thread thread = new Thread() {
			public void run() {
				while (true) {
					try (Socket socket = server.accept()) {
						// Only the request line is read, so tests can take it from the queue and
						// check its path and query.
						requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1")).readLine());
						OutputStream out = socket.getOutputStream();
						// Errors are swallowed per connection so the loop keeps accepting.
						out.write("HTTP/1.0 200 OK\r\nContent-Length: 1\r\n\r\n1".getBytes("ISO-8859-1"));
					} catch (Exception e) {
					}
				}
			}
		};
		// A daemon thread does not keep the JVM alive after the tests end.
		thread.setDaemon(true);
		thread.start();
	}

	// starts the applet as a host does, with its user home in home, and waits for its loop
	static loginapplet start(URL codeBase, File home) throws InterruptedException {
		// Set before the applet is built, so anything it reads from user.home sees this folder.
		System.setProperty("user.home", home.getPath());
		loginapplet applet = host(new loginapplet(), codeBase);
		Frame frame = new Frame("loginapplet");
		frame.add(applet);
		applet.setSize(400, 200);
		frame.pack();
		frame.setVisible(true);
		applet.init();
		applet.start();
		// Waits at most 500 × 10 ms, about five seconds, and returns even if the timer is still
		// null.
		for (int wait = 0; PackedIndex.timer == null && wait < 500; wait++) {
			Thread.sleep(10L);
		}
		return applet;
	}

	static <T extends Applet> T host(T applet, final URL codeBase) {
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			public String getParameter(String name) {
				// Every parameter lookup gets null, and the applet context is null too.
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		return applet;
	}
}
