package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Pairs a truncated Julian date with a datum value. Either infinite date marks an open end and has
 * no Date equivalent.
 */
public class PcfValue {

	//////////////////////////////////////////////////////////////////////////////
	// Private static constant class fields.
	//////////////////////////////////////////////////////////////////////////////
		
	private static final long MILLI_SECONDS_IN_A_DAY = 1000 * 60 * 60 * 24;
	
	/**
	 * Must match the strings returned by the methods of the same name, because the parsing and
	 * printing code calls those methods.
	 */
	private static final String MINUS_INFINITY_TAG = "*MINUS-INFINITY*";
	
	private static final String PLUS_INFINITY_TAG = "*PLUS-INFINITY*";
	
	//////////////////////////////////////////////////////////////////////////////
	// Public static constants.
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Tag that equates to negative infinity in the PCF files.
	 */
	public static String MINUS_INFINITY_TAG() { return "*MINUS-INFINITY*"; }

	/**
	 * Tag that equates to positive infinity in the PCF files.
	 */
	public static String PLUS_INFINITY_TAG() { return "*PLUS-INFINITY*"; }

	//////////////////////////////////////////////////////////////////////////////
	// Private instance fields.
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * The truncated Julian date.  Can be Infinity or -Infinity.
	 */
	private double fTruncatedJulianDate = 0.0;
	
	/**
	 * The value of the datum.
	 */
	private double fValue = 0.0;
	
	//////////////////////////////////////////////////////////////////////////////
	// Private static class fields.
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Base Julian date.
	 */
	private static Date sNonFinalBaseJulianDate = null;
	
	/**
	 * The base Julian date, May 6, 1979, 12:00:00 GMT.
	 */
	private static final Date BASE_JULIAN_DATE;
	
	/**
	 * Offset in days added to a truncated Julian date before converting it
	 * to milliseconds.
	 */
	private static final double SPIKE_DATE_DELTA = 3412.5;

	/**
	 * The number of milliseconds in one day.
	 */
	private static final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
	
	/**
	 * Parsing uses US English and GMT so that the month name and the resulting instant do not
	 * depend on the JVM's default locale or time zone. The exception thrown below makes class
	 * initialization fail.
	 */
	static
	{		
		// Set up the base Julian date once and for all.
		try
		{
			SimpleDateFormat lDateFormat =
			new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss",
			new Locale("en", "US"));
			lDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			sNonFinalBaseJulianDate = lDateFormat.parse("May 6, 1979 12:00:00");
		}
		catch (ParseException lException)
		{
			System.err.println("This can't happen, but exit just in case!");
			throw new IllegalStateException(
			"This can't happen.", lException);
		}
		BASE_JULIAN_DATE = sNonFinalBaseJulianDate;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 * 
	 * @param iTruncatedJulianDateString The truncated Julian date as a string.
	 * @param iValueString The value as a string.
	 * 
	 * @exception CasmDescriptionException Thrown if there's a problem with the
	 * fields.
	 */
	public PcfValue (final String iTruncatedJulianDateString,
	final String iValueString) throws CasmDescriptionException
	{
		// Truncated Julian date.
		if (iTruncatedJulianDateString.equalsIgnoreCase(MINUS_INFINITY_TAG()))
		{
			fTruncatedJulianDate = Double.NEGATIVE_INFINITY;
		}
		else if (iTruncatedJulianDateString.equalsIgnoreCase(PLUS_INFINITY_TAG()))
		{
			fTruncatedJulianDate = Double.POSITIVE_INFINITY;
		}
		else
		{
			// Anything other than a tag must parse as a double, and Double.parseDouble also
			// accepts "NaN" and "Infinity". A null date string never reaches this point: the tag
			// comparisons above throw NullPointerException, which is not wrapped.
			try
			{
				fTruncatedJulianDate = Double.parseDouble(iTruncatedJulianDateString);
			}
			catch (Exception lException)
			{
				throw new CasmDescriptionException(
				"PCF date is not a double!: " + lException.getMessage());
			}
		}
		
		// Value.
		try
		{
			// A null or non-numeric value string ends as CasmDescriptionException.
			fValue = Double.parseDouble(iValueString);
		}
		catch (Exception lException)
		{
			throw new CasmDescriptionException(
			"PCF date is not a double!: " + lException.getMessage());
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param iTruncatedJulianDate The truncated Julian date.
	 * @param iValue The value.
	 */
	public PcfValue (double iTruncatedJulianDate, double iValue)
	{
		// Nothing is checked here, so NaN and either infinity are kept as given.
		fTruncatedJulianDate = iTruncatedJulianDate;
		fValue = iValue;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Public instance methods.
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Retrieves a Date "equivalent" for the TJD to use for comparison
	 * purposes.
	 * 
	 * @return A Date "equivalent" for the TJD to use for comparison
	 * purposes. Can be <code>null</code>.
	 */
	public final Date getDate()
	{
		Date lExportDate = null;
	
		// Either infinity returns null. NaN passes this test and converts to 0 ms, the Java epoch.
		if (	(fTruncatedJulianDate != Double.NEGATIVE_INFINITY) &&
				(! Double.isInfinite(fTruncatedJulianDate)) )
		{
			// To maintain as much as resolution as possible, don't work with
			// double dates, but convert to milliseconds first and calculated
			// the date off of those.
			long lDateInMilliseconds =
			spikeTjdToLong(fTruncatedJulianDate);
	
			lExportDate = new Date(lDateInMilliseconds);
		}
	
		return lExportDate;
	}
	
	/**
	 * Retrieve the double date.
	 * 
	 * @return The double date Note that this might be infinity.
	 */
	public final double getTruncatedJulianDate() { return fTruncatedJulianDate; }
	
	/**
	 * Retrieve the datum value.
	 * 
	 * @return The value.
	 */
	public final double getValue() { return fValue; }
	
	//////////////////////////////////////////////////////////////////////////////
	// Public overridden instance methods.
	//////////////////////////////////////////////////////////////////////////////
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Infinite dates print as their tags, so the output has the "date value" form that the
		// string constructor accepts.
		String lString = " " + fValue;
		
		if (fTruncatedJulianDate == Double.NEGATIVE_INFINITY)
		{
			lString = PcfValue.MINUS_INFINITY_TAG() + lString;
		}
		else if (Double.isInfinite(fTruncatedJulianDate))
		{
			lString = PcfValue.PLUS_INFINITY_TAG() + lString;
		}
		else
		{
			lString = fTruncatedJulianDate + lString;
		}
		
		return lString;
	}

	/**
	 * Worked example: TJD 0.0 gives (0 + 3412.5) × 86,400,000 = 294,840,000,000 ms after the Java
	 * epoch. That is May 6, 1979 12:00:00 GMT, the same instant as BASE_JULIAN_DATE.
	 */
	private static long spikeTjdToLong(
			double iDouble) {
		
		// Add the SPIKE date delta to the double in days.
		double lDoubleWithOffset = iDouble;
		lDoubleWithOffset += SPIKE_DATE_DELTA;
		
		// Convert from days to milliseconds.
		lDoubleWithOffset *= DAY_IN_MILLIS;
		
		Double lDoubleAfterConversion= Double.valueOf(lDoubleWithOffset);
		// longValue truncates toward zero, so fractions of a millisecond are dropped. Results
		// beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
		return lDoubleAfterConversion.longValue();
	}
}
