/*
 * Loads the instrument lookup table from XML, keeps one instance per source name, and uses its
 * instrument, detector and response tables to predict the rates and counts that catalog targets
 * produce in an exposure. For each target, getTargetResponse first derives a spectral type, V and
 * B-V from the target's catalog magnitudes, choosing the GSC2, GALEX or 2MASS path.
 * getCompoundResponse then takes a reference rate for each response type, scales it by the
 * difference between the table magnitude and the target magnitude, and adds a field background.
 * Reference parameters are looked up in the matching response table first, then the detector
 * table, then the instrument table. Many steps write derived magnitudes and types back into the
 * target, and later steps read those values. A static main dumps or lists the per-instrument table
 * files, or refreshes their rates through ETC web requests.
 */
package edu.belsavel.bot.brightobjects;

import edu.belsavel.apt.gsc2catalogclients.MultiMagGuidestar2Client;
import edu.belsavel.apt.multimagcatalogclients.MultiMagCatalogClient;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.bot.etc.EtcWebInterface;
import edu.belsavel.bot.etc.EtcWebResponse;
import edu.belsavel.bot.etc.WebEtcRequest;
import edu.belsavel.bot.tool.BotFormatter;
import edu.belsavel.bot.tool.BotGalexResult;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.utilities.SynonymMap;
import edu.belsavel.utilities.systemproperty.SystemProperty;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.xml.sax.SAXException;

public class HstBrightObjectLookupTable extends CombinedBrightObjectInstrumentTables
{

	/**
	 * Classpath resource read by the no-argument getLookupTable; the same string is the cache key
	 * for that instance in fTables.
	 */
	public static final String LOOKUPTABLE_NAME = "/datafiles/HstInstrumentLookupTable.xml";

	public static final String CUT_OFF_TAG_NAME = "CutOff";
	public static final String APERTURE_ATTRIBUTE_NAME = "aperture";
	public static final String CENTRAL_WAVELENGTH_ATTRIBUTE_NAME = "centralWavelength";
	public static final String CENTRAL_WAVELENGTH_TAG_NAME = "CentralWavelength";
	public static final String CR_SPLIT_TAG_NAME = "CrSplit";
	public static final String EXPOSURE_TIME_TAG_NAME = "ExposureTime";

	public static final String FALSE_ATTRIBUTE_VALUE = "false";
	public static final String FIELD_BACKGROUND_LEVEL_TAG_NAME = "FieldBackgroundLevel";
	public static final String GAIN_ATTRIBUTE_NAME = "gain";

	public static final String DETECTOR_ATTRIBUTE_NAME = "detector";
	public static final String DIAMETER_ATTRIBUTE_NAME = "diameter";
	public static final String PADDING_ATTRIBUTE_NAME = "padding";

	public static final String EXPOSURE_TIME_ATTRIBUTE_NAME = "exposureTime";
	public static final String INSTRUMENT_ATTRIBUTE_NAME = "instrument";
	public static final String MACRO_APERTURE_TAG_NAME = "Macroaperture";
	public static final String RESPONSES_TAG_NAME = "Responses";
	public static final String SPECTRAL_ELEMENT_ATTRIBUTE_NAME = "spectralElement";
	public static final String SPECTRAL_ELEMENT_TAG_NAME = "SpectralElement";
	public static final String TELESCOPE_ATTRIBUTE_NAME = "telescope";
	public static final String UNIT_TYPE_ATTRIBUTE_NAME = "unitType";
	public static final String UNIT_TYPE_TAG_NAME = "UnitType";
	public static final String VMAGNITUDE_ADJUSTMENT_TAG_NAME = "VMagnitudeadjustment"; // sic: 'a' uncapitalized.
	public static final String VMAGNITUDE_TAG_NAME = "VMagnitude";
	public static final String JMAGNITUDE_TAG_NAME = "JMagnitude";
	public static final String HMAGNITUDE_TAG_NAME = "HMagnitude";

	/**
	 * Reference parameter whose boolean value decides whether inferJMagnitude queries neighbouring
	 * catalog entries at all.
	 */
	public static final String INFER_J_MAGNITUDE_TAG_NAME = "InferJMagnitude";
	
	
	public static final String DEFAULT_LOOKUP_TABLE_FILE_NAME = "HstInstrumentLookupTable";
	public static final String DETAILS_MESSAGE = "Detailsmessage";

	private static final String ELEMENT_CLASS_NAME = "org.w3c.dom.Element";

	public static final String MAGNITUDE_UNITS_TYPE = "magnitude";
	public static final String MAP_CLASS_NAME = "java.util.Map";
	public static final String MODE_ATTRIBUTE_NAME = "mode";
	public static final String MODE_TAG_NAME = "Mode";
	public static final String OBSERVATORY_ATTRIBUTE_NAME = "observatory";

	private static final String PRINT_PREFIX = "  .";

	/**
	 * Loaded tables keyed by source name. The first successful load for a name wins, and later
	 * requests with that name get the same instance whatever stream they pass.
	 */
	private static final HashMap<String, HstBrightObjectLookupTable> fTables = new HashMap<>();

	/**
	 * Inferred magnitudes for this table instance, keyed "band:targetName:exposureText" and
	 * holding Double values. Tables are cached, so entries last as long as the cached table. The
	 * map is raw, so reads cast back to Double.
	 */
	private HashMap fInferredHashMap = new HashMap();


	/**
	 * Root element kept only so toString can print it; it is null unless debugging is switched on
	 * in the constructor.
	 */
	private final Element me;

	/**
	 * setSensitiveSpectralTypeGsc2 treats a V at or above this value as unusable.
	 * setSpectralTypeGsc2 and setSpectralTypeGsc2Wfc3Ir compare against a literal 12.0 instead, so
	 * changing this public field affects only the sensitive path.
	 */
	public static double DIMMEST_USABLE_GSC2_MAG = 12.0;

	/**
	 * The superclass builds the instrument tables from the element, so this constructor only
	 * decides whether to keep the element. It is kept only when the system property apt.debug
	 * equals "true" exactly and in that case; otherwise me is null and toString shows "Element is
	 * Null".
	 */
	private HstBrightObjectLookupTable(Element iXmlInitializer) throws Exception, IOException, SAXException
	{
		super(iXmlInitializer);

		if (System.getProperty("apt.debug", FALSE_ATTRIBUTE_VALUE).equals("true"))
		{
			me = iXmlInitializer;
		} else
		{
			me = null;
		}
	}

	/**
	 * Prints the whole retained XML tree through printElement, which can be large; without
	 * apt.debug the result is just "HSTBolt: Element is Null".
	 */
	@Override
	public String toString()
	{
		return "HSTBolt: " + printElement("", me);
	}

	/**
	 * Divides the arcsecond radius by 60. For example, a Macroaperture diameter of "10.0" gives
	 * 5.0 arcseconds and about 0.0833 arcminutes. Exceptions from the arcsecond lookup propagate
	 * unchanged.
	 */
	public double getApertureRadiusArcMinutes(HstExposureDescription exposureIn) throws Exception
	{
		// get radius in arcseconds

		double dRadiusArcSecs = getApertureRadiusArcSeconds(exposureIn);

		// Return radius in arcminutes
		return dRadiusArcSecs / 60.0;
	}

	/**
	 * Reads the diameter attribute of the first Macroaperture parameter found by trying each
	 * response type in turn, with fallback to detector and instrument tables, and halves it. Text
	 * that is not a number is rethrown as IllegalArgumentException, with the parse error as cause.
	 */
	public double getApertureRadiusArcSeconds(HstExposureDescription exposureIn) throws Exception
	{
		String sDiameterArcSecs = getReferenceParameterAttribute(MACRO_APERTURE_TAG_NAME, DIAMETER_ATTRIBUTE_NAME, exposureIn);

		double dRadiusArcSecs = 0.0;
		try
		{
			dRadiusArcSecs = Double.parseDouble(sDiameterArcSecs) / 2.0;
		} catch (NumberFormatException lException)
		{
			lException.printStackTrace();
			throw new IllegalArgumentException("Couldn't parse " + sDiameterArcSecs + " as a double.", lException);
		}
		return dRadiusArcSecs;
	}

	/**
	 * Uses the same parameter lookup as the radius but returns the padding attribute unchanged: it
	 * is not halved and not converted to other units.
	 */
	public double getAperturePaddingArcSeconds(HstExposureDescription exposureIn) throws Exception
	{
		String sPadding = getReferenceParameterAttribute(MACRO_APERTURE_TAG_NAME, PADDING_ATTRIBUTE_NAME, exposureIn);
		double dPadding = 0.0;
		try
		{
			dPadding = Double.parseDouble(sPadding);
		} catch (NumberFormatException lException)
		{
			lException.printStackTrace();
			throw new IllegalArgumentException("Couldn't parse " + sPadding + " as a double.", lException);
		}
		return dPadding;
	}
	
	/**
	 * Returns the text of the Detailsmessage reference parameter from the first level that defines
	 * it, or null when no level does.
	 */
	public final String getDetailsMessage(HstExposureDescription exposureIn) throws Exception
	{
		return getReferenceParameterValue(DETAILS_MESSAGE, exposureIn);
	}

	/**
	 * Resolves the resource through HstBrightObjectResources' class. On a cache hit the opened
	 * stream is never read.
	 */
	public static HstBrightObjectLookupTable getLookupTable() throws Exception
	{
		InputStream is = HstBrightObjectResources.class.getResourceAsStream(LOOKUPTABLE_NAME);
		return HstBrightObjectLookupTable.getLookupTable(is, LOOKUPTABLE_NAME);
	}

	/**
	 * Checks the cache before parsing, so the stream is consumed only on the first request for a
	 * name. The caller still owns the stream; it is not closed here. If parsing or construction
	 * fails, the exception propagates and nothing is cached, so a later call tries again.
	 */
	public static HstBrightObjectLookupTable getLookupTable(InputStream inputStreamIn, String sNameIn) throws Exception,
			SAXException, ParserConfigurationException, IOException
	{
		HstBrightObjectLookupTable table = fTables.get(sNameIn.intern());
		if (table == null)
		{
			Element lTopElement = BrightObjectUtilities.loadJdomFromXml(inputStreamIn).getRootElement();
			table = new HstBrightObjectLookupTable(lTopElement);
			fTables.put(sNameIn.intern(), table);
		}
		return table;
	}

	/**
	 * The file path is the cache key. try-with-resources closes the file whether or not it was
	 * read. A missing file throws FileNotFoundException even when a table for that path is already
	 * cached, because the file is opened before the cache is checked.
	 */
	public static HstBrightObjectLookupTable getLookupTable(String sFileNameIn) throws Exception, FileNotFoundException,
			IOException, SAXException
	{
		try (InputStream is = new FileInputStream(sFileNameIn))
		{
			return getLookupTable(is, sFileNameIn);
		}
	}

	/**
	 * Combines the instrument's and the detector's required parameters; the detector lookup
	 * ignores the catalog. Both tables must exist for the exposure, because neither result is
	 * checked for null.
	 */
	public RequiredParameters getRequiredParameters(HstExposureDescription exposureIn)
	{
		BrightObjectInstrumentTable instrumentTable = getInstrumentTables(exposureIn);
		RequiredParameters requiredParams = instrumentTable.getRequiredParameters();
		BrightObjectDetectorTable detectorTable = getDetectorTables(exposureIn, null);
		RequiredParameters detectorRequiredParams = detectorTable.getRequiredParameters();
		return RequiredParameters.combine(requiredParams, detectorRequiredParams);
	}

