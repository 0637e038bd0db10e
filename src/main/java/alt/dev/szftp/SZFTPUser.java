/*
 * Handles USER: it looks up the identity with exactly that name in the session's store and moves
 * the session to state 1, ready for PASS.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZQualifier;
import alt.dev.szmail.SZIdentity;
import alt.dev.szobject.SZSpecification;

import java.io.PrintWriter;
import java.util.List;

final class SZFTPUser extends SZFTPCommand {
  private static final String Name = "USER";

  String name() {
    return Name;
  }

  int state() {
    // State 0 lets USER run at any time, and identify() then sets state 1, so a second USER after
    // login puts the session back to needing PASS.
    return 0;
  }

  boolean execute(
    SZFTPSession aSession, PrintWriter aWriter, List aParameters
  ) {
    if (super.execute(aSession, aWriter, aParameters)) {
      if (aParameters != null && !aParameters.isEmpty()) {
        SZSpecification aSpecification
          = new SZSpecification(
            SZIdentity.class,
            new SZQualifier.KeyValue("name", "equal", aParameters.get(0))
          );
        List someIdentities = aSession.store().objectsWithSpecification(aSpecification);
        SZIdentity anIdentity = null;

        // An unknown name is not told apart: PASS refuses it.
        if (!someIdentities.isEmpty()) {
          anIdentity = (SZIdentity)someIdentities.get(0);
        } else {
        }

        aSession.identify(anIdentity);
        aWriter.println("331 Password required");
      } else {
        aWriter.println("501 Syntax error in parameters or arguments");
      }
    } else {
    }

    return true;
  }
}
