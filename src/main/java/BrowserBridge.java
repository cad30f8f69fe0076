/*
 * Runs JavaScript in the page that hosts an applet through the netscape.javascript JSObject
 * window. One method calls a named window function and the other evaluates a script string.
 */
import java.applet.Applet;

import netscape.javascript.JSObject;

final class BrowserBridge {
	final static Object callWindowFunction(String functionName, Applet applet, byte mode) throws Throwable {
		try {
			// A mode of 46 or less skips the call and returns null.
			if (mode <= 46) {
				return null;
			}
			return JSObject.getWindow(applet).call(functionName, null);
		} catch (RuntimeException e) {
			throw e;
		}
	}

	final static void evalScript(String script, int code, Applet applet) throws Throwable {
		try {
			JSObject.getWindow(applet).eval(script);
			if (code == -2291) {
				return;
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
