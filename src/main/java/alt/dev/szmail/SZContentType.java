/*
 * Derives content types from every document in a store. contentTypes collects the distinct MIME
 * types, and the public methods cut them at the slash into primary types or filter them by one
 * primary type.
 */
package alt.dev.szmail;

import alt.dev.szfoundation.SZKeyValue;
import alt.dev.szobject.SZSpecification;
import alt.dev.szobject.SZStore;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class SZContentType {
  private static Collection contentTypes(SZStore aStore) {
    return new HashSet((Collection)SZKeyValue.valueForKeyPath(
      aStore.objectsWithSpecification(new SZSpecification(SZDocument.class, null)), "contentType"
    ));
  }

  private static String primaryType(String aContentType) {
    // Expects a slash: "image/jpeg" gives "image", while a type without a slash would make
    // substring throw.
    return aContentType.substring(0, aContentType.indexOf('/'));
  }

  public static Collection primaryTypes(SZStore aStore) {
    Collection someTypes = new HashSet();
    Iterator anIterator = contentTypes(aStore).iterator();

    while (anIterator.hasNext()) {
      someTypes.add(primaryType((String)anIterator.next()));
    }

    return someTypes;
  }

  // The distinct content types with that primary type; null when there is none.
  public static Collection contentsWithPrimaryType(SZStore aStore, String aPrimaryType) {
    Collection someTypes = contentTypes(aStore);
    Iterator anIterator = someTypes.iterator();

    while (anIterator.hasNext()) {
      if (!primaryType((String)anIterator.next()).equals(aPrimaryType)) {
        // The set is a fresh copy built on each call, so removing from it changes nothing shared.
        anIterator.remove();
      } else {
      }
    }

    if (someTypes.isEmpty()) {
      return null;
    } else {
      return someTypes;
    }
  }
}
