/**
 * Holds static input-related state and replaceText, which substitutes every occurrence of a search
 * string. resetHelper clears mouseListener and, for a check other than 75, sets delay to 100.
 */
final class StringUtil {
	static int stateA = 0;
	static int stateB = 0;
	static ClientConstants mouseListener = new ClientConstants();
	static int delay;
	static int stateC = 0;
	static boolean flag = false;

	public static void resetHelper(byte check) {
		try {
			if (check != 75) {
				delay = 100;
			}
			mouseListener = null;
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(check).append(')').toString());
		}
	}

	static final String replaceText(String replacement, String text, String search, boolean reset) {
		int guard = loginapplet.flowGuard;
		try {
			int index = text.indexOf(search);
			// ~index != 0 is the same as index != -1.
			while (0 != ~index) {
				text = new StringBuffer().append(text.substring(0, index)).append(replacement)
						.append(text.substring(search.length() + index)).toString();
				// Searching resumes after the inserted replacement, so the replacement is never
				// rescanned; replacing a with aa in aba gives aabaa.
				index = text.indexOf(search, replacement.length() + index);
				if (guard != 0) {
					break;
				}
			}
			// Passing false for reset also clears mouseListener and sets delay to 100.
			if (!reset) {
				resetHelper((byte) 105);
			}
			return text;
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
