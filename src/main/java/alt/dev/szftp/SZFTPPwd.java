/*
 * Answers PWD with 257 and the session's current path in double quotes, after logging the path at
 * debug level.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZLog;

import java.io.PrintWriter;
import java.util.List;

final class SZFTPPwd extends SZFTPCommand {
  private static final String Name = "PWD";

  String name() {
    return Name;
  }
  
  int state() {
    return 2;
  }
  
  boolean execute(
    SZFTPSession aSession, PrintWriter aWriter, List aParameters
  ) {
    if (super.execute(aSession, aWriter, aParameters)) {
      SZLog.debug("path: " + aSession.path());
      
      aWriter.println("257 \"" + aSession.path() + "\" is current directory");
    } else {
    }

    return true;
  }
}
