/*
 * Splits, joins and replaces strings, treating separators and targets as literal text.
 */
package alt.dev.szfoundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class SZString {
  public static List componentsSeparatedByString(String aString, String aSeparator) {
    // Pattern.quote makes the separator literal, so "." is not a regex wildcard. Limit -1 keeps
    // trailing empty strings, so "a//b/" gives a, "", b, "".
    return new ArrayList(Arrays.asList(aString.split(Pattern.quote(aSeparator), -1)));
  }

  public static String componentsJoinedByString(List someComponents, String aSeparator) {
    return String.join(aSeparator, someComponents);
  }

  public static String replaceStringWithString(String aString, String aTarget, String aReplacement) {
    return aString.replace(aTarget, aReplacement);
  }
}
