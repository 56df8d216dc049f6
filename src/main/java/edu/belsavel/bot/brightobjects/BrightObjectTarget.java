/*
 * Holds one bright-object target: its name, sky coordinates, a sorted map of named magnitudes and
 * fluxes, cc flag, spectral type, type, positional uncertainty and optional proper motion. A
 * target is built in one of three ways: by copying another target, from a MultiMagTarget, or from
 * a BotFixedTarget. For a BotFixedTarget, the catalog comes from the name prefix and the extra
 * fluxes are parsed from comma-separated NAME=VALUE text. Both non-copy constructors end with
 * checkMagnitudes, which sets invalid flux pairs or flagged 2MASS magnitudes to NaN and may switch
 * a GSC2 target to GALEX. Values leave the object as formatted strings, a fixed-width text record
 * or a JDOM element. Equality, ordering and hashing compare identity fields first, then the valid
 * magnitudes.
 */
package edu.belsavel.bot.brightobjects;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import edu.belsavel.apt.gsc2catalogclients.MultiMagGuidestar2Client;
import edu.belsavel.apt.model.toolinterfaces.bot.BotFixedTarget;
import edu.belsavel.apt.multimagcatalogclients.MultiMagTarget;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.util.MessageLogger;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import jsky.science.ProperMotion;

import org.jdom2.Element;

/**
 * Ordering compares name, position, spectral type, type and cc flag, then magnitudes, so sorted
 * collections of targets group them by name first.
 */
public class BrightObjectTarget implements Comparable<BrightObjectTarget> {
    
    /**
     * This enum denotes whether a BOT Target is a Star or Not A Star.
     */
    @SuppressWarnings("hiding")
    public static enum BotTargetType { STAR, NOT_A_STAR };
    /**
     * Returned by getFormatted2MassSpectralType for every 2MASS target, whatever spectral type is
     * stored.
     */
    public static final String SPECTRAL_TYPE_UNDEFINED = "---";
    public static final String SPECTRAL_TYPE_NOT_A_STAR = "not a star";
    public static final String SPECTRAL_TYPE_NO_COLOR_INFO = "no color info";
    /**
     * Used both as the fallback spectral type and as the text formatMagnitude returns for a
     * magnitude that is missing or invalid.
     */
    public static final String SPECTRAL_TYPE_UNKNOWN = "unknown";
    public static final String SPECTRAL_TYPE_O5V = "O5V";
    public static final String SPECTRAL_TYPE_M2V = "M2V";
    /**
     * Catalog names are compared case-insensitively in checkMagnitudes and
     * getFormattedSpectralType, so "galex" matches CATALOG_TYPE_GALEX.
     */
    public static final String CATALOG_TYPE_GSC2 = "GSC2";
    public static final String CATALOG_TYPE_GALEX = "GALEX";
    public static final String CATALOG_TYPE_2MASS = "2MASS";
    public static final String CATALOG_TYPE_APPEND = "APPEND";
    public static final String CATALOG_TYPE_BACKUP = "BACKUP";
    public static final String CATALOG_TYPE_UNKNOWN = "unknown";
    /**
     * Name prefixes checked at index 0 by setCatalogTypeFromName and isTestTarget; a name that
     * starts with one of these selects the matching catalog.
     */
    protected static final String BOT_TARGET_GSC2 = "BOT-TARGET-GSC2";
    protected static final String BOT_TARGET_GALEX = "BOT-TARGET-GALEX";
    protected static final String BOT_TARGET_2MASS = "BOT-TARGET-2MASS";

    /**
     * Two-decimal pattern kept per instance and used by formatMagnitude and getTextRecord, for
     * example 7.5 formats as "7.50".
     */
    protected final DecimalFormat MAGNITUDE_FORMAT = new DecimalFormat("0.00");
    
    /*
     * BrightObjectTarget members.
     */
    private String fName = null;
    private Coords fCoordinates = null;
    /**
     * Keyed by bandpass name in natural String order, so toJdom, hashCode and compareTo all visit
     * the magnitudes in that order. Entries may hold NaN placeholders, and those still count
     * toward the map size used in compareTo.
     */
    private final TreeMap<String, Double> fMagnitudes = new TreeMap<String, Double>();
    /**
     * Only the keys matter: isInferredMagnitude checks for the bandpass. Entries are added by
     * putInferredMagnitude and never removed, and the copy constructor leaves this map empty.
     */
    private HashMap<String, Double> fInferredMap = new HashMap<String, Double>();
    /**
     * For 2MASS targets, a three-character string whose characters govern the J, H and K
     * magnitudes in check2MassMagnitudes.
     */
    private String fCcFlag = null;
    /**
     * Set by each constructor and possibly changed to GALEX by checkGalexMagnitudes, which runs
     * after it is set.
     */
    protected String fCatalogType = CATALOG_TYPE_UNKNOWN;
    private String fSpectralType = null;
    /**
     * When true, getFormattedDefaultSpectralType wraps the spectral type in "**".
     */
    private boolean fDefaultSpectralType = false;
    private String fType = null;
    /**
     * Only NOT_A_STAR changes output, by adding a "_" prefix in getFormattedDefaultSpectralType.
     */
    private BotTargetType fTargetType = BotTargetType.STAR;
    /**
     * The three uncertainty values stay 0.0 for targets built from a BotFixedTarget, since that
     * constructor never sets them.
     */
    private double fUncertaintyMajorAxis = 0.0;
    private double fUncertaintyMinorAxis = 0.0;
    private double fUncertaintyAngle = 0.0;
    /**
     * Null for targets built from a BotFixedTarget; toJdom omits the proper-motion elements in
     * that case.
     */
    private ProperMotion fProperMotion = null;
    
