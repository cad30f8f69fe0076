/*
 * Keeps shared static references, including a BigInteger public exponent of 65537; resetState sets
 * them all to null.
 */
import java.math.BigInteger;

final class KeyHolder {
	static volatile int syncCounter = 0;
	static Bitmap handle;
	static Platform activeSession;
	static BigInteger publicExponent = new BigInteger("65537");

	public static void resetState(int check) {
		try {
			// Whatever the check value, the exponent ends up null, because it is cleared again
			// below.
			if (check >= -62) {
				publicExponent = null;
			}
			handle = null;
			activeSession = null;
			publicExponent = null;
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(check).append(')').toString());
		}
	}
}
