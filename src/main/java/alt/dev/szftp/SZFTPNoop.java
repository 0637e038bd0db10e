/*
 * Replies 200 Ok to NOOP whenever the base command checks pass, and always returns true, so the
 * session carries on.
 */
package alt.dev.szftp;

import java.io.PrintWriter;
import java.util.List;

final class SZFTPNoop extends SZFTPCommand {
  private static final String Name = "NOOP";

  String name() {
    return Name;
  }
  
  int state() {
    return 0;
  }
  
  boolean execute(
    SZFTPSession aSession, PrintWriter aWriter, List aParameters
  ) {
    if (super.execute(aSession, aWriter, aParameters)) {
      aWriter.println("200 Ok");
    } else {
    }

    return true;
  }
}
