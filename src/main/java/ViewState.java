/**
 * Holds the view that the render loop draws into and paints. clearView sets it to null and wraps
 * any RuntimeException, with its argument, for the error report.
 */
final class ViewState {
	static SpriteBase currentView;
	static ArchiveCodec currentLoader = null;

	public static void clearView(byte check) {
		try {
			if (check >= -14) {
				clearView((byte) 68);
			}
			currentView = null;
		} catch (RuntimeException e) {
			throw ResetHelper.wrapException(e, new StringBuffer().append("").append(check).append(')').toString());
		}
	}
}
