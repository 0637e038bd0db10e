/*
 * Answers LIST by showing the store as a three-level virtual tree and writing ls -l style lines on
 * the data connection. The root lists primary content types as directories. A type directory lists
 * the months in which its documents were created, as yyyy.MM directories. A month directory lists
 * the documents themselves as read-only files. execute resolves the path and picks a println
 * overload by path depth. The month listing also fills the session's uuids map, tying each listed
 * name to a document id.
 */
package alt.dev.szftp;

import alt.dev.szfoundation.SZCountedSet;
import alt.dev.szfoundation.SZDate;
import alt.dev.szfoundation.SZFormatter;
import alt.dev.szfoundation.SZKeyValue;
import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZPath;
import alt.dev.szfoundation.SZQualifier;
import alt.dev.szfoundation.SZString;
import alt.dev.szmail.SZContentType;
import alt.dev.szmail.SZDocument;
import alt.dev.szobject.SZSpecification;
import alt.dev.szobject.SZStore;

import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SZFTPList extends SZFTPCommand {
  private static final String Name = "LIST";
  /**
   * Primary types left out of the root listing; the type-level and month-level listings do not
   * consult this collection.
   */
  private static final Collection Exceptions
    = Arrays.asList(new String[]{"message", "multipart"});
  
  String name() {
    return Name;
  }
  
  int state() {
    return 2;
  }
  
  /**
   * Writes one directory entry in which every field except the name is fixed: dr-xr-xr-x, link
   * count 16, owner and group ftp, size 512, and today's date from the UNIX formatter, so
   * directories carry no real timestamp. A null writer or name throws IllegalArgumentException.
   */
  protected void println(PrintWriter aWriter, String aName) {
    if (aWriter != null) {
      if (aName != null) {
        StringBuffer aBuffer = new StringBuffer();
        
        aBuffer.append("d");
        aBuffer.append("r-x");
        aBuffer.append("r-x");
        aBuffer.append("r-x");
        aBuffer.append("  ");
        aBuffer.append("16");
        aBuffer.append(" ");
        aBuffer.append("ftp");
        aBuffer.append("  ");
        aBuffer.append("ftp");
        aBuffer.append("  ");
        aBuffer.append("512");
        aBuffer.append(" ");
        aBuffer.append(
          SZFormatter.formatterWithName("UNIX").formatObject(SZDate.today())
        );
        aBuffer.append(" ");
        aBuffer.append(aName);
  
        aWriter.println(aBuffer.toString());
      } else {
        throw new IllegalArgumentException(
          "SZFTPList.println: null value."
        );
      }
    } else {
      throw new IllegalArgumentException(
        "SZFTPList.println: null writer."
      );
    }
  }
  
  /**
   * Root listing: one directory line per primary content type, in sorted order. A null or empty
   * type collection writes nothing, which still gives an empty but successful listing.
   */
  private void println(PrintWriter aWriter, SZStore aStore) {
    if (aWriter != null) {
      if (aStore != null) {
        Collection aTypes = SZContentType.primaryTypes(aStore);
  
        if (aTypes != null && !aTypes.isEmpty()) {
          // removeAll acts on the collection that primaryTypes returned, before it is copied into
          // the list.
          aTypes.removeAll(Exceptions);
          
          List aList = new ArrayList(aTypes);
          
          Collections.sort(aList);
          
          Iterator anIterator = aList.iterator();
          
          while (anIterator.hasNext()) {
            println(aWriter, (String)anIterator.next());
          }
        }
      } else {
        throw new IllegalArgumentException(
          "SZFTPList.printlnRoot: null store."
        );
      }
    } else {
      throw new IllegalArgumentException(
        "SZFTPList.printlnRoot: null writer."
      );
    }
  }
  
  /**
   * Builds an OR of contentType equal tests, one per value; the values text/plain and text/html
   * give Or(contentType equal text/plain, contentType equal text/html). An empty collection
   * returns null rather than an empty Or, and null input throws.
   */
  private SZQualifier contentTypeQualifierWithValues(Collection aValues) {
    if (aValues != null) {
      Collection someQualifiers = new ArrayList();
      
      Iterator anIterator = aValues.iterator();
      
      while (anIterator.hasNext()) {
        Object aValue = anIterator.next();
        
        SZQualifier.KeyValue aQualifier
          = new SZQualifier.KeyValue(
            "contentType", "equal", aValue
          );
        
        someQualifiers.add(aQualifier);
      }
      
      SZQualifier aQualifier = null;
      
      if (!someQualifiers.isEmpty()) {
        aQualifier = new SZQualifier.Or(someQualifiers);
      } else {
      }
      
      return aQualifier;
    }
    
    throw new IllegalArgumentException(
      "SZFTPList.contentTypeQualifierWithValues: null values."
    );
  }
  
  /**
   * Finds every full content type under the primary type, then asks the store for all SZDocument
   * objects whose contentType matches any of them. The result is sorted in place by the documents'
   * natural order, which fixes the order of both month and file listings. Returns null when the
   * type has no content types or the store returns null, and callers treat null as nothing to
   * list.
   */
  private Collection documentsWithType(SZStore aStore, String aType) {
    if (aStore != null) {
      if (aType != null) {
        Collection someTypes = SZContentType.contentsWithPrimaryType(aStore, aType);
        
        List someDocuments = null;
        
        if (someTypes != null) {
          SZQualifier aQualifier = contentTypeQualifierWithValues(someTypes);
  
          SZSpecification aSpecification
            = new SZSpecification(
              SZDocument.class, aQualifier
            );
            
          someDocuments = aStore.objectsWithSpecification(aSpecification);
          
          if (someDocuments != null) {
            Collections.sort(someDocuments);
          } else {
          }
        } else {
        }
        
        return someDocuments;
      }
      
      throw new IllegalArgumentException(
        "SZFTPList.documentsWithType: null type."
      );
    }
    
    throw new IllegalArgumentException(
      "SZFTPList.documentsWithType: null store."
    );
  }
  
  /**
   * Reduces a type's documents to their distinct creation months. The key path yields one value
   * per document, and the HashSet drops repeats, so several documents from one month give a single
   * entry. Returns null when there are no documents.
   */
  private Collection datesWithType(SZStore aStore, String aType) {
    if (aStore != null) {
      if (aType != null) {
        Collection someDocuments = documentsWithType(aStore, aType);
        
        HashSet aSet = null;
        ArrayList aList = null;
        
        if (someDocuments != null) {
          Collection someDates
            = (Collection)SZKeyValue.valueForKeyPath(
              someDocuments, "creationDate.monthDate"
            );
          
          aSet = new HashSet(someDates);
          
          aList = new ArrayList(aSet);
          
          Collections.sort(aList);
        } else {
        }
        
        return aList;
      }
      
      throw new IllegalArgumentException(
        "SZFTPList.datesWithType: null type."
      );
    }
    
    throw new IllegalArgumentException(
      "SZFTPList.datesWithType: null store."
    );
  }
  
  /**
   * Type-level listing: one directory line per month that has documents of aType. The type is
   * checked against the full primary-type collection, so a type hidden from the root still lists
   * here when named directly. An unknown type or no documents writes nothing.
   */
  private void println(PrintWriter aWriter, SZStore aStore, String aType) {
    if (aWriter != null) {
      if (aStore != null) {
        Collection someTypes = SZContentType.primaryTypes(aStore);
        
        SZLog.debug("aType: " + aType);
        
        if (someTypes != null) {
          if (someTypes.contains(aType)) {
            Collection someDates = datesWithType(aStore, aType);
  
            if (someDates != null) {
              Iterator anIterator = someDates.iterator();
              
              while (anIterator.hasNext()) {
                StringBuffer aBuffer = new StringBuffer();
                SZDate aDate = (SZDate)anIterator.next();
                int aYear = aDate.year();
                int aMonth = aDate.month();
                
                aBuffer.append(aYear);
                aBuffer.append(".");
  
                // Zero-padding keeps names at four digits, a dot and two digits, as dateWithString
                // requires: month 3 gives .03, and month 11 gives .11.
                if (aMonth < 10) {
                  aBuffer.append("0");
                } else {
                }
  
                aBuffer.append(aMonth);
                
                println(aWriter, aBuffer.toString());
              }
            } else {
            }
          } else {
          }
        } else {
        }
      } else {
        throw new IllegalArgumentException(
          "SZFTPList.printlnRoot: null store."
        );
      }
    } else {
      throw new IllegalArgumentException(
        "SZFTPList.printlnRoot: null writer."
      );
    }
  }
  
  // Parses a "yyyy.MM" directory name; null if it is not a valid month.
  private SZDate dateWithString(String aString) {
    if (aString != null) {
      SZDate aDate = null;
      
      // Only the exact seven-character shape with the dot at index 4 is parsed; anything else,
      // such as a month without its leading zero, returns null without throwing.
      if (aString.length() == 7 && aString.indexOf('.') == 4) {
        try {
          int aYear = Integer.parseInt(aString.substring(0, 4));
          int aMonth = Integer.parseInt(aString.substring(5));
          
          aDate = SZDate.dateWithYearAndMonth(aYear, aMonth);
          
          // The date is kept only when it reports back the parsed year and month, so a month such
          // as 13 ends as null whether the factory adjusts it or throws.
          if (aDate.year() == aYear && aDate.month() == aMonth) {
          } else {
            aDate = null;
          }
        } catch (Exception anException) {
          SZLog.debug(anException);
          
          aDate = null;
        }
      } else {
      }
      
      return aDate;
    }
    
    throw new IllegalArgumentException(
      "SZFTPList.printlnRoot: null string."
    );
  }
  
  /**
   * Writes one file entry and returns the name it listed. It uses fixed -r--r--r--, link count 1
   * and owner and group ftp, with the size and creation date taken from the document. The counted
   * set spans one listing so that repeated names stay distinct, and spaces become underscores
   * after that step. A null writer or document throws.
   */
  protected String println(
    PrintWriter aWriter, SZDocument aDocument, SZCountedSet aSet
  ) {
    if (aWriter != null) {
      if (aDocument != null) {
        String aFileName = aDocument.fileName();
  
        StringBuffer aBuffer = new StringBuffer();
        
        aBuffer.append("-");
        aBuffer.append("r--");
        aBuffer.append("r--");
        aBuffer.append("r--");
        aBuffer.append("  ");
        aBuffer.append("1");
        aBuffer.append(" ");
        aBuffer.append("ftp");
        aBuffer.append("  ");
        aBuffer.append("ftp");
        aBuffer.append("  ");
        aBuffer.append(aDocument.size());
        aBuffer.append(" ");
        aBuffer.append(
          SZFormatter.formatterWithName("UNIX").formatObject(
            aDocument.creationDate()
          )
        );
        aBuffer.append(" ");
        
        // Adding before counting gives the first occurrence a count of 1, so only later duplicates
        // are renamed.
        aSet.add(aFileName);
        
        // Duplicate file names get a "-n" suffix before the extension.
        if (aSet.countForObject(aFileName) > 1) {
          SZPath aPath = new SZPath(aFileName);
      
          String anExtension = aPath.extension();
          
          SZLog.debug(aFileName);
          SZLog.debug(anExtension);
          
          aPath.deleteExtension();
          
          SZLog.debug(aPath);
      
          // The suffix is the count minus one: the second a.txt becomes a-1.txt, the third becomes
          // a-2.txt, and a repeated notes becomes notes-1.
          aFileName
            = aPath.lastComponent()
              + "-" + (aSet.countForObject(aFileName) - 1)
                + (anExtension.length() > 0 ? "." + anExtension : "");
          
          SZLog.debug(aFileName);
        } else {
        }
        
        String aName = SZString.replaceStringWithString(aFileName, " ", "_");
        
        aBuffer.append(aName);
  
        aWriter.println(aBuffer.toString());
        
        return aName;
      } else {
        throw new IllegalArgumentException(
          "SZFTPList.println: null document."
        );
      }
    } else {
      throw new IllegalArgumentException(
        "SZFTPList.println: null writer."
      );
    }
  }
  
  /**
   * Month-level listing for a three-component path, where index 1 is the type and index 2 the
   * yyyy.MM name. It keeps the type's documents whose creationDate lies between the month's first
   * and last day inclusive. It writes a file line for each document and maps the listed path to
   * that document's uuid in aMap. Any other length, unknown type, malformed month or empty result
   * writes nothing.
   */
  private void println(
    PrintWriter aWriter, SZStore aStore, Map aMap, List aList
  ) {
    if (aWriter != null) {
      if (aStore != null) {
        if (aList.size() == 3) {
          String aType = (String)aList.get(1);
          
          if (SZContentType.contentsWithPrimaryType(aStore, aType) != null) {
            SZDate aDate = dateWithString((String)aList.get(2));
            
            if (aDate != null) {
              Collection someDocuments = documentsWithType(aStore, aType);
              
              SZLog.debug("someDocuments: " + someDocuments);
              
              if (someDocuments != null) {
                SZQualifier.KeyValue aFirstDayQualifier
                  = new SZQualifier.KeyValue(
                    "creationDate", "greaterThanOrEqualTo",
                    aDate.firstDayOfMonth()
                  );
                
                SZQualifier.KeyValue aLastDayQualifier
                = new SZQualifier.KeyValue(
                  "creationDate", "lessThanOrEqualTo",
                  aDate.lastDayOfMonth()
                );
                
                SZQualifier.And aQualifier
                  = new SZQualifier.And(
                    new SZQualifier[]{aFirstDayQualifier, aLastDayQualifier}
                  );
                
                someDocuments
                  = SZQualifier.filteredCollectionWithQualifier(
                    someDocuments, aQualifier
                  );
                
                SZLog.debug("aQualifier: " + aQualifier);
                SZLog.debug("someDocuments: " + someDocuments);
                
                if (someDocuments != null) {
                  Iterator anIterator = someDocuments.iterator();
                  
                  String aPath = SZString.componentsJoinedByString(aList, "/");
                  // A fresh set per listing restarts the suffixes at every LIST. Because the
                  // documents arrive sorted, an unchanged store gives each document the same
                  // suffix each time.
                  SZCountedSet aSet = new SZCountedSet();
                  
                  while (anIterator.hasNext()) {
                    SZDocument aDocument = (SZDocument)anIterator.next();
                    String aFileName = println(aWriter, aDocument, aSet);
                    // The key joins the path components with slashes and appends the listed
                    // underscore form, so it matches exactly what the client sees.
                    String aName = aPath + "/" + aFileName;
                    
                    SZLog.debug("aKey: " + aName);
                    
                    aMap.put(aName, aDocument.id().uuid());
                  }
                } else {
                }
              } else {
              }
            } else {
            }
          } else {
          }
        } else {
        }
      } else {
        throw new IllegalArgumentException(
          "SZFTPList.printlnRoot: null store."
        );
      }
    } else {
      throw new IllegalArgumentException(
        "SZFTPList.printlnRoot: null writer."
      );
    }
  }
  
  /**
   * Sends 150 before checking the data socket, so a missing connection gets 150 and then 550. A
   * first parameter starting with a dash, such as -la, is ignored as an option, and a relative
   * path is appended to the session path. An unsupported depth sends an empty listing yet still
   * replies 226. The socket is closed afterwards, and the method always returns true.
   */
  boolean execute(
    SZFTPSession aSession, PrintWriter aWriter, List aParameters
  ) {
    if (super.execute(aSession, aWriter, aParameters)) {
      Socket aSocket = aSession.dataSocket();
      SZPath aPath = null;
      
      aWriter.println("150 Opening ASCII mode data connection for file list");
      
      if (aSocket != null) {
        PrintWriter aDataWriter = aSession.dataWriter(aSocket);
        
        if (aParameters != null && !aParameters.isEmpty()) {
          String aValue = (String)aParameters.get(0);
          
          if (!aValue.startsWith("-")) {
            aPath = new SZPath(
              aValue.startsWith("/") ? aValue : aSession.path() + "/" + aValue
            );
          } else {
          }
        } else {
        }
        
        if (aPath == null) {
          aPath = aSession.path();
        } else {
        }
        
        SZLog.debug("path: " + aPath);
        SZLog.debug("components: " + aPath.components());
        SZLog.debug("size: " + aPath.components().size());
        
        if (aPath.isRoot()) {
          println(aDataWriter, aSession.store());
        } else if (aPath.components().size() == 2) {
          println(aDataWriter, aSession.store(), aPath.lastComponent());
        } else if (aPath.components().size() == 3) {
          println(aDataWriter, aSession.store(), aSession.uuids(), aPath.components());
        } else {
        }
        
        aWriter.println("226 Done");
        
        try {
          aSocket.close();
        } catch (Exception anException) {
          SZLog.debug(anException);
        }
      } else {
        aWriter.println("550 No data connection");
      }
    } else {
    }
    
    return true;
  }
}
