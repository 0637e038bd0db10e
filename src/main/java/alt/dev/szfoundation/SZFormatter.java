/*
 * Formats SZDate values the way a Unix directory listing shows them. The only named formatter is
 * UNIX, and any other name yields null.
 */
package alt.dev.szfoundation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SZFormatter {
  private static final SZFormatter Unix = new SZFormatter();
  private static final long SixMonths = 183L * 24 * 60 * 60 * 1000;

  public static SZFormatter formatterWithName(String aName) {
    if (aName.equals("UNIX")) {
      return Unix;
    } else {
      return null;
    }
  }

  // The date column of "ls -l": the time within the last six months, else the year.
  public String formatObject(Object anObject) {
    Date aDate = ((SZDate)anObject).internalDate();
    long anAge = System.currentTimeMillis() - aDate.getTime();
    String aPattern = "MMM dd  yyyy";

    // A future date fails anAge >= 0 and gets the year pattern. A date 10 days old shows the time,
    // and one 200 days old shows the year.
    if (anAge >= 0 && anAge < SixMonths) {
      aPattern = "MMM dd HH:mm";
    } else {
    }

    return new SimpleDateFormat(aPattern, Locale.US).format(aDate);
  }
}
