/*
 * Holds a time window whose start or end may be open, and renders each bound as a GMT day-of-year
 * string or a Lisp token. The constructor rejects a start after the end and a window open at both
 * ends. It copies the given dates and records a null bound as an infinity flag. The getters return
 * copies, or null for an open bound, and the string methods build on them through
 * makeDayOfYearString.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SpikeProposerWindow {

  private Date fWindowEndDate = null;
  private boolean fWindowEndDateIsPlusInfinity = false;

  private Date fWindowStartDate = null;
  private boolean fWindowStartDateIsMinusInfinity = false;

  public SpikeProposerWindow(final Date iWindowStartDate, final Date iWindowEndDate) throws IllegalArgumentException {
    // The dates are compared only when both exist; equal times pass, so a zero-length window is
    // accepted.
    if ((iWindowStartDate != null) && (iWindowEndDate != null)) {
      if (iWindowStartDate.getTime() > iWindowEndDate.getTime()) {
        throw new IllegalArgumentException("Start date (" + iWindowStartDate + ") must not be later than the end date (" + iWindowEndDate + ").");
      }
    } else if ((iWindowStartDate == null) && (iWindowEndDate == null)) {
      throw new IllegalArgumentException("Window may not range from minus infinity to positive infinity.");
    }
    // A null start becomes the minus-infinity flag; a given start is copied so later changes to
    // the caller's Date leave the window unchanged.
    if (iWindowStartDate != null) {
      this.fWindowStartDate = new Date(iWindowStartDate.getTime());
      this.fWindowStartDateIsMinusInfinity = false;
    } else {
      this.fWindowStartDate = null;
      this.fWindowStartDateIsMinusInfinity = true;
    }
    if (iWindowEndDate != null) {
      this.fWindowEndDate = new Date(iWindowEndDate.getTime());
      this.fWindowEndDateIsPlusInfinity = false;
    } else {
      this.fWindowEndDate = null;
      this.fWindowEndDateIsPlusInfinity = true;
    }
  }

  public final Date getWindowEndDate() {
    Date lExportDate = null;
    // A fresh copy is returned so callers cannot alter the stored end; null signals plus infinity.
    if (!fWindowEndDateIsPlusInfinity) {
      lExportDate = new Date(fWindowEndDate.getTime());
    }
    return lExportDate;
  }

  /**
   * A bounded end is wrapped in double quotes, while an open end yields the bare keyword
   * :plus-infinity with no quotes.
   */
  public final String getWindowEndDateLispToken() {
    String lString = "";
    if (getWindowEndDate() != null) {
      lString = "\"" + makeDayOfYearString(getWindowEndDate()) + "\"";
    } else {
      lString = ":plus-infinity";
    }
    return lString;
  }

  public final String getWindowEndDateString() {
    String lString = "";
    if (getWindowEndDate() != null) {
      lString = makeDayOfYearString(getWindowEndDate());
    } else {
      lString = ":plus-infinity";
    }
    return lString;
  }

  public final Date getWindowStartDate() {
    Date lExportDate = null;
    if (!fWindowStartDateIsMinusInfinity) {
      lExportDate = new Date(fWindowStartDate.getTime());
    }
    return lExportDate;
  }

  public final String getWindowStartDateLispToken() {
    String lString = "";
    if (getWindowStartDate() != null) {
      lString = "\"" + makeDayOfYearString(getWindowStartDate()) + "\"";
    } else {
      lString = ":minus-infinity";
    }
    return lString;
  }

  public final String getWindowStartDateString() {
    String lString = "";
    if (getWindowStartDate() != null) {
      lString = makeDayOfYearString(getWindowStartDate());
    } else {
      lString = ":minus-infinity";
    }
    return lString;
  }

  /**
   * Fields are read in GMT whatever the default zone: year, dot, three-digit day of year, then
   * two-digit hour, minute and second; milliseconds are dropped.
   */
  public static final String makeDayOfYearString(Date iDate) {
    TimeZone lGMT = TimeZone.getTimeZone("GMT");
    GregorianCalendar lDateCalendar = new GregorianCalendar(lGMT);
    lDateCalendar.setTime(iDate);
    String lString = lDateCalendar.get(Calendar.YEAR) + "." + zeroPadLeft(lDateCalendar.get(Calendar.DAY_OF_YEAR), 3) + ":"
            + zeroPadLeft(lDateCalendar.get(Calendar.HOUR_OF_DAY), 2) + ":" + zeroPadLeft(lDateCalendar.get(Calendar.MINUTE), 2) + ":"
            + zeroPadLeft(lDateCalendar.get(Calendar.SECOND), 2);
    return lString;
  }

  /**
   * Prefixes iPlaces zeros and keeps the last iPlaces characters, so 7 with 3 places gives "0007"
   * then "007"; 1234 with 3 places keeps "234".
   */
  private static final String zeroPadLeft(int iNumber, int iPlaces) {
    String lPaddedString = "";
    for (int i = 0; i < iPlaces; i++) {
      lPaddedString += "0";
    }
    lPaddedString += iNumber;
    lPaddedString = lPaddedString.substring(lPaddedString.length() - iPlaces);
    return lPaddedString;
  }

}
