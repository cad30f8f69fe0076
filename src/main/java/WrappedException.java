/**
 * An unchecked exception carrying a cause and a context message, which tests read through its
 * message field. It also holds the snapshot of the mouse y and a two-term dot product helper.
 */
final class WrappedException extends RuntimeException {
	static int savedMouseY;
	Throwable cause;
	String message;

	WrappedException(Throwable cause, String message) {
		this.cause = cause;
		this.message = message;
	}

	static final float dotProduct(int dummy, float a, float b, float c, float d) {
		return a * b + c * d;
	}
}
