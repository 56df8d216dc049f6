/*
 * Groups detector responses by response type, keeping them in a LinkedHashMap so every iteration
 * (XML output, text headers and records, type lists) follows insertion order. Instances are built
 * either from an array, which rejects null or repeated types, or from the Response children of an
 * XML element. add merges another compound response into this one by adding matching simple
 * responses in place. The rate and signal getters return NaN for unknown types, and the formatted
 * variants turn NaN into "unknown". Text headers and records are built from the same ordered map,
 * so their columns line up.
 */
package edu.belsavel.bot.brightobjects;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

public class DetectorCompoundResponse
{
	/**
	 * Keyed by each response's type; insertion order fixes the child-element and column order of
	 * every output.
	 */
	private final Map<String,DetectorSimpleResponse> fResponses = new LinkedHashMap<String,DetectorSimpleResponse>();

	/**
	 * The first null or repeated type throws, so no instance is obtained; the array elements
	 * themselves are stored, so later add calls change those same objects.
	 */
	public DetectorCompoundResponse(
			final DetectorSimpleResponse[] iSimpleResponses) throws IllegalArgumentException
	{
		for (final DetectorSimpleResponse lResponse : iSimpleResponses)
		{
			if (lResponse.getResponseType() == null)
			{
				throw new IllegalArgumentException("Response types may not be null.");
			}
			else if (fResponses.containsKey(lResponse.getResponseType()))
			{
				throw new IllegalArgumentException("Response types may not be duplicated.");
			}
			else
			{
				fResponses.put(lResponse.getResponseType(), lResponse);
			}
		}
	}

	/**
	 * Only types present in both compound responses are merged, and types found only in the
	 * argument are ignored. Each merge adds all four values into this object's simple response, so
	 * a NaN on either side yields NaN.
	 */
	public void add(DetectorCompoundResponse iCompoundResponse)
	{
		for (String rt : iCompoundResponse.getResponseTypes())
		{
			DetectorSimpleResponse iResponse = iCompoundResponse.getSimpleResponse(rt);
			DetectorSimpleResponse myResponse = fResponses.get(rt);
			if (iResponse != null && myResponse != null)
			{
				myResponse.add(iResponse);
			}
		}
	}
	
	public DetectorSimpleResponse getSimpleResponse(String iResponseType)
	{
		return fResponses.get(iResponseType);
	}

	/**
	 * Unlike the array constructor, a repeated name here replaces the earlier response but keeps
	 * its first position in the map. An invalid Response child throws IllegalArgumentException
	 * from DetectorSimpleResponse.
	 */
	public DetectorCompoundResponse(final Element iXmlInitializer)
	{
		final List lResponses = iXmlInitializer.getChildren("Response");

		for (int i=0; i<lResponses.size(); ++i)
		{
			final Element lResponse = (Element)lResponses.get(i);
			final DetectorSimpleResponse lDetectorResponse = new DetectorSimpleResponse(lResponse);
			fResponses.put(lDetectorResponse.getResponseType(), lDetectorResponse);
		}
	}

	/**
	 * A null or empty root name falls back to DetectorResponse, and each child is written as a
	 * Response element in map order.
	 */
	public final Element toJdom(final String iRootElementName)
	{
		String lRootElementName = iRootElementName;
		if ((lRootElementName == null) || (lRootElementName.length() == 0))
		{
			lRootElementName = "DetectorResponse";
		}

		final Element lElement = new Element(lRootElementName);

		for (final DetectorSimpleResponse lResponse : fResponses.values())
		{
			lElement.addContent(lResponse.toJdom("Response"));
		}
		return(lElement);
	}

	public final String[] getResponseTypes()
	{
		return(fResponses.keySet().toArray(new String[fResponses.size()]));
	}

	/**
	 * Equal when both hold the same set of types and each pair of simple responses is equal; the
	 * loop stops at the first mismatch.
	 */
	public boolean equals(final Object iCompareObject)
	{
		boolean lEqualsSoFar = true;
		if (iCompareObject != this)
		{
			if (iCompareObject == null || iCompareObject.getClass() != this.getClass())
			{
				lEqualsSoFar = false;
			}
			else
			{
				final DetectorCompoundResponse lCompareResponses = (DetectorCompoundResponse)iCompareObject;
				if (this.fResponses.size() != lCompareResponses.fResponses.size())
				{
					lEqualsSoFar = false;
				}
				else
				{
					for (final Iterator lResponseTypes = this.fResponses.keySet().iterator(); lResponseTypes.hasNext() && lEqualsSoFar;)
					{
						final String lResponseType = (String)lResponseTypes.next();
						if (!lCompareResponses.fResponses.containsKey(lResponseType))
						{
							lEqualsSoFar = false;
						}
						else
						{
							final DetectorSimpleResponse lThisResponse = this.fResponses.get(lResponseType);
							final DetectorSimpleResponse lCompareResponse = lCompareResponses.fResponses.get(lResponseType);
							if (!lThisResponse.equals(lCompareResponse))
							{
								lEqualsSoFar = false;
							}
						}
					}
				}
			}
		}
		return(lEqualsSoFar);
	}

