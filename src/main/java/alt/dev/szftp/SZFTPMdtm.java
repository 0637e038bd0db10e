/*
 * Answers MDTM with a document's creation time as yyyyMMddHHmmss.SSS in UTC: 213 with the time, or
 * 550 when no document matches. A parameter that is not four components long is appended to the
 * current directory, so both a full path and a bare file name inside a month directory resolve. A
 * path that still lacks four components is refused, and a missing parameter gets 501.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZPath;
import alt.dev.szmail.SZDocument;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

final class SZFTPMdtm extends SZFTPCommand {
  private static final String Name = "MDTM";
  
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
        String aValue = (String)aParameters.get(0);
        
        SZPath aPath = new SZPath(aValue);
        
        if (aPath.components().size() != 4) {
          aPath = new SZPath(aSession.path().value());
          
          aPath.appendComponent(aValue);
        } else {
        }
        
        SZLog.debug(aPath);
        SZLog.debug("" + aPath.components().size());
        
        if (aPath.components().size() == 4) {
          SZDocument aDocument = aSession.documentWithPath(aPath);
          
          if (aDocument != null) {
            SimpleDateFormat aFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
            
            // Setting UTC explicitly keeps the reply independent of the server's default time
            // zone.
            aFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  
            String aString = aFormat.format(aDocument.creationDate().internalDate());
            
            aWriter.println("213 " + aString);
          } else {
            aWriter.println("550 No such file");
          }
        } else {
          aWriter.println("550 No such file");
        }
      } else {
        aWriter.println("501 No such file");
      }
    } else {
    }
    
    return true;
  }
}
