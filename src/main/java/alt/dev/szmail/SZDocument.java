/*
 * Wraps one file as a store document with a random id. Name, size, type and date are read from the
 * file on every call, and documents sort by date, then by name.
 */
package alt.dev.szmail;

import alt.dev.szfoundation.SZDate;
import alt.dev.szobject.SZObjectID;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Date;

public final class SZDocument implements Comparable {
  private final SZObjectID _id = new SZObjectID();
  private final File _file;

  public SZDocument(File aFile) {
    _file = aFile;
  }

  public SZObjectID id() {
    return _id;
  }

  public String fileName() {
    return _file.getName();
  }

  public String contentType() {
    // Guessed by the JDK from the file name's extension; names it does not know fall back to
    // application/octet-stream.
    String aType = URLConnection.guessContentTypeFromName(fileName());

    if (aType != null) {
      return aType;
    } else {
      return "application/octet-stream";
    }
  }

  public long size() {
    return _file.length();
  }

  public SZDate creationDate() {
    return new SZDate(new Date(_file.lastModified()));
  }

  public InputStream inputStream() throws IOException {
    // Each call opens a new stream, which the caller must close.
    return new FileInputStream(_file);
  }

  public int compareTo(Object anObject) {
    SZDocument aDocument = (SZDocument)anObject;
    int aResult = creationDate().compareTo(aDocument.creationDate());

    if (aResult == 0) {
      // Two documents with the same date and name in different folders compare as 0.
      aResult = fileName().compareTo(aDocument.fileName());
    } else {
    }

    return aResult;
  }
}