    /**
     * Copies fields from another target without calling checkMagnitudes, because the source
     * already passed through it. Coordinates and proper motion get new instances, so changing the
     * copy leaves the source unchanged. The default-spectral-type flag, the target type and the
     * inferred map keep their defaults.
     */
    public BrightObjectTarget(BrightObjectTarget iTargetToCopy) {
        fName = iTargetToCopy.getName();
        fSurvey = iTargetToCopy.fSurvey;
        fCatalogType = iTargetToCopy.getCatalogType();
        fCoordinates = new Coords(iTargetToCopy.getCoordinates());
        
        fMagnitudes.clear();
        fMagnitudes.putAll(iTargetToCopy.fMagnitudes);
        fCcFlag = iTargetToCopy.fCcFlag;
        
        fSpectralType = iTargetToCopy.getSpectralType();
        if(fSpectralType == null)
            fSpectralType = SPECTRAL_TYPE_UNKNOWN;
        
        fType = iTargetToCopy.getType();
        
        fUncertaintyMajorAxis = iTargetToCopy.getUncertaintyMajorAxis();
        fUncertaintyMinorAxis = iTargetToCopy.getUncertaintyMinorAxis();
        fUncertaintyAngle = iTargetToCopy.getUncertaintyAngle();
        
        if(iTargetToCopy.getProperMotion() == null) {
            fProperMotion = null;
        } else {
            fProperMotion = new ProperMotion(iTargetToCopy.getProperMotion());
        }
    }
    
    /**
     * The source map mixes Double magnitudes with the cc flag String under key "cc_flg". Every key
     * must be a non-null String and every other value a non-null Double; otherwise Preconditions
     * throws, and no target is built.
     */
    public BrightObjectTarget(MultiMagTarget iMultiMagTarget) {
        fName = iMultiMagTarget.getName();
        fSurvey = iMultiMagTarget.getSurvey();
        // The catalog type is taken from the source client's short database name, and
        // checkMagnitudes later matches it against the CATALOG_TYPE constants.
        fCatalogType = iMultiMagTarget.getSourceCatalogClient().getShortDatabaseName();
        fCoordinates = new Coords(iMultiMagTarget.getCoords());
        
        Map lMixedTypeMagsToCopy = iMultiMagTarget.getMagnitudes();
        for(Object lKey : lMixedTypeMagsToCopy.keySet()) {
            Preconditions.checkNotNull(lKey);
            Preconditions.checkArgument(lKey instanceof String , "All Keys must be Strings. Found " + lKey + " in map: " + lMixedTypeMagsToCopy);
            
            String lMagNameOrCcFlg = (String)lKey;
            Object lValue = lMixedTypeMagsToCopy.get(lMagNameOrCcFlg);
            // The cc flag goes into its own field, not fMagnitudes, so getMagnitude, toJdom and
            // the magnitude comparison never see it.
            if(CC_FLAG.equals(lMagNameOrCcFlg)) {
                Preconditions.checkArgument(lValue instanceof String , "CC Flag must be a string. Was: " + lValue.getClass());
                fCcFlag = (String)lValue;
                
            } else  {
                Preconditions.checkNotNull(lValue);
                Preconditions.checkArgument(lValue instanceof Double, "Key was "+ lMagNameOrCcFlg + " Value should have been double but was: " + lValue + " class = " + lValue.getClass());
                fMagnitudes.put(lMagNameOrCcFlg, (Double)lValue);
            }
        }
        
        fSpectralType = iMultiMagTarget.getSpectralType();
        
        if(fSpectralType == null)
            fSpectralType = SPECTRAL_TYPE_UNKNOWN;
        
        fType = iMultiMagTarget.getModel().getType().getShortName();
        
        fUncertaintyMajorAxis = iMultiMagTarget.getUncertaintyMajorAxis();
        fUncertaintyMinorAxis = iMultiMagTarget.getUncertaintyMinorAxis();
        fUncertaintyAngle = iMultiMagTarget.getUncertaintyAngle();
        fProperMotion = new ProperMotion(iMultiMagTarget.getProperMotion());
        // Must come last: it reads both fCatalogType and the magnitudes and cc flag filled above.
        checkMagnitudes();
    }
    
    public final ProperMotion getProperMotion() {
        // Returns a copy, so callers cannot change the stored proper motion.
        return fProperMotion == null ? null : new ProperMotion(fProperMotion);
    }
    
    public final double getUncertaintyMajorAxis() { return fUncertaintyMajorAxis; }
    
    public final double getUncertaintyMinorAxis() { return fUncertaintyMinorAxis; }
    
    public final double getUncertaintyAngle() { return fUncertaintyAngle; }
    
    /**
     * Overwrites any existing value but does not clear an inferred mark, so a bandpass once stored
     * through putInferredMagnitude keeps its brackets.
     */
    public void putMagnitude(String iBandpass, double iMagnitude) {
        fMagnitudes.put(iBandpass, iMagnitude);
    }

    /**
     * Stores the value and marks the bandpass as inferred, so getFormattedMagnitude shows it in
     * brackets, for example "[5.00]".
     */
    public void putInferredMagnitude(String iBandpass, double iMagnitude) {
        putMagnitude(iBandpass, iMagnitude);
        fInferredMap.put(iBandpass, iMagnitude);
    }
    
    public final Coords getCoordinates() {
        // Returns a copy of the stored coordinates.
        return new Coords(fCoordinates);
    }
    
    public final double getDec() {
        return fCoordinates.dec().inDegrees();
    }
    
