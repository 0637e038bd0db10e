/*
 * Acknowledges REST with 350 without reading the parameter or storing an offset, so a following
 * RETR still sends the whole document.
 */
package alt.dev.szftp;

import java.io.PrintWriter;
import java.util.List;

final class SZFTPRest extends SZFTPCommand {
  private static final String Name = "REST";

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
      aWriter.println("350 Restarting");
    } else {
    }
    
    return true;
  }
}
