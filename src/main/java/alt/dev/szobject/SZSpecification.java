/*
 * Pairs an entity class with an optional qualifier, to select objects from SZStore.
 */
package alt.dev.szobject;

import alt.dev.szfoundation.SZQualifier;

public final class SZSpecification {
  private final Class _entityClass;
  private final SZQualifier _qualifier;

  // A null qualifier means every object of the class.
  public SZSpecification(Class anEntityClass, SZQualifier aQualifier) {
    _entityClass = anEntityClass;
    _qualifier = aQualifier;
  }

  public Class entityClass() {
    return _entityClass;
  }

  public SZQualifier qualifier() {
    return _qualifier;
  }
}
