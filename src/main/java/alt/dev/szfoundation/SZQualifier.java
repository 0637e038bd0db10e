/*
 * Predicates over objects, used to filter collections. KeyValue reads a key path through
 * SZKeyValue and compares the result with a fixed value, while And and Or combine other
 * qualifiers. filteredCollectionWithQualifier returns a new list of the passing objects in their
 * original order.
 */
package alt.dev.szfoundation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class SZQualifier {
  public abstract boolean evaluate(Object anObject);

  public static List filteredCollectionWithQualifier(Collection someObjects, SZQualifier aQualifier) {
    List aList = new ArrayList();
    Iterator anIterator = someObjects.iterator();

    while (anIterator.hasNext()) {
      Object anObject = anIterator.next();

      if (aQualifier.evaluate(anObject)) {
        aList.add(anObject);
      } else {
      }
    }

    return aList;
  }

  public static final class KeyValue extends SZQualifier {
    private final String _key;
    private final String _operator;
    private final Object _value;

    public KeyValue(String aKey, String anOperator, Object aValue) {
      _key = aKey;
      _operator = anOperator;
      _value = aValue;
    }

    public boolean evaluate(Object anObject) {
      Object aValue = SZKeyValue.valueForKeyPath(anObject, _key);

      if (_operator.equals("equal")) {
        // Null-aware: a null key value matches only a null operand.
        return aValue == null ? _value == null : aValue.equals(_value);
      } else if (_operator.equals("greaterThanOrEqualTo")) {
        // The key value must be non-null and Comparable, or the cast or the call throws. Month 3
        // tested against 3 passes.
        return ((Comparable)aValue).compareTo(_value) >= 0;
      } else if (_operator.equals("lessThanOrEqualTo")) {
        return ((Comparable)aValue).compareTo(_value) <= 0;
      } else {
        // An unknown operator is caught only when the qualifier is evaluated, not in the
        // constructor.
        throw new IllegalArgumentException(
          "SZQualifier.KeyValue.evaluate: unknown operator " + _operator + "."
        );
      }
    }
  }

  public static final class And extends SZQualifier {
    private final SZQualifier[] _qualifiers;

    public And(SZQualifier[] someQualifiers) {
      _qualifiers = someQualifiers;
    }

    public boolean evaluate(Object anObject) {
      // Stops at the first failing qualifier; an empty array evaluates to true.
      for (int anIndex = 0; anIndex < _qualifiers.length; anIndex++) {
        if (!_qualifiers[anIndex].evaluate(anObject)) {
          return false;
        } else {
        }
      }

      return true;
    }
  }

  public static final class Or extends SZQualifier {
    private final Collection _qualifiers;

    public Or(Collection someQualifiers) {
      _qualifiers = someQualifiers;
    }

    public boolean evaluate(Object anObject) {
      Iterator anIterator = _qualifiers.iterator();

      // Stops at the first passing qualifier; an empty collection evaluates to false.
      while (anIterator.hasNext()) {
        if (((SZQualifier)anIterator.next()).evaluate(anObject)) {
          return true;
        } else {
        }
      }

      return false;
    }
  }
}
