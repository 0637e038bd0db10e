/*
 * Replies 221 Bye to QUIT and returns false, unlike the other commands here, which always return
 * true.
 */
package alt.dev.szftp;

import java.io.PrintWriter;
import java.util.List;

final class SZFTPQuit extends SZFTPCommand {
  private static final String Name = "QUIT";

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
      aWriter.println("221 Bye");
    } else {
    }

    return false;
  }
}
