/*
 * Holds an HST exposure's settings as named entries in the inherited property set and reads and
 * writes them through typed accessors. Every constructor first runs initialize(), which registers
 * the HST-specific keys with their titles and defaults. An exposure can be given explicit values,
 * or filled from a BotExposureCopy by initFromProposal. That method splits the config string into
 * instrument and detector, then copies aperture, spectral elements, mode, gain, CR-split and
 * wavelength. It then picks the exposure time from the actual time, the CR-split share of the spec
 * time, or the multi-accum time.
 */
package edu.belsavel.bot.brightobjects;

import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.hst.apt.model.HstTime;
import edu.belsavel.hst.apt.model.MultiAccumLookup;

import gov.nasa.gsfc.util.MessageLogger;

public class HstExposureDescription extends ExposureDescription {


  /**
   * Cleared while properties are being registered or filled; after initFromProposal it is true
   * only if instrument, aperture, spectral element and exposure time were all obtained.
   */
  private boolean fInitialized = false;

  /**
   * Public constants are property keys; the private *_TITLE constants are only the display titles
   * passed to addProperty.
   */
  public static final String APERTURE_PROPERTY = "Aperture";
  private static final String APERTURE_PROPERTY_TITLE = "Aperture";

  public static final String SECONDARY_SIAF_PROPERTY = "SiafAperture";
  private static final String SECONDARY_APERTURE_PROPERTY_TITLE = "Secondary Aperture";

  public static final String CENTRAL_WAVELENGTH_PROPERTY = "CentralWavelength";
  private static final String CENTRAL_WAVELENGTH_PROPERTY_TITLE = "Central Wavelength";

  public static final String CR_SPLIT_PROPERTY = "CrSplit";
  private static final String CR_SPLIT_PROPERTY_TITLE = "CR-Split";

  public static final String GAIN_PROPERTY = "Gain";
  private static final String GAIN_PROPERTY_TITLE = "Gain";

  public static final String MODE_PROPERTY = "Mode";
  private static final String MODE_PROPERTY_TITLE = "Mode";

  public static final String SPECTRAL_ELEMENT_2_PROPERTY = "SpectralElement2";
  private static final String SPECTRAL_ELEMENT_2_PROPERTY_TITLE = "Spectral Element 2";

  public static final String SPATIAL_SCAN_PROPERTY = "SpatialScan";
  private static final String SPATIAL_SCAN_TITLE = "SpatialScan";

  /**
   * Compared with equals, so only an exact "NO" skips splitting; any other text is parsed as a
   * number.
   */
  private static final String NO_CR_SPLIT_VALUE = "NO";

  private static final String STIS_INSTRUMENT_NAME = "STIS";
  private static final String STIS_CCD_DETECTOR_NAME = "CCD";
  private static final String STIS_DEFAULT_GAIN_VALUE = "1";

  private static final String WFPC2_INSTRUMENT_NAME = "WFPC2";
  private static final String WFPC2_DEFAULT_GAIN_VALUE = "7";
  private static final String WFPC2_DEFAULT_CR_SPLIT_VALUE = "DEF";
  /**
   * The default WFPC2 split halves the time, and only for exposures longer than 600 seconds.
   */
  private static final double WFPC2_DEFAULT_CR_SPLIT_VALUE_DOUBLE = 2.0;

  private static final String ACS_INSTRUMENT_NAME = "ACS";
  private static final String ACS_WFC_DETECTOR_NAME = "WFC";
  private static final String ACS_HRC_DETECTOR_NAME = "HRC";
  private static final String ACS_WFC_DEFAULT_GAIN_VALUE = "1.0";
  private static final String ACS_HRC_DEFAULT_GAIN_VALUE = "2.0";

  public HstExposureDescription() {
    // The other constructors chain here through this(), so the keys are registered before any
    // setter runs.
    initialize();
  }

  public HstExposureDescription(BotExposureCopy iExposure) {
    this();
    initFromProposal(iExposure);
  }

  public HstExposureDescription(
      String iObservatory,
      String iTelescope,
      String iInstrument,
      String iDetector,
      String iAperture,
      String iSpectralElement,
      double iExposureTime,
      String iGain,
      int iCentralWavelength,
      String iCrSplit) {
    this();

    setObservatory(iObservatory);
    setTelescope(iTelescope);
    setDetector(iDetector);
    setInstrument(iInstrument);

    // setAperture calls toLowerCase, so a null aperture throws NullPointerException here.
    setAperture(iAperture);
    setSpectralElement(iSpectralElement);
    setExposureTime(iExposureTime);

    setGain(iGain);

    setCentralWavelength(iCentralWavelength);

    setCrSplit(iCrSplit);
  }


