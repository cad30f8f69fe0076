final class Lookup {
	static int[] keyQueue = new int[128];
	// Java key code to key number 0-111, -1 for keys not tracked
	static int[] keyCodes = new int[521];
	private int[] keys;

	static {
		java.util.Arrays.fill(keyCodes, -1);
		String[] rows = { "1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM" };
		for (int row = 0; row < rows.length; row++) {
			for (int i = 0; i < rows[row].length(); i++) {
				keyCodes[rows[row].charAt(i)] = 16 * (row + 1) + i;
			}
		}
	}

	Lookup(int[] keys) {
		this.keys = keys;
	}

	// the index of key in the constructor's array, -1 when absent
	final int lookup(int dummy, int key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				return i;
			}
		}
		return -1;
	}

	static final void logMessage(String message, byte dummy) {
		System.out.println(message);
	}
}
