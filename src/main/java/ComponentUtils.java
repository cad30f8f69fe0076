/*
 * Static helpers for shared client state: attaching the shared StringUtil.mouseListener to an AWT
 * component for mouse, motion and focus events, and releasing loginapplet.syncLock and the
 * coefficients table, plus a constant-zero and a bitwise-OR helper.
 */
import java.awt.Component;

final class ComponentUtils {
    /**
     * Returns 0 for every guard where (75 - guard) / 37 is non-zero; otherwise the division throws
     * ArithmeticException, which the catch rewraps.
     */
    static final int computeZero(int value, byte guard) {
        try {
            int check = 120 % ((75 - guard) / 37);
            return 0;
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "u.C(" + value + ',' + guard + ')');
        }
    }

    static int bitOr(int left, int right) {
        return left | right;
    }

    public static void clearTable(byte guard) {
        try {
            coefficients = null;
            int check = 23 / ((guard - 58) / 62);
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "u.A(" + guard + ')');
        }
    }

    /**
     * The null test avoids synchronizing on null; holding the lock's monitor makes the clear wait
     * for any thread inside a synchronized block on the same object.
     */
    static final void clearSyncLock(boolean keepTable) {
        try {
            if (null != loginapplet.syncLock) {
                synchronized(loginapplet.syncLock) {
                    loginapplet.syncLock = null;
                }
            }

            if (!keepTable) {
                coefficients = null;
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "u.D(" + keepTable + ')');
        }
    }

    static final void addInputListeners(int guard, Component component) {
        try {
            int check = 33 / ((19 - guard) / 42);
            component.addMouseListener(StringUtil.mouseListener);
            component.addMouseMotionListener(StringUtil.mouseListener);
            component.addFocusListener(StringUtil.mouseListener);
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "u.E(" + guard + ',' + (component != null ? "{...}" : "null") + ')');
        }
    }

    static double[][] coefficients = new double[][]{{0.033D, 0.013D}, {0.041D, 0.015D}};
}