  @Override
  public String toString() {
    // Prints the whole inherited property map, including the entries inherited from
    // ExposureDescription.
    return super.getProperties().toString();
  }

  public void setAperture(String iAperture) {
    // Stored lowercase, so getAperture always returns the lowercase form.
    setDefinedProperty(APERTURE_PROPERTY, iAperture.toLowerCase());
  }

  public String getAperture() {
    return getDefinedProperty(APERTURE_PROPERTY);
  }

  /**
   * See {@link MultiAccumLookup} for details on multiaccum exposure time adjustments.
   */
  private double adjustWfc3MultiAccumExpsureTime(double unadjustedExposureTime) {

    // Adds the aperture's correction from the lookup to the time, e.g. 100 s with correction c
    // gives 100 + c; an aperture missing from the table throws IllegalStateException.
    String lAperture = getAperture().toLowerCase();
    if (MultiAccumLookup.WFC3_APERTURE_DATA.get(lAperture) == null) {
      throw new IllegalStateException("Can't adjust exposure. Aperture = " + lAperture);
    }

    double adjustment = MultiAccumLookup.WFC3_APERTURE_DATA.get(lAperture).getCorrection();

    return unadjustedExposureTime + adjustment;
  }

  /**
   * @see #isWfc3MultiAccum(java.lang.String, java.lang.String)
   */
  private boolean isWfc3MultiAccum() {
    return isWfc3MultiAccum(getInstrument(), getAperture());
  }

  /**
   * See {@link MultiAccumLookup} for details on multiaccum exposure time adjustments.
   */
  public static boolean isWfc3MultiAccum(String iInstrument, String iAperture) {
    // True only when the instrument starts with "WFC3" (case-sensitive) and the lowercased
    // aperture is a key of the WFC3 table; null instrument or aperture gives false.
    return iInstrument != null &&
            iInstrument.startsWith("WFC3") &&
            iAperture != null &&
            MultiAccumLookup.WFC3_APERTURE_DATA.containsKey(iAperture.toLowerCase());
  }

  public void setSecondarySiaf(String iAperture) {
    // Unlike setAperture, this value is stored without lowercasing.
    setDefinedProperty(SECONDARY_SIAF_PROPERTY, iAperture);
  }

  public String getSecondarySiaf() {
    return getDefinedProperty(SECONDARY_SIAF_PROPERTY);
  }

  public void setCentralWavelength(int iCentralWavelength) {
    setDefinedProperty(CENTRAL_WAVELENGTH_PROPERTY, iCentralWavelength);
  }

  public String getCentralWavelength() {
    return getDefinedProperty(CENTRAL_WAVELENGTH_PROPERTY);
  }

  public void setCrSplit(String iCrSplit) {
    setDefinedProperty(CR_SPLIT_PROPERTY, iCrSplit);
  }

  public String getCrSplit() {
    return getDefinedProperty(CR_SPLIT_PROPERTY);
  }

  public void setMode(String iMode) {
    setDefinedProperty(MODE_PROPERTY, iMode);
  }

  public String getMode() {
    return getDefinedProperty(MODE_PROPERTY);
  }

  public void setSpectralElement2(String iSpectralElement2) {
    setDefinedProperty(SPECTRAL_ELEMENT_2_PROPERTY, iSpectralElement2);
  }

  public String getSpectralElement2() {
    return getDefinedProperty(SPECTRAL_ELEMENT_2_PROPERTY);
  }

  public void setInstrument(String iInstrument) {
    setDefinedProperty("Instrument", iInstrument);
  }

  @Override
  public String getInstrument() {
    return getDefinedProperty("Instrument");
  }

  public void setGain(String iGain) {
    setDefinedProperty(GAIN_PROPERTY, iGain);
  }

  public String getGain() {
    return getDefinedProperty(GAIN_PROPERTY);
  }

  public void setSpatialScan(boolean iSscan) {
    // Stored as the text "true" or "false" rather than as a boolean.
    String lSscan = iSscan ? "true" : "false";
    setDefinedProperty(SPATIAL_SCAN_PROPERTY, lSscan);
  }

  public boolean isSpatialScan() {
    String lSscan = getDefinedProperty(SPATIAL_SCAN_PROPERTY);
    // Any stored value other than exactly "true", including the registered empty default, reads as
    // false.
    boolean lSscanBool = lSscan.equals("true");
    return (lSscanBool);
  }

  final public void setInitialized(boolean iInitialized) {
    this.fInitialized = iInitialized;
  }

  final public boolean isInitialized() {
    return (fInitialized);
  }

