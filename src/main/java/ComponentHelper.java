/*
 * Detaches the shared StringUtil.mouseListener from an AWT component and can drop the static int
 * table along the way. Any RuntimeException is rethrown through ResetHelper.wrapException with a
 * tag naming the call.
 */
import java.awt.Component;

class ComponentHelper extends ClientBase {
	/**
	 * Removes StringUtil.mouseListener as mouse, motion and focus listener; any dummy above -4 also
	 * drops table between the removals.
	 */
	static final void detachListeners( Component component, int dummy ) {
		try {
				component.removeMouseListener( StringUtil.mouseListener );

				if ( dummy > -4 ) {
					clearTable( -92 );
				}

				component.removeMouseMotionListener( StringUtil.mouseListener );
				component.removeFocusListener( StringUtil.mouseListener );
		} catch ( RuntimeException ex ) {
			throw ResetHelper.wrapException(
				ex,
				"q.S("
					+ ( component != null ? "{...}" : "null" )
					+ ',' + dummy + ')' );
		}
	}

	public ComponentHelper() {
	}

	static int count = 0;
	static int[] table = new int[ 128 ];

	public static void clearTable( int i ) {
		try {
			if ( i != 0 ) {
				table = null;
			}

			// Whatever i is, table ends up null, so the check above does not change the result.
			table = null;
		} catch ( RuntimeException ex ) {
			throw ResetHelper.wrapException( ex, "q.R(" + i + ')' );
		}
	}
}