    /**
     * The String magnitude getters go through getFormattedMagnitude, so an absent or invalid value
     * reads "unknown".
     */
    public String getHMag() {
        return getFormattedMagnitude(HMAG);
    }
    
    public String getJMag() {
        return getFormattedMagnitude(JMAG);
    }

    public String getKMag() {
        return getFormattedMagnitude(KMAG);
    }
    
    /**
     * Boxed from getMagnitude, so the result is never null; an absent or invalid value comes back
     * as NaN.
     */
    public Double getFuvMagDouble() {
        return getMagnitude(FUV_MAG);
    }
    
    /**
     * Writes straight into the map with no validity check and no inferred mark.
     */
    public void setFuvMagDouble(double iNewMag) {
        fMagnitudes.put(FUV_MAG, iNewMag);
    }

    public String getFpgMag() {
        return getFormattedMagnitude(FPG);
    }
    
    public Double getFpgMagDouble() {
        return getMagnitude(FPG);
    }
    
    public String getJpgMag() {
        return getFormattedMagnitude(JPG);
    }
    
    public Double getJpgMagDouble() {
        return getMagnitude(JPG);
    }

    public String getVMag() {
        return getFormattedMagnitude(V_MAG);
    }
    
    public String getBMinusVMag() {
        return getFormattedMagnitude(BV);
    }
    
    public Double getNuvMagDouble() {
        return getMagnitude(NUV_MAG);
    }
    
    public void setNuvMagDouble(double iNewMag) {
        fMagnitudes.put(NUV_MAG, iNewMag);
    }

    public Double getNMag() {
        return getMagnitude(N_MAG);
    }
    
    public String getNuvFlux() {
        return getFormattedMagnitude(NUV_FLUX);
    }
    
    public String getFuvFlux() {
        return getFormattedMagnitude(FUV_FLUX);
    }
    
    /**
     * getMagnitude turns an absent or invalid value into NaN, and formatMagnitude then renders NaN
     * as "unknown".
     */
    public String getFormattedMagnitude(String iBandpass) {
        double lDoubleMag = getMagnitude(iBandpass);
        return formatMagnitude(lDoubleMag, isInferredMagnitude(iBandpass));
    }
    
    /**
     * iMag is unboxed, so it must be non-null. Any value that fails
     * MultiMagGuidestar2Client.isValidMagnitude yields the SPECTRAL_TYPE_UNKNOWN text; a valid one
     * is formatted to two decimals and bracketed when inferred.
     */
    public String formatMagnitude(Double iMag, boolean iIsInferredMagnitude) {
        String lMagString = SPECTRAL_TYPE_UNKNOWN;
    
        if(MultiMagGuidestar2Client.isValidMagnitude(iMag.doubleValue())) {
            lMagString = MAGNITUDE_FORMAT.format(iMag);
            if(iIsInferredMagnitude) lMagString = "[" + lMagString + "]";
        }
        
        return lMagString;
    }
    
    public boolean isInferredMagnitude(String iBandpass) {
        return fInferredMap.containsKey(iBandpass);
    }
    
    /**
     * Folds both a missing key and a stored value that fails isValidMagnitude into NaN. Callers
     * such as compareTo and hashCode therefore only need to test for NaN.
     */
    public double getMagnitude(String iBandpass) {
        Double dMag = fMagnitudes.get(iBandpass);
        double lNotNullMag = dMag != null ? dMag.doubleValue() : Double.NaN;
        if(!MultiMagGuidestar2Client.isValidMagnitude(lNotNullMag)) {
            lNotNullMag = Double.NaN;
        }
        return lNotNullMag;
    }
    
    public final String getCcFlag() {
        return fCcFlag;
    }
    
    public final String getName() { return fName; }
    
    public final double getRa() {
        return fCoordinates.ra().inDegrees();
    }
    
    public final void setSpectralType(String iSpectralType, boolean iDefault) {
        // The default flag is recorded even when the type is null and falls back to "unknown".
        fDefaultSpectralType = iDefault;
        if(iSpectralType != null) fSpectralType = iSpectralType;
        else  fSpectralType = SPECTRAL_TYPE_UNKNOWN;
        
    }
    
    public String getFormattedSpectralType() {
        // Every 2MASS target shows "---" whatever spectral type is stored; every other catalog
        // uses the default formatting.
        if(getCatalogType().equalsIgnoreCase(CATALOG_TYPE_2MASS)) {
            return getFormatted2MassSpectralType();
        } else {
            return getFormattedDefaultSpectralType();
        }
    }
    
    /**
     * Formats the Spectral Type of this target. 
     * If the spectral type is defaulted the value will be surrounded by '**'.
     * If this is not a star the value will be preceeded with '_' to indicate the text should not be italicized.
     * @return formatted spectral type
     */
    public String getFormattedDefaultSpectralType() {
        String sSpectralType = getSpectralType();
        if(fDefaultSpectralType) sSpectralType = "**" + sSpectralType + "**";
        
        // The "_" prefix goes outside the "**" wrapping, for example a defaulted non-star "O5V"
        // becomes "_**O5V**".
        if(getTargetType() == BotTargetType.NOT_A_STAR) sSpectralType = "_" + sSpectralType;
        
        return sSpectralType;
    }
    
    public String getFormatted2MassSpectralType() {
        return SPECTRAL_TYPE_UNDEFINED; 
    }
    public final String getSpectralType() {
        return fSpectralType;
    }
    
    public final void setType(String iNewType) {
        fType = iNewType;
    }
    
    public final String getType() {
        return fType;
    }
    
    public final void setTargetType(BotTargetType iNewType) {
        fTargetType = iNewType;
    }
    
    public final BotTargetType getTargetType() {
        return fTargetType; 
    }
    
