/*
 * Pairs a user name with a stored password hash and checks offered passwords against that hash.
 */
package alt.dev.szmail;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class SZIdentity {
  private final String _name;
  private final String _signature;

  public SZIdentity(String aName, String aSignature) {
    _name = aName;
    _signature = aSignature;
  }

  public String name() {
    return _name;
  }

  // The signature is the lower-case hex SHA-256 of the password's UTF-8 bytes.
  public boolean hasValidSignature(String aPassword) {
    try {
      byte[] someBytes = MessageDigest.getInstance("SHA-256").digest(
        aPassword.getBytes(StandardCharsets.UTF_8)
      );

      // The comparison is exact, so a stored signature in upper case never matches.
      return HexFormat.of().formatHex(someBytes).equals(_signature);
    } catch (NoSuchAlgorithmException anException) {
      // Every Java platform must provide SHA-256, so this branch is not expected to run.
      throw new IllegalStateException("SZIdentity.hasValidSignature: no SHA-256.", anException);
    }
  }
}
