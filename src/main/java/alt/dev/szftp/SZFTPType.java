package alt.dev.szftp;

import java.io.PrintWriter;
import java.util.List;

final class SZFTPType extends SZFTPCommand {
  static final String Ascii = "A";
  static final String Binary = "I";
  private static final String Name = "TYPE";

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
        // Upper-casing accepts "a" and "i". Only the first parameter is read, so "TYPE A N" sets
        // A.
        String aValue = ((String)aParameters.get(0)).toUpperCase();

        if (aValue.equals(Ascii)) {
          aSession.setType(Ascii);
          aWriter.println("200 Type set to " + Ascii);
        } else if (aValue.equals(Binary)) {
          aSession.setType(Binary);
          aWriter.println("200 Type set to " + Binary);
        } else {
          // The session keeps its previous type.
          aWriter.println("504 Type not implemented");
        }
      } else {
        aWriter.println("501 Syntax error in parameters or arguments");
      }
    } else {
    }

    return true;
  }
}
