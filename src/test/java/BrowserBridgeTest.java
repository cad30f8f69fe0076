/*
 * Checks that window-function calls and script evaluations reach the page through JSObject, whose
 * lastCall records the latest call.
 */
import static org.junit.Assert.*;

import netscape.javascript.JSObject;

import org.junit.Test;

public class BrowserBridgeTest {
	@Test
	public void callsAndScriptsReachThePage() throws Throwable {
		BrowserBridge.callWindowFunction("loggedIn", null, (byte) 47);
		assertEquals("call loggedIn", JSObject.lastCall);
		BrowserBridge.evalScript("window.close()", -2291, null);
		assertEquals("eval window.close()", JSObject.lastCall);
		// With 46 instead of 47, the call returns null, makes no call, and lastCall keeps the
		// earlier eval.
		assertNull(BrowserBridge.callWindowFunction("skipped", null, (byte) 46));
		assertEquals("eval window.close()", JSObject.lastCall);
	}
}
