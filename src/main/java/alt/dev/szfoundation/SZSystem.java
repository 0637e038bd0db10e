/*
 * Holds the single thread group in which the server starts every session thread.
 */
package alt.dev.szfoundation;

public final class SZSystem {
  private static final ThreadGroup Group = new ThreadGroup("SZSystem");

  public static ThreadGroup group() {
    return Group;
  }
}
