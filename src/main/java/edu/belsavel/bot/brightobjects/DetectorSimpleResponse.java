package edu.belsavel.bot.brightobjects;

import java.text.DecimalFormat;
import java.text.FieldPosition;

import org.jdom2.Element;

/**
 * One named response with four values. NaN means a value is not available.
 */
public class DetectorSimpleResponse
{
	/**
	 * The exponent is always written with at least two digits.
	 */
	final static DecimalFormat SIGNAL_FORMAT = new DecimalFormat("#.###E00");

	private double fSignalRate = Double.NaN;
	private double fTotalSignal = Double.NaN;

	private double fBackgroundSignalRate = Double.NaN;
	private double fTotalBackgroundSignal = Double.NaN;

	final private String fResponseType;

	/**
	 * No checks are made here, unlike the XML constructor, so the type and all four values are
	 * stored as given.
	 */
	public DetectorSimpleResponse(final String iResponseType, final double iSignalRate, final double iTotalSignal, final double iBackgroundSignalRate, final double iTotalBackgroundSignal)
	{
		fSignalRate = iSignalRate;
		fTotalSignal = iTotalSignal;
		fBackgroundSignalRate = iBackgroundSignalRate;
		fTotalBackgroundSignal = iTotalBackgroundSignal;
		fResponseType = iResponseType;
	}

	/**
	 * Adds in place, field by field, without comparing response types. NaN on either side stays
	 * NaN, e.g. 2.0 + NaN = NaN.
	 */
	public void add(DetectorSimpleResponse iResponse)
	{
		fSignalRate += iResponse.fSignalRate;
		fTotalSignal += iResponse.fTotalSignal;
		
		fBackgroundSignalRate += iResponse.fBackgroundSignalRate;
		fTotalBackgroundSignal += iResponse.fTotalBackgroundSignal;
	}
	
	/**
	 * The attribute names are "rate", "integrated", "backgroundrate" and "integratedbackground".
	 * toJdom must build the same names.
	 */
	public static final String INTEGRATED_UNITS_TYPE = "integrated".intern();
	public static final String RATE_UNITS_TYPE = "rate".intern();

	public DetectorSimpleResponse(final Element lResponse)
	{
		// If the name attribute is missing, intern() throws NullPointerException here, before the
		// check below runs.
		fResponseType = lResponse.getAttributeValue("name").intern();

		// Tolerate different responses having different sets of available signal
		// rates and set whatever units are not available to NaN.

		fSignalRate = Double.NaN;
		fTotalSignal = Double.NaN;
		fBackgroundSignalRate = Double.NaN;
		fTotalBackgroundSignal = Double.NaN;

		try
		{
			// A missing attribute (parseDouble(null)) or text that cannot be parsed throws and is
			// caught, leaving the field NaN.
			fSignalRate = Double.parseDouble(lResponse.getAttributeValue(RATE_UNITS_TYPE));
		}
		catch (Exception lIgnore) {}

		try
		{
			fTotalSignal = Double.parseDouble(lResponse.getAttributeValue(INTEGRATED_UNITS_TYPE));
		}
		catch (Exception lIgnore) {}

		try
		{
			fBackgroundSignalRate = Double.parseDouble(lResponse.getAttributeValue("background" + RATE_UNITS_TYPE));
		}
		catch (Exception lIgnore) {}

		try
		{
			fTotalBackgroundSignal = Double.parseDouble(lResponse.getAttributeValue(INTEGRATED_UNITS_TYPE + "background"));
		}
		catch (Exception lIgnore) {}

		// Some rules for legal responses:
		//
		// 1.  Response must have a name and there must be at least one rate or
		// integrated value.
		if ((fResponseType == null) || (fResponseType.length() == 0) ||
			(Double.isNaN(fSignalRate) && Double.isNaN(fTotalSignal)))
		{
			// Background values are optional. Only one of rate or integrated is required.
			throw(new IllegalArgumentException("Name must be provided and there must be at least " +
					"one specified signal response."));
		}
	}

	/**
	 * NaN values are left out, so reading the element back in restores them as NaN. "" + double
	 * writes Double.toString text, which parseDouble reads back exactly.
	 */
	public final Element toJdom(final String iRootElementName)
	{
		String lRootElementName = iRootElementName;
		if ((lRootElementName == null) || (lRootElementName.length() == 0))
		{
			lRootElementName = "Response";
		}

		final Element lElement = new Element(lRootElementName);

		lElement.setAttribute("name", getResponseType());

		// Add rates and rate units if they exist.

		if (!Double.isNaN(getSignalRate()))
		{
			lElement.setAttribute(RATE_UNITS_TYPE, "" + getSignalRate());
		}

		if (!Double.isNaN(getTotalSignal()))
		{
			lElement.setAttribute(INTEGRATED_UNITS_TYPE, "" + getTotalSignal());
		}

		if (!Double.isNaN(getBackgroundSignalRate()))
		{
			lElement.setAttribute("background" + RATE_UNITS_TYPE, "" + getBackgroundSignalRate());
		}

		if (!Double.isNaN(getTotalBackgroundSignal()))
		{
			lElement.setAttribute(INTEGRATED_UNITS_TYPE + "background", "" + getTotalBackgroundSignal());
		}

		return(lElement);
	}

	public final double getSignalRate()
	{
		return(fSignalRate);
	}

	public final double getTotalSignal()
	{
		return(fTotalSignal);
	}

	public final double getBackgroundSignalRate()
	{
		return(fBackgroundSignalRate);
	}

