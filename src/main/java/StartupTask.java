/*
 * Startup runnable for the applet, plus static helpers that detach input listeners and release
 * shared tables. run builds the platform, opens random.dat as disk storage, then calls the
 * applet's init. Every method rethrows runtime exceptions wrapped with a tag that shows object
 * arguments only as null or "{...}".
 */
import java.awt.Component;
import java.math.BigInteger;

final class StartupTask implements Runnable {
   static boolean flag;
   static long[] longTable = new long[32];
   static BigInteger modulus = new BigInteger("7237300117305667488707183861728052766358166655052137727439795191253340127955075499635575104901523446809299097934591732635674173519120047404024393881551683");
   static Resource resource;
   static byte[][] buffers = new byte[1000][];
   private loginapplet applet;

   StartupTask(loginapplet applet) {
      try {
         this.applet = applet;
      } catch (RuntimeException e) {
         throw ResetHelper.wrapException(e, "na.<init>(" + (applet != null?"{...}":"null") + ')');
      }
   }

   /**
    * Removes the shared input listener from the component's key and focus events and sets the
    * session to -1. Any i other than 400 also calls clear(-6), which does nothing because clear
    * acts only on 2.
    */
   static final void removeListeners(Component component, int i) {
      try {
         if(i != 400) {
            clear(-6);
         }

         component.removeKeyListener(loginapplet.inputListener);
         component.removeFocusListener(loginapplet.inputListener);
         SessionState.session = -1;
      } catch (RuntimeException e) {
         throw ResetHelper.wrapException(e, "na.A(" + (component != null?"{...}":"null") + ',' + i + ')');
      }
   }

   public static void clear(int i) {
      try {
         // Only an argument of 2 nulls the statics below, so later readers of them see null.
         if(i != 2) {
            return;
         }

         longTable = null;
         resource = null;
         modulus = null;
         buffers = null;
      } catch (RuntimeException e) {
         throw ResetHelper.wrapException(e, "na.B(" + i + ')');
      }
   }

   public final void run() {
      try {
         // Sets up the platform and its random.dat storage; if that fails, reports the error and gives up.
         try {
            SpriteBase.platform = new Platform(this.applet, this.applet.cacheId, "loginapplet", 0);
            SpriteBase.platform.storage = new DiskFile(Platform.openResource("random.dat", this.applet.cacheId, null, 2), "r", 25L);
         } catch (Exception e) {
            UiSkin.reportError(e, null, (byte) -50);
            return;
         }

         // Reached only if storage opened, since the catch above returns early.
         this.applet.initApplet(32, 200, 400, 2, (byte) -53);
      } catch (RuntimeException e) {
         throw ResetHelper.wrapException(e, "na.run()");
      }
   }
}
