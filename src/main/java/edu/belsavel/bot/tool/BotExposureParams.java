/*
 * Collects display fields for one exposure, taking visit, exposure number, configuration and name
 * from a proposal exposure copy and instrument settings from a bright-object exposure description,
 * with "unknown" filling any part whose source is null. getNamesArray and getValuesArray build
 * parallel eleven-entry arrays of labels and values that toString and getNameValuePairs pair up by
 * index. Central wavelength, CR-SPLIT and gain are blanked by instrument and configuration checks;
 * toString drops blank labels while getNameValuePairs keeps them. getCrSplitNumeric turns the
 * CR-SPLIT text into a number.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;

import java.util.ArrayList;
import java.util.List;

public class BotExposureParams {

    /**
     * Label placed before the exposure time in the names array.
     */
    public static final String EXPOSURE_TIME_LABEL = "Exposure Time: ";

    private final String fVisitNumber;
    private final String fExposureNumber;
    private final String fConfig;
    private final String fExposureName;
    private final String fAperture;
    private final Double fExposureTime;
    private final String fSpectralElement;
    private final String fDetector;
    private final String fInstrument;
    private final String fCentralWavelength;
    private final String fCrSplit;
    private final String fGain;
    /**
     * Configurations for which CR-SPLIT and gain lines are hidden; CrSplitGainValid matches by
     * substring of this comma-separated text.
     */
    private final static String sInvalid_CrSplitGain_Configs =
        "NIC1, NIC2, NIC3, ACS/SBC, STIS/FUV-MAMA, " +
        "STIS/NUV-MAMA, COS/FUV, COS/NUV, WFC3/IR";
    /**
     * Instruments for which the central wavelength is shown, also matched by substring.
     */
    private final static String sValid_CentralWavelength_Instruments =
        "STIS, COS";

    /**
     * Either argument may be null; each one fills only its own group of fields, so a missing
     * bright-object exposure still leaves the visit and exposure numbers set.
     */
    public BotExposureParams(BotExposureCopy iOrigExposure, HstBrightObjectExposure iBotExposure) {
		if (iOrigExposure != null) {
            fVisitNumber = iOrigExposure.getBotExposureSpec().getVisitNumber();
            fExposureNumber = iOrigExposure.getBotExposureSpec().getNumber();
			fConfig = iOrigExposure.getBotExposureSpec().getConfig();
            fExposureName = iOrigExposure.toString();
		} else {
            fVisitNumber = "unknown";
            fExposureNumber = "unknown";
            fConfig = "unknown";
            fExposureName = "unknown";
		}
        if (iBotExposure != null) {
            // Instrument, aperture, spectral element and detector are uppercased here, so later
            // checks and output use uppercase text.
            fInstrument = iBotExposure.getDescription().getInstrument().toUpperCase();
            fAperture = iBotExposure.getDescription().getAperture().toUpperCase();
            fSpectralElement = iBotExposure.getDescription().getSpectralElement().toUpperCase();
            fDetector = iBotExposure.getDescription().getDetector().toUpperCase();
            fExposureTime = iBotExposure.getDescription().getExposureTime();
            fCentralWavelength = iBotExposure.getDescription().getCentralWavelength();
            fCrSplit = iBotExposure.getDescription().getCrSplit();
            fGain = iBotExposure.getDescription().getGain();
		} else {
            fAperture = "unknown";
            // Exposure time stays null rather than taking a text placeholder; getValuesArray shows
            // it as "unknown".
            fExposureTime = null;
            fSpectralElement = "unknown";
            fDetector = "unknown";
            fInstrument = "unknown";
            fCentralWavelength = "unknown";
            fCrSplit =  "unknown";
            fGain = "unknown";
		}
    }

    /**
     * Maps the CR-SPLIT text to a count: null, empty or "NO" give 1, "DEF" gives 2, numeric text
     * such as "4" gives 4.0, and anything else, including the "unknown" placeholder, falls back to
     * 1.
     */
    public double getCrSplitNumeric() {

        //If it isn't set, then assume 1
        String lCrSplit = getCrSplit();
        if (lCrSplit == null ||
            lCrSplit.equalsIgnoreCase("NO") ||
            "".equals(lCrSplit)) {

            return 1.0;
        }

        //If it is set to default, then assume 2
        if (lCrSplit.equalsIgnoreCase("DEF")) {
            return 2.0;
        }

        // Try to interpret it as a real number.
        try {
            return Double.parseDouble(lCrSplit);
        } catch (NumberFormatException e) {
            return 1.0;          
        }
    }

    public String getVisitNumber() {
        return fVisitNumber;
    }

    public String getConfig() {
        return fConfig;
    }

    public String getExposureNumber() {
        return fExposureNumber;
    }

    public String getExposureName() {
        return fExposureName;
    }


    public String getInstrument() {
        return fInstrument;
    }

    public String getDetector() {
        return fDetector;
    }

    /**
     * Drops any bracketed suffix by keeping the text before the first '[', e.g. "ABC[1]" becomes
     * "ABC"; only the displayed value uses this.
     */
    protected String getDetectorName () {
        if (fDetector.indexOf('[') >= 0) {
            String[] sDetectorArray = fDetector.split("\\[");
            return sDetectorArray[0];
        } else {
            return fDetector;
        }
    }

    public String getAperture() {
        return fAperture;
    }

    public String getSpectralElement() {
        return fSpectralElement;
    }

    public Double getExposureTime() {
        return fExposureTime;
    }

    public String getCentralWavelength() {
        return fCentralWavelength;
    }
    public String getCrSplit() {
        return fCrSplit;
    }
    public String getGain() {
        return fGain;
    }

    /**
     * Entry order must match getValuesArray position for position, since both consumers pair the
     * arrays by index. Hidden entries become empty labels rather than being removed, which keeps
     * the two lengths equal.
     */
    private String[] getNamesArray() {
        String[] sNamesArray = {"Visit #: ",
                                "Exposure #: ",
                                "Exposure Name: ",
                                "Instrument: ",
                                "Detector: ",
                                "Spectral Element: ",
                                "Aperture: ",
                                EXPOSURE_TIME_LABEL,
                                CentralWavelengthValid()? "Central Wavelength: " : "",
                                CrSplitGainValid() ? "CR-SPLIT: " : "",
                                CrSplitGainValid() ? "GAIN: " : ""};
        return sNamesArray;
    }

    /**
     * Exposure time shows as "unknown" when null, otherwise in Double.toString form, e.g. 1200
     * becomes "1200.0".
     */
    private String[] getValuesArray() {
        String[] sValuesArray = {getVisitNumber(),
                                getExposureNumber(),
                                getExposureName(),
                                getInstrument(),
                                getDetectorName(),
                                getSpectralElement(),
                                getAperture(),
                                getExposureTime() == null? "unknown":Double.toString(getExposureTime().doubleValue()),
                                CentralWavelengthValid() ? getCentralWavelength() : "",
                                CrSplitGainValid() ? getCrSplit() : "",
                                CrSplitGainValid() ? getGain() : ""};
        return sValuesArray;
    }

    /**
     * Each line is five spaces, the label and the value, ending in a newline; entries with empty
     * labels are skipped.
     */
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        String[] sNamesArray = getNamesArray();
        String[] sValuesArray = getValuesArray();
        for (int i = 0; i < sNamesArray.length; i++) {
            if (sNamesArray[i] != null && sNamesArray[i].length() > 0) {
                sBuffer.append("     " + sNamesArray[i] + sValuesArray[i] + "\n");
            }
        }
        return sBuffer.toString();
    }
    /**
     * False when the configuration text appears in the invalid list, e.g. "COS/FUV"; the "UNKNOWN"
     * placeholder is not found there, so the fields stay visible.
     */
    protected boolean CrSplitGainValid() {
        boolean bValid = true;
        if (sInvalid_CrSplitGain_Configs.indexOf(fConfig.toUpperCase()) >= 0 ) bValid = false;
        return bValid;
    }
    /**
     * True only when the uppercased instrument appears within "STIS, COS", so "COS" shows the
     * central wavelength and the "UNKNOWN" placeholder does not.
     */
    protected boolean CentralWavelengthValid() {
        boolean bValid = false;
        if (sValid_CentralWavelength_Instruments.indexOf(fInstrument.toUpperCase()) >= 0 ) bValid = true;
        return bValid;
    }

    /**
     * Unlike toString, this includes entries with empty labels, so the list always has one pair
     * per array position.
     */
    public List<NameValuePair> getNameValuePairs() {
        String[] lNamesArray = getNamesArray();
        String[] lValuesArray = getValuesArray();
        List<NameValuePair> lPairs = new ArrayList<NameValuePair>();
        for (int i = 0; i < lNamesArray.length; i++) {
            lPairs.add(new NameValuePair(lNamesArray[i], lValuesArray[i]));
        }
        return lPairs;
    }


    /**
     * Immutable label and value pair whose toString formats it like one line of the outer
     * toString.
     */
    public static class NameValuePair {
        private final String fName;
        private final String fValue;

        public NameValuePair(String iName, String iValue) {
            this.fName = iName;
            this.fValue = iValue;
        }

        public String getName() {
            return fName;
        }

        public String getValue() {
            return fValue;
        }

        public String toString() {
            return ("     " + getName() + getValue() + "\n");
        }
    }
}
