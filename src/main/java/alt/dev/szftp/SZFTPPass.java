/*
 * Completes login for PASS by checking the password against the identity the session already
 * holds; on success the session is authorized and greeted with 230.
 */
package alt.dev.szftp;

import alt.dev.szmail.SZIdentity;

import java.io.PrintWriter;
import java.util.List;

final class SZFTPPass extends SZFTPCommand {
  private static final String Name = "PASS";
  
  String name() {
    return Name;
  }
  
  int state() {
    return 1;
  }
  
  boolean execute(
    SZFTPSession aSession, PrintWriter aWriter, List aParameters
  ) {
    if (super.execute(aSession, aWriter, aParameters)) {
      // Accepted only while the session's state equals 1, the value state() returns. Any other
      // state, a missing argument, no identity or a bad signature gets 530.
      if (aSession.state() == state()) {
        if (aParameters != null && !aParameters.isEmpty()) {
          String aValue = (String)aParameters.get(0);
          SZIdentity anIdentity = aSession.identity();

          if (anIdentity != null && anIdentity.hasValidSignature(aValue)) {
            aSession.authorize(anIdentity);
            aWriter.println("230 Welcome");
          } else {
            aWriter.println("530 Access denied");
          }
        } else {
          aWriter.println("530 Access denied");
        }
      } else {
        aWriter.println("530 Access denied");
      }
    } else {
    }

    return true;
  }
}