    public String getCatalogType() {
        return fCatalogType;
    }
    
    /**
     * Same resets as checkGalexMagnitudes, but it leaves the catalog type alone and reports
     * whether at least one band is valid. Putting NaN adds the flux and error keys when they were
     * absent, which grows the map.
     */
    protected boolean validGalexMagnitudes() {
        double dNuvFlux     = getMagnitude(NUV_FLUX);
        double dNuvFluxErr  = getMagnitude(NUV_FLUX_ERR);
        double dFuvFlux     = getMagnitude(FUV_FLUX);
        double dFuvFluxErr  = getMagnitude(FUV_FLUX_ERR);
        // Each flux is judged together with its error; inputs may already be NaN, because
        // getMagnitude converts invalid values.
        boolean bNuvValid = MultiMagGuidestar2Client.isValidMagnitude(dNuvFlux,dNuvFluxErr);
        boolean bFuvValid = MultiMagGuidestar2Client.isValidMagnitude(dFuvFlux,dFuvFluxErr);
        
        // Reset invalid fluxes and their errors to NaN.
        if(!bNuvValid) {
            putMagnitude(NUV_FLUX,Double.NaN);
            putMagnitude(NUV_FLUX_ERR,Double.NaN);
        }
        if(!bFuvValid) {
             putMagnitude(FUV_FLUX,Double.NaN);
            putMagnitude(FUV_FLUX_ERR,Double.NaN);
       }
        return bNuvValid || bFuvValid;
    }
      
    /**
     * A null or empty name falls back to "BrightObjectTarget". Proper motion elements are written
     * only when proper motion is set; it is null for targets created from a BotFixedTarget.
     */
    public final Element toJdom(String iRootElementName) {
        String lRootElementName = iRootElementName;
        if(lRootElementName == null || lRootElementName.length() == 0) {
            lRootElementName = "BrightObjectTarget";
        }
        // {{- Create JDOM elements and attributes.
        Element lElement = new Element(lRootElementName);
        lElement.setAttribute("name", fName);
        Element lSubElement = null;
        lSubElement = new Element("RightAscension");
        // The "" + double form gives Double.toString text, for example 187.5 becomes "187.5".
        lSubElement.addContent("" + fCoordinates.ra().inDegrees());
        lElement.addContent(lSubElement);
        lSubElement = new Element("Declination");
        lSubElement.addContent("" + fCoordinates.dec().inDegrees());
        lElement.addContent(lSubElement);
        lSubElement = new Element("SpectralType");
        lSubElement.addContent(fSpectralType);
        lElement.addContent(lSubElement);
        lSubElement = new Element("Type");
        lSubElement.addContent(fType);
        lElement.addContent(lSubElement);
        
        lSubElement = new Element("UncertaintyMajorAxis");
        lSubElement.addContent("" + fUncertaintyMajorAxis);
        lElement.addContent(lSubElement);
        lSubElement = new Element("UncertaintyMinorAxis");
        lSubElement.addContent("" + fUncertaintyMinorAxis);
        lElement.addContent(lSubElement);
        lSubElement = new Element("UncertaintyAngle");
        lSubElement.addContent("" + fUncertaintyAngle);
        lElement.addContent(lSubElement);
        
        // The four proper-motion elements are written together or not at all.
        if(fProperMotion != null) {
            lSubElement = new Element("RightAscensionProperMotion");
            lSubElement.addContent("" + fProperMotion.getOffset().getRa());
            lElement.addContent(lSubElement);
            lSubElement = new Element("RightAscensionProperMotionError");
            lSubElement.addContent("" + fProperMotion.getRaError());
            lElement.addContent(lSubElement);
            lSubElement = new Element("DeclinationProperMotion");
            lSubElement.addContent("" + fProperMotion.getOffset().getDec());
            lElement.addContent(lSubElement);
            lSubElement = new Element("DeclinationProperMotionError");
            lSubElement.addContent("" + fProperMotion.getDecError());
            lElement.addContent(lSubElement);
        }
        
        
        String lBandpass = null;
        double lMagntidueValue = Double.NaN;
        // One Magnitude element per key in sorted order; values pass through getMagnitude, so
        // invalid or placeholder entries are written as "NaN".
        Iterator lMagsIter = fMagnitudes.keySet().iterator();
        while(lMagsIter.hasNext()) {
            lBandpass = (String)lMagsIter.next();
            lMagntidueValue = getMagnitude(lBandpass);
            lSubElement = new Element("Magnitude");
            lSubElement.setAttribute("bandpass", lBandpass);
            lSubElement.setAttribute("value", "" + lMagntidueValue);
            lElement.addContent(lSubElement);
        }
        return lElement;
    }
      
    /**
     * Delegates to the List overload, keeping array order.
     */
    public static final List<BrightObjectTarget> createBrightObjectTargets(MultiMagTarget[] iMultiMagTargets) {
        return createBrightObjectTargets(Arrays.asList(iMultiMagTargets));
    }
    
    /**
     * One target per input, in input order; a precondition failure in any constructor aborts the
     * whole list.
     */
    public static final List<BrightObjectTarget> createBrightObjectTargets(List<MultiMagTarget> iMultiMagTargets) {
        List<BrightObjectTarget> lBrightObjectTargets = new ArrayList<BrightObjectTarget>();
        for(MultiMagTarget lMultiMagTarget : iMultiMagTargets) {
            lBrightObjectTargets.add(new BrightObjectTarget(lMultiMagTarget));
        }
        return lBrightObjectTargets;
    }
        