	public final double getTotalBackgroundSignal()
	{
		return(fTotalBackgroundSignal);
	}

	public final String getResponseType()
	{
		return(fResponseType);
	}

	/**
	 * The response type is not compared. Because NaN == NaN is false, a response with any missing
	 * value equals only itself.
	 */
	public boolean equals(final Object iCompareObject)
	{
		boolean lEqualsSoFar = true;
		if (iCompareObject != this)
		{
			if ((iCompareObject == null) || (iCompareObject.getClass() != this.getClass()))
			{
				lEqualsSoFar = false;
			}
			else
			{
				final DetectorSimpleResponse lCompareResponse = (DetectorSimpleResponse)iCompareObject;
				lEqualsSoFar = (this.getSignalRate() == lCompareResponse.getSignalRate()) &&
					(this.getTotalSignal() == lCompareResponse.getTotalSignal()) &&
					(this.getBackgroundSignalRate() == lCompareResponse.getBackgroundSignalRate()) &&
					(this.getTotalBackgroundSignal() == lCompareResponse.getTotalBackgroundSignal());
			}
		}
		return(lEqualsSoFar);
	}

	public int hashCode()
	{
		return(hashValue(fSignalRate) + hashValue(fTotalSignal) + hashValue(fBackgroundSignalRate) + hashValue(fTotalBackgroundSignal));
	}

	/**
	 * Example: 2500 gives log 3 and fraction 2.5, so it hashes to 2500 * 3 = 7500. Values in [1,
	 * 10) hash to 0. NaN, zero and negative values also hash to 0, so equal values always hash
	 * alike.
	 */
	final private static int hashValue(final double iValue)
	{
		final int lLog = (int)(Math.log(iValue) / Math.log(10));
		final double lFraction = iValue / Math.pow(10, lLog);
		return((int)(lFraction * 1000) * lLog);
	}

	private final String getTextRecordHeaderInternal(boolean iIncludeBackgroundData)
	{
		// The record pads each value to the length of these labels, so any change to the label
		// text changes the column widths.
		String lSignalDataHeader = fResponseType + " Rate, Total " + fResponseType;
		String lBackgroundData = "";

		if (iIncludeBackgroundData)
		{
			lBackgroundData = ", " + fResponseType + " Background Rate, Total " + fResponseType + " Background";
		}
		return(lSignalDataHeader + lBackgroundData);
	}

	/** Return a comma-separated list containing the information which will be present in records exported by
	 * getTextRecord().
	 * @param iIncludeBackgroundData is true if the returned information can include columns for background data
	 * if any is available.  It may be false if the user does not which more background columns or if background
	 * data are not available for certain proposal types or fields or objects.
	 */
	public String getTextRecordHeader(boolean iIncludeBackgroundData)
	{
		return(getTextRecordHeaderInternal(iIncludeBackgroundData));
	}

	public final String getTextRecordHeader()
	{
		return(getTextRecordHeaderInternal(true));
	}

	private final String getTextRecordInternal(boolean iIncludeBackgroundData)
	{
		final StringBuffer lResult = new StringBuffer();
		StringBuffer lSignalBuffer = null;

		lSignalBuffer = new StringBuffer();
		// The FieldPosition is only needed by the format signature and is never read. NaN is
		// written with DecimalFormat's NaN symbol, not "unknown".
		SIGNAL_FORMAT.format(fSignalRate, lSignalBuffer, new FieldPosition(DecimalFormat.FRACTION_FIELD));
		// Example: type "V" gives the label "V Rate", so this value is padded to 6 characters.
		lResult.append(BrightObjectUtilities.padWithTrailingSpaces(
				lSignalBuffer.toString(), (fResponseType + " Rate").length()));
		lResult.append(", ");

		lSignalBuffer = new StringBuffer();
		SIGNAL_FORMAT.format(fTotalSignal, lSignalBuffer, new FieldPosition(DecimalFormat.FRACTION_FIELD));
		lResult.append(BrightObjectUtilities.padWithTrailingSpaces(
				lSignalBuffer.toString(), ("Total " + fResponseType).length()));

		if (iIncludeBackgroundData)
		{
			lResult.append(", ");
			
			lSignalBuffer = new StringBuffer();
			SIGNAL_FORMAT.format(fBackgroundSignalRate, lSignalBuffer, new FieldPosition(DecimalFormat.FRACTION_FIELD));
			lResult.append(BrightObjectUtilities.padWithTrailingSpaces(
					lSignalBuffer.toString(), (fResponseType + " Background Rate").length()));
			lResult.append(", ");
			
			lSignalBuffer = new StringBuffer();
			SIGNAL_FORMAT.format(fTotalBackgroundSignal, lSignalBuffer, new FieldPosition(DecimalFormat.FRACTION_FIELD));
			lResult.append(BrightObjectUtilities.padWithTrailingSpaces(
					lSignalBuffer.toString(), ("Total " + fResponseType + " Background").length()));
		}

		return(lResult.toString());
	}

	/** Return a comma-separated list of values which can be added to a header with header returned by getTextRecordHeader().
	 * @param iIncludeBackgroundData is true if the returned information should include background signal rates,
	 * if they exist.  It may be false if the user does not which more columns or if background data are not available
	 * for some fields or object types.
	 */
	public String getTextRecord(boolean iIncludeBackgroundData)
	{
		return(getTextRecordInternal(iIncludeBackgroundData));
	}

	public String getTextRecord()
	{
		return(getTextRecordInternal(true));
	}

	public String toString()
	{
		// Shows only the signal rate.
		return("SimpleResponse: " + fSignalRate);
	}

}
