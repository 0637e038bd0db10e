/*
 * Builds one store from a settings file, holding a document for every file under the store folder
 * and an identity for each identity.* entry, then opens the listening socket. run accepts
 * connections and serves each one on its own session thread, and every session shares that store.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZSystem;
import alt.dev.szmail.SZDocument;
import alt.dev.szmail.SZIdentity;
import alt.dev.szobject.SZStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Properties;

final class SZFTPServer implements Runnable {
  private static final String IdentityPrefix = "identity.";
  private final SZStore _store = new SZStore();
  private final ServerSocket _socket;

  // Settings: port, store (the folder), identity.NAME=SIGNATURE.
  SZFTPServer(String aFileName) throws IOException {
    Properties someSettings = new Properties();

    try (InputStream anInputStream = new FileInputStream(aFileName)) {
      someSettings.load(anInputStream);
    }

    // The store and port settings are required; without them, new File or the trimmed parse fails
    // with NullPointerException.
    addDocuments(new File(someSettings.getProperty("store")));

    Iterator anIterator = someSettings.stringPropertyNames().iterator();

    while (anIterator.hasNext()) {
      String aKey = (String)anIterator.next();

      if (aKey.startsWith(IdentityPrefix)) {
        // The key suffix is the name, so identity.NAME gives NAME. The signature is trimmed of
        // stray whitespace.
        _store.addObject(new SZIdentity(
          aKey.substring(IdentityPrefix.length()), someSettings.getProperty(aKey).trim()
        ));
      } else {
      }
    }

    // Port 0 picks a free port, which port() then reports.
    _socket = new ServerSocket(Integer.parseInt(someSettings.getProperty("port").trim()));
  }

  // A missing folder is an empty store.
  private void addDocuments(File aFile) {
    // listFiles returns null for a plain file, so folders are walked depth first and every file
    // becomes a document.
    File[] someFiles = aFile.listFiles();

    if (someFiles != null) {
      for (int anIndex = 0; anIndex < someFiles.length; anIndex++) {
        addDocuments(someFiles[anIndex]);
      }
    } else if (aFile.isFile()) {
      _store.addObject(new SZDocument(aFile));
    } else {
    }
  }

  int port() {
    return _socket.getLocalPort();
  }

  public void run() {
    while (!_socket.isClosed()) {
      try {
        Socket aSocket = _socket.accept();

        new Thread(SZSystem.group(), new SZFTPSession(aSocket, _store), "SZFTPSession").start();
      } catch (IOException anException) {
        SZLog.debug(anException);
      }
    }
  }

  public static void main(String[] someArguments) throws IOException {
    SZFTPServer aServer = new SZFTPServer(someArguments[0]);

    System.out.println("SZFTPServer: listening on port " + aServer.port());

    aServer.run();
  }
}
