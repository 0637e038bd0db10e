/*
 * Answers RETR by streaming a document's contents over the data connection. The path is resolved
 * as in MDTM: a parameter that is not four components long is appended to the current directory,
 * and only four-component paths name a document. The session's transfer type decides whether the
 * bytes pass through AsciiOutputStream or go out unchanged. The socket is closed before 226 is
 * sent.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZPath;
import alt.dev.szmail.SZDocument;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

final class SZFTPRetr extends SZFTPCommand {
  private static final String Name = "RETR";

  String name() {
    return Name;
  }
  
  int state() {
    return 2;
  }

  /**
   * Copies the document in 8192-byte chunks until read signals the end, then flushes. The flush
   * matters because the caller closes the socket right after, and bytes left in the
   * BufferedOutputStream would not be sent. The document's stream is always closed, while the
   * output stream is left open. Null arguments, or a document without a stream, throw.
   */
  private void write(OutputStream anOutputStream, SZDocument aDocument)
    throws IOException
  {
    if (anOutputStream != null) {
      if (aDocument != null) {
        InputStream anInputStream = aDocument.inputStream();

        if (anInputStream != null) {
          byte[] aBuffer = new byte[8192];
          int aCountRead = -1;

          try {
            while ((aCountRead = anInputStream.read(aBuffer)) > 0) {
              anOutputStream.write(aBuffer, 0, aCountRead);
            }
      
            anOutputStream.flush();
          } finally {
            anInputStream.close();
          }
        } else {
          throw new IllegalStateException(
            "SZFTPRetr.writeBinary: null input stream."
          );
        }
      } else {
        throw new IllegalArgumentException(
          "SZFTPRetr.writeBinary: null document."
        );
      }
    } else {
      throw new IllegalArgumentException(
        "SZFTPRetr.writeBinary: null output stream."
      );
    }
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
            // 150 is sent before the data socket is requested from the session.
            aWriter.println("150 Opening data connection for file retrieval");
            
            Socket aSocket = null;
            
            try {
              aSocket = aSession.dataSocket();
              BufferedOutputStream anOutputStream
                = new BufferedOutputStream(aSocket.getOutputStream());

              if (aSession.type() == SZFTPType.Ascii) {
                write(new AsciiOutputStream(anOutputStream), aDocument);
              } else if (aSession.type() == SZFTPType.Binary) {
                write(anOutputStream, aDocument);
              } else {
                aWriter.println("550 Unknown type");
              }
              
              aSocket.close();
  
              aWriter.println("226 Transfer completed");
            } catch (Exception anException) {
              SZLog.debug(anException);
              
              aWriter.println("426 Connection closed; transfer aborted");
              
              try {
                if (aSocket != null) {
                  aSocket.close();
                } else {
                }
              } catch (IOException anIOException) {
                SZLog.debug(anIOException);
              }
            }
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