	/**
	 * Adds the response type, and the mode when one is defined, to a clone of the properties, so
	 * the exposure keeps its own map unchanged. The private overload then matches that clone
	 * against the detector's severity table.
	 */
	public SeverityLevelParameters[] getSeverityLevels(HstExposureDescription exposureIn, String sResponseTypeIn,
			String iCatalog)
	{
		// Add the response type to a copy of the exposure properties and
		// return the severity levels.

		SynonymMap propertiesMap = (SynonymMap) exposureIn.getProperties().clone();

		propertiesMap.put(ResponseAttributes.RESPONSE_TYPE_ATTRIBUTE_NAME, sResponseTypeIn);

		// Get an optional mode and add it to the properties.
		String sImagingMode = getImagingMode(exposureIn, sResponseTypeIn);
		// The mode comes from the Mode reference parameter for this response type. When no level
		// defines it, no mode key is added and severity matching runs without one.
		if (sImagingMode != null)
		{
			propertiesMap.put(MODE_ATTRIBUTE_NAME, sImagingMode);
		}
		return getSeverityLevels(propertiesMap, iCatalog);
	}

	/**
	 * Returns null, not an empty array, when no detector table exists for this catalog or that
	 * table has no response tables.
	 */
	public final String[] getResponseTypes(HstExposureDescription exposureIn, String iCatalog)
	{
		BrightObjectDetectorTable detectorTable = getDetectorTables(exposureIn, iCatalog);
		if (detectorTable != null && detectorTable.getResponseTables() != null)
		{
			return detectorTable.getResponseTables().getResponseTypes();
		}
		return null;
	}

	/**
	 * Nothing is checked for null here, so the detector table and its response tables must exist
	 * for the exposure.
	 */
	public final String[] getFieldResponseTypes(HstExposureDescription exposureIn)
	{
		BrightObjectDetectorTable detectorTable = getDetectorTables(exposureIn, null /*
																																							 * catalog
																																							 * only
																																							 * relates
																																							 * to
																																							 * photometry
																																							 * ,
																																							 * not
																																							 * field
																																							 * responses
																																							 * .
																																							 */);
		return detectorTable.getResponseTables().getFieldResponseTypes();
	}

	/**
	 * Supported means getSupportedMessage returned null. When the exposure is unsupported, the
	 * reason is written only to the debug log.
	 */
	public boolean isSupported(HstExposureDescription exposureIn, String iCatalog)
	{
		String supportedMessage = getSupportedMessage(exposureIn, iCatalog);
		boolean isSupported = supportedMessage == null;
		if (!isSupported)
		{
			MessageLogger.getInstance().writeDebug(
					this,
					"Exposure not supported: " + supportedMessage + ". Exp details: " + exposureIn);
		}
		return isSupported;
	}
	
	/**
	 * Runs the checks in a fixed order and returns the reason for the first failure: operational
	 * exclusions, then registering synonyms, then detector tables for the catalog, then response
	 * tables, then response types. Returns null at the first response type that passes
	 * isSeverityLevelsSupported. For example, with types {local, global} where only global has
	 * severity levels, the exposure is still supported.
	 */
	public String getSupportedMessage(HstExposureDescription exposureIn, String iCatalog)
	{
		if (!isSupportedOperationally(exposureIn))
		{
			return "Not supported operationally";
		}
		// Must come before any table lookup, because those lookups read the exposure properties
		// under these attribute names.
		setHstExposureDescriptionSynonyms(exposureIn);
		if (getDetectorTables(exposureIn, iCatalog) == null)
		{
			return "No Detector Tables for " + exposureIn.getDetector();
		}
		// This second lookup passes a null catalog, unlike the check above, and a missing detector
		// table here would throw before the response-table test.
		if (getDetectorTables(exposureIn, null).getResponseTables() == null)
		{
			return "No Response Tables for " + exposureIn.getDetector();
		}
		String[] responseTypeArray = getResponseTypes(exposureIn, iCatalog);
		if ((responseTypeArray != null) && (responseTypeArray.length != 0))
		{
			for (String lResponseType : responseTypeArray)
			{
				if (isSeverityLevelsSupported(exposureIn, lResponseType, iCatalog))
				{
					return null;
				}
			}
			return "Response types " + Arrays.deepToString(responseTypeArray) + " all unsupported.";
		} else
		{
			return "No Response Types for " + exposureIn.getDetector();
		}
	}

	/**
	 * Returns false for exposures that match any hard-coded exclusion, and true otherwise. The
	 * instrument, detector, mode, aperture and both spectral-element getters must return non-null
	 * strings, because each is called with a string method.
	 */
	protected boolean isSupportedOperationally(HstExposureDescription exposureIn)
	{
		// Spatial-scan exposures are rejected before any instrument-specific rule is checked.
		if (exposureIn.isSpatialScan())
		{
			return false;
		}

		// ACS HRC acquisitions are not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("ACS") && exposureIn.getDetector().equalsIgnoreCase("HRC") && exposureIn.getMode().equalsIgnoreCase("ACQ"))
		{
			return false;
		}

		// Polarizer spectral elements are not supported.
		if (exposureIn.getSpectralElement().toUpperCase().startsWith("POL")
				|| exposureIn.getSpectralElement2().toUpperCase().startsWith("POL"))
		{
			return false;
		}

		// The WFC2-2K aperture of ACS WFC is not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("ACS") && exposureIn.getDetector().equalsIgnoreCase("WFC")
				&& exposureIn.getAperture().equalsIgnoreCase("WFC2-2K"))
		{
			return false;
		}

		// The WFPC2 F160AN15 aperture is not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("WFPC2") && exposureIn.getAperture().equalsIgnoreCase("F160AN15"))
		{
			return false;
		}

		// STIS CCD acquisitions are not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("STIS") && exposureIn.getDetector().equalsIgnoreCase("CCD") && exposureIn.getMode().equalsIgnoreCase("ACQ"))
		{
			return false;
		}
		
		// NIC2 acquisitions are not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("NIC2") && exposureIn.getMode().equalsIgnoreCase("ACQ"))
		{
			return false;
		}

		// WFPC2 polarizer apertures are not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("WFPC2") && containsStringIgnoreCase(exposureIn.getAperture(), "POL"))
		{
			return false;
		}

		// NICMOS coronagraphic apertures are not supported.
		if (containsStringIgnoreCase(exposureIn.getInstrument(), "NIC") && containsStringIgnoreCase(exposureIn.getAperture(), "CORON"))
		{
			return false;
		}

		// STIS wedge apertures are not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("STIS") && containsStringIgnoreCase(exposureIn.getAperture(), "WEDGE"))
		{
			return false;
		}

		// ACS HRC coronagraphic apertures are not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("ACS") && exposureIn.getDetector().equalsIgnoreCase("HRC") && containsStringIgnoreCase(exposureIn.getAperture(),"CORON"))
		{
			return false;
		}

		// ACS HRC occulting apertures are not supported.
		if (exposureIn.getInstrument().equalsIgnoreCase("ACS") && exposureIn.getDetector().equalsIgnoreCase("HRC") && containsStringIgnoreCase(exposureIn.getAperture(),"OCCULT"))
		{
			return false;
		}

