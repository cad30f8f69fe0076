/**
 * Holds the standard Base64 alphabet, 64 chars in order, so index n gives the character for the
 * 6-bit value n.
 */
final class Base64Alphabet {
	static int clientId;
	static char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
}
