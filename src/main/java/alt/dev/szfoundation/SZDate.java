/*
 * Wraps a Date and derives its year, month and month bounds through a fresh Calendar in the
 * default time zone on each call. Comparison, equality and hashing all defer to the wrapped Date.
 */
package alt.dev.szfoundation;

import java.util.Calendar;
import java.util.Date;

public final class SZDate implements Comparable {
  private final Date _date;

  public SZDate(Date aDate) {
    _date = aDate;
  }

  public static SZDate today() {
    return new SZDate(new Date());
  }

  // Lenient: month 13 is January of the next year.
  public static SZDate dateWithYearAndMonth(int aYear, int aMonth) {
    Calendar aCalendar = Calendar.getInstance();

    // clear() zeroes every field, so the result is midnight on day 1 rather than the current time
    // of day.
    aCalendar.clear();
    aCalendar.set(aYear, aMonth - 1, 1);

    return new SZDate(aCalendar.getTime());
  }

  private Calendar calendar() {
    Calendar aCalendar = Calendar.getInstance();

    aCalendar.setTime(_date);

    return aCalendar;
  }

  public int year() {
    return calendar().get(Calendar.YEAR);
  }

  public int month() {
    return calendar().get(Calendar.MONTH) + 1;
  }

  public SZDate monthDate() {
    return dateWithYearAndMonth(year(), month());
  }

  public SZDate firstDayOfMonth() {
    return monthDate();
  }

  public SZDate lastDayOfMonth() {
    // Takes the first instant of the next month and steps back one millisecond. For month 12, the
    // lenient month 13 becomes January of the next year.
    return new SZDate(new Date(dateWithYearAndMonth(year(), month() + 1)._date.getTime() - 1));
  }

  public Date internalDate() {
    return _date;
  }

  public int compareTo(Object anObject) {
    // The argument must be an SZDate, or the cast throws.
    return _date.compareTo(((SZDate)anObject)._date);
  }

  public boolean equals(Object anObject) {
    return anObject instanceof SZDate && _date.equals(((SZDate)anObject)._date);
  }

  public int hashCode() {
    return _date.hashCode();
  }
}
