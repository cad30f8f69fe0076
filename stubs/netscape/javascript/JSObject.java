// Stand-in for the browser page that BrowserBridge talks to: this machine has no browser hosting
// the applet. It prints what the page was asked to do and keeps the last request.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
	public static String lastCall;

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String name, Object[] args) {
		return ask("call " + name);
	}

	public Object eval(String script) {
		return ask("eval " + script);
	}

	private static Object ask(String request) {
		System.out.println("page: " + request);
		lastCall = request;
		return null;
	}
}
