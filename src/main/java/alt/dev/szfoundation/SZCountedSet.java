/*
 * Counts how many times each object has been added, using a hash map from the object to an Integer
 * tally.
 */
package alt.dev.szfoundation;

import java.util.HashMap;
import java.util.Map;

public final class SZCountedSet {
  private final Map _counts = new HashMap();

  public void add(Object anObject) {
    _counts.put(anObject, Integer.valueOf(countForObject(anObject) + 1));
  }

  /**
   * An object never added counts as zero.
   */
  public int countForObject(Object anObject) {
    Integer aCount = (Integer)_counts.get(anObject);

    if (aCount != null) {
      return aCount.intValue();
    } else {
      return 0;
    }
  }
}
