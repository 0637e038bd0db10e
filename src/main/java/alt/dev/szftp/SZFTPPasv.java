/*
 * Handles PASV by opening a listener on a system-chosen port and announcing it as
 * h1,h2,h3,h4,p1,p2. Connection owns that listener: its constructor binds it and starts a daemon
 * thread whose run accepts one connection, closes the listener and notifies. dataSocket() blocks
 * until run has stored either the accepted socket or an exception, then returns the socket or
 * rethrows. A session that already holds a Connection reuses it and announces it again.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZSystem;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;

final class SZFTPPasv extends SZFTPCommand {
  private static final String Name = "PASV";
  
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
      Connection aConnection = aSession.connection();
      
      // If creation fails, for example because binding fails, the reply is 550 and the session's
      // connection is left as it was.
      if (aConnection == null) {
        try {
          aConnection = new Connection();
          
          aSession.setConnection(aConnection);
        } catch (Exception anException) {
          SZLog.debug(anException);
          
          aWriter.println("550 Requested action not taken");
          
          aConnection = null;
        }
      } else {
      }
      
      if (aConnection != null) {
        aWriter.println("227 Entering Passive Mode (" + aConnection + ")");
      } else {
      }
    } else {
    }
    
    return true;
  }
  
  static final class Connection implements Runnable {
    private ServerSocket _socket = null;
    private Socket _dataSocket = null;
    private Exception _exception = null;
    
    Connection() throws IOException {
      // Port 0 lets the system pick a free port, and a backlog of 1 matches the single accept. The
      // bound local host address is what toString announces.
      setSocket(new ServerSocket(0, 1, InetAddress.getLocalHost()));
      
      start();
    }

    private ServerSocket socket() {
      return _socket;
    }
    
    private void setSocket(ServerSocket aSocket) throws SocketException {
      if (aSocket != null) {
        _socket = aSocket;
        
        // accept gives up after 60 seconds; the resulting timeout becomes the exception that
        // dataSocket rethrows.
        _socket.setSoTimeout(60000);
      } else {
        throw new IllegalArgumentException(
          "SZFTPPasv.Connection.setSocket: null value."
        );
      }
    }
    
    private Exception exception() {
      return _exception;
    }
    
    private void setException(Exception anException) {
      _exception = anException;
    }
    
    private void start() throws IOException {
      String aString = getClass().getName() + ":" + port();
      Thread aThread = new Thread(SZSystem.group(), this, aString);

      aThread.setDaemon(true);
      aThread.setPriority(Thread.MIN_PRIORITY);
      aThread.start();
    }
    
    int port() throws IOException {
      return socket().getLocalPort();
    }
  
    InetAddress address() throws IOException {
      return socket().getInetAddress();
    }
    
    // Blocks until the client has connected or accepting failed.
    synchronized Socket dataSocket() throws Exception {
      // Because run is synchronized too, a caller arriving during accept blocks on entry and then
      // finds the result already set; the loop covers a caller that was waiting first.
      while (_dataSocket == null && exception() == null) {
        wait();
      }
      
      if (exception() != null) {
        throw exception();
      } else {
      }
      
      return _dataSocket;
    }
    
    private void setDataSocket(Socket aSocket) {
      if (aSocket != null) {
        _dataSocket = aSocket;
      } else {
        throw new IllegalArgumentException(
          "SZFTPPasv.Connection.setDataSocket: null value."
        );
      }
    }

    public synchronized void run() {
      try {
        setDataSocket(socket().accept());
      } catch (Exception anException) {
        SZLog.debug(anException);
  
        setException(anException);
      }

      try {
        socket().close();
      } catch (IOException anException) {
        SZLog.debug(anException);
      }

      this.notify();
    }
    
    public String toString() {
      try {
        String anAddressString = address().getHostAddress().replace('.', ',');
        // The port is split into high and low bytes: port 50000 gives 195 and 80, because 195 *
        // 256 + 80 = 50000.
        String aHighPart = "" + (port() >> 8);
        String aLowPart = "" + (port() & 0xFF);
  
        return anAddressString + ',' + aHighPart + "," + aLowPart;
      } catch (Exception anException) {
        SZLog.debug(anException);
      }
      
      return super.toString();
    }
  }
}