  /**
   * Returns the time for one split. Null, empty or "NO" leaves it unchanged. WFPC2 "DEF" turns
   * 1000 s into 500 s but leaves 400 s. A WFPC2 fraction "0.3" on 1000 s gives 300 s to split 1
   * and 700 s to split 2. Other instruments divide by an integer count, e.g. "3" gives 333.33 s.
   * Bad numbers or fractions outside 0..1 throw.
   */
  final private double getCrSplitExposureTime(double iTime,
                                              String iCrSplit,
                                              String iInstrument,
                                              Integer iSplitNumber) throws Exception {
    double lCrSplitTime = iTime;
    if (iCrSplit != null && iCrSplit.length() > 0 && !iCrSplit.equals(NO_CR_SPLIT_VALUE)) {
      if (iInstrument.equalsIgnoreCase(WFPC2_INSTRUMENT_NAME)) {
        if (iCrSplit.equalsIgnoreCase(WFPC2_DEFAULT_CR_SPLIT_VALUE)) {
          // by default only exposures longer than 600 seconds are split
          if (iTime > 600.0) {
            lCrSplitTime = lCrSplitTime / WFPC2_DEFAULT_CR_SPLIT_VALUE_DOUBLE;
          }
        } else {
          double lCrSplit = Double.parseDouble(iCrSplit);
          if ((0.0 <= lCrSplit && lCrSplit <= 1.0)) {
            // the first split gets the given fraction of the time, the second the rest
            if (iSplitNumber.intValue() < 2) {
              lCrSplitTime = lCrSplitTime * lCrSplit;
            } else {
              lCrSplitTime = lCrSplitTime * (1.0 - lCrSplit);
            }

          } else {
            throw (new Exception("CrSplit value is invalid."));
          }
        }
      } else {  // all other instruments
        // Integer.parseInt rejects text such as "1.5" with NumberFormatException; a count of 0
        // yields Infinity because the division is in double.
        int lCrSplit = Integer.parseInt(iCrSplit);
        lCrSplitTime = lCrSplitTime / lCrSplit;
      }
    }
    MessageLogger.getInstance().writeDebug(HstExposureDescription.this, "Using CrSplit calculated exposure time: " + lCrSplitTime);

    return (lCrSplitTime);
  }

  /**
   * Registers eight keys: the secondary aperture defaults to null and all the others to an empty
   * string.
   */
  private void initialize() {
    setInitialized(false);

    this.addProperty(APERTURE_PROPERTY,
            APERTURE_PROPERTY_TITLE,
            "");

    this.addProperty(SECONDARY_SIAF_PROPERTY,
            SECONDARY_APERTURE_PROPERTY_TITLE,
            null);

    this.addProperty(CENTRAL_WAVELENGTH_PROPERTY,
            CENTRAL_WAVELENGTH_PROPERTY_TITLE,
            "");

    this.addProperty(GAIN_PROPERTY,
            GAIN_PROPERTY_TITLE,
            "");

    this.addProperty(SPATIAL_SCAN_PROPERTY,
            SPATIAL_SCAN_TITLE,
            "");

    this.addProperty(CR_SPLIT_PROPERTY,
            CR_SPLIT_PROPERTY_TITLE,
            "");

    this.addProperty(MODE_PROPERTY,
            MODE_PROPERTY_TITLE,
            "");

    this.addProperty(SPECTRAL_ELEMENT_2_PROPERTY,
            SPECTRAL_ELEMENT_2_PROPERTY_TITLE,
            "");

    setInitialized(true);
  }