	/**
	 * Summing makes the result independent of map order, matching equals, which also ignores
	 * order.
	 */
	public int hashCode()
	{
		int lHashCode = 0;
		for (final Iterator lResponses = this.fResponses.values().iterator(); lResponses.hasNext();)
		{
			lHashCode += ((DetectorSimpleResponse)lResponses.next()).hashCode();
		}
		return(lHashCode);
	}

	public String getFormattedSignalRate(final String iResponseType)
	{
		final double lSignalRate = getSignalRate(iResponseType);

		return(getFormattedRate(lSignalRate));
	}

	/**
	 * Returns NaN for an unknown type rather than throwing.
	 */
	public double getSignalRate(final String iResponseType)
	{
		double lRate = Double.NaN;

		if (fResponses.containsKey(iResponseType))
		{
			lRate = fResponses.get(iResponseType).getSignalRate();
		}
		return(lRate);
	}

	public final String getFormattedTotalSignal(final String iResponseType)
	{
		final double lTotalSignal = getTotalSignal(iResponseType);

		return(getFormattedRate(lTotalSignal));
	}

	public final double getTotalSignal(final String iResponseType)
	{
		double lRate = Double.NaN;

		if (fResponses.containsKey(iResponseType))
		{
			lRate = fResponses.get(iResponseType).getTotalSignal();
		}
		return(lRate);
	}

	protected static final DecimalFormat EXPONENTIAL_FORMAT = makeRateFormatter();

	/**
	 * NaN becomes "unknown"; other values keep one to five significant digits, so 12345.0 formats
	 * as 1.2345E4 and 0.00123 as 1.23E-3.
	 */
	public final String getFormattedRate(final double iRate)
	{
		String sFormmatedRate = "unknown";

		if (!Double.isNaN(iRate))
		{
			sFormmatedRate = EXPONENTIAL_FORMAT.format(iRate);
		}
		return(sFormmatedRate);
	}

	public static DecimalFormat makeRateFormatter()
	{
		return(new DecimalFormat("0.####E0"));
	}

	public final double getBackgroundRate(final String iResponseType)
	{
		double lRate = Double.NaN;

		if (fResponses.containsKey(iResponseType))
		{
			lRate = fResponses.get(iResponseType).getBackgroundSignalRate();
		}
		return(lRate);
	}

	/**
	 * Each simple header gives two columns, or four with background data, joined by a comma and
	 * space. getTextRecordInternal uses the same order and separator, so values sit under their
	 * headers.
	 */
	private final String getTextRecordHeaderInternal(boolean iIncludeBackgroundData)
	{
		final StringBuffer lResult = new StringBuffer();

		for (final DetectorSimpleResponse lResponse : fResponses.values())
		{
			if (lResult.length() > 0)
			{
				lResult.append(", ");
			}
			lResult.append(lResponse.getTextRecordHeader(iIncludeBackgroundData));
		}
		return(lResult.toString());
	}

	final public String getTextRecordHeader(boolean iIncludeBackgroundData)
	{
		return(getTextRecordHeaderInternal(iIncludeBackgroundData));
	}

	private final String getTextRecordInternal(boolean iIncludeBackgroundData)
	{
		final StringBuffer lResult = new StringBuffer();

		for (final DetectorSimpleResponse lResponse : fResponses.values())
		{
			if (lResult.length() > 0)
			{
				lResult.append(", ");
			}
			lResult.append(lResponse.getTextRecord(iIncludeBackgroundData));
		}
		return(lResult.toString());
	}

	/**
	 * The no-argument form always includes the background columns.
	 */
	final public String getTextRecord()
	{
		return(getTextRecordInternal(true));
	}

	final public String getTextRecord(boolean iIncludeBackgroundData)
	{
		return(getTextRecordInternal(iIncludeBackgroundData));
	}

	public String toString()
	{
		return("CompoundResponse: " + fResponses);
	}
}
