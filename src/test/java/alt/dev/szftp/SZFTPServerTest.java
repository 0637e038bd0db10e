/*
 * End-to-end tests that run the server on a free port over a temporary store and drive it with an
 * Apache Commons Net FTP client. They cover login, directory replies, listings, retrieval over
 * PASV and PORT in both types, and MDTM.
 */
package alt.dev.szftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SZFTPServerTest {
  /**
   * The LF byte shows whether a transfer added a CR.
   */
  private static final byte[] Photo = {1, 2, '\n', 3};
  private static final String Month = "/image/2025.03";
  private static int _port;
  private FTPClient _client = new FTPClient();

  private static long time(int aMonth, int aDay, int anHour, int aMinute, int aSecond) {
    // Months are Calendar constants counted from 0, in the default time zone.
    return new GregorianCalendar(2025, aMonth, aDay, anHour, aMinute, aSecond).getTimeInMillis();
  }

  private static void write(File aFolder, String aName, byte[] someBytes, long aTime) throws Exception {
    File aFile = new File(aFolder, aName);

    aFile.getParentFile().mkdirs();
    Files.write(aFile.toPath(), someBytes);
    // The modification time becomes SZDocument.creationDate(), which the listings below expect to
    // place each file in its month.
    aFile.setLastModified(aTime);
  }

  @BeforeClass
  public static void start() throws Exception {
    File aFolder = Files.createTempDirectory("szftp").toFile();
    File aStore = new File(aFolder, "store");
    File aSettings = new File(aFolder, "szftp.properties");

    write(aStore, "photo.jpg", Photo, time(Calendar.MARCH, 1, 0, 0, 0));
    // Same name as photo.jpg but in another folder, dated the last second of its month, to test
    // both the month's end and duplicate names.
    write(aStore, "old/photo.jpg", new byte[9], time(Calendar.MARCH, 31, 23, 59, 59));
    // Dated the first instant of the next month, with a space in its name.
    write(aStore, "my pic.jpg", new byte[5], time(Calendar.APRIL, 1, 0, 0, 0));
    write(aStore, "note.txt", "a\nb\r\n".getBytes(), time(Calendar.MARCH, 2, 0, 0, 0));
    write(aStore, "mail.mime", new byte[1], time(Calendar.MARCH, 2, 0, 0, 0));
    // Port 0 gives a free port, and exactly one identity is configured, by its signature.
    Files.write(aSettings.toPath(), ("port=0\nstore=" + aStore + "\nidentity.bob="
      + "2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b\n").getBytes());

    SZFTPServer aServer = new SZFTPServer(aSettings.getPath());
    Thread aThread = new Thread(aServer);

    _port = aServer.port();
    // A daemon thread, so the accept loop does not keep the JVM alive after the tests.
    aThread.setDaemon(true);
    aThread.start();
  }

  @Before
  public void connect() throws Exception {
    // The UNIX parser reads the ls-style listing lines the server sends.
    _client.configure(new FTPClientConfig(FTPClientConfig.SYST_UNIX));
    _client.setDefaultTimeout(10000);
    _client.setDataTimeout(Duration.ofSeconds(10));
    _client.connect("127.0.0.1", _port);
  }

  @After
  public void disconnect() throws Exception {
    _client.disconnect();
  }

  private void login() throws Exception {
    assertTrue(_client.login("bob", "secret"));
    _client.enterLocalPassiveMode();
  }

  private String names(String aPath) throws Exception {
    FTPFile[] someFiles = _client.listFiles(aPath);
    StringBuffer aBuffer = new StringBuffer();

    for (int anIndex = 0; anIndex < someFiles.length; anIndex++) {
      aBuffer.append(someFiles[anIndex].getName()).append(" ");
    }

    return aBuffer.toString().trim();
  }

  private byte[] retrieve(String aPath) throws Exception {
    ByteArrayOutputStream anOutputStream = new ByteArrayOutputStream();

    assertTrue(_client.retrieveFile(aPath, anOutputStream));

    return anOutputStream.toByteArray();
  }

  @Test
  public void login_refusesWrongPasswordAndListBeforeLogin() throws Exception {
    // LIST needs state 2, so before login it gets 530.
    assertEquals(530, _client.sendCommand("LIST"));
    assertFalse(_client.login("bob", "wrong"));
    assertEquals(530, _client.getReplyCode());
    // An unknown name also gets 331, but PASS then fails.
    assertFalse(_client.login("eve", "secret"));
    assertTrue(_client.login("bob", "secret"));
    assertEquals(230, _client.getReplyCode());
  }

  @Test
  public void simpleReplies() throws Exception {
    login();
    assertEquals("/", _client.printWorkingDirectory());
    // Two names below the root are a directory; a path one level deeper is refused with 550.
    assertTrue(_client.changeWorkingDirectory(Month));
    assertTrue(_client.changeWorkingDirectory(".."));
    assertEquals("/image", _client.printWorkingDirectory());
    assertFalse(_client.changeWorkingDirectory("2025.03/photo.jpg"));
    assertEquals(550, _client.getReplyCode());
    assertTrue(_client.sendNoOp());
    assertEquals(350, _client.sendCommand("REST 0"));
    assertEquals(504, _client.sendCommand("TYPE E"));
    assertTrue(_client.logout());
  }

  @Test
  public void list() throws Exception {
    login();
    // The root lists primary types, /image lists month folders, and a month with no documents
    // lists nothing.
    assertEquals("image text", names("/"));
    assertEquals("2025.03 2025.04", names("/image"));
    // The space in "my pic.jpg" is listed as an underscore.
    assertEquals("my_pic.jpg", names("/image/2025.04"));
    assertEquals("", names("/image/2025.13"));

    FTPFile[] someFiles = _client.listFiles(Month);

    // Documents sort by date, and the second photo.jpg is listed as photo-1.jpg.
    assertEquals(2, someFiles.length);
    assertEquals("photo.jpg", someFiles[0].getName());
    // The size is the 4 bytes of Photo.
    assertEquals(4, someFiles[0].getSize());
    assertEquals(time(Calendar.MARCH, 1, 0, 0, 0), someFiles[0].getTimestamp().getTimeInMillis());
    assertEquals("photo-1.jpg", someFiles[1].getName());
    assertEquals(31, someFiles[1].getTimestamp().get(Calendar.DAY_OF_MONTH));
    assertTrue(_client.changeWorkingDirectory("/image"));
    // A relative LIST argument resolves against the current directory.
    assertEquals("my_pic.jpg", names("2025.04"));
  }

  @Test
  public void retrieve_binaryAsciiOverPasvAndPort() throws Exception {
    login();
    // RETR fails with 550 until the path has been listed in this session.
    assertEquals(550, _client.sendCommand("RETR " + Month + "/photo.jpg"));
    _client.listFiles(Month);
    _client.listFiles("/text/2025.03");
    // Sent raw with no PASV or PORT, so the server answers 150 and then reports 426 for the
    // missing data connection.
    assertEquals(150, _client.sendCommand("RETR " + Month + "/photo.jpg"));
    assertEquals(426, _client.getReply());
    assertTrue(_client.setFileType(FTP.BINARY_FILE_TYPE));
    // Binary mode returns the bytes unchanged, LF included.
    assertArrayEquals(Photo, retrieve(Month + "/photo.jpg"));
    // The passive port is closed after its one transfer.
    assertThrows(ConnectException.class, () -> new Socket(_client.getPassiveHost(), _client.getPassivePort()));
    // A PORT naming an address other than the client's is expected to get 504.
    assertEquals(504, _client.sendCommand("PORT 127,0,0,2,4,0"));
    // Leaves a PASV connection pending before switching to active mode, and the transfer that
    // follows must still return Photo.
    assertEquals(227, _client.sendCommand("PASV"));
    _client.enterLocalActiveMode();
    assertArrayEquals(Photo, retrieve(Month + "/photo.jpg"));
    assertEquals(200, _client.sendCommand("TYPE A"));
    // ASCII mode adds a CR before the bare LF and leaves the existing CR LF as it is.
    assertEquals("a\r\nb\r\n", new String(retrieve("/text/2025.03/note.txt")));
  }

  @Test
  public void mdtm() throws Exception {
    login();
    assertTrue(_client.changeWorkingDirectory(Month));
    // MDTM also needs the path to have been listed first.
    assertEquals(550, _client.sendCommand("MDTM photo.jpg"));
    _client.listFiles();
    assertEquals(213, _client.sendCommand("MDTM photo.jpg"));
    // The reply gives the file time as year, month, day, hours, minutes, seconds and milliseconds.
    assertEquals("213 20250301000000.000", _client.getReplyString().trim());
  }
}
