/*
 * Checks UiSkin.reportError against a local HTTP server at the code base. The GET to
 * clienterror.ws carries the VM vendor, the wrapped context, the stack line and the extra text,
 * with colons escaped as %3a. Reporting to a closed port must return without throwing.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ErrorReportTest {
	@Test
	public void reportReachesTheCodeBaseServer() throws Exception {
		TestHost host = new TestHost();
		SpriteBase.platform = new Platform(TestHost.host(new Applet(), host.codeBase), 0, "loginapplet", 0);
		// The wrapping puts "t.C(1)" first in the reported message.
		WrappedException error = ResetHelper.wrapException(new IllegalStateException("boom"), "t.C(1)");
		UiSkin.reportError(error, "while: loading", (byte) -50);
		String request = host.requests.poll(5, TimeUnit.SECONDS);
		assertTrue(request, request.startsWith("GET /clienterror.ws?c=0&u=0&v1=" + Platform.vendorName + "&v2="));
		assertTrue(request, request.contains("&e=t.C(1) | ErrorReportTest.reportReachesTheCodeBaseServer%3a"));
		assertTrue(request, request.endsWith("| java.lang.IllegalStateException%3a boom | while%3a loading HTTP/1.1"));
	}

	@Test
	public void reportReturnsWhenTheServerIsGone() throws Exception {
		// Binding and then closing leaves a port with nothing listening.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		URL codeBase = new URL("http://127.0.0.1:" + closed.getLocalPort() + "/");
		SpriteBase.platform = new Platform(TestHost.host(new Applet(), codeBase), 0, "loginapplet", 0);
		UiSkin.reportError(null, "lost", (byte) -50);
	}
}
