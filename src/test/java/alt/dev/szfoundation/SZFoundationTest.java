/*
 * Unit tests for path resolution and extensions, month bounds with lenient months, and
 * combinations of qualifiers.
 */
package alt.dev.szfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.GregorianCalendar;
import org.junit.Test;

public class SZFoundationTest {
  @Test
  public void path_dotsAndExtension() {
    // ".." at the root is dropped, "." is ignored and "x/.." cancels out, which leaves four
    // components.
    SZPath aPath = new SZPath("/../image/./2025.03/x/../a.b.jpg");

    assertEquals(Arrays.asList("/", "image", "2025.03", "a.b.jpg"), aPath.components());
    assertEquals("jpg", aPath.extension());
    aPath.deleteExtension();
    assertEquals("/image/2025.03/a.b", aPath.value());
    // A name with no dot has an empty extension.
    assertEquals("", new SZPath("README").extension());
  }

  @Test
  public void date_lastDayOfDecemberEndsThatYear() {
    SZDate aDate = SZDate.dateWithYearAndMonth(2025, 12);

    // The last day of month 12 ends one millisecond before the first instant of the next year, in
    // the default time zone.
    assertEquals(new GregorianCalendar(2026, 0, 1).getTimeInMillis() - 1,
      aDate.lastDayOfMonth().internalDate().getTime());
    assertEquals(2026, SZDate.dateWithYearAndMonth(2025, 13).year());
  }

  @Test
  public void qualifier_operators() {
    SZDate aDate = SZDate.dateWithYearAndMonth(2025, 3);
    // For month 3, aLow passes and aHigh fails, so And over both is false while Or with anEqual is
    // true.
    SZQualifier aLow = new SZQualifier.KeyValue("month", "greaterThanOrEqualTo", Integer.valueOf(3));
    SZQualifier aHigh = new SZQualifier.KeyValue("month", "lessThanOrEqualTo", Integer.valueOf(2));
    SZQualifier anEqual = new SZQualifier.KeyValue("year", "equal", Integer.valueOf(2025));

    assertTrue(new SZQualifier.And(new SZQualifier[]{aLow, anEqual}).evaluate(aDate));
    assertFalse(new SZQualifier.And(new SZQualifier[]{aLow, aHigh}).evaluate(aDate));
    assertTrue(new SZQualifier.Or(Arrays.asList(aHigh, anEqual)).evaluate(aDate));
    assertFalse(new SZQualifier.Or(Arrays.asList(aHigh)).evaluate(aDate));
  }
}
