/*
 * Resolves dotted key paths by calling, in turn, the public no-argument method named by each key,
 * and maps over collections element by element.
 */
package alt.dev.szfoundation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class SZKeyValue {
  public static Object valueForKeyPath(Object anObject, String aKeyPath) {
    Object aValue = anObject;
    Iterator anIterator = SZString.componentsSeparatedByString(aKeyPath, ".").iterator();

    while (anIterator.hasNext()) {
      aValue = valueForKey(aValue, (String)anIterator.next());
    }

    return aValue;
  }

  private static Object valueForKey(Object anObject, String aKey) {
    // A collection yields a list of each element's value, so "contentType" on a list of documents
    // gives a list of strings.
    if (anObject instanceof Collection) {
      List someValues = new ArrayList();
      Iterator anIterator = ((Collection)anObject).iterator();

      while (anIterator.hasNext()) {
        someValues.add(valueForKey(anIterator.next(), aKey));
      }

      return someValues;
    } else {
      try {
        return anObject.getClass().getMethod(aKey).invoke(anObject);
      } catch (Exception anException) {
        // Any failure, including a missing method or a null value partway along the path, surfaces
        // as IllegalArgumentException naming the key.
        throw new IllegalArgumentException("SZKeyValue.valueForKey: " + aKey, anException);
      }
    }
  }
}
