/*
 * Runs one FTP control connection: it reads command lines and dispatches each to the command
 * registered under its upper-cased first word. It also holds the per-connection state that
 * commands read and change: the login state and identity, the current path, the transfer type, the
 * pending passive or PORT data target, and a map from listed paths to document uuids. Replies and
 * ASCII data pass through dataWriter.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZPath;
import alt.dev.szfoundation.SZQualifier;
import alt.dev.szfoundation.SZString;
import alt.dev.szmail.SZDocument;
import alt.dev.szmail.SZIdentity;
import alt.dev.szobject.SZSpecification;
import alt.dev.szobject.SZStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SZFTPSession implements Runnable {
  /**
   * Built once and shared by all sessions; if two commands had the same name, the later one would
   * win.
   */
  private static final Map Commands = new HashMap();

  static {
    SZFTPCommand[] someCommands = new SZFTPCommand[]{
      new SZFTPCwd(), new SZFTPList(), new SZFTPMdtm(), new SZFTPNoop(),
      new SZFTPPass(), new SZFTPPasv(), new SZFTPPort(), new SZFTPPwd(),
      new SZFTPQuit(), new SZFTPRest(), new SZFTPRetr(), new SZFTPType(),
      new SZFTPUser()
    };

    for (int anIndex = 0; anIndex < someCommands.length; anIndex++) {
      Commands.put(someCommands[anIndex].name(), someCommands[anIndex]);
    }
  }

  private final Socket _socket;
  private final SZStore _store;
  /**
   * Filled as paths are listed, so documentWithPath returns null for any path not yet listed in
   * this session.
   */
  private final Map _uuids = new HashMap();
  /**
   * Compared against each command's required state before that command does its work.
   */
  private int _state = 0;
  private SZIdentity _identity = null;
  private SZPath _path = new SZPath("/");
  /**
   * Transfers use ASCII until TYPE changes it.
   */
  private String _type = SZFTPType.Ascii;
  private SZFTPPasv.Connection _connection = null;
  private InetAddress _dataAddress = null;
  private int _dataPort = 0;

  SZFTPSession(Socket aSocket, SZStore aStore) {
    _socket = aSocket;
    _store = aStore;
  }

  Socket socket() {
    return _socket;
  }

  int state() {
    return _state;
  }

  SZIdentity identity() {
    return _identity;
  }

  /**
   * Keeps a null identity when the name was unknown, but the state still moves to 1.
   */
  void identify(SZIdentity anIdentity) {
    _identity = anIdentity;
    _state = 1;
  }

  void authorize(SZIdentity anIdentity) {
    _identity = anIdentity;
    _state = 2;
  }

  SZPath path() {
    return _path;
  }

  void setPath(SZPath aPath) {
    _path = aPath;
  }

  String type() {
    return _type;
  }

  void setType(String aType) {
    _type = aType;
  }

  SZStore store() {
    return _store;
  }

  Map uuids() {
    return _uuids;
  }

  SZFTPPasv.Connection connection() {
    return _connection;
  }

  void setConnection(SZFTPPasv.Connection aConnection) {
    _connection = aConnection;
  }

  void setDataAddress(InetAddress anAddress) {
    _dataAddress = anAddress;
  }

  void setDataPort(int aPort) {
    _dataPort = aPort;
  }

  // FTP lines end in CR LF.
  PrintWriter dataWriter(Socket aSocket) {
    try {
      // autoFlush makes each println reach the socket at once. println's separator, whether LF or
      // CR LF, goes out as CR LF either way.
      return new PrintWriter(new OutputStreamWriter(
        new SZFTPCommand.AsciiOutputStream(new BufferedOutputStream(aSocket.getOutputStream())),
        StandardCharsets.UTF_8
      ), true);
    } catch (IOException anException) {
      throw new UncheckedIOException(anException);
    }
  }

  // A PASV connection serves one transfer; else the PORT address is dialled.
  Socket dataSocket() {
    Socket aSocket = null;

    try {
      if (_connection != null) {
        SZFTPPasv.Connection aConnection = _connection;

        // Cleared before the accept is attempted, so even a failed accept does not leave the
        // connection for the next transfer.
        _connection = null;
        aSocket = aConnection.dataSocket();
      } else if (_dataAddress != null) {
        aSocket = new Socket(_dataAddress, _dataPort);
      } else {
      }
    } catch (Exception anException) {
      // Any failure is logged and null is returned, just as when no data target was set.
      SZLog.debug(anException);
    }

    return aSocket;
  }

  // LIST keys the uuids by the path it listed.
  SZDocument documentWithPath(SZPath aPath) {
    // The key is the raw join of the components, so /image/x/a.jpg is looked up as
    // //image/x/a.jpg. Only keys built with the same join will match.
    Object aUuid = _uuids.get(SZString.componentsJoinedByString(aPath.components(), "/"));
    SZDocument aDocument = null;

    if (aUuid != null) {
      // Scans all documents for the one whose id().uuid() equals the stored uuid.
      List someDocuments = _store.objectsWithSpecification(new SZSpecification(
        SZDocument.class, new SZQualifier.KeyValue("id.uuid", "equal", aUuid)
      ));

      if (!someDocuments.isEmpty()) {
        aDocument = (SZDocument)someDocuments.get(0);
      } else {
      }
    } else {
    }

    return aDocument;
  }

  public void run() {
    try {
      BufferedReader aReader = new BufferedReader(
        new InputStreamReader(_socket.getInputStream(), StandardCharsets.UTF_8)
      );
      PrintWriter aWriter = dataWriter(_socket);
      boolean isOpen = true;
      String aLine = null;

      aWriter.println("220 Service ready");

      while (isOpen && (aLine = aReader.readLine()) != null) {
        // Splitting on runs of spaces means a name containing a space arrives as two parameters. A
        // blank line yields one empty name and a 500 reply.
        List someParameters = new ArrayList(Arrays.asList(aLine.trim().split(" +")));
        String aName = ((String)someParameters.remove(0)).toUpperCase();
        SZFTPCommand aCommand = (SZFTPCommand)Commands.get(aName);

        if (aCommand != null) {
          // A false result ends the loop, and with it the connection.
          isOpen = aCommand.execute(this, aWriter, someParameters);
        } else {
          aWriter.println("500 Command not understood");
        }
      }
    } catch (Exception anException) {
      // Any exception, from reading or from a command, ends the session and falls through to
      // closing the socket.
      SZLog.debug(anException);
    }

    try {
      _socket.close();
    } catch (IOException anException) {
      SZLog.debug(anException);
    }
  }
}
