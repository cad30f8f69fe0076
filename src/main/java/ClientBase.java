/**
 * Keeps the mode value that loginapplet.initApplet stores at start-up.
 */
class ClientBase {
	static int mode;
}
