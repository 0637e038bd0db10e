/*
 * Gives each object a random UUID string that stays fixed for the object's lifetime.
 */
package alt.dev.szobject;

import java.util.UUID;

public final class SZObjectID {
  private final String _uuid = UUID.randomUUID().toString();

  public String uuid() {
    return _uuid;
  }
}