    public static final BrightObjectTarget createBrightObjectTarget(BotFixedTarget iTarget) {
        // Exposes the private BotFixedTarget constructor.
        return new BrightObjectTarget(iTarget);
    }
    /**
     * The survey is always "AIS" here. The catalog type must be set from the name before
     * checkMagnitudes runs, since that check branches on it.
     */
    private BrightObjectTarget(BotFixedTarget iBotFixedTarget) {
        fName = iBotFixedTarget.getName();
        fSurvey = "AIS";
        setCatalogTypeFromName(fName);
        fCoordinates = new Coords(iBotFixedTarget.getBotTargetPosition().getCoordinates());
        
        fMagnitudes.clear();
        // Placeholders make these six keys always present, even with no flux text. toJdom
        // therefore always writes them, and they count toward the map sizes compared in compareTo.
        putMagnitude(FPG, Double.NaN);
        putMagnitude(JMAG, Double.NaN);
        putMagnitude(V_MAG, Double.NaN);
        putMagnitude(BV, Double.NaN);
        putMagnitude(NUV_FLUX, Double.NaN);
        putMagnitude(FUV_FLUX, Double.NaN);

        fSpectralType = SPECTRAL_TYPE_UNKNOWN;
        fType = "Star";
        
        String sFluxes = iBotFixedTarget.getFluxes();
        // Parsing may overwrite the placeholders and may also replace fType and set fCcFlag.
        if(sFluxes != null) parseOtherFluxes(sFluxes);
        checkMagnitudes();
    }
    
    /**
     * indexOf == 0 means the name starts with the prefix, for example "BOT-TARGET-GALEX-7" gives
     * GALEX. Any other name gives "unknown", and checkMagnitudes then leaves its magnitudes alone.
     */
    protected void setCatalogTypeFromName(String iTargetName) {
        if(iTargetName.indexOf(BOT_TARGET_GSC2) == 0) {
            fCatalogType = CATALOG_TYPE_GSC2;
        } else if(iTargetName.indexOf(BOT_TARGET_GALEX) == 0) {
            fCatalogType = CATALOG_TYPE_GALEX;
        } else if(iTargetName.indexOf(BOT_TARGET_2MASS) == 0) {
            fCatalogType = CATALOG_TYPE_2MASS;
        } else {
            fCatalogType = CATALOG_TYPE_UNKNOWN;
        }
    }
    
    /**
     * True exactly when the name starts with one of the three BOT-TARGET prefixes used by
     * setCatalogTypeFromName.
     */
    public static boolean isTestTarget(String iTargetName) {
        return 
            iTargetName.indexOf(BOT_TARGET_GSC2) == 0 ||
            iTargetName.indexOf(BOT_TARGET_GALEX) == 0 ||
            iTargetName.indexOf(BOT_TARGET_2MASS) == 0;
    }
    
    protected void checkMagnitudes() {
        // GSC2 and GALEX targets both get the flux check. A GSC2 target that becomes GALEX there
        // still cannot reach the 2MASS branch, because the two names differ.
        if(fCatalogType.equalsIgnoreCase(CATALOG_TYPE_GALEX) ||
           fCatalogType.equalsIgnoreCase(CATALOG_TYPE_GSC2)) {
            checkGalexMagnitudes();
        }
        if(fCatalogType.equalsIgnoreCase(CATALOG_TYPE_2MASS)) {
            check2MassMagnitudes();
        }
        
    }
    
    /**
     * Each band whose flux or error is invalid has both values reset to NaN, adding the keys if
     * they were missing. The catalog becomes GALEX when FUV is valid, or when a GSC2 target has
     * valid NUV. For example, GSC2 with valid NUV and invalid FUV becomes GALEX; GSC2 with neither
     * valid stays GSC2.
     */
    protected void checkGalexMagnitudes() {
        double dNuvFlux     = getMagnitude(NUV_FLUX);
        double dNuvFluxErr  = getMagnitude(NUV_FLUX_ERR);
        double dFuvFlux     = getMagnitude(FUV_FLUX);
        double dFuvFluxErr  = getMagnitude(FUV_FLUX_ERR);
        boolean bNuvValid = MultiMagGuidestar2Client.isValidMagnitude(dNuvFlux,dNuvFluxErr);
        boolean bFuvValid = MultiMagGuidestar2Client.isValidMagnitude(dFuvFlux,dFuvFluxErr);
        
        // Reset invalid fluxes and their errors to NaN.
        if(!bNuvValid) {
            putMagnitude(NUV_FLUX,Double.NaN);
            putMagnitude(NUV_FLUX_ERR,Double.NaN);
        }
        if(!bFuvValid) {
             putMagnitude(FUV_FLUX,Double.NaN);
            putMagnitude(FUV_FLUX_ERR,Double.NaN);
       }
        if((fCatalogType.equalsIgnoreCase(CATALOG_TYPE_GSC2) && bNuvValid) || 
            bFuvValid) fCatalogType = CATALOG_TYPE_GALEX;
    }
    
    protected void check2MassMagnitudes() {
        // Magnitudes whose cc flag character is not '0' are reset to NaN.
        if(fCatalogType.equalsIgnoreCase(CATALOG_TYPE_2MASS)) {
            String sCCFlg = getCcFlag();
            // Only a flag of exactly three characters is used; any other flag leaves every
            // magnitude as it was.
            if((sCCFlg != null) && (sCCFlg.length() == 3)) {
                // Characters 0, 1 and 2 govern J, H and K in that order, for example "0A0" resets
                // only HMag to NaN.
                String sCCFlgJ = sCCFlg.substring( 0,1);
                String sCCFlgH = sCCFlg.substring(1, 2);
                String sCCFlgK = sCCFlg.substring(2, 3);
                
                // Replace each invalid magnitude with NaN
                if( !sCCFlgJ.equalsIgnoreCase("0")) putMagnitude(JMAG, Double.NaN);
                if( !sCCFlgH.equalsIgnoreCase("0")) putMagnitude(HMAG, Double.NaN);
                if( !sCCFlgK.equalsIgnoreCase("0")) putMagnitude(KMAG, Double.NaN);
            }
        }
    }
    