		return true;
	}

	// Checks whether the target contains the search string in all lower or all upper case.
	private boolean containsStringIgnoreCase(String iTarget,String iSearch) {
		// Only the search string is converted, not the target. A target of "Coron" therefore
		// contains neither "coron" nor "CORON" and does not match.
		int nLower = iTarget.indexOf(iSearch.toLowerCase());
		int nUpper = iTarget.indexOf(iSearch.toUpperCase());
		return (nLower >= 0 || nUpper >= 0);
	}
	
	/**
	 * Adds a synonym for each attribute or tag name only when the properties do not already hold
	 * that exact key. Any exception from addSynonym is wrapped in IllegalArgumentException with
	 * the original as cause. Several lookups call this method again on the same exposure.
	 */
	public static void setHstExposureDescriptionSynonyms(HstExposureDescription exposureIn)
	{
		try
		{
			if (!exposureIn.getProperties().containsKey(APERTURE_ATTRIBUTE_NAME))
			{
				exposureIn.addSynonym(APERTURE_ATTRIBUTE_NAME, "Aperture");
			}
			if (!exposureIn.getProperties().containsKey(CENTRAL_WAVELENGTH_ATTRIBUTE_NAME))
			{
				exposureIn.addSynonym(CENTRAL_WAVELENGTH_ATTRIBUTE_NAME, "CentralWavelength");
			}
			if (!exposureIn.getProperties().containsKey(CENTRAL_WAVELENGTH_TAG_NAME))
			{
				exposureIn.addSynonym(CENTRAL_WAVELENGTH_TAG_NAME, "CentralWavelength");
			}
			if (!exposureIn.getProperties().containsKey(CR_SPLIT_TAG_NAME))
			{
				exposureIn.addSynonym(CR_SPLIT_TAG_NAME, "CrSplit");
			}
			if (!exposureIn.getProperties().containsKey(GAIN_ATTRIBUTE_NAME))
			{
				exposureIn.addSynonym(GAIN_ATTRIBUTE_NAME, "Gain");
			}
			if (!exposureIn.getProperties().containsKey(SPECTRAL_ELEMENT_ATTRIBUTE_NAME))
			{
				exposureIn.addSynonym(SPECTRAL_ELEMENT_ATTRIBUTE_NAME, "SpectralElement");
			}
			if (!exposureIn.getProperties().containsKey(SPECTRAL_ELEMENT_TAG_NAME))
			{
				exposureIn.addSynonym(SPECTRAL_ELEMENT_TAG_NAME, "SpectralElement");
			}
			if (!exposureIn.getProperties().containsKey(DETECTOR_ATTRIBUTE_NAME))
			{
				exposureIn.addSynonym(DETECTOR_ATTRIBUTE_NAME, "Detector");
			}
			if (!exposureIn.getProperties().containsKey(EXPOSURE_TIME_TAG_NAME))
			{
				exposureIn.addSynonym(EXPOSURE_TIME_TAG_NAME, "ExposureTime");
			}
			if (!exposureIn.getProperties().containsKey(INSTRUMENT_ATTRIBUTE_NAME))
			{
				exposureIn.addSynonym(INSTRUMENT_ATTRIBUTE_NAME, "Instrument");
			}
			if (!exposureIn.getProperties().containsKey(OBSERVATORY_ATTRIBUTE_NAME))
			{
				exposureIn.addSynonym(OBSERVATORY_ATTRIBUTE_NAME, "Observatory");
			}
			if (!exposureIn.getProperties().containsKey(TELESCOPE_ATTRIBUTE_NAME))
			{
				exposureIn.addSynonym(TELESCOPE_ATTRIBUTE_NAME, "Telescope");
			}
		} catch (Exception lException)
		{
			lException.printStackTrace();
			throw new IllegalArgumentException("Couldn't set Synonyms.", lException);
		}
	}

	/**
	 * Computes every target's response first. Then, for each field response type, it sums the
	 * signal alone (rate minus background) over targets that have a known rate and no inferred F
	 * or J, and adds one field background only if that sum is positive. Example: signals 50 and
	 * 30, each with background 5, give 45 + 25 = 70; adding 5 gives 75 per second; a 10-second
	 * sub-exposure gives 750 counts and 50 background counts. The field background is looked up
	 * with a null catalog.
	 */
	public final HstFieldResponse getFieldResponse(List<BrightObjectTarget> targetArrayIn, HstExposureDescription exposureIn)
			throws Exception
	{
		List<HstTargetResponse> targetResponseArray = new ArrayList<HstTargetResponse>();
		for (BrightObjectTarget brightObjectTarget : targetArrayIn)
		{
			targetResponseArray.add(getTargetResponse(brightObjectTarget, exposureIn));
		}
		String[] fieldResponseTypeArray = getFieldResponseTypes(exposureIn);
		DetectorSimpleResponse[] fieldResponseArray = new DetectorSimpleResponse[fieldResponseTypeArray.length];
		for (int i = 0; i < fieldResponseTypeArray.length; i++)
		{
			String sFieldResponseType = fieldResponseTypeArray[i];
			double dTotalFieldRate = 0.0;
			for (HstTargetResponse lResponse : targetResponseArray)
			{

				// Only sum targets with a known signal rate and no inferred color
				double dSignalRate = lResponse.getResponse().getSignalRate(sFieldResponseType);

				// A target whose color came from an inferred F or J magnitude is left out of the
				// field total, even when its own rate is known.
				boolean lTargetWasInferredColor = (lResponse.getTarget().isInferredMagnitude("F") || lResponse
						.getTarget().isInferredMagnitude("J"));

				if (!lTargetWasInferredColor && !Double.isNaN(dSignalRate))
				{

					// Subtract the background from the target rate to get at
					// just the signal and then add to total.
					double dBackRate = lResponse.getResponse().getBackgroundRate(sFieldResponseType);
					// A missing (NaN) background counts as zero, so that target's full signal rate
					// still enters the sum.
					if (Double.isNaN(dBackRate))
						dBackRate = 0.0;
					dTotalFieldRate += (dSignalRate - dBackRate);
				}
			}
			double lBackgroundCounts = 0.0;
			double lTotalFieldCounts = 0.0;
			double lBackgroundRate = 0.0;
			if (dTotalFieldRate > 0.0)
			{

				// Only add a background rate when some target contributed.
				lBackgroundRate = getFieldBackgroundRate(exposureIn, null, sFieldResponseType);
				dTotalFieldRate += lBackgroundRate;
				lTotalFieldCounts = dTotalFieldRate * exposureIn.getSubExposureTime();
				lBackgroundCounts = lBackgroundRate * exposureIn.getSubExposureTime();
			}
			DetectorSimpleResponse simpleFieldResponse = new DetectorSimpleResponse(sFieldResponseType, dTotalFieldRate,
					lTotalFieldCounts, lBackgroundRate, lBackgroundCounts);
			fieldResponseArray[i] = simpleFieldResponse;
		}
		DetectorCompoundResponse compoundResponse = new DetectorCompoundResponse(fieldResponseArray);
		return new HstFieldResponse(exposureIn, targetResponseArray, compoundResponse);
	}

	/**
	 * Chooses a spectral-typing routine by catalog type and, for GSC2, by instrument and detector.
	 * Each routine also writes derived V, B-V and spectral type into the target. An unrecognised
	 * catalog type, invalid photometry or any exception gives a response whose values are all NaN,
	 * so this method does not throw.
	 */
	public final HstTargetResponse getTargetResponse(BrightObjectTarget targetIn, HstExposureDescription exposureIn)
	{
		DetectorCompoundResponse compoundResponse = null;
		boolean bValidSpectralType = false;
		try
		{
			if (targetIn.getCatalogType().equalsIgnoreCase("GALEX"))
			{
				bValidSpectralType = setSpectralTypeGalex(targetIn, exposureIn);
			} else if (targetIn.getCatalogType().equalsIgnoreCase("GSC2"))
			{
				String lInstrument = exposureIn.getInstrument();
				String lDetector = exposureIn.getDetector();
				// WFC3 IR has its own path, which falls back to an M2V type and a fixed F-J color.
				if (lInstrument.equalsIgnoreCase("WFC3") && lDetector.equalsIgnoreCase("IR"))
				{
					bValidSpectralType = setSpectralTypeGsc2Wfc3Ir(targetIn, exposureIn);
				} else if ((lInstrument.equalsIgnoreCase("COS")) || (lInstrument.equalsIgnoreCase("ACS")
						&& lDetector.equalsIgnoreCase("SBC")) || (lInstrument.equalsIgnoreCase("STIS")
						&& lDetector.contains("MAMA")))
				{
					// COS, ACS SBC, and STIS detectors whose name contains "MAMA" use the
					// sensitive path. It fills a missing band from a fixed O5V color instead of
					// querying neighbours.
					bValidSpectralType = setSensitiveSpectralTypeGsc2(targetIn, exposureIn);
				} else
				{
					bValidSpectralType = setSpectralTypeGsc2(targetIn, exposureIn);
				}
			} else if (targetIn.getCatalogType().equalsIgnoreCase("2MASS"))
			{
				bValidSpectralType = setSpectralType2Mass(targetIn, exposureIn);
			}
			if (bValidSpectralType)
			{
				compoundResponse = getCompoundResponse(exposureIn, targetIn);
			} else
			{
				MessageLogger.getInstance().writeDebug(this, "Invalid Photometry for " + targetIn, false);
				compoundResponse = getUnknownCompoundResponse(exposureIn);
			}
		} catch (Exception lException)
		{
			MessageLogger.getInstance().writeDebug(this, "Unknown Response because: " + lException.getMessage(), false, lException);
			compoundResponse = getUnknownCompoundResponse(exposureIn);
		}
		return new HstTargetResponse(targetIn, exposureIn, compoundResponse);
	}

	/**
	 * For each response type of the target's catalog, getResponseRate gives a rate that already
	 * includes the background, and that rate is multiplied by the sub-exposure time. The
	 * background rate and counts are computed separately and stored alongside. The response types
	 * array must not be null.
	 */
	private final DetectorCompoundResponse getCompoundResponse(HstExposureDescription exposureIn, BrightObjectTarget targetIn)
			throws Exception
	{
		String[] responseTypeArray = getResponseTypes(exposureIn, targetIn.getCatalogType());
		DetectorSimpleResponse[] simpleResponseArray = new DetectorSimpleResponse[responseTypeArray.length];
		for (int i = 0; i < responseTypeArray.length; i++)
		{
			String sResponseType = responseTypeArray[i];
			double dFieldRate = getResponseRate(exposureIn, targetIn, sResponseType);
			double dFieldCounts = dFieldRate * exposureIn.getSubExposureTime();
			double dBackRate = getFieldBackgroundRate(exposureIn, targetIn.getCatalogType(), responseTypeArray[i]);
			double dBackCounts = dBackRate * exposureIn.getSubExposureTime();
			DetectorSimpleResponse simpleResponse = new DetectorSimpleResponse(sResponseType, dFieldRate, dFieldCounts,
					dBackRate, dBackCounts);
			simpleResponseArray[i] = simpleResponse;
		}
		return new DetectorCompoundResponse(simpleResponseArray);
	}

	/**
	 * Response types are taken with no catalog. Every rate and count is NaN, which
	 * getFieldResponse and other readers treat as unknown.
	 */
	private final DetectorCompoundResponse getUnknownCompoundResponse(HstExposureDescription exposureIn)
	{
		String[] responseTypeArray = getResponseTypes(exposureIn, null);
		DetectorSimpleResponse[] simpleResponseArray = new DetectorSimpleResponse[responseTypeArray.length];
		for (int i = 0; i < responseTypeArray.length; i++)
		{
			simpleResponseArray[i] = new DetectorSimpleResponse(responseTypeArray[i], Double.NaN, Double.NaN, Double.NaN,
					Double.NaN);
		}
		return new DetectorCompoundResponse(simpleResponseArray);
	}

	/**
	 * The final rate is the magnitude-scaled table rate plus the field background. When the table
	 * gives no rate (NaN), the result is 0.0, not NaN. The remaining lines only write debug
	 * output.
	 */
	private double getResponseRate(HstExposureDescription exposureIn, BrightObjectTarget targetIn, String sResponseTypeIn)
			throws Exception
	{
		double dInitialRate = 0.0;
		double dMagScaledRate = 0.0;
		double dBackgroundRate = 0.0;
		double dFinalRate = 0.0;
		dInitialRate = getInitialRate(exposureIn, targetIn, sResponseTypeIn);
		if (!Double.isNaN(dInitialRate))
		{
			dBackgroundRate = getFieldBackgroundRate(exposureIn, targetIn.getCatalogType(), sResponseTypeIn);
			dMagScaledRate = scaleByMagnitude(exposureIn, targetIn, sResponseTypeIn, dInitialRate);
			dFinalRate = dMagScaledRate + dBackgroundRate;
		}
		// These counters are static, so every table instance shares them. nHowMany increases only
		// when the header is printed, so the header appears once each time the exposure text
		// changes.
		if (!sExposure.equalsIgnoreCase(exposureIn.toString()))
		{
			sExposure = exposureIn.toString();
			nHowMany = 0;
			MessageLogger.getInstance().writeDebug(this, "EXPOSURE = " + sExposure);
		}
		if (nHowMany % 20 == 0)
		{
			MessageLogger
					.getInstance()
					.writeDebug(this,
							"Target Name (1), Type(2), VMag(3), ResponseType(4), InitialRate(5), MagScaledRate(6), BackgroundRate(7), FinalRate(8)");
			nHowMany++;
		}
		String sSpectralTypeIn = targetIn.getSpectralType();
		double dVMag = targetIn.getMagnitude("V");
		MessageLogger.getInstance().writeDebug(
				this,
				targetIn.getName() + "(1), " + sSpectralTypeIn + "(2), " + dVMag + "(3), " + sResponseTypeIn + "(4), " + dInitialRate + "(5), "
						+ dMagScaledRate + "(6), " + dBackgroundRate + "(7), " + dFinalRate + "(8)");
		return dFinalRate;
	}

	/**
	 * 2MASS targets use a per-filter count rate that does not depend on spectral type; all other
	 * catalogs read a response table indexed by spectral type.
	 */
	private double getInitialRate(HstExposureDescription exposureIn, BrightObjectTarget targetIn, String sResponseTypeIn)
			throws Exception
	{

		if (!targetIn.getCatalogType().equalsIgnoreCase("2MASS"))
		{
			return getInitialCountRate(exposureIn, targetIn, sResponseTypeIn);
		} else
		{
			return getInitialCountRate2Mass(exposureIn);
		}
	}

	/**
	 * Returns NaN when no single response table matches, or when the matching table is neither
	 * tunable nor simple. For a tunable table, the exposure property named by the table is parsed
	 * as an integer, so a missing or non-numeric value throws NumberFormatException.
	 */
	private double getInitialCountRate(HstExposureDescription exposureIn, BrightObjectTarget targetIn, String sResponseTypeIn)
			throws Exception
	{

		double dInitialRate = Double.NaN;
		ResponseTableInterface responseTable = getResponseTable(exposureIn, targetIn.getCatalogType(), sResponseTypeIn);

		if (null != responseTable)
		{
			String sSpectralTypeIn = targetIn.getSpectralType();

			if (responseTable instanceof IntTunableResponseTable)
			{
				final IntTunableResponseTable tunableTable = (IntTunableResponseTable) responseTable;
				String sTunableParamName = tunableTable.getTunableParameterName();
				String sTunableParamValue = exposureIn.getProperty(sTunableParamName);
				int nTunableParamValue = Integer.parseInt(sTunableParamValue);
				dInitialRate = tunableTable.getResponse(sSpectralTypeIn, nTunableParamValue, 2);
			}

			else if (responseTable instanceof SimpleResponseTable)
			{
				final SimpleResponseTable simpleResponseTable = (SimpleResponseTable) responseTable;
				dInitialRate = simpleResponseTable.getResponse(sSpectralTypeIn);
			}
		}
		return dInitialRate;
	}

	/**
	 * NaN when the detector has no 2MASS count-rate entry for this spectral element.
	 */
	private double getInitialCountRate2Mass(HstExposureDescription exposureIn)
			throws Exception
	{
		double dInitialRate = Double.NaN;
		TwoMassCountRateTable.CountRate cr = getCountRate2Mass(exposureIn);

		if (null != cr)
		{
			dInitialRate = cr.dCountRate;
		}
		return dInitialRate;
	}

	/**
	 * Package-visible so other code in the package can read both the band and the rate. Uses the
	 * detector table chosen for catalog "2MASS" and keys the entry by the exposure's spectral
	 * element. Returns null when the detector table, the rate table or the entry is missing.
	 */
	TwoMassCountRateTable.CountRate getCountRate2Mass(HstExposureDescription exposureIn) {

		TwoMassCountRateTable.CountRate cr = null;

		BrightObjectDetectorTable detectorTable = getDetectorTables(exposureIn, "2MASS");
		if (null != detectorTable)
		{
			TwoMassCountRateTable crt = detectorTable.getTwoMassCountRateTable();

			if (null != crt)
			{
				cr = crt.getCountRate(exposureIn.getSpectralElement());
			}
		}
		return cr;
	}

	/**
	 * Dispatches on catalog type; any other catalog returns the rate unchanged.
	 */
	private double scaleByMagnitude(HstExposureDescription exposureIn, BrightObjectTarget targetIn, String sResponseTypeIn,
			double dRateIn)
	{

		double dMagScaledRate = dRateIn;

		if (targetIn.getCatalogType().equalsIgnoreCase("GSC2"))
		{
			dMagScaledRate = scaleByGsc2Magnitude(exposureIn, targetIn, sResponseTypeIn, dRateIn);
		} else if (targetIn.getCatalogType().equalsIgnoreCase("GALEX"))
		{
			dMagScaledRate = scaleByGalexMagnitude(exposureIn, targetIn, sResponseTypeIn, dRateIn);
		} else if (targetIn.getCatalogType().equalsIgnoreCase("2MASS"))
		{
			dMagScaledRate = scaleBy2MassMagnitude(exposureIn, targetIn, sResponseTypeIn, dRateIn);
		}
		return dMagScaledRate;
	}

	/**
	 * Scales by the band of the count-rate entry: the reference H or J magnitude from the tables
	 * against the target's HMag or JMag. A NaN value, another band, a missing entry or any
	 * exception leaves the rate unscaled.
	 */
	private double scaleBy2MassMagnitude(HstExposureDescription exposureIn, BrightObjectTarget targetIn, String sResponseTypeIn,
			double iRate) {

		double dScaledRate = iRate;

		TwoMassCountRateTable.CountRate cr = getCountRate2Mass(exposureIn);

		if (null != cr)
		{
			try
			{
				double Ho;
				double Hobj;
				switch (cr.cBand)
				{
					case 'H':
						Ho = getReferenceParameterDoubleValue(
								HMAGNITUDE_TAG_NAME, exposureIn, sResponseTypeIn);

						Hobj = targetIn.getMagnitude("HMag");
						if (!Double.isNaN(Ho) && !Double.isNaN(Hobj))
						{
							dScaledRate = scaleNormalizedCountsToMagnitude(iRate, Ho, Hobj);
						}
						break;

					case 'J':
						double Jo = getReferenceParameterDoubleValue(
								JMAGNITUDE_TAG_NAME, exposureIn, sResponseTypeIn);

						double Jobj = targetIn.getMagnitude("JMag");
						if (!Double.isNaN(Jo) && !Double.isNaN(Jobj))
						{
							dScaledRate = scaleNormalizedCountsToMagnitude(iRate, Jo, Jobj);
						}
						break;

					default:
						break;
				}
			} catch (Exception e) {}
		}
		return dScaledRate;
	}

	/**
	 * Compares the table's V reference magnitude with the GALEX UV magnitude chosen for this
	 * exposure. If the reference is absent, the lookup gives NaN and so does the scaled rate. Only
	 * a NumberFormatException from the lookup becomes IllegalStateException.
	 */
	private double scaleByGalexMagnitude(HstExposureDescription exposureIn, BrightObjectTarget targetIn, String sResponseTypeIn,
			double iRate) {

		BotGalexResult.UvMag lMagForComputation = BotGalexResult.getUvMagForComputations(exposureIn, targetIn);

		double lTableMag;
		try
		{
			lTableMag = getReferenceParameterDoubleValue(VMAGNITUDE_TAG_NAME, exposureIn, sResponseTypeIn);
		} catch (NumberFormatException e)
		{
			throw new IllegalStateException("Couldn't find reference magnitude", e);
		}

		return scaleNormalizedCountsToMagnitude(iRate, lTableMag, lMagForComputation.getMag(targetIn));
	}

	/**
	 * Scales a rate from the reference table to the target's magnitude, accounting for the difference between the reference
	 * magnitude and the target's apparent magnitude.
	 * 
	 * @param iRateFromTable
	 *          from reference table
	 * @param iMagFromTable
	 *          from reference table
	 * @param iMagOfTarget
	 *          magnitude of the target
	 * @return the scaled rate
	 */
	private static double scaleNormalizedCountsToMagnitude(double iRateFromTable, double iMagFromTable, double iMagOfTarget)
	{
		// Each magnitude fainter divides the rate by 10^0.4, about 2.512. For example, rate 1000
		// at table magnitude 10 for a 12.5-magnitude target gives 1000 × 10^(-1) = 100.
		return iRateFromTable * Math.pow(10.0, 0.4 * (iMagFromTable - iMagOfTarget));
	}

	/**
	 * Scales by V. A NaN target V, or any exception, keeps the table rate. A missing reference V
	 * gives NaN from the lookup, which then makes the scaled rate NaN.
	 */
	private double scaleByGsc2Magnitude(HstExposureDescription exposureIn, BrightObjectTarget targetIn, String sResponseTypeIn,
			double iRate)
	{

		double dScaledRate = iRate;
		double Vobj = targetIn.getMagnitude("V");
		try
		{
			if (!Double.isNaN(Vobj))
			{
				double Vo = getReferenceParameterDoubleValue(
						VMAGNITUDE_TAG_NAME, exposureIn, sResponseTypeIn);
				dScaledRate = scaleNormalizedCountsToMagnitude(iRate, Vo, Vobj);
			}
		} catch (Exception e) {}
		return dScaledRate;
	}

	/**
	 * Returns 0 when no single response table matches, and a NaN level becomes 0. For the
	 * integrated unit type, the level is divided by the reference exposureTime parameter: level
	 * 200 with exposureTime 100 gives 2 per second. A missing or non-positive exposure time leaves
	 * the level undivided.
	 */
	public double getFieldBackgroundRate(HstExposureDescription exposureIn, String iCatalog, String sResponseTypeIn)
			throws Exception
	{

		double dBackgroundRate = 0.0;
		ResponseTableInterface responseTable = getResponseTable(exposureIn, iCatalog, sResponseTypeIn);

		if (null != responseTable)
		{
			// Get the background level.
			dBackgroundRate = getReferenceParameterDoubleValue(FIELD_BACKGROUND_LEVEL_TAG_NAME,
					exposureIn, sResponseTypeIn);
			if (Double.isNaN(dBackgroundRate))
			{
				dBackgroundRate = 0.0;
			}

			// Check the unit type.

			String sUnitType = getReferenceParameterValue(UNIT_TYPE_TAG_NAME, exposureIn, sResponseTypeIn);

			// If the unit type for the table is integrated then divide the
			// background by the table exposure time to get a rate in counts per
			// second.

			if (null != sUnitType && sUnitType.equalsIgnoreCase(ResponseAttributes.INTEGRATED_UNITS_TYPE))
			{
				double dExposureTimeRef = getReferenceParameterDoubleValue(EXPOSURE_TIME_ATTRIBUTE_NAME,
						exposureIn, sResponseTypeIn);

				if (!Double.isNaN(dExposureTimeRef) && dExposureTimeRef > 0.0)
				{
					dBackgroundRate /= dExposureTimeRef;
				}
			}
		}
		return dBackgroundRate;
	}

	/**
	 * The spectral type becomes the marker "NUV" or "FUV", according to the UV magnitude chosen
	 * from the detector and target. A null choice sets "---" and returns false; any other enum
	 * value throws IllegalStateException.
	 */
	private boolean setSpectralTypeGalex(BrightObjectTarget targetIn, HstExposureDescription exposureIn)
	{

		BotGalexResult.UvMag lMagForComputation = BotGalexResult.getUvMagForComputations(exposureIn.getDetector(), targetIn);
		if (lMagForComputation == null)
		{
			targetIn.setSpectralType("---", true);
			return false;
		}
		switch (lMagForComputation)
		{
			case NUV:
				targetIn.setSpectralType("NUV", true);
				break;
			case FUV:
				targetIn.setSpectralType("FUV", true);
				break;
			default:
				throw new IllegalStateException(lMagForComputation + " was unexpected.");
		}

		return true;
	}

	/**
	 * Fixed J minus F color. When one band is missing, J = F - 0.42 or F = J + 0.42.
	 */
	private static final Double O5V_J_Minus_F = -0.42;

	/**
	 * When V is valid and brighter than DIMMEST_USABLE_GSC2_MAG, the catalog V and B-V are used as
	 * they are. Otherwise both are cleared and rebuilt from F and J, with a single missing band
	 * filled from the fixed O5V color; F 14.0 alone gives an inferred J of 13.58. A star that
	 * passes the V-critical check is typed O5V.
	 */
	private boolean setSensitiveSpectralTypeGsc2(
			BrightObjectTarget targetIn, HstExposureDescription exposureIn) throws Exception
	{

		double dFMag = targetIn.getMagnitude("F");
		double dJMag = targetIn.getMagnitude("J");
		double dVMag = targetIn.getMagnitude("V");

		boolean bFvalid = MultiMagGuidestar2Client.isValidMagnitude(dFMag);
		boolean bJvalid = MultiMagGuidestar2Client.isValidMagnitude(dJMag);
		boolean bVvalid = MultiMagGuidestar2Client.isValidMagnitude(dVMag);

		if (!bVvalid || dVMag >= DIMMEST_USABLE_GSC2_MAG)
		{
			clearOutVandBV(targetIn);
			if (!bJvalid && !bFvalid)
			{
				return false; // we have no information to change spectral type
			}
			if (!bJvalid || !bFvalid)
			{
				if (bFvalid)
					targetIn.putInferredMagnitude("J", O5V_J_Minus_F.doubleValue() + dFMag); // use
																																									// a
																																									// fixed
																																									// spec
																																									// type
																																									// to
																																									// produce
																																									// J
				else
					targetIn.putInferredMagnitude("F", -O5V_J_Minus_F.doubleValue() + dJMag); // or
																																									// F
			}

			convertFJtoVBminusV(targetIn);
		}
		return convertVBminusVtoSpectralType(targetIn, exposureIn, "O5V");
	}

	/**
	 * Same flow as the sensitive path, but F is required and a missing J is inferred from
	 * neighbouring catalog entries through getInferredMagnitude. Exceptions from that inference
	 * propagate to getTargetResponse. The inferred J is stored on the target before it is checked,
	 * so a NaN is stored too.
	 */
	private boolean setSpectralTypeGsc2(
			BrightObjectTarget targetIn, HstExposureDescription exposureIn) throws Exception
	{

		double dFMag = targetIn.getMagnitude("F");
		double dJMag = targetIn.getMagnitude("J");
		double dVMag = targetIn.getMagnitude("V");

		boolean bFvalid = MultiMagGuidestar2Client.isValidMagnitude(dFMag);
		boolean bJvalid = MultiMagGuidestar2Client.isValidMagnitude(dJMag);
		boolean bVvalid = MultiMagGuidestar2Client.isValidMagnitude(dVMag);

		if (!bVvalid || dVMag >= 12.0)
		{
			clearOutVandBV(targetIn);
			if (!bFvalid)
			{
				return false; // we have no information to change spectral type
			}
			if (!bJvalid)
			{
				dJMag = getInferredMagnitude("J", exposureIn, targetIn); // infer
																																										// J
																																										// mag
				targetIn.putInferredMagnitude("J", dJMag);
				if (!MultiMagGuidestar2Client.isValidMagnitude(dJMag))
					return false; // and return if no luck
			}

			convertFJtoVBminusV(targetIn);
		}
		return convertVBminusVtoSpectralType(targetIn, exposureIn, "O5V");

	}

	/**
	 * The WFC3 IR path defaults to M2V. A missing F is inferred from neighbours. When only J is
	 * missing, the target is typed M2V directly, with V computed from F and a fixed F-J offset,
	 * and the method returns true without the range, cut-off or critical checks.
	 */
	private boolean setSpectralTypeGsc2Wfc3Ir(BrightObjectTarget targetIn,
			HstExposureDescription exposureIn) throws Exception
	{

		double dVMag = targetIn.getMagnitude("V");
		double dFMag = targetIn.getMagnitude("F");
		double dJMag = targetIn.getMagnitude("J");

		boolean bVvalid = MultiMagGuidestar2Client.isValidMagnitude(dVMag);
		boolean bFvalid = MultiMagGuidestar2Client.isValidMagnitude(dFMag);
		boolean bJvalid = MultiMagGuidestar2Client.isValidMagnitude(dJMag);

		if (!bVvalid || dVMag >= 12.0)
		{
			clearOutVandBV(targetIn);
			if (!bFvalid && !bJvalid)
			{
				return false; // we have no information to change spectral
											// type
			}
			if (!bFvalid)
			{
				dFMag = getInferredMagnitude("F", exposureIn, targetIn); // infer
																																										// F
																																										// magnitude
				targetIn.putInferredMagnitude("F", dFMag);
				if (!MultiMagGuidestar2Client.isValidMagnitude(dFMag))
					return false; // and return if no luck
			} else if (!bJvalid)
			{
				// assign magnitude based on fixed color and spectral type
				targetIn.setSpectralType("M2V", true);
				// South of the equator the offset is 2.08, giving V ≈ F + 1.02; north of it
				// (declination zero included) the offset is 2.22, giving V ≈ F + 1.08.
				if (targetIn.getCoordinates().dec().inDegrees() < 0.0)
					dVMag = convertToVmagSouth(dFMag, dFMag + 2.08);
				else
					dVMag = convertToVmagNorth(dFMag, dFMag + 2.22);

				targetIn.putMagnitude("V", dVMag);
				targetIn.putMagnitude("F", dFMag);
				targetIn.putMagnitude("JMag", Double.NaN);
				targetIn.putMagnitude("BV", Double.NaN);
				return true;
			}

			convertFJtoVBminusV(targetIn);
		}
		return convertVBminusVtoSpectralType(targetIn, exposureIn, "M2V");
	}

	/**
	 * The steps must run in this order. B-V must be valid; it is then reduced for photometric
	 * error; then V and B-V are range-checked, which may rewrite F, V and B-V; only then is the
	 * type settled. Returns true once typing is reached, even if the conversion lookup finds no
	 * type.
	 */
	private boolean convertVBminusVtoSpectralType(
			BrightObjectTarget targetIn, HstExposureDescription exposureIn,
			String sVCritSpectralType) throws Exception
	{

		double dBMinusVMag = targetIn.getMagnitude("BV");

		if (!MultiMagGuidestar2Client.isValidMagnitude(dBMinusVMag))
		{
			targetIn.setSpectralType("no color info", false);
			return false;
		}

		adjustBminusV(targetIn);

		// Before we do colors analysis make sure V
		// and B-V are in range.

		if (!rangeCheckVandBminusV(targetIn, exposureIn))
		{
			targetIn.setSpectralType("no color info", false);
			return false;
		}

		// If the object is not a star then get the CutOff magnitude
		// and check to see if the object is fainter than the cut off.
		// If so then declare it to be a Star.

		if (!targetIn.getType().equalsIgnoreCase("Star"))
		{
			// CutOff is taken from the first response type that yields it. A missing or empty
			// value skips the promotion, and non-numeric text makes Double.valueOf throw.
			String sCutOff = getReferenceParameterValue(CUT_OFF_TAG_NAME, exposureIn);

			if (null != sCutOff && sCutOff.length() != 0)
			{
				double dCutOff = Double.valueOf(sCutOff);
				if (targetIn.getMagnitude("V") > dCutOff)
				{
					targetIn.setType("Star");
				}
			}
		}

		// This runs after the cut-off promotion, so only non-stars at or brighter than the
		// cut-off, or with no cut-off, are flagged NOT_A_STAR.
		if (!targetIn.getType().equalsIgnoreCase("Star"))
			targetIn.setTargetType(BrightObjectTarget.BotTargetType.NOT_A_STAR);

		// Next do the critical magnitude check for V and if it fails
		// then we check B-V against 0.10.

		if (checkVCriticalMagnitude(targetIn, exposureIn))
		{
			// A pass uses the fixed spectral type supplied by the caller (O5V or M2V), whatever
			// the color.
			targetIn.setSpectralType(sVCritSpectralType, true);
		} else {
			// B-V is read again because rangeCheckVandBminusV may have recomputed it. The
			// conversion starts with search mode 1 and may return null.
			dBMinusVMag = targetIn.getMagnitude("BV");
			String sSpectralType = getSpectralTypeConversion("B-V", dBMinusVMag, exposureIn,
					1);
			targetIn.setSpectralType(sSpectralType, false);
		}
		return true;
	}

	/**
	 * Chooses the northern or southern polynomial by the sign of the declination (zero counts as
	 * north). B-V = 0.158 + 0.665 × (J - F). Example: F 11 and J 12 give V = 11.46 with either
	 * polynomial and B-V = 0.823. A NaN in either band makes both outputs NaN.
	 */
	private void convertFJtoVBminusV(BrightObjectTarget targetIn)
	{
		double dFMag = targetIn.getMagnitude("F");
		double dJMag = targetIn.getMagnitude("J");
		double dVMag = Double.NaN;
		double dBMinusVMag = Double.NaN;

		// Then calculate a V mag using either the North (positive
		// dec) or South magnitude conversions.

		if (targetIn.getCoordinates().dec().inDegrees() < 0.0)
		{
			dVMag = convertToVmagSouth(dFMag, dJMag);
		} else
		{
			dVMag = convertToVmagNorth(dFMag, dJMag);
		}
		dBMinusVMag = 0.158 + 0.665 * (dJMag - dFMag);
		targetIn.putMagnitude("V", dVMag);
		targetIn.putMagnitude("BV", dBMinusVMag);
	}

	/**
	 * B-V is reduced only when both the F and J errors are valid magnitudes; the reduction is the
	 * combined error above the fixed limit.
	 */
	private void adjustBminusV(BrightObjectTarget targetIn)
	{
		double dBminusVMag = targetIn.getMagnitude("BV");
		double dFMagErr = targetIn.getMagnitude("FError");
		double dJMagErr = targetIn.getMagnitude("JError");
		if (MultiMagGuidestar2Client.isValidMagnitude(dFMagErr) && MultiMagGuidestar2Client.isValidMagnitude(dJMagErr))
		{
			double dColorAdjustment = getColorErrorAdjustment(dFMagErr, dJMagErr);
			dBminusVMag -= dColorAdjustment;
			targetIn.putMagnitude("BV", dBminusVMag);
		}
	}

	/**
	 * Only checks that the magnitude for the count-rate band is valid. The spectral type is always
	 * "---", because 2MASS rates do not depend on it. "JMag".indexOf(c) == 0 holds only for 'J',
	 * and "HMag".indexOf(c) == 0 only for 'H'. The KMag value read here is discarded.
	 */
	private boolean setSpectralType2Mass(BrightObjectTarget targetIn, HstExposureDescription exposureIn)
	{
		double dJMag;
		double dHMag;
		boolean bValid = false;
		TwoMassCountRateTable.CountRate cr = getCountRate2Mass(exposureIn);

		if (null != cr)
		{
			dJMag = targetIn.getMagnitude("JMag");
			dHMag = targetIn.getMagnitude("HMag");
			targetIn.getMagnitude("KMag");

			if ("JMag".indexOf(cr.cBand) == 0)
			{
				bValid = MultiMagGuidestar2Client.isValidMagnitude(dJMag);
			} else if ("HMag".indexOf(cr.cBand) == 0)
			{
				bValid = MultiMagGuidestar2Client.isValidMagnitude(dHMag);
			}
		}

		targetIn.setSpectralType("---", false);
		return bValid;
	}

	/**
	 * J and F are matched without regard to case. Any other band yields NaN without a catalog
	 * query, and that NaN is cached like any other result.
	 */
	private double getInferredMagnitude(String iMagnitude, HstExposureDescription exposureIn, BrightObjectTarget targetIn)
			throws Exception
	{

		double dInferredMag = Double.NaN;
		// The cache key joins the band, the target's name and the exposure's text. NaN results
		// are stored too, so a failed inference is not retried for that key.
		// A thrown exception skips the put and is retried next time.
		String sKey = iMagnitude + ":" + targetIn.getName() + ":" + exposureIn.toString();
		if (fInferredHashMap.containsKey(sKey))
		{
			dInferredMag = ((Double) fInferredHashMap.get(sKey)).doubleValue();
		} else
		{
			if (iMagnitude.equalsIgnoreCase("J"))
			{
				dInferredMag = inferJMagnitude(targetIn, exposureIn);
			} else if (iMagnitude.equalsIgnoreCase("F"))
			{
				dInferredMag = inferFMagnitude(targetIn, exposureIn);
			}
			fInferredHashMap.put(sKey, dInferredMag);
		}

		return dInferredMag;
	}

	// Radius in arcseconds used to look for nearby catalog entries
	private static double dJQueryRadius = 3.0;
	private static double dFQueryRadius = 3.0;

	// Inferred magnitudes are set this much brighter than the faintest neighbour
	private static double dAdjustment = 0.2;

	// F brighter than this cannot be checked for a J mag
	private static double dFBrightLimit = 17.0;

	/**
	 * Runs only when the InferJMagnitude parameter is true; otherwise returns NaN. F at or
	 * brighter than 17.0 throws; the exception passes through getInferredMagnitude uncached and
	 * makes getTargetResponse return an unknown response. Otherwise the result is the faintest
	 * valid J among catalog entries within 3 arcseconds, minus 0.2: neighbours 15.1 and 16.4 give
	 * 16.2.
	 */
	private double inferJMagnitude(BrightObjectTarget targetIn, HstExposureDescription exposureIn)
			throws Exception
	{

		double dInferredJ = Double.NaN;

		// A missing parameter counts as false, so J is not inferred.
		ReferenceParameter param = getReferenceParameter(INFER_J_MAGNITUDE_TAG_NAME, exposureIn);
		boolean bInferJ = ((null != param) ? param.getBooleanValue() : false);
		
		if (bInferJ)
		{
			double dFMagIn = targetIn.getMagnitude("F");
			if (dFMagIn <= dFBrightLimit)
			{
				throw new Exception("F is too bright.");
			}

			HashSet<Double> nearbyJHashSet = getNearbyMagnitudes(targetIn, "J", dJQueryRadius);
			if (nearbyJHashSet.size() >= 1)
			{
				// The largest magnitude is the faintest. Starting from Double.MIN_VALUE, a tiny
				// positive number, lets any positive magnitude replace it.
				double dFaintestJ = Double.MIN_VALUE;
				double dNearbyJ;
				Iterator<Double> lIter = nearbyJHashSet.iterator();
				while (lIter.hasNext())
				{
					dNearbyJ = lIter.next().doubleValue();
					if (dNearbyJ > dFaintestJ)
					{
						dFaintestJ = dNearbyJ;
					}
				}
				dInferredJ = dFaintestJ - dAdjustment;
			}
		}

		return dInferredJ;

	}

	/**
	 * Uses the same neighbour method for F, but with no parameter gate and no brightness limit.
	 * Any exception, including a failed catalog query, gives NaN.
	 */
	private double inferFMagnitude(BrightObjectTarget targetIn, HstExposureDescription exposureIn)
	{

		double dInferredF = Double.NaN;

		try
		{
			HashSet<Double> nearbyJHashSet = getNearbyMagnitudes(targetIn, "F", dFQueryRadius);
			if (nearbyJHashSet.size() >= 1)
			{
				double dFaintestF = Double.MIN_VALUE;
				double dNearbyF;
				Iterator<Double> lIter = nearbyJHashSet.iterator();
				while (lIter.hasNext())
				{
					dNearbyF = lIter.next().doubleValue();
					if (dNearbyF > dFaintestF)
					{
						dFaintestF = dNearbyF;
					}
				}
				dInferredF = dFaintestF - dAdjustment;
			}
		} catch (Exception e) {}

		return dInferredF;
	}

	// Accepted ranges for V and B-V.
	private static double dVFaintLimit = 24.0;
	private static double dVBrightLimit = -2.0;
	private static double dBminusVRedLimit = 3.0;
	private static double dBminusVBlueLimit = -0.5;

	// B-V threshold used by the critical magnitude check.

	public static final double CRITICAL_B_MINUS_V = 0.10;

	// Checks against the absolute magnitude and color limits
	// above and returns true only if the target properties pass.

	private boolean rangeCheckVandBminusV(BrightObjectTarget targetIn, HstExposureDescription exposureIn)
	{

		// Both flags start false, so a NaN V or NaN B-V makes the check fail.
		boolean bVok = false;
		boolean bBminusVok = false;

		double dVMag = targetIn.getMagnitude("V");
		if (!Double.isNaN(dVMag))
		{
			// Both ends are inclusive: V of -2.0 or 24.0 passes. When V fails, V and B-V are
			// cleared, so the B-V test below is skipped because B-V is now NaN.
			bVok = (dVBrightLimit <= dVMag) && (dVMag <= dVFaintLimit);
			if (!bVok)
				clearOutVandBV(targetIn); // out of range, so toss the V & BV
		}
		double dBminusVMag = targetIn.getMagnitude("BV");
		if (!Double.isNaN(dBminusVMag))
		{
			// The range is half-open: B-V of -0.5 passes and 3.0 fails.
			bBminusVok = (dBminusVBlueLimit <= dBminusVMag) && (dBminusVMag < dBminusVRedLimit);
			if (!bBminusVok)
			{ // out of range, so save F and recompute V & BV
				// with F derived from J using a fixed O5V color
				double lMagBackup = targetIn.getMagnitude("F");
				// Sets F to J + 0.42 and recomputes V and B-V. With J - F fixed at -0.42, B-V
				// becomes 0.158 - 0.279 ≈ -0.121, which is inside the range unless J is NaN.
				targetIn.putInferredMagnitude("F",
						-O5V_J_Minus_F.doubleValue() + targetIn.getMagnitude("J"));
				convertFJtoVBminusV(targetIn);
				dBminusVMag = targetIn.getMagnitude("BV");
				bBminusVok = (dBminusVBlueLimit <= dBminusVMag) && (dBminusVMag < dBminusVRedLimit);
				if (!bBminusVok)
				{
					targetIn.putMagnitude("F", lMagBackup); // neither algorithm
																																										// worked, restore
																																										// previous mag
																																										// and toss
																																										// calculated
																																										// values
					targetIn.putMagnitude("BV", Double.NaN);
				}

			}
		}

		return (bVok && bBminusVok);
	}

	private void clearOutVandBV(BrightObjectTarget targetIn)
	{
		// Throw out the calculated V and B-V magnitudes so that
		// re-calculation of spectral types does not use "bad"
		// magnitudes.
		targetIn.putMagnitude("V", Double.NaN);
		targetIn.putMagnitude("BV", Double.NaN);
	}

	/**
	 * Finds the instrument table by name and asks its conversion tables for a type. When the first
	 * answer is null it retries with the other search mode (0 and 1 swap); any other mode gets no
	 * retry. A missing instrument throws IllegalArgumentException. Missing conversion tables, or a
	 * NullPointerException inside the lookup, give null.
	 */
	private String getSpectralTypeConversion(String sColorNameIn, double dColorValueIn, HstExposureDescription exposureIn,
			int iSearchMode)
	{

		String sSpectralType = null;
		
		if (sSpectralType == null)
		{
			String sInstrument = exposureIn.getInstrument();
			if (null == sInstrument)
			{
				throw new IllegalArgumentException("instrument entry required in exposure description.");
			}

			BrightObjectInstrumentTable instrumentTable = getInstrumentTable(sInstrument);

			if (null == instrumentTable)
			{
				throw new IllegalArgumentException(sInstrument + " instrument not found.");
			}

			SpectralTypeConversionTables conversionTables = instrumentTable.getSpectralTypeConversionTables();
			if (conversionTables != null)
			{
				try
				{
					sSpectralType = conversionTables.lookupSpectralType(sColorNameIn, dColorValueIn, iSearchMode);
					if (sSpectralType == null)
					{
						// retry with the other search mode
						if (iSearchMode == 0)
						{
							sSpectralType = conversionTables
									.lookupSpectralType(sColorNameIn, dColorValueIn, 1);
						} else if (iSearchMode == 1)
						{
							sSpectralType = conversionTables.lookupSpectralType(sColorNameIn, dColorValueIn,
									0);
						}
					}
				} catch (NullPointerException e) {}
			}
		}
		return sSpectralType;
	}

	/**
	 * True when V is at or brighter than the critical V, or otherwise when B-V is below 0.10.
	 * Example: critical V 9.0, V 10.5 and B-V 0.05 give true. Any failure to get the critical
	 * magnitude gives false, which sends the target to the B-V conversion.
	 */
	private boolean checkVCriticalMagnitude(BrightObjectTarget targetIn, HstExposureDescription exposureIn)
	{

		boolean bVCritial = false;

		double dVMagIn = targetIn.getMagnitude("V");
		double dBMinusVMagIn = targetIn.getMagnitude("BV");

		try
		{

			// Get the critical V mag based on the instrument and
			// detector for this exposure definition.

			double dVCritical = getVCriticalMagnitude(exposureIn);

			// Is the magnitude brighter than the critical magnitude, or
			// is B-V below the critical color?

			if (dVMagIn <= dVCritical)
			{
				bVCritial = true;
			} else if (!Double.isNaN(dBMinusVMagIn))
			{
				if (dBMinusVMagIn < CRITICAL_B_MINUS_V)
				{
					bVCritial = true;
				}
			}
		} catch (Exception lException) {}

		return bVCritial;
	}

	/**
	 * Reads the instrument from the lowercase "instrument" key and passes the whole property map
	 * to the V-crit table. Throws when the instrument table or V-crit table is missing, or when
	 * the value is NaN.
	 */
	private double getVCriticalMagnitude(HstExposureDescription exposureIn) throws Exception
	{
		SynonymMap propertiesMap = exposureIn.getProperties();
		String sInstrument = (String) propertiesMap.get(INSTRUMENT_ATTRIBUTE_NAME);
		BrightObjectInstrumentTable instrumentTable = getInstrumentTable(sInstrument);
		if (null == instrumentTable)
		{
			throw new Exception("Instrument not found.");
		}
		VCritTable vCritTable = instrumentTable.getVCritTable();

		if (vCritTable == null)
		{
			throw new Exception("V Crit Table not found.");
		}
		double dVCritical = vCritTable.getVCritValue(propertiesMap);

		if (Double.isNaN(dVCritical))
		{
			throw new Exception("Could not get V Critical!");
		}
		return dVCritical;
	}

	/**
	 * Cubic in (J - F) with the northern coefficients; convertFJtoVBminusV shows a worked value.
	 */
	private double convertToVmagNorth(double iFmag, double iJmag)
	{
		return iFmag + 0.03 + 0.44 * (iJmag - iFmag) - 0.03 * Math.pow((iJmag - iFmag), 2) + 0.02 * Math.pow((iJmag - iFmag), 3);
	}

	/**
	 * Same cubic form as the northern version, with southern coefficients for the linear and
	 * squared terms.
	 */
	private double convertToVmagSouth(double iFmag, double iJmag)
	{
		return iFmag + 0.03 + 0.43 * (iJmag - iFmag) - 0.02 * Math.pow((iJmag - iFmag), 2) + 0.02 * Math.pow((iJmag - iFmag), 3);
	}

	/**
	 * The combined error is sqrt(Jerr² + Ferr²), and only the part above lMAX_ERROR is returned.
	 * Errors of 0.3 and 0.4 give 0.5 and an adjustment of about 0.217; errors of 0.1 each give 0.
	 */
	private double getColorErrorAdjustment(double iFmagErr, double iJmagErr)
	{
		final double lMAX_ERROR = 0.282842712475;
		double magError = Math.sqrt(Math.pow(iJmagErr, 2) + Math.pow(iFmagErr, 2));
		double lMagAdjustment = 0.0;
		if (magError > lMAX_ERROR)
		{
			lMagAdjustment = magError - lMAX_ERROR;
		}
		return lMagAdjustment;
	}

	/**
	 * Returns null when the instrument has no table. The catalog is passed to the instrument
	 * table's detector lookup together with the detector name.
	 */
	private BrightObjectDetectorTable getDetectorTables(HstExposureDescription exposureIn, String iCatalog)
	{
		BrightObjectDetectorTable detectorTable = null;
		String sInstrument = exposureIn.getInstrument();

		BrightObjectInstrumentTable instrumentTable = getInstrumentTable(sInstrument);

		if (null != instrumentTable)
		{

			String sDetector = exposureIn.getDetector();

			detectorTable = instrumentTable.getDetectorTable(sDetector, iCatalog);
		}

		return detectorTable;
	}

	private final String getImagingMode(HstExposureDescription exposureIn, String sResponseTypeIn)
	{
		return getReferenceParameterValue(MODE_TAG_NAME, exposureIn, sResponseTypeIn);
	}

	/**
	 * Registers synonyms first, because the overload below reads the capitalized "Instrument" key.
	 */
	private BrightObjectInstrumentTable getInstrumentTables(HstExposureDescription exposureIn)
	{
		setHstExposureDescriptionSynonyms(exposureIn);
		return getInstrumentTables(exposureIn.getProperties());
	}

	/**
	 * Reads "Instrument", whereas getVCriticalMagnitude and the private getSeverityLevels read the
	 * lowercase "instrument".
	 */
	private BrightObjectInstrumentTable getInstrumentTables(SynonymMap iParameters)
	{

		String sInstrument = (String) iParameters.get("Instrument");
		return getInstrumentTable(sInstrument);
	}

	/**
	 * Queries the GSC2 client held by the BotTool singleton. A null or empty result gives an empty
	 * set. Only valid magnitudes in the requested band are kept, and the HashSet keeps each
	 * distinct value once, which does not change the faintest-value search.
	 */
	private HashSet<Double> getNearbyMagnitudes(BrightObjectTarget targetIn, String iBandpass, double iRadius)
			throws Exception
	{
		HashSet<Double> magHashSet = new HashSet<Double>();
		Coords coords = targetIn.getCoordinates();

		MultiMagCatalogClient client = null;

		// Query GSC-II for nearby entries
		client = BotTool.getSingleInstance().fTargetRetriever.getGsc2Client();

		// The radius is given in arcseconds and divided by 60 for the client call, so 3.0 becomes
		// 0.05.
		MultiMagTarget[] targets = client.getCatalogEntries(coords, iRadius / 60.0);

		List<BrightObjectTarget> botTargets = new ArrayList<BrightObjectTarget>();
		if (targets != null && targets.length > 0)
		{
			botTargets = BrightObjectTarget.createBrightObjectTargets(targets);
		}

		Double dMagDouble;

		double dMag;
		for (BrightObjectTarget lTarget : botTargets)
		{
			dMag = lTarget.getMagnitude(iBandpass);
			dMagDouble = dMag;
			if (MultiMagGuidestar2Client.isValidMagnitude(dMag))
			{
				magHashSet.add(dMagDouble);
			}
		}

		return magHashSet;
	}
	
	/**
	 * Looks first in the single response table matching this response type (if one is given), then
	 * in the exposure's detector table, then in the instrument table; the first non-null parameter
	 * wins. The detector and instrument tables must exist when the search reaches them.
	 */
	private final ReferenceParameter getReferenceParameter(
			String sParameterIn, HstExposureDescription exposureIn,
			String sResponseTypeIn)
	{
		ReferenceParameter param = null;
		if (sResponseTypeIn != null)
		{
			ResponseTableInterface responseTable = getResponseTable(exposureIn, null, sResponseTypeIn);
			if (null != responseTable)
			{
				param = responseTable.getReferenceParameters().getParameter(sParameterIn);
			}
		}
		if (param == null)
		{
			BrightObjectDetectorTable detectorTable = getDetectorTables(exposureIn, null /*
																																										 * catalog
																																										 * is
																																										 * null
																																										 * because
																																										 * it
																																										 * isn't
																																										 * used
																																										 * to
																																										 * find
																																										 * reference
																																										 * parameters
																																										 * .
																																										 */);
			param = detectorTable.getReferenceParameters().getParameter(sParameterIn);
			if (param == null)
			{
				BrightObjectInstrumentTable instrumentTable = getInstrumentTables(exposureIn);
				param = instrumentTable.getReferenceParameters().getParameter(sParameterIn);
			}
		}
		return param;
	}

	/**
	 * Tries response types in table order and stops at the first hit. Each try falls back to the
	 * detector and instrument tables, so a parameter defined only at those levels is found on the
	 * first type. The response types must not be null.
	 */
	private final ReferenceParameter getReferenceParameter(
			String sParameterIn, HstExposureDescription exposureIn) throws Exception
	{
		String[] responseTypeArray = getResponseTypes(exposureIn, null /*
																																		 * catalog
																																		 * is
																																		 * null
																																		 * because
																																		 * it
																																		 * isn't
																																		 * used
																																		 * to
																																		 * find
																																		 * reference
																																		 * parameters
																																		 * .
																																		 */);
		ReferenceParameter param = null;
		for (int i = 0; i < responseTypeArray.length; i++)
		{
			param = getReferenceParameter(sParameterIn, exposureIn, responseTypeArray[i]);
			if (param != null)
			{
				break;
			}
		}
		return param;
	}

	/**
	 * Returns null when no level defines the parameter or the parameter lacks this attribute.
	 */
	private final String getReferenceParameterAttribute(String sParameterIn, String sAttributeIn, HstExposureDescription exposureIn)
			throws Exception
	{
		ReferenceParameter param = getReferenceParameter(sParameterIn, exposureIn);
		String sAttribute = null;
		if (param != null)
		{
			sAttribute = param.getAttribute(sAttributeIn);
		}
		return sAttribute;
	}

	/**
	 * Returns NaN when the parameter is absent at every level, so callers test for NaN instead of
	 * null.
	 */
	private final double getReferenceParameterDoubleValue(String sParameterIn, HstExposureDescription exposureIn,
			String sResponseTypeIn) throws NumberFormatException
	{
		double dValue = Double.NaN;
		ReferenceParameter param = getReferenceParameter(sParameterIn, exposureIn, sResponseTypeIn);
		if (param != null)
		{
			dValue = param.getDoubleValue();
		}
		return dValue;
	}

	/**
	 * Uses the first response type that yields the parameter, falling back through the detector
	 * and instrument tables.
	 */
	private final String getReferenceParameterValue(String sParameterIn, HstExposureDescription exposureIn)
			throws Exception
	{

		String sValue = null;
		ReferenceParameter param = getReferenceParameter(sParameterIn, exposureIn);
		if (param != null)
		{
			sValue = param.getValue();
		}
		return sValue;
	}

	/**
	 * Searches only the given response type before falling back; a null response type skips
	 * straight to the detector and instrument tables.
	 */
	private final String getReferenceParameterValue(String sParameterIn, HstExposureDescription exposureIn,
			String sResponseTypeIn)
	{
		String sValue = null;
		ReferenceParameter param = getReferenceParameter(sParameterIn, exposureIn, sResponseTypeIn);
		if (param != null)
		{
			sValue = param.getValue();
		}
		return sValue;
	}

	/**
	 * Logging state for getResponseRate, shared by every table instance.
	 */
	static int nHowMany = 0;
	static String sExposure = "";

	/**
	 * Positions in main's argument array.
	 */
	public static final int ARG_COMMAND = 0;
	public static final int ARG_INSTRUMENT = 1;

	/**
	 * Registers synonyms, then matches a clone of the properties, plus the response type, against
	 * the detector's response tables. Exactly one match is required; zero or several give null.
	 * The detector table for the catalog must exist.
	 */
	private final ResponseTableInterface getResponseTable(HstExposureDescription exposureIn, String iCatalog,
			String sResponseTypeIn)
	{
		setHstExposureDescriptionSynonyms(exposureIn);
		SynonymMap propertiesMap = (SynonymMap) exposureIn.getProperties().clone();
		propertiesMap.put(ResponseAttributes.RESPONSE_TYPE_ATTRIBUTE_NAME, sResponseTypeIn);
		BrightObjectDetectorTable detectorTable = getDetectorTables(exposureIn, iCatalog);
		ResponseTablesMap responseTables = detectorTable.getResponseTables();
		ResponseTableInterface[] lMatchedResponseTables = responseTables.getMatchedResponseTables(propertiesMap);
		ResponseTableInterface responseTable = null;
		if (lMatchedResponseTables != null && lMatchedResponseTables.length == 1)
		{
			responseTable = lMatchedResponseTables[0];
		}
		return responseTable;
	}

	/**
	 * Requires "instrument" and "detector" entries, and the instrument table must exist. A missing
	 * detector table or severity table gives an empty array, not null.
	 */
	private final SeverityLevelParameters[] getSeverityLevels(SynonymMap iParameters, String iCatalog)
			throws IllegalArgumentException
	{
		final BrightObjectInstrumentTable instrumentTable;
		String sInstrument = (String) iParameters.get(INSTRUMENT_ATTRIBUTE_NAME);
		if (null == sInstrument)
		{
			throw new IllegalArgumentException(INSTRUMENT_ATTRIBUTE_NAME
					+ " entry required in the input parameters.");
		}

		String sDetector = (String) iParameters.get(DETECTOR_ATTRIBUTE_NAME);

		if (null == sDetector)
		{
			throw new IllegalArgumentException(DETECTOR_ATTRIBUTE_NAME + " entry required in the input parameters.");
		}

		instrumentTable = getInstrumentTable(sInstrument);

		final BrightObjectDetectorTable detectorTable = instrumentTable.getDetectorTable(sDetector, iCatalog);

		final SeverityLevelsTable severityLevelTable;

		if (null != detectorTable)
			severityLevelTable = detectorTable.getSeverityLevelsTable();
		else
			severityLevelTable = null;

		SeverityLevelParameters[] severityLevelsArray = null;
		if (null != severityLevelTable)
		{
			severityLevelsArray = severityLevelTable.getSeverityLevels(iParameters);
		} else
		{
			severityLevelsArray = new SeverityLevelParameters[0];
		}
		return severityLevelsArray;
	}

	/**
	 * Puts the response type and mode into the map returned by getProperties, whereas the public
	 * getSeverityLevels works on a clone. Supported means at least one severity level and, when no
	 * response table matches, no level with integrated or rate units; levels with any other or
	 * null unit type need no table.
	 */
	private boolean isSeverityLevelsSupported(HstExposureDescription exposureIn, String sResponseTypeIn, String iCatalog)
	{
		SynonymMap propertiesMap = exposureIn.getProperties();
		propertiesMap.put(ResponseAttributes.RESPONSE_TYPE_ATTRIBUTE_NAME, sResponseTypeIn);

		ResponseTableInterface responseTable = getResponseTable(exposureIn, null, sResponseTypeIn);

		String sMode = getImagingMode(exposureIn, sResponseTypeIn);
		if (sMode != null)
			propertiesMap.put(MODE_ATTRIBUTE_NAME, sMode);

		boolean bIsSupported = false;
		SeverityLevelParameters[] severityLevelArray = getSeverityLevels(propertiesMap, iCatalog);

		// If we don't have any severity levels, it is not supported.

		if (null != severityLevelArray && severityLevelArray.length > 0)
		{

			// Otherwise it is supported (over a number of filters) so
			// we now check if the user response is valid.

			bIsSupported = true;

			// Step through the array of severity levels

			for (int i = 0; i < severityLevelArray.length; i++)
			{
				SeverityLevelParameters level = severityLevelArray[i];

				// If the unitType indicates integrated or rate units then
				// there is absolutely no way to calculate target counts
				// or severity if there is no response table.

				String sUnitType = level.getUnitType();

				if (null != sUnitType
						&& (sUnitType.equals(ResponseAttributes.INTEGRATED_UNITS_TYPE) || sUnitType
								.equals(ResponseAttributes.RATE_UNITS_TYPE)) && responseTable == null)
				{

					MessageLogger.getInstance().writeDebug(
							this,
							"Exposure unsupported because there are no responses in the table. "
									+ exposureIn);
					bIsSupported = false;
					break;
				}
			}
		}
		return bIsSupported;
	}
	

   /**
    * main prints this on every run, before it checks the command.
    */
   public static void usage()
   {
      System.out.println("USAGE: HstBrightObjectLookupTable [command] [instrument] \n\n"+
                         "WHERE: [command]     = dump | update | list\n"+
                         "       [instrument]  = ACS | FGS | NICMOS | WFPC2 | STIS | WFC3 | COS | ALL\n\n"+
                         "       dump    : Dump the specified Instrument Lookup Tables to review all spectral types and count rates.\n"+
                         "       update  : Update the specified Instrument Lookup Table count rates by sending a\n"+
                         "                 web request to the ETC server and storing the new table in /tmp.\n"+
                         "       list    : List the specified Instrument Lookup Tables supported Instruments, Detectors, \n"+
                         "                 and Spectral Elements\n");
   }
	
	/**
	 * Where the dump, list and update output goes. main points it at a file, so
	 * dumpInstrumentTables and getETCResponseRate write there.
	 */
	private static PrintStream dumpout = System.out;

   /**
    * Defaults to "dump ALL"; arguments replace the defaults by position and extra arguments are
    * ignored. Output goes to BOT_TableDump.xml in the temp directory. The combined table's root
    * must be CombinedInstrumentsTable, and every child must be a BrightObjectInstrumentTable with
    * non-empty instrument and file attributes. Each child whose instrument matches, or every child
    * for ALL, is processed from its own resource.
    */
   public static void main(String[] iArguments) throws FileNotFoundException, IOException, Exception
   {
      String sTmp = getTmpDir();
      String sNewFileName = sTmp + "BOT_TableDump.xml";
      System.out.println("\nPrinting BOT Table Dump to: "+sNewFileName);
      dumpout = new PrintStream(new FileOutputStream(sNewFileName));
      
      
      // command processing
      String[] sArgArray = { "dump", "ALL" };
      // The bound on sArgArray keeps extra arguments from overflowing the two slots.
      for (int i=0; (i<iArguments.length) && (i<sArgArray.length); i++)
      {
         sArgArray[i] = iArguments[i];
      }
      usage();
      SystemProperty.println("Debug", "\nsArgArray[ARG_COMMAND]         " + sArgArray[ARG_COMMAND]);
      SystemProperty.println("Debug", "sArgArray[ARG_INSTRUMENT]      " + sArgArray[ARG_INSTRUMENT]);

      boolean bDump = false;
      boolean bUpdate = false;
      boolean bList = false;

      if (sArgArray[ARG_COMMAND].equalsIgnoreCase("dump"))
      {
         bDump = true;
      }
      else if (sArgArray[ARG_COMMAND].equalsIgnoreCase("update"))
      {
         bUpdate = true;
      }
      else if (sArgArray[ARG_COMMAND].equalsIgnoreCase("list"))
      {
         bList = true;
      }
      else
      {
			// Written to the dump file rather than the console; the process then exits with -1.
			dumpout.println("Invalid input command = " + sArgArray[ARG_COMMAND]);
         ExitStatus.exit(-1);
      }
      
     // Parse the combined instrument XML table
		InputStream iStream = HstBrightObjectLookupTable.class.getResourceAsStream("/datafiles/HstInstrumentLookupTable.xml");
		Document doc = null;

		// A parse failure is only reported; doc stays null and main exits with status 0 without
		// processing anything.
		try
		{
			doc = BrightObjectUtilities.loadJdomFromXml(iStream);
		}
		catch (Exception ex)
		{
			System.err.println("Unable to open file or resource: /datafiles/HstInstrumentLookupTable.xml");
			ex.printStackTrace();
		}
      
      
      if (doc != null)
      {
			// Get the combined tables tag name and make sure it is the one we expect.

			if (!doc.getRootElement().getName().equalsIgnoreCase("CombinedInstrumentsTable"))
			{
				throw new Exception("CombinedInstrumentsTable tag name expected instead of " + doc.getRootElement().getName() + ".");
			}

			List lTables = doc.getRootElement().getChildren();

			for (int i = 0; i < lTables.size(); i++)
			{

				Element lChild = (Element) lTables.get(i);

				if (!lChild.getName().equalsIgnoreCase("BrightObjectInstrumentTable"))
				{
					throw new Exception("BrightObjectInstrumentTable tag name expected instead of " + lChild.getName() + ".");
				}

				String sInstrument = lChild.getAttributeValue("instrument");
				String sFileName = lChild.getAttributeValue("file");

				if (null == sInstrument || sInstrument.length() <= 0 || null == sFileName || sFileName.length() <= 0)
				{

					throw new Exception("file & instrument attrbibute(s) expected for element: " + lChild.getName() + ".");
				}

				// The instrument match ignores case, so "acs" selects a child declared as "ACS".
				if (sArgArray[ARG_INSTRUMENT].equalsIgnoreCase("all") || sArgArray[ARG_INSTRUMENT].equalsIgnoreCase(sInstrument))
				{
					dumpInstrumentTables(bDump, bUpdate, bList, sFileName);
				}
			}
      }
      ExitStatus.exit(0);
   }
   
   /**
    * Reads one instrument table resource. For each detector and response table it prints a
    * description (dump or update) or collects it (list). In update mode, with a non-empty
    * WebETC_Request, it fetches a new background using an M2V request, then a new rate for each
    * spectral type minus that background, and writes the values into the document. The document is
    * then saved to the temp directory. A root element other than BrightObjectInstrumentTable is
    * skipped after the heading line.
    */
   private static void dumpInstrumentTables(boolean bDump, boolean bUpdate, boolean bList, String sInstrumentFileIn) throws Exception
   {
      // parse the XML
	   InputStream iStream = HstBrightObjectLookupTable.class.getResourceAsStream(sInstrumentFileIn);

		Document doc = null;

		try
		{
			doc = BrightObjectUtilities.loadJdomFromXml(iStream);
		}
		catch (Exception ex)
		{
			System.err.println("Unable to open file or resource: " + sInstrumentFileIn);
			ex.printStackTrace();
		}
      
      if (doc != null)
      {
			dumpout.println("\n"+(bDump?"Dumping":(bUpdate?"Updating":"Listing"))+" Table = " + sInstrumentFileIn);
			if (doc.getRootElement().getName().equalsIgnoreCase("BrightObjectInstrumentTable"))
			{
				Element instrumentTableElement = doc.getRootElement();
				String sInstrument = instrumentTableElement.getAttributeValue("name");

				dumpout.println("\nInstrument = " + sInstrument);

				List detectorTableList = instrumentTableElement.getChildren("BrightObjectDetectorTable");
            for (int dt=0; dt<detectorTableList.size(); dt++)
            {
               Element detectorTableElement = (Element)detectorTableList.get(dt);
               String sDetector = detectorTableElement.getAttributeValue("name");
               dumpout.println("\n   Detector = " + sDetector);

		        // Keyed by the description text, so identical lines within one detector print
		        // once, in the order first seen.
		        LinkedHashMap<String, String> responseElementMap = new LinkedHashMap<String, String>();
               
               List responseTableList = detectorTableElement.getChildren("ResponseTable");
               for (int rt=0; rt<responseTableList.size(); rt++)
               {
                  Element responseTableElement = (Element)responseTableList.get(rt);
                  
                  // get the ResponseTable attributes
                  String sResponseType = responseTableElement.getAttributeValue("responseType");
                  String sSpectralElement = responseTableElement.getAttributeValue("spectralElement");
							String sAperture = responseTableElement.getAttributeValue("aperture");
                  String sResponseElement = "      ResponseType = "+sResponseType + " SpectralElement = " + sSpectralElement;
                  if (sAperture != null && sAperture.length() > 0)
						{
							sResponseElement = sResponseElement + " Aperture = " + sAperture;
						}

                  // Save out
                  if (bDump || bUpdate)
                     dumpout.println("\n" + sResponseElement + "\n");
                  else
                     responseElementMap.put(sResponseElement, sResponseElement);

                  // Create an ETC Web Request object if needed
                  Element webEtcRequestElement = responseTableElement.getChild("WebETC_Request");
                  WebEtcRequest webEtcRequest = null;
                  // A request is built only when the element exists and has children; otherwise
                  // update mode leaves this table's values unchanged.
                  if (webEtcRequestElement != null && (!webEtcRequestElement.getChildren().isEmpty()))
                     webEtcRequest = new WebEtcRequest(webEtcRequestElement);

                  // Process any ReferenceParameters, and get the background if present.
                  Element backgroundElement = null;
                  double dBackgroundLevel = Double.NaN;
                  Element paramsElement = responseTableElement.getChild(ReferenceParameters.REFERENCE_PARAMETERS_TAG_NAME);
                  if (paramsElement != null && (!paramsElement.getChildren().isEmpty()))
                  {
                     // There are ReferenceParameters defined
                     // Save out FieldBackgroundLevel
                     backgroundElement = paramsElement.getChild("FieldBackgroundLevel");
                     if (backgroundElement != null)
                     {
                        String sBackground = backgroundElement.getAttributeValue(ReferenceParameters.VALUE_ATTRIBUTE_NAME);
                        if (bDump || bUpdate)
											dumpout.print("      Background = " + sBackground);
                        // The background must be fetched before the responses below, because each
                        // new rate subtracts it. Without an update it stays NaN and nothing is
                        // subtracted.
                        if (bUpdate && webEtcRequest != null)
                        {
                           // Get the background (for M2V Star)
                           dBackgroundLevel = getETCResponseRate(webEtcRequest, "M2V", sResponseType);
                           String sNewBackground = BotFormatter.formatReal(dBackgroundLevel,3,-1);
										dumpout.println(" NewBackground = " + sNewBackground);
                           // Set the new background value
                           backgroundElement.setAttribute(Responses.VALUE_ATTRIBUTE_NAME,sNewBackground);
                        }
                        else if (bDump || bUpdate)
                           dumpout.println("\n");
                     }
                  }

                  // Process all responses in the table
                  List responseList = responseTableElement.getChildren(Responses.RESPONSE_TAG_NAME);
                  for (int r=0; r<responseList.size(); r++)
                  {
                     Element response = (Element)responseList.get(r);

                     String sSpectralTypeIn = response.getAttributeValue(Responses.SPECTRAL_TYPE_ATTRIBUTE_NAME);
                     String sValue = response.getAttributeValue(Responses.VALUE_ATTRIBUTE_NAME);
                     if (bDump || bUpdate)
								dumpout.print("      SpectralType = " + sSpectralTypeIn + " Value = " + sValue);

                     if (bUpdate && webEtcRequest != null)
                     {
                        // Get the response rate for this spectral type
                        double dNewRate = getETCResponseRate(webEtcRequest, sSpectralTypeIn, sResponseType);
                        // Subtract the background rate to get just the target value
                        if (!Double.isNaN(dBackgroundLevel))
                           dNewRate = dNewRate - dBackgroundLevel;

								String sNewRate = BotFormatter.formatReal(dNewRate, 3, -1);
								dumpout.println(" NewValue = " + sNewRate);

                        // Set the new response value
                        response.setAttribute(Responses.VALUE_ATTRIBUTE_NAME,sNewRate);
                     }
                     else
							{
								dumpout.println("");
							}
                  }
               }

               // if requested, dump out the channels encountered in this Detector Table
               if (bList)
					{
						for (String sResponseElement : responseElementMap.values())
						{
							dumpout.println(sResponseElement);
						}
					}

            }
         }

         // if this was an update, publish the new XML with the updates
         if (bUpdate)
         {
            // Keeps only the last path segment, so "/datafiles/X.xml" is saved as "/tmp/X.xml" on
            // systems other than Windows.
            String[] pathArray = sInstrumentFileIn.split("/");
            String sTmp = getTmpDir();
            String sNewFileName = sTmp + pathArray[pathArray.length-1];
				dumpout.println("\nSaving out new Lookup Table as: " + sNewFileName);
            OutputStream oStream = new FileOutputStream(sNewFileName);
            BrightObjectUtilities.saveJdomToXml(doc,oStream);
         }
      }
   }
   
   /**
    * Returns "/tmp/" unless os.name contains "Windows". The directory is not created here.
    */
   private static String getTmpDir()
   {
      String sTmpDir = "/tmp/";
      String sOsName = System.getProperty("os.name");
      if (sOsName != null && (sOsName.indexOf("Windows") >= 0))
      {
         sTmpDir = "c:\\tmp\\";
      }
      return sTmpDir;
   }
   
   /**
    * Sets the spectral type on the request object the caller passes in, submits the request, and
    * reads the brightest-pixel value for "local" or the source count for "global". Any exception
    * is printed and the current sNewValue is parsed. The bot.etc.url system property overrides the
    * built-in endpoint.
    */
   private static double getETCResponseRate(WebEtcRequest requestIn, String sSpectralTypeIn, String sResponseTypeIn)
   {
      String sNewValue = "";
      try
      {
         requestIn.setSpectralType(sSpectralTypeIn);
         String sUrl = System.getProperty("bot.etc.url", "http://etc-server.example:8080/aptServer/servlet/ServiceServlet");
         LinkedHashMap<String,String> requestMap = requestIn.getRequestHashMap();
         EtcWebInterface web = new EtcWebInterface();
         dumpout.print(" [Sending ETC Request] ");
         EtcWebResponse response = web.submitRequest(sUrl,requestMap);
         // Response types other than local and global leave sNewValue as it was initialised.
         if (sResponseTypeIn.equalsIgnoreCase("local"))
            sNewValue = response.sBrightestPixel;
         else if (sResponseTypeIn.equalsIgnoreCase("global"))
            sNewValue = response.sSourceCount;
      }
      catch (Exception ex)
      {
			dumpout.println("\n*** Exception caught while processing ETC Request, using existing value ***\n");
         ex.printStackTrace();
      }
      return Double.parseDouble(sNewValue);
   }

	/**
	 * Walks the tree depth-first, indenting two more spaces per level. A root R with attribute a=1
	 * and one empty child C prints "R(a=1)[]" and then "  C()[]", each on its own line. Element
	 * text is normalized, and null children are skipped.
	 */
	public static String printElement(String prefix, Element root)
	{
		if (root == null)
		{
			return "Element is Null";
		}
		StringBuffer myDescription = new StringBuffer(prefix + root.getName() + "(" + getAttributesAsString(root) + ")["
				+ root.getTextNormalize() + "]\n");
		for (Element lChild : root.getChildren())
		{
			if (lChild != null)
			{
				myDescription.append(printElement(prefix + "  ", lChild));
			}
		}
		return myDescription.toString();
	}

	/**
	 * Joins name=value pairs with commas, in attribute order, with no spaces or quoting; an
	 * element with no attributes gives an empty string.
	 */
	private static String getAttributesAsString(Element root)
	{
		StringBuffer attribs = new StringBuffer("");
		String sep = "";
		for (Attribute a : root.getAttributes())
		{
			attribs.append(sep);
			attribs.append(a.getName());
			attribs.append("=");
			attribs.append(a.getValue());
			sep = ",";
		}
		return attribs.toString();
	}
}
