final class StringHashing {
	static int colorMode;

	// archive names are stored as these hashes
	static final int hash(byte dummy, String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + UiSkin.toCp1252Byte(58, s.charAt(i));
		}
		return h;
	}
}
