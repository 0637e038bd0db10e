/*
 * Keeps a slash-separated path as a list of names, with a leading "/" entry marking an absolute
 * path. ".", empty names and ".." are resolved as components are appended, and value() joins the
 * list back into a string.
 */
package alt.dev.szfoundation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SZPath {
  private final List _components = new ArrayList();

  public SZPath(String aString) {
    if (aString.startsWith("/")) {
      _components.add("/");
    } else {
    }

    appendComponent(aString);
  }

  public List components() {
    return _components;
  }

  public boolean isRoot() {
    return value().equals("/");
  }

  public String value() {
    String aValue = SZString.componentsJoinedByString(_components, "/");

    // Joining the list "/", "image" with "/" gives "//image", so one slash is dropped.
    if (aValue.startsWith("//")) {
      return aValue.substring(1);
    } else {
      return aValue;
    }
  }

  public String toString() {
    return value();
  }

  public String lastComponent() {
    // Needs at least one component; the root's last component is "/".
    return (String)_components.get(_components.size() - 1);
  }

  public String extension() {
    String aName = lastComponent();
    int anIndex = aName.lastIndexOf('.');

    // Index 0 is excluded, so ".profile" has no extension while "a.b.jpg" has "jpg".
    if (anIndex > 0) {
      return aName.substring(anIndex + 1);
    } else {
      return "";
    }
  }

  public void deleteExtension() {
    String aName = lastComponent();
    int anIndex = aName.lastIndexOf('.');

    if (anIndex > 0) {
      _components.set(_components.size() - 1, aName.substring(0, anIndex));
    } else {
    }
  }

  // ".." never takes off the root.
  public void appendComponent(String aString) {
    Iterator anIterator = SZString.componentsSeparatedByString(aString, "/").iterator();

    while (anIterator.hasNext()) {
      String aName = (String)anIterator.next();

      if (aName.equals("..")) {
        // On a relative path with no components, ".." is simply dropped.
        if (!_components.isEmpty() && !isRoot()) {
          _components.remove(_components.size() - 1);
        } else {
        }
      } else if (aName.length() > 0 && !aName.equals(".")) {
        _components.add(aName);
      } else {
      }
    }
  }
}