  /**
   * The four flags track the values required for the exposure to count as initialized at the end.
   */
  private void initFromProposal(BotExposureCopy iExposureCopy) {

    boolean bInstrument = false;
    boolean bAperture = false;
    boolean bSpectralElement = false;
    boolean bExposureTime = false;

    // Cleared first so the object reads as not initialized until the final check below.
    setInitialized(false);

    // Config value is Observatory (when available)/Instrument/Detector - one exposure
    // at a time.
    String sConfig = iExposureCopy.getBotExposureSpec().getConfig();
    String sInstrument = "";
    String sDetector = "";
    // Keep our name the same as the actual exposure name
    this.setName(iExposureCopy.toString());
    if (sConfig != null && sConfig.length() > 0) {
      // split on the "/" to find the instrument and detector
      String[] configArray = sConfig.split("/");
      if (configArray.length > 0) {
        // the first value is the instrument and the last value is the detector.
        sInstrument = configArray[0];
        sDetector = configArray[configArray.length - 1];

        // set our class properties for Detector and Instrument;
        // the detector may get altered if it happens to be the WFPC2
        if (sDetector != null && sDetector.length() > 0) {
          // Instrument and detector are stored uppercase, but the local sInstrument and sDetector
          // keep the config's case for the checks below.
          setDetector(sDetector.toUpperCase());
        }
        if (sInstrument != null && sInstrument.length() > 0) {
          setInstrument(sInstrument.toUpperCase());
          bInstrument = true;
        }
      }
    }

    // Get the aperture
    String sAperture = iExposureCopy.getBotExposureSpec().getAperture();
    if (sAperture != null && sAperture.length() > 0) {
      setAperture(sAperture.toLowerCase());
      bAperture = true;
    }

    // WFPC2 will figure out which detector is being asked for based on the aperture
    if (bInstrument && bAperture) {
      // For WFPC2 the aperture overrides the config detector: "pc1" or "pc1-fix" selects PC, any
      // other aperture selects WFC.
      if (sInstrument.equalsIgnoreCase("WFPC2")) {
        if (sAperture.equalsIgnoreCase("pc1") || sAperture.equalsIgnoreCase("pc1-fix")) {
          setDetector("PC");
        } else {
          setDetector("WFC");
        }
      }
    }

    // Get the spectral "element"
    String sSpectralElement = iExposureCopy.getBotExposureSpec().getSpectralElement();
    if (sSpectralElement != null && sSpectralElement.length() > 0) {
      setSpectralElement(sSpectralElement.toLowerCase());
      bSpectralElement = true;
    }

    // Get the spectral "element 2"
    String sSpectralElement2 = iExposureCopy.getBotExposureSpec().getSpectralElement2();
    if (sSpectralElement2 != null && sSpectralElement2.length() > 0) {
      setSpectralElement2(sSpectralElement2);
    }

    // Get the spectral "mode"
    String sMode = iExposureCopy.getBotExposureSpec().getOpmode();
    if (sMode != null && sMode.length() > 0) {
      setMode(sMode);
    }

    // Determine the gain
    // First check for GAIN and ATD-GAIN and use that value if it exists.
    // Otherwise, use a defined, default value based on instrument/detector combo
    Object oGain = iExposureCopy.getBotExposureSpec().getOptionalParameterByName("GAIN");
    // GAIN takes precedence over ATD-GAIN; only when both are absent is an instrument default
    // used.
    Object oATDGain = iExposureCopy.getBotExposureSpec().getOptionalParameterByName("ATD-GAIN");
    if (oGain != null) {
      setGain(oGain.toString());
    } else if (oATDGain != null) {
      setGain(oATDGain.toString());
    } else {
      // The raw config values are passed, and setDefaultGain compares case-sensitively, so a
      // lowercase config name or a missing config sets no gain.
      setDefaultGain(sInstrument, sDetector);
    }

    // Check for crsplit number
    // First, check for CR-SPLIT, then fall back to the instrument default or the number of splits
    Object oCrSplit = iExposureCopy.getBotExposureSpec().getOptionalParameterByName("CR-SPLIT");
    if (oCrSplit != null) {
      setCrSplit(oCrSplit.toString());
    } else {
      // With no CR-SPLIT parameter, WFPC2 uses "DEF" and every other instrument uses its split
      // count as text, e.g. 2 becomes "2".
      if (sInstrument.equalsIgnoreCase("WFPC2")) {
        setCrSplit(WFPC2_DEFAULT_CR_SPLIT_VALUE);
      } else {
        int nCrSplit = iExposureCopy.getBotExposureSpec().getNumberOfSplits();
        setCrSplit(Integer.toString(nCrSplit));
      }
    }

    // Get the wavelength for spectroscopic observations;
    // only the integer portion of the wavelength is used.
    String sWavelength = iExposureCopy.getBotExposureSpec().getWavelength();
    if (sWavelength != null && sWavelength.length() > 0) {
      // "1234.5" yields 1234; ".5" leaves an empty first part and sets nothing; a non-numeric
      // prefix throws NumberFormatException out of this method.
      String[] sWavelengthArray = sWavelength.split("\\.");
      if (sWavelengthArray.length > 0) {
        if (sWavelengthArray[0].length() > 0) {
          setCentralWavelength(Integer.parseInt(sWavelengthArray[0]));
        }
      }
    }

    // Use the actual time if it exists; otherwise use the exposure time of the
    // spec adjusted for the CR-Split, or the multi-accum time.
    if (isValid(iExposureCopy.getActualTime())) {
      // A specified actual time, in seconds, wins over every spec-based time.
      MessageLogger.getInstance().writeDebug(HstExposureDescription.this, "Using actual duration exposure time: " +
              iExposureCopy.getActualTime().getValueInUnits("Secs"));
      setExposureTime(iExposureCopy.getActualTime().getValueInUnits("Secs"));
      bExposureTime = true;
    } else {

      // Exposure time
      HstTime time = iExposureCopy.getBotExposureSpec().getExposureTime();

      if (isValid(time)) {

        // With FP-POS the exposure time field is used directly
        String lFpPosVal = (String)iExposureCopy.getOptionalParameterByName("FP-POS");
        // The FP-POS parameter is read from the exposure copy itself, and when present the spec
        // time is used without any CR-split reduction.
        if (lFpPosVal != null) {
          setExposureTime(time.getValueInUnits("Secs"));
          bExposureTime = true;
        } else {
          // Calculate footprint size based on crsplit
          String sCrSplit = getCrSplit();
          Integer splitNumber = iExposureCopy.getSplitNumber();

          // A parse failure or a rejected fraction leaves the exposure time unset and the exposure
          // uninitialized instead of propagating.
          try {
            double dCrSplitTime = getCrSplitExposureTime(time.getValueInUnits("Secs"), sCrSplit, sInstrument, splitNumber);
            setExposureTime(dCrSplitTime);
            bExposureTime = true;
          } catch (Exception ex) {
            bExposureTime = false;
          }
        }
      } else if ((sInstrument.indexOf("NIC") == 0 || sInstrument.indexOf("WFC3") == 0) && "MULTIACCUM".equalsIgnoreCase(sMode)) {

        // Reached only when the spec time is unspecified, the instrument starts with NIC or WFC3,
        // and the mode is MULTIACCUM in any case.
        time = iExposureCopy.getBotExposureSpec().getMultiAccumExposureTime();

        if (isValid(time)) {
          Double multiAccumTime = time.getValueInUnits("Secs");
          MessageLogger.getInstance().writeDebug(HstExposureDescription.this, "Using multi-accum exposure time: " + multiAccumTime);
          // Only WFC3 exposures with an aperture in the lookup get the correction; NIC times are
          // used as given.
          if (this.isWfc3MultiAccum()) {
            final double adjustedTime = adjustWfc3MultiAccumExpsureTime(multiAccumTime);
            MessageLogger.getInstance().writeDebug(HstExposureDescription.this, "Multi-accum exposure time was for WFC3! Adjusted to " + adjustedTime);
            setExposureTime(adjustedTime);
          } else {
            setExposureTime(multiAccumTime);
          }
          bExposureTime = true;

        }
      }
    }

    // Spatial scan is always copied, whatever happened to the other fields.
    setSpatialScan(iExposureCopy.getBotExposureSpec().isSpatialScan());
    MessageLogger.getInstance().writeDebug(HstExposureDescription.this, "Detector: " + this.getDetector());

    // Gain, mode, wavelength and secondary values are optional; only these four decide
    // initialization.
    boolean bInitialized = (bInstrument && bAperture && bSpectralElement && bExposureTime);
    setInitialized(bInitialized);
  }

