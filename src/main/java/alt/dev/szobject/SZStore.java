/*
 * Keeps objects in insertion order and answers each query by scanning them all, checking the class
 * first and then the optional qualifier.
 */
package alt.dev.szobject;

import alt.dev.szfoundation.SZQualifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SZStore {
  private final List _objects = new ArrayList();

  public void addObject(Object anObject) {
    _objects.add(anObject);
  }

  public List objectsWithSpecification(SZSpecification aSpecification) {
    List someObjects = new ArrayList();
    Iterator anIterator = _objects.iterator();

    while (anIterator.hasNext()) {
      Object anObject = anIterator.next();

      // isInstance lets objects of subclasses match as well.
      if (aSpecification.entityClass().isInstance(anObject)) {
        someObjects.add(anObject);
      } else {
      }
    }

    if (aSpecification.qualifier() != null) {
      // Every query returns a new list, so callers can change it without touching the store.
      someObjects = SZQualifier.filteredCollectionWithQualifier(someObjects, aSpecification.qualifier());
    } else {
    }

    return someObjects;
  }
}
