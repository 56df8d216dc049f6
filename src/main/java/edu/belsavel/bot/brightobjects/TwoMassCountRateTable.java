package edu.belsavel.bot.brightobjects;

import java.util.LinkedHashMap;
import java.util.List;

import org.jdom2.Element;

/**
 *
 *Class to hold count rates for the 2mass spectrums
 *
 */
public class TwoMassCountRateTable {
	public static final String TWOMASS_COUNTRATE_TABLE_TAG = "TwoMassCountRateTable";
	public static final String COUNTRATE_TAG = "CountRate";
	
	public static final String SPECTRAL_ELEMENT_ATTRIBUTE = "spectralElement";
	public static final String BAND_ATTRIBUTE = "band";
	public static final String RATE_ATTRIBUTE = "rate";

	protected LinkedHashMap<String, CountRate> fCountRateMap = new LinkedHashMap<String, CountRate>();

	/**
	 * Temporary hack for debugging output
	 */
	private final Element me;
	public String toString() 
	{ 
		// The element is null unless apt.debug was "true" at construction.
		return "HSTBolt: " + HstBrightObjectLookupTable.printElement("", me);
	}
	
	/**
	 * Constructor requires an Element parameter.
	 * @param iElement A two mass table.
	 * @throws Exception
	 */
	public TwoMassCountRateTable(Element iElement) throws Exception
	{
		super();

		/**
		 * Temporary hack for debugging output
		 */
		if (System.getProperty("apt.debug", "false").equals("true")) {
			me = iElement;
		} else {
			me = null;
		}
		
		// Validate the tag name.
		if (!iElement.getName().equalsIgnoreCase(TWOMASS_COUNTRATE_TABLE_TAG))
			throw new Exception("Element tag name, \"" + iElement.getName() + "\", must be " + "\"" + TWOMASS_COUNTRATE_TABLE_TAG + "\".");
		// Read each CountRate Element.
		List<Element> children = iElement.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Element element = children.get(i);
			if (!element.getName().equalsIgnoreCase(COUNTRATE_TAG))
				throw new Exception("Element tag name, \"" + element.getName() + "\", must be " + "\"" + COUNTRATE_TAG + "\".");
			String sSpectralElement = element.getAttributeValue(SPECTRAL_ELEMENT_ATTRIBUTE);
			String sBand = element.getAttributeValue(BAND_ATTRIBUTE);
			String sRate = element.getAttributeValue(RATE_ATTRIBUTE);
			
			// An empty attribute counts as missing.
			if (sSpectralElement == null || sSpectralElement.length() <= 0 || sBand == null || sBand.length() <= 0 || sRate == null || sRate.length() <= 0)
				throw new Exception("Missing one of following Attribute(s): " + SPECTRAL_ELEMENT_ATTRIBUTE + ", " + BAND_ATTRIBUTE + ", " + RATE_ATTRIBUTE + " for Element = " + COUNTRATE_TAG);
			
			CountRate cr = new CountRate(sSpectralElement, sBand, sRate);
			// The key is the untrimmed attribute, while CountRate stores it trimmed. A repeated
			// spectral element replaces the earlier rate, and LinkedHashMap keeps the first
			// insertion position.
			this.fCountRateMap.put(sSpectralElement, cr);
		}	
	}

	/**
	 * 
	 * @param iSpectralElement Name of spectral element to look up count rate and band.
	 * @return CountRate associated with the passed in iSpectralElement.
	 */
	public CountRate getCountRate(String iSpectralElement)
	{
		// This returns null for an unknown spectral element. The lookup uses the exact untrimmed
		// key.
		return this.fCountRateMap.get(iSpectralElement);
	}

	/**
	 * CountRate is a non-static inner class, so each instance holds a reference to its table.
	 */
	public class CountRate
	{
		public String sSpectralElement;
		public char   cBand;
		public double dCountRate;

		public CountRate(String iSpectralElement, String iBand, String iRate)
		{
			sSpectralElement = iSpectralElement.trim();
			// Only the first character is kept, upper-cased; for example " j " gives 'J'. A band
			// of only spaces passes the check above but throws StringIndexOutOfBoundsException
			// here.
			cBand            = iBand.trim().toUpperCase().charAt(0);
			// A non-numeric rate throws NumberFormatException and aborts the table.
			dCountRate       = Double.parseDouble(iRate.trim());
		}
	}
}