    /**
     * Returns true if the passed object is a BOT Target with the same name, position, and (valid) magnitudes.
     * @param iCompareObject
     * @return true if the passed in object is the same
     */
    public boolean equals(Object iCompareObject) {
        boolean lEqualsSoFar = true;
        if(iCompareObject.getClass() != this.getClass()) {
            lEqualsSoFar = false;
        }
        else {
            lEqualsSoFar = compareTo((BrightObjectTarget)iCompareObject) == 0;
        }
        return lEqualsSoFar;
    }
    
    public int compareTo(BrightObjectTarget iCompareObject) {
    	// The same instance returns 0 at once. A different runtime class throws
    	// ClassCastException. Otherwise, fields are compared in order: name, RA, Dec, spectral
    	// type, type, cc flag, then magnitudes.
    	int lComparisonSoFar = 0;
        if(iCompareObject != this) {
            if(iCompareObject.getClass() != this.getClass()) throw new ClassCastException();
            BrightObjectTarget lCompareTarget = iCompareObject;
            
            // Names must be identical
            lComparisonSoFar = getName().compareTo(lCompareTarget.getName());
            
            // Ras then Decs must be identical
            if(lComparisonSoFar == 0) lComparisonSoFar = Double.compare(getRa(), lCompareTarget.getRa());
            if(lComparisonSoFar == 0) lComparisonSoFar = Double.compare(getDec(), lCompareTarget.getDec());
            
            // Must have the same Spectral Types and Types
            if(lComparisonSoFar == 0) lComparisonSoFar = getSpectralType().compareTo(lCompareTarget.getSpectralType());
            if(lComparisonSoFar == 0) lComparisonSoFar = getType().compareTo(lCompareTarget.getType());
            
            // Must have the same CC Flag
            if(lComparisonSoFar == 0) lComparisonSoFar = Ordering.usingToString().nullsFirst().compare(getCcFlag(), lCompareTarget.getCcFlag());
            if(lComparisonSoFar != 0) return lComparisonSoFar;
            
            // Must have Identical Magnitudes excluding BOT-appended ones that are invalid
            Map<String, Double> lThisMagnitudes = fMagnitudes;
            Map<String, Double> lCompareMagnitudes = lCompareTarget.fMagnitudes;
            
            // When this map is smaller, only this target's keys are compared: NaN on both sides is
            // skipped, NaN on one side alone decides the result, and values are compared
            // numerically otherwise. If all of those agree, the smaller map sorts first. Example:
            // {F=5} against {F=5, V=NaN} gives -1.
            if(lThisMagnitudes.size() < lCompareMagnitudes.size()) {
            	Iterator lThisIter = lThisMagnitudes.keySet().iterator();
            	String lMagnitudeName = null;
            	double lThisMagnitude = Double.NaN;
            	double lCompareMagnitude = Double.NaN;
	            while(lThisIter.hasNext()) {
	            	lMagnitudeName = (String)lThisIter.next();
	            	lThisMagnitude = getMagnitude(lMagnitudeName);
	            	lCompareMagnitude = lCompareTarget.getMagnitude(lMagnitudeName);
            		if(Double.isNaN(lThisMagnitude) && Double.isNaN(lCompareMagnitude)) {
            			continue;
            		}
            		else if(Double.isNaN(lThisMagnitude)) {
            			lComparisonSoFar = -1;
            		}
            		else if(Double.isNaN(lCompareMagnitude)) {
            			lComparisonSoFar = 1;
            		}
            		else {
	            		lComparisonSoFar = Double.compare(lThisMagnitude, lCompareMagnitude);
            		}
            		if(lComparisonSoFar != 0) {
            			break;
            		}
	            }
	            if(lComparisonSoFar == 0) lComparisonSoFar = -1;
	            return lComparisonSoFar;
            }
            else if(lThisMagnitudes.size() > lCompareMagnitudes.size()) {
            	Iterator lCompareIter = lCompareMagnitudes.keySet().iterator();
            	String lMagnitudeName = null;
            	double lThisMagnitude = Double.NaN;
            	double lCompareMagnitude = Double.NaN;
	            while(lCompareIter.hasNext()) {
	            	lMagnitudeName = (String)lCompareIter.next();
	            	lThisMagnitude = getMagnitude(lMagnitudeName);
	            	lCompareMagnitude = lCompareTarget.getMagnitude(lMagnitudeName);
            		if(Double.isNaN(lThisMagnitude) && Double.isNaN(lCompareMagnitude)) {
            			continue;
            		}
            		else if(Double.isNaN(lThisMagnitude)) {
            			lComparisonSoFar = -1;
            		}
            		else if(Double.isNaN(lCompareMagnitude)) {
            			lComparisonSoFar = 1;
            		}
            		else {
	            		lComparisonSoFar = Double.compare(lThisMagnitude, lCompareMagnitude);
            		}
            		if(lComparisonSoFar != 0) {
            			break;
            		}
	            }
	            if(lComparisonSoFar == 0) lComparisonSoFar = 1;
	            return lComparisonSoFar;
            }
            else {
            	// Same size: keys of both maps are compared in sorted order; a key a target lacks
            	// reads as NaN there. For example, {F=5} against {V=5} compares 5 with NaN on F
            	// and returns 1.
            	double lThisMagnitude = Double.NaN;
            	double lCompareMagnitude = Double.NaN;
            	// Every key from both maps is visited in sorted order, and the first difference is
            	// returned. If all pairs agree or are both NaN, the method falls through and
            	// returns 0.
            	TreeSet<String> lAllMagnitudeNames = new TreeSet<String>(lThisMagnitudes.keySet());
            	lAllMagnitudeNames.addAll(lCompareMagnitudes.keySet());
            	for(String lMagnitudeName : lAllMagnitudeNames) {
	            	lThisMagnitude = getMagnitude(lMagnitudeName);
	            	lCompareMagnitude = lCompareTarget.getMagnitude(lMagnitudeName);
            		if(Double.isNaN(lThisMagnitude) && Double.isNaN(lCompareMagnitude)) {
            			continue;
            		}
            		else if(Double.isNaN(lThisMagnitude)) {
            			lComparisonSoFar = -1;
            		}
            		else if(Double.isNaN(lCompareMagnitude)) {
            			lComparisonSoFar = 1;
            		}
            		else {
	            		lComparisonSoFar = Double.compare(lThisMagnitude, lCompareMagnitude);
            		}
            		if(lComparisonSoFar != 0) {
            			return lComparisonSoFar;
            		}
	            }
            }
        }
        return lComparisonSoFar;
    }
    
