/*
 * Sends debug messages and throwables to the alt.dev java.util.logging logger at FINE, which the
 * default INFO threshold hides.
 */
package alt.dev.szfoundation;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class SZLog {
  private static final Logger Log = Logger.getLogger("alt.dev");

  public static void debug(Object anObject) {
    if (anObject instanceof Throwable) {
      Log.log(Level.FINE, "" + anObject, (Throwable)anObject);
    } else {
      Log.fine("" + anObject);
    }
  }
}
