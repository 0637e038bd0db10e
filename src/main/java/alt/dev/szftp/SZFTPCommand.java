/*
 * Base for FTP commands: each one names itself, states the login state it needs, and checks that
 * state in execute before doing its work. AsciiOutputStream converts line ends for replies and
 * text transfers.
 */
package alt.dev.szftp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

abstract class SZFTPCommand {
  abstract String name();

  // 0 connected, 1 user named, 2 logged in.
  abstract int state();

  boolean execute(
    SZFTPSession aSession, PrintWriter aWriter, List aParameters
  ) {
    // On false the 530 reply has already been written, and the caller skips its own work.
    if (aSession.state() >= state()) {
      return true;
    } else {
      aWriter.println("530 Not logged in");

      return false;
    }
  }

  // Writes CR LF for each LF that has no CR before it.
  static final class AsciiOutputStream extends FilterOutputStream {
    private int _last = -1;

    AsciiOutputStream(OutputStream anOutputStream) {
      super(anOutputStream);
    }

    public void write(int aByte) throws IOException {
      // _last carries over between calls, so "a\nb\r\n" becomes "a\r\nb\r\n" without doubling the
      // CR.
      if (aByte == '\n' && _last != '\r') {
        out.write('\r');
      } else {
      }

      out.write(aByte);
      _last = aByte;
    }
  }
}