    public int hashCode() {
    	// Sums the name, spectral type and type hashes with truncated RA, Dec and magnitude
    	// values, letting int overflow wrap. RA 187.9 adds 187, and (int)NaN is 0, so invalid or
    	// missing magnitudes add nothing. The cc flag is not included.
    	int lHashCodeSoFar = 
    		getName().hashCode() +
    		(int) getRa() +
    		(int) getDec() +
    		getSpectralType().hashCode() +
    		getType().hashCode();
    	Iterator lThisIter = fMagnitudes.keySet().iterator();
    	String lMagnitudeName = null;
    	double lThisMagnitude = Double.NaN;
    	while(lThisIter.hasNext()) {
        	lMagnitudeName = (String)lThisIter.next();
        	lThisMagnitude = getMagnitude(lMagnitudeName);
        	lHashCodeSoFar += (int)lThisMagnitude;
        }
        return lHashCodeSoFar;
    }
    
    /**
     * Column widths 20, 15, 13, 6, 6, 6, 5, 13 and 8 match the padding in getTextRecord, so header
     * and rows line up; the magnitude headers are the stored key names.
     */
    public static final String getTextRecordHeader() {
        StringBuffer lResult = new StringBuffer();
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces("Name", 20));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces("Right Ascension", 15));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces("Declination", 13));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(FPG,6));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(JPG,6));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(V_MAG,6));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(BV,5));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces("Spectral Type", 13));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces("Type", 8));
        return lResult.toString();    	
    }
    
    /**
     * Fields are padded to the header widths. The magnitudes use leading spaces, so the
     * two-decimal values line up on the right.
     */
    public final String getTextRecord() {
    	StringBuffer lResult = new StringBuffer();
    	StringBuffer lMagnitudeBuffer = null;
    	// Name
    	lResult.append(BrightObjectUtilities.padWithTrailingSpaces(getName(), 20));
    	lResult.append(", ");
    	// RA
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(fCoordinates.raToString(), 15));
    	lResult.append(", ");
    	// Dec
    	lResult.append(BrightObjectUtilities.padWithTrailingSpaces(fCoordinates.decToString(), 13));
    	lResult.append(", ");
    	// F
    	lMagnitudeBuffer = new StringBuffer();
    	// The FieldPosition only collects field offsets, which are discarded; the text appended to
    	// the buffer is what matters.
    	MAGNITUDE_FORMAT.format(getMagnitude(FPG), lMagnitudeBuffer, new FieldPosition(DecimalFormat.FRACTION_FIELD));
    	lResult.append(BrightObjectUtilities.padWithLeadingSpaces(lMagnitudeBuffer.toString(),6));
    	lResult.append(", ");
    	// J
    	lMagnitudeBuffer = new StringBuffer();
    	MAGNITUDE_FORMAT.format(getMagnitude(JPG), lMagnitudeBuffer, new FieldPosition(DecimalFormat.FRACTION_FIELD));
    	lResult.append(BrightObjectUtilities.padWithLeadingSpaces(lMagnitudeBuffer.toString(),6));
    	lResult.append(", ");
    	// V
    	lMagnitudeBuffer = new StringBuffer();
    	MAGNITUDE_FORMAT.format(getMagnitude(V_MAG), lMagnitudeBuffer, new FieldPosition(DecimalFormat.FRACTION_FIELD));
    	lResult.append(BrightObjectUtilities.padWithLeadingSpaces(lMagnitudeBuffer.toString(),6));
    	lResult.append(", ");
    	// B - V
    	lMagnitudeBuffer = new StringBuffer();
    	MAGNITUDE_FORMAT.format(getMagnitude(BV), lMagnitudeBuffer, new FieldPosition(DecimalFormat.FRACTION_FIELD));
    	lResult.append(BrightObjectUtilities.padWithLeadingSpaces(lMagnitudeBuffer.toString(),5));
    	lResult.append(", ");
    	// Spectral Type
    	lResult.append(BrightObjectUtilities.padWithTrailingSpaces(getSpectralType(), 13));
    	lResult.append(", ");
    	// Type
    	lResult.append(BrightObjectUtilities.padWithTrailingSpaces(getType(), 8));
    	return lResult.toString();
    }

    /**
     * Static, but filled by the instance initializer on every construction; the same fixed pairs
     * are put each time, so the content does not change.
     */
    private static LinkedHashMap<String, String> magAliasMap = new LinkedHashMap<String, String>();
    private static final String CC_FLAG = "cc_flg";
    private static final String HMAG = "HMag";
    private static final String JMAG = "JMag";
    private static final String KMAG = "KMag";
    private static final String FUV_MAG = "FuvMag";
    private static final String NUV_MAG = "NuvMag";
    private static final String FUV_FLUX = "FuvFlux";
    private static final String NUV_FLUX = "NuvFlux";
    private static final String FUV_FLUX_ERR = "FuvFluxErr";
    private static final String NUV_FLUX_ERR = "NuvFluxErr";
    private static final String V_MAG = "V";
    private static final String BV = "BV";
    private static final String FPG = "F";
    private static final String JPG = "J";
    private static final String N_MAG = "N";
    
    // Maps the flux names accepted in the other fluxes text to the stored magnitude names.
    {
        // Several spellings map to one stored name, for example "Fpg" and "F" both store under
        // "F", and "B-V" stores under "BV". Names are case-sensitive, and error names become keys
        // that are readable only through getMagnitude(String).
        magAliasMap.put(FPG,FPG);
        magAliasMap.put("Fpg",FPG);
        magAliasMap.put("FError","FError");
        magAliasMap.put("FpgError","FError");
        magAliasMap.put(JPG,JPG);
        magAliasMap.put("Jpg",JPG);
        magAliasMap.put("JError","JError");
        magAliasMap.put("JpgError","JError");
        magAliasMap.put(V_MAG,V_MAG);
        magAliasMap.put("VError","VError");
        magAliasMap.put(BV,BV);
        magAliasMap.put("B-V",BV);
        magAliasMap.put("BVError","BVError");
        magAliasMap.put("B-VError","BVError");
        magAliasMap.put(FUV_FLUX,FUV_FLUX);
        magAliasMap.put("Fuv",FUV_FLUX);
        magAliasMap.put(FUV_FLUX_ERR,FUV_FLUX_ERR);
        magAliasMap.put("FuvError",FUV_FLUX_ERR);
        magAliasMap.put(NUV_FLUX,NUV_FLUX);
        magAliasMap.put("Nuv",NUV_FLUX);
        magAliasMap.put(NUV_MAG,NUV_MAG);
        magAliasMap.put(FUV_MAG,FUV_MAG);
        magAliasMap.put(NUV_FLUX_ERR,NUV_FLUX_ERR);
        magAliasMap.put("NuvError",NUV_FLUX_ERR);
        magAliasMap.put(HMAG,HMAG);
        magAliasMap.put("HMagErr","HMagErr");
        magAliasMap.put("HMagError","HMagErr");
        magAliasMap.put(JMAG,JMAG);
        magAliasMap.put("JMagErr","JMagErr");
        magAliasMap.put("JMagError","JMagErr");
        magAliasMap.put(KMAG,KMAG);
        magAliasMap.put("KMagErr","KMagErr");
        magAliasMap.put("KMagError","KMagErr");
        magAliasMap.put(CC_FLAG,CC_FLAG);
    }
    
    /**
     * Called only from the BotFixedTarget constructor, after the placeholders are set, so parsed
     * values replace them.
     */
    private void parseOtherFluxes(String iOtherFluxes) {
        
        // Removes each literal "/w", trims, and splits on commas. An empty string yields one empty
        // token, which is then logged as the wrong length.
        String[] sFluxArray = iOtherFluxes.replaceAll("/w","").trim().split(",");
        
        if((sFluxArray == null) || (sFluxArray.length <= 0)) {
            return;
        } 
        
        for(String lFlux : sFluxArray) {
            // A token must split into exactly two parts. For example, "Fpg=12.3" stores F=12.3,
            // while "F=" or "a=b=c" is logged and skipped.
            String lNameValueArray[] = lFlux.split("=");
            if((lNameValueArray != null) && (lNameValueArray.length == 2)) {
                String lName = lNameValueArray[0].trim();
                String lValue = lNameValueArray[1].trim();
                if(magAliasMap.containsKey(lName)) {
                    String sMagnitude = magAliasMap.get(lName);
                    try {
                        // The cc flag value is kept as text; every other alias must parse as a
                        // double, and a bad number is logged with the rest of the tokens still
                        // processed.
                        if (CC_FLAG.equals(sMagnitude)) {
                                fCcFlag = lValue;
                        }
                        else {
                            fMagnitudes.put(sMagnitude, Double.valueOf(lValue));
                        }
                    } catch(NumberFormatException ex) {
                        ex.printStackTrace();
                        MessageLogger.getInstance().writeError(this, "Couldn't convert " + lValue + " into a number for " + lName + " flux.");
                    }
                } else if (lName.equals("Type")) {
                    fType = lValue;
                }
                else {
                    MessageLogger.getInstance().writeError(this, "Flux type " + lName + " unrecognized. Value was: " + lValue);
                }
            } else {
                MessageLogger.getInstance().writeError(this, "Flux token " + lFlux + " wrong length (should be FLUX=VALUE).");
            }
        }
    }
    
    @Override
    public String toString() {
        // Lists the magnitude values only, in sorted key order, without their bandpass names.
        return "BrightObjectTarget: " + fName + ". Catalog:"+ fCatalogType +" Magnitudes:" + fMagnitudes.values() + " Spectral Type:" + fSpectralType + " type: " + fType;
    }
    
    /**
     * "AIS" for targets built from a BotFixedTarget; otherwise copied from the source.
     */
    public String getSurvey() { return fSurvey; }
    
    /**
     * Final, so every constructor must assign it exactly once.
     */
    private final String fSurvey;
}