  private static boolean isValid(final HstTime iTime) {
    // A time counts only if it is present and flagged as specified.
    return iTime != null && iTime.isSpecified();
  }

  //------------------------------------------------------------------------
  // setDefaultGain()
  // Implements set default gain values for instruments -- the ACS default
  // gains are for WFC and HRC only.
  //------------------------------------------------------------------------
  protected void setDefaultGain(String iInstrument, String iDetector) {

    // Default for WFPC2 is 7
    if (iInstrument.equals(WFPC2_INSTRUMENT_NAME)) {
      // Instrument and detector are matched case-sensitively against the uppercase constants.
      setGain(WFPC2_DEFAULT_GAIN_VALUE);
    } // The default gain for STIS is set up only for the CCD.
    else if (iInstrument.equals(STIS_INSTRUMENT_NAME)) {
      // STIS detectors other than the CCD get no default, so the gain keeps whatever value it
      // already had.
      if (iDetector.equals(STIS_CCD_DETECTOR_NAME)) {
        setGain(STIS_DEFAULT_GAIN_VALUE);
      }
    }
    else if (iInstrument.equals(ACS_INSTRUMENT_NAME)) {
      // ACS detectors other than WFC and HRC, and every other instrument, get no default gain.
      if (iDetector.equals(ACS_WFC_DETECTOR_NAME)) {
        setGain(ACS_WFC_DEFAULT_GAIN_VALUE);
      } else if (iDetector.equals(ACS_HRC_DETECTOR_NAME)) {
        setGain(ACS_HRC_DEFAULT_GAIN_VALUE);
      }
    }

  }
}
