/*
 * Handles CWD for logged-in sessions. It resolves the argument against the session path and
 * accepts the result as the new directory when it has no more than three components.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZPath;

import java.io.PrintWriter;
import java.util.List;

final class SZFTPCwd extends SZFTPCommand {
  private static final String Name = "CWD";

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
      // Only the first word is used, because the session splits lines on spaces.
      if (aParameters != null && !aParameters.isEmpty()) {
        String aValue = (String)aParameters.get(0);
        SZPath aPath = new SZPath(aValue);

        // A relative name is appended to a new copy of the session path, so ".." from /image/x
        // gives /image, and the session path stays untouched when the result is refused.
        if (!aValue.startsWith("/")) {
          aPath = new SZPath(aSession.path().value());

          aPath.appendComponent(aValue);
        } else {
        }

        // Deeper than /<type>/<month> can only be a file.
        if (aPath.components().size() <= 3) {
          // Any path within that depth is accepted, whether or not any documents lie under it.
          aSession.setPath(aPath);
          aWriter.println("250 Directory changed to " + aPath);
        } else {
          aWriter.println("550 Not a directory");
        }
      } else {
        aWriter.println("501 Syntax error in parameters or arguments");
      }
    } else {
    }

    return true;
  }
}
