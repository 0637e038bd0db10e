/*
 * Handles PORT by parsing h1,h2,h3,h4,p1,p2 into an address and port for an active data
 * connection. Parameters are joined without separators before splitting on commas, so an argument
 * broken up by spaces still parses. The address must equal the control socket's peer address,
 * otherwise the reply is 504. A wrong field count gets 510, a parse or lookup failure 553, and no
 * argument 501.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZString;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.List;

final class SZFTPPort extends SZFTPCommand {
  private static final String Name = "PORT";
  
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
      if (aParameters != null && !aParameters.isEmpty()) {
        String aValue = SZString.componentsJoinedByString(aParameters, "");
        List someComponents = SZString.componentsSeparatedByString(aValue, ",");
  
        if (someComponents.size() == 6) {
          try {
            StringBuffer aBuffer = new StringBuffer();
            
            aBuffer.append(someComponents.get(0));
            aBuffer.append(".");
            aBuffer.append(someComponents.get(1));
            aBuffer.append(".");
            aBuffer.append(someComponents.get(2));
            aBuffer.append(".");
            aBuffer.append(someComponents.get(3));

            InetAddress anAddress = InetAddress.getByName(aBuffer.toString());
            
            int aHighByte = Integer.parseInt((String)someComponents.get(4));
            int aLowByte = Integer.parseInt((String)someComponents.get(5));
            // The port is the high byte times 256 plus the low byte: 4 and 1 give 1025.
            int aPort = (aHighByte << 8) | aLowByte;
  
            if (anAddress.equals(aSession.socket().getInetAddress())) {
              // Clearing the passive connection first leaves the session holding only the active
              // address and port given here.
              aSession.setConnection(null);
              aSession.setDataAddress(anAddress);
              aSession.setDataPort(aPort);
  
              aWriter.println("200 Ok");
            } else {
              aWriter.println("504 Command not implemented for that parameter");
            }
          } catch (Exception anException) {
            SZLog.debug(anException);
            
            aWriter.println("553 Requested action not taken");
          }
        } else {
          aWriter.println("510 Wrong number of arguments");
        }
      } else {
        aWriter.println("501 Syntax error in parameters or arguments");
      }
    } else {
    }
    
    return true;
  }
}
