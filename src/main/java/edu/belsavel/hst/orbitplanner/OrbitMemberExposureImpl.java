/*
 * Holds the values Trans reports for one exposure of an orbit plan, each in a field with its own
 * valid flag, and reports each change through the inherited fChangeSupport. A setter stores the
 * value, marks it valid and fires the old and new values. An unset method clears only the flag and
 * fires null to null, so the field keeps its last value. The member can be loaded from and written
 * to a JDOM element. setActualDuration also writes the duration back to the exposure copy that the
 * key names.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposureOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;
import edu.belsavel.tina.controller.TinaContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom2.Element;

/**
 * Orbit member for an exposure: what Trans tells about the exposure (its key and number, split
 * and copy, pattern positions, times and instrument set-up). Each property keeps a valid flag;
 * the unset methods clear it. Changes are fired under the property's name ("feature" fires
 * "features").
 */
public class OrbitMemberExposureImpl extends OrbitMemberImpl implements OrbitMemberExposureOperations
{
    /** Visits for which an exposure warning has been shown since their last plan. */
    public static final Set<Object> sWarnedVisits = Collections.synchronizedSet(new HashSet<>());
    /**
     * Starts as "" rather than null. initializeDomElement writes it without checking its flag, and
     * the empty check in setActualDuration covers a key that was never set.
     */
    protected String fExposureKey = "";
    protected boolean fExposureKeyValid = false;
    /**
     * From here on each value is paired with a flag that its setter sets and its unset method
     * clears. Primitive values read 0 until they are first set.
     */
    protected int fExposureNum;
    protected boolean fExposureNumValid = false;
    protected double fExposureTime;
    protected boolean fExposureTimeValid = false;
    /**
     * Array fields keep the array reference they are given, and the getters return that same
     * reference.
     */
    protected String[] fFeature;
    protected boolean fFeatureValid = false;
    protected int fCopyNum;
    protected boolean fCopyNumValid = false;
    protected int fSplitNum;
    protected boolean fSplitNumValid = false;
    protected double fExpand;
    protected boolean fExpandValid = false;
    protected double fWavelength;
    protected boolean fWavelengthValid = false;
    protected String fLogsheetId;
    protected boolean fLogsheetIdValid = false;
    protected String fExposureId;
    protected boolean fExposureIdValid = false;
    protected String fAlignmentId;
    protected boolean fAlignmentIdValid = false;
    protected String fObsetId;
    protected boolean fObsetIdValid = false;
    protected String fSuId;
    protected boolean fSuIdValid = false;
    protected String fTarget;
    protected boolean fTargetValid = false;
    protected double fRa;
    protected boolean fRaValid = false;
    protected double fDec;
    protected boolean fDecValid = false;
    protected String fConfig;
    protected boolean fConfigValid = false;
    protected String fOpmode;
    protected boolean fOpmodeValid = false;
    protected String[] fApertures;
    protected boolean fAperturesValid = false;
    protected String[] fSpectralElements;
    protected boolean fSpectralElementsValid = false;
    protected int fAlignmentTime;
    protected boolean fAlignmentTimeValid = false;
    protected int fPrimPatPos;
    protected boolean fPrimPatPosValid = false;
    protected int fSecPatPos;
    protected boolean fSecPatPosValid = false;
    protected double fActualDuration;
    protected boolean fActualDurationValid = false;
    protected double fScanXi;
    protected boolean fScanXiValid = false;
    protected double fScanYi;
    protected boolean fScanYiValid = false;
    protected double fScanXf;
    protected boolean fScanXfValid = false;
    protected double fScanYf;
    protected boolean fScanYfValid = false;
    protected double fScanLength;
    protected boolean fScanLengthValid = false;
    protected double fScanSeparation;
    protected boolean fScanSeparationValid = false;
    protected String fScanDirection;
    protected boolean fScanDirectionValid = false;
    /**
     * These three have no valid flag, fire no change and are not saved to the DOM. They are plain
     * ints, starting at 0, reached through the overloaded alBegin, alEnd and endOverhead pairs.
     */
    protected int fAlBegin = 0;
    protected int fAlEnd = 0;
    protected int fEndOverhead = 0;

    public OrbitMemberExposureImpl(OrbitPlannerContainer iContainer)
    {
        // Nothing is set here, so every flag starts false and the key starts as "".
        super(iContainer);
    }

    public OrbitMemberExposureImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Loading goes through the setters, so each value found in the element is marked valid and
        // fires a change.
        this(iContainer);
        initializeFromDom(iElement);
    }

    @Override
    public void setExposureKey(String iExposureKey)
    {
        // This order is shared by all setters: keep the old value, store the new one, set the
        // flag, then fire. PropertyChangeSupport sends no event when old and new are equal and
        // non-null, so setting the same key again marks it valid silently.
        String lOldValue = fExposureKey;
        fExposureKey = iExposureKey;
        fExposureKeyValid = true;
        fChangeSupport.firePropertyChange("exposureKey", lOldValue, fExposureKey);
    }

    @Override
    public void unsetExposureKey()
    {
        // Only the flag is cleared, and fExposureKey keeps its text, which getExposureKey still
        // returns. An event with null as both values is still fired, because PropertyChangeSupport
        // suppresses only equal non-null pairs. Every unset method works this way.
        fExposureKeyValid = false;
        fChangeSupport.firePropertyChange("exposureKey", null, null);
    }

    @Override
    public void setExposureNum(int iExposureNum)
    {
        // The ints are boxed for the event, so setting the same number twice fires only once. For
        // example, 3 followed by 3 gives one event, and 3 followed by 4 gives two.
        int lOldValue = fExposureNum;
        fExposureNum = iExposureNum;
        fExposureNumValid = true;
        fChangeSupport.firePropertyChange("exposureNum", lOldValue, fExposureNum);
    }

    @Override
    public void unsetExposureNum()
    {
        fExposureNumValid = false;
        fChangeSupport.firePropertyChange("exposureNum", null, null);
    }

    @Override
    public void setExposureTime(double iExposureTime)
    {
        double lOldValue = fExposureTime;
        fExposureTime = iExposureTime;
        fExposureTimeValid = true;
        fChangeSupport.firePropertyChange("exposureTime", lOldValue, fExposureTime);
    }

    @Override
    public void unsetExposureTime()
    {
        fExposureTimeValid = false;
        fChangeSupport.firePropertyChange("exposureTime", null, null);
    }

    @Override
    public void setFeature(String[] iFeature)
    {
        // The event is named "features", in the plural, unlike the method, so listeners must use
        // that name. Arrays compare by identity, so a new array with the same items still fires.
        String[] lOldValue = fFeature;
        fFeature = iFeature;
        fFeatureValid = true;
        fChangeSupport.firePropertyChange("features", lOldValue, fFeature);
    }

    @Override
    public void unsetFeature()
    {
        fFeatureValid = false;
        fChangeSupport.firePropertyChange("features", null, null);
    }

    @Override
    public void setCopyNum(int iCopyNum)
    {
        int lOldValue = fCopyNum;
        fCopyNum = iCopyNum;
        fCopyNumValid = true;
        fChangeSupport.firePropertyChange("copyNum", lOldValue, fCopyNum);
    }

    @Override
    public void unsetCopyNum()
    {
        fCopyNumValid = false;
        fChangeSupport.firePropertyChange("copyNum", null, null);
    }

    @Override
    public void setSplitNum(int iSplitNum)
    {
        int lOldValue = fSplitNum;
        fSplitNum = iSplitNum;
        fSplitNumValid = true;
        fChangeSupport.firePropertyChange("splitNum", lOldValue, fSplitNum);
    }

    @Override
    public void unsetSplitNum()
    {
        fSplitNumValid = false;
        fChangeSupport.firePropertyChange("splitNum", null, null);
    }

    @Override
    public void setExpand(double iExpand)
    {
        double lOldValue = fExpand;
        fExpand = iExpand;
        fExpandValid = true;
        fChangeSupport.firePropertyChange("expand", lOldValue, fExpand);
    }

    @Override
    public void unsetExpand()
    {
        fExpandValid = false;
        fChangeSupport.firePropertyChange("expand", null, null);
    }

    @Override
    public void setWavelength(double iWavelength)
    {
        double lOldValue = fWavelength;
        fWavelength = iWavelength;
        fWavelengthValid = true;
        fChangeSupport.firePropertyChange("wavelength", lOldValue, fWavelength);
    }

    @Override
    public void unsetWavelength()
    {
        fWavelengthValid = false;
        fChangeSupport.firePropertyChange("wavelength", null, null);
    }

    @Override
    public void setLogsheetId(String iLogsheetId)
    {
        String lOldValue = fLogsheetId;
        fLogsheetId = iLogsheetId;
        fLogsheetIdValid = true;
        fChangeSupport.firePropertyChange("logsheetId", lOldValue, fLogsheetId);
    }

    @Override
    public void unsetLogsheetId()
    {
        fLogsheetIdValid = false;
        fChangeSupport.firePropertyChange("logsheetId", null, null);
    }

    @Override
    public void setExposureId(String iExposureId)
    {
        String lOldValue = fExposureId;
        fExposureId = iExposureId;
        fExposureIdValid = true;
        fChangeSupport.firePropertyChange("exposureId", lOldValue, fExposureId);
    }

    @Override
    public void unsetExposureId()
    {
        fExposureIdValid = false;
        fChangeSupport.firePropertyChange("exposureId", null, null);
    }

    @Override
    public void setAlignmentId(String iAlignmentId)
    {
        String lOldValue = fAlignmentId;
        fAlignmentId = iAlignmentId;
        fAlignmentIdValid = true;
        fChangeSupport.firePropertyChange("alignmentId", lOldValue, fAlignmentId);
    }

    @Override
    public void unsetAlignmentId()
    {
        fAlignmentIdValid = false;
        fChangeSupport.firePropertyChange("alignmentId", null, null);
    }

    @Override
    public void setObsetId(String iObsetId)
    {
        String lOldValue = fObsetId;
        fObsetId = iObsetId;
        fObsetIdValid = true;
        fChangeSupport.firePropertyChange("obsetId", lOldValue, fObsetId);
    }

    @Override
    public void unsetObsetId()
    {
        fObsetIdValid = false;
        fChangeSupport.firePropertyChange("obsetId", null, null);
    }

    @Override
    public void setSuId(String iSuId)
    {
        String lOldValue = fSuId;
        fSuId = iSuId;
        fSuIdValid = true;
        fChangeSupport.firePropertyChange("suId", lOldValue, fSuId);
    }

    @Override
    public void unsetSuId()
    {
        fSuIdValid = false;
        fChangeSupport.firePropertyChange("suId", null, null);
    }

    @Override
    public void setTarget(String iTarget)
    {
        String lOldValue = fTarget;
        fTarget = iTarget;
        fTargetValid = true;
        fChangeSupport.firePropertyChange("target", lOldValue, fTarget);
    }

    @Override
    public void unsetTarget()
    {
        fTargetValid = false;
        fChangeSupport.firePropertyChange("target", null, null);
    }

    @Override
    public void setRa(double iRa)
    {
        double lOldValue = fRa;
        fRa = iRa;
        fRaValid = true;
        fChangeSupport.firePropertyChange("ra", lOldValue, fRa);
    }

    @Override
    public void unsetRa()
    {
        fRaValid = false;
        fChangeSupport.firePropertyChange("ra", null, null);
    }

    @Override
    public void setDec(double iDec)
    {
        double lOldValue = fDec;
        fDec = iDec;
        fDecValid = true;
        fChangeSupport.firePropertyChange("dec", lOldValue, fDec);
    }

    @Override
    public void unsetDec()
    {
        fDecValid = false;
        fChangeSupport.firePropertyChange("dec", null, null);
    }

    @Override
    public void setConfig(String iConfig)
    {
        String lOldValue = fConfig;
        fConfig = iConfig;
        fConfigValid = true;
        fChangeSupport.firePropertyChange("config", lOldValue, fConfig);
    }

    @Override
    public void unsetConfig()
    {
        fConfigValid = false;
        fChangeSupport.firePropertyChange("config", null, null);
    }

    @Override
    public void setOpmode(String iOpmode)
    {
        String lOldValue = fOpmode;
        fOpmode = iOpmode;
        fOpmodeValid = true;
        fChangeSupport.firePropertyChange("opmode", lOldValue, fOpmode);
    }

    @Override
    public void unsetOpmode()
    {
        fOpmodeValid = false;
        fChangeSupport.firePropertyChange("opmode", null, null);
    }

    @Override
    public void setApertures(String[] iApertures)
    {
        String[] lOldValue = fApertures;
        fApertures = iApertures;
        fAperturesValid = true;
        fChangeSupport.firePropertyChange("apertures", lOldValue, fApertures);
    }

    @Override
    public void unsetApertures()
    {
        fAperturesValid = false;
        fChangeSupport.firePropertyChange("apertures", null, null);
    }

    @Override
    public void setSpectralElements(String[] iSpectralElements)
    {
        String[] lOldValue = fSpectralElements;
        fSpectralElements = iSpectralElements;
        fSpectralElementsValid = true;
        fChangeSupport.firePropertyChange("spectralElements", lOldValue, fSpectralElements);
    }

    @Override
    public void unsetSpectralElements()
    {
        fSpectralElementsValid = false;
        fChangeSupport.firePropertyChange("spectralElements", null, null);
    }

    @Override
    public void setAlignmentTime(int iAlignmentTime)
    {
        int lOldValue = fAlignmentTime;
        fAlignmentTime = iAlignmentTime;
        fAlignmentTimeValid = true;
        fChangeSupport.firePropertyChange("alignmentTime", lOldValue, fAlignmentTime);
    }

    @Override
    public void unsetAlignmentTime()
    {
        fAlignmentTimeValid = false;
        fChangeSupport.firePropertyChange("alignmentTime", null, null);
    }

    @Override
    public void setPrimPatPos(int iPrimPatPos)
    {
        int lOldValue = fPrimPatPos;
        fPrimPatPos = iPrimPatPos;
        fPrimPatPosValid = true;
        fChangeSupport.firePropertyChange("primPatPos", lOldValue, fPrimPatPos);
    }

    @Override
    public void unsetPrimPatPos()
    {
        fPrimPatPosValid = false;
        fChangeSupport.firePropertyChange("primPatPos", null, null);
    }

    @Override
    public void setSecPatPos(int iSecPatPos)
    {
        int lOldValue = fSecPatPos;
        fSecPatPos = iSecPatPos;
        fSecPatPosValid = true;
        fChangeSupport.firePropertyChange("secPatPos", lOldValue, fSecPatPos);
    }

    @Override
    public void unsetSecPatPos()
    {
        fSecPatPosValid = false;
        fChangeSupport.firePropertyChange("secPatPos", null, null);
    }

    @Override
    public void setActualDuration(double iActualDuration)
    {
        double lOldValue = fActualDuration;
        fActualDuration = iActualDuration;
        fActualDurationValid = true;
        // The event goes out before the copy is touched, so listeners see the new duration while
        // the copy may still hold the old one.
        fChangeSupport.firePropertyChange("actualDuration", lOldValue, fActualDuration);
        // The duration Trans planned (e.g. after an auto-adjust) becomes the Actual Duration of
        // the copy the key names; the planner keeps the display valid while Trans answers.
        TinaContext lContext = getContext();
        // The write-back needs a valid, non-empty key, a context, and an element for that id that
        // is an OpExposureCopy whose actual time is unset or differs when read in Secs. For
        // example, a copy at 120 Secs with a duration of 120.0 is left alone, while one at 90 is
        // set to 120.0. The double comparison is exact. A key that is not a whole number makes
        // Integer.parseInt throw NumberFormatException after the event has fired.
        if (fExposureKeyValid && !"".equals(fExposureKey) && lContext != null
                && lContext.getDocumentElementForId(Integer.parseInt(fExposureKey)) instanceof OpExposureCopy lCopy
                && (lCopy.getActualTime() == null || lCopy.getActualTime().getValueInUnits("Secs") != iActualDuration)) {
            lCopy.setActualTime(iActualDuration);
        }
    }

    @Override
    public void unsetActualDuration()
    {
        // Clearing the duration leaves the copy's actual time as it is; only setActualDuration
        // writes to the copy.
        fActualDurationValid = false;
        fChangeSupport.firePropertyChange("actualDuration", null, null);
    }

    @Override
    public void setScanXi(double iScanXi)
    {
        // The scan values, like the ids, expand, apertures and actual duration, have no element in
        // initializeDomElement or initializeFromDom, so they last only as long as this object.
        double lOldValue = fScanXi;
        fScanXi = iScanXi;
        fScanXiValid = true;
        fChangeSupport.firePropertyChange("scanXi", lOldValue, fScanXi);
    }

    @Override
    public void unsetScanXi()
    {
        fScanXiValid = false;
        fChangeSupport.firePropertyChange("scanXi", null, null);
    }

    @Override
    public void setScanYi(double iScanYi)
    {
        double lOldValue = fScanYi;
        fScanYi = iScanYi;
        fScanYiValid = true;
        fChangeSupport.firePropertyChange("scanYi", lOldValue, fScanYi);
    }

    @Override
    public void unsetScanYi()
    {
        fScanYiValid = false;
        fChangeSupport.firePropertyChange("scanYi", null, null);
    }

    @Override
    public void setScanXf(double iScanXf)
    {
        double lOldValue = fScanXf;
        fScanXf = iScanXf;
        fScanXfValid = true;
        fChangeSupport.firePropertyChange("scanXf", lOldValue, fScanXf);
    }

    @Override
    public void unsetScanXf()
    {
        fScanXfValid = false;
        fChangeSupport.firePropertyChange("scanXf", null, null);
    }

    @Override
    public void setScanYf(double iScanYf)
    {
        double lOldValue = fScanYf;
        fScanYf = iScanYf;
        fScanYfValid = true;
        fChangeSupport.firePropertyChange("scanYf", lOldValue, fScanYf);
    }

    @Override
    public void unsetScanYf()
    {
        fScanYfValid = false;
        fChangeSupport.firePropertyChange("scanYf", null, null);
    }

    @Override
    public void setScanLength(double iScanLength)
    {
        double lOldValue = fScanLength;
        fScanLength = iScanLength;
        fScanLengthValid = true;
        fChangeSupport.firePropertyChange("scanLength", lOldValue, fScanLength);
    }

    @Override
    public void unsetScanLength()
    {
        fScanLengthValid = false;
        fChangeSupport.firePropertyChange("scanLength", null, null);
    }

    @Override
    public void setScanSeparation(double iScanSeparation)
    {
        double lOldValue = fScanSeparation;
        fScanSeparation = iScanSeparation;
        fScanSeparationValid = true;
        fChangeSupport.firePropertyChange("scanSeparation", lOldValue, fScanSeparation);
    }

    @Override
    public void unsetScanSeparation()
    {
        fScanSeparationValid = false;
        fChangeSupport.firePropertyChange("scanSeparation", null, null);
    }

    @Override
    public void setScanDirection(String iScanDirection)
    {
        String lOldValue = fScanDirection;
        fScanDirection = iScanDirection;
        fScanDirectionValid = true;
        fChangeSupport.firePropertyChange("scanDirection", lOldValue, fScanDirection);
    }

    @Override
    public void unsetScanDirection()
    {
        fScanDirectionValid = false;
        fChangeSupport.firePropertyChange("scanDirection", null, null);
    }

    @Override
    public int alBegin()
    {
        // Each name is an overloaded pair: no argument reads the value and one int writes it, with
        // no event and no valid flag.
        return fAlBegin;
    }

    @Override
    public void alBegin(int iAlBegin)
    {
        fAlBegin = iAlBegin;
    }

    @Override
    public int alEnd()
    {
        return fAlEnd;
    }

    @Override
    public void alEnd(int iAlEnd)
    {
        fAlEnd = iAlEnd;
    }

    @Override
    public int endOverhead()
    {
        return fEndOverhead;
    }

    @Override
    public void endOverhead(int iEndOverhead)
    {
        fEndOverhead = iEndOverhead;
    }

    /** The list form of setFeature, as lists arrive from Trans. */
    public void setFeature(List<String> iFeature)
    {
        // An empty list gives an empty array that setFeature still marks valid. A null list throws
        // NullPointerException before anything is changed.
        setFeature(iFeature.toArray(new String[0]));
    }

    public void setApertures(List<String> iApertures)
    {
        setApertures(iApertures.toArray(new String[0]));
    }

    public void setSpectralElements(List<String> iSpectralElements)
    {
        // An empty list is stored and flagged, but getSpectralElementsValid still reports false
        // for it because its length test fails.
        setSpectralElements(iSpectralElements.toArray(new String[0]));
    }

    /** The object id (as text) of the exposure copy this member shows; "" when not known. */
    public String getExposureKey()
    {
        // The key is returned whatever its flag says, so after unsetExposureKey the old key is
        // still returned here.
        return fExposureKey;
    }

    public int getExposureNum()
    {
        // Like most getters here, this returns the field without checking its flag, giving 0
        // before the first set and the last value after an unset.
        return fExposureNum;
    }

    public double getExposureTime()
    {
        return fExposureTime;
    }

    public String[] getFeature()
    {
        // Unlike the other getters, this one checks the flag and returns null when the features
        // are unset.
        return fFeatureValid ? fFeature : null;
    }

    public boolean splitNumValid()
    {
        return fSplitNumValid;
    }

    public int getSplitNum()
    {
        // Check splitNumValid first, since an unset number reads as 0 or as a value that has since
        // been cleared.
        return fSplitNum;
    }

    public boolean copyNumValid()
    {
        return fCopyNumValid;
    }

    public int getCopyNum()
    {
        return fCopyNum;
    }

    public boolean primPatPosValid()
    {
        return fPrimPatPosValid;
    }

    public int getPrimPatPos()
    {
        return fPrimPatPos;
    }

    public boolean secPatPosValid()
    {
        return fSecPatPosValid;
    }

    public int getSecPatPos()
    {
        return fSecPatPos;
    }

    public boolean getConfigValid()
    {
        // Read this flag before getConfig, because getConfig returns the last stored text even
        // after unsetConfig.
        return fConfigValid;
    }

    public String getConfig()
    {
        return fConfig;
    }

    public boolean getOpmodeValid()
    {
        return fOpmodeValid;
    }

    public String getOpmode()
    {
        return fOpmode;
    }

    public boolean getSpectralElementsValid()
    {
        // Valid needs the flag, a non-null array and at least one element. Unset, null and empty
        // arrays all count as not valid.
        return fSpectralElementsValid && fSpectralElements != null && fSpectralElements.length > 0;
    }

    public String[] getSpectralElements()
    {
        return fSpectralElements;
    }

    public boolean getWavelengthValid()
    {
        return fWavelengthValid;
    }

    public double getWavelength()
    {
        // The wavelength is returned whatever its flag says; getWavelengthValid tells whether it
        // was set.
        return fWavelength;
    }

    /** The selection context of the tool, through the visit holding this member. */
    public TinaContext getContext()
    {
        // fContainer comes from OrbitMemberImpl, and setActualDuration checks the returned context
        // for null before using it.
        return fContainer.getContext();
    }

    @Override
    public void initializeFromDom(Element iElement)
    {
        // The base class reads its own part first. Each child that is present is then parsed and
        // passed to its setter, so it becomes valid and fires a change, while absent children
        // leave their value and flag untouched. Numbers are trimmed before parsing. Non-numeric
        // text throws NumberFormatException and stops the load, leaving the values already read in
        // place.
        super.initializeFromDom(iElement);
        // lValue is reused for each child in turn, and the assignment inside each test both
        // fetches the text and checks it for null.
        String lValue;
        if ((lValue = iElement.getChildText("exposureKey")) != null) setExposureKey(lValue);
        if ((lValue = iElement.getChildText("exposureNum")) != null) setExposureNum(Integer.parseInt(lValue.trim()));
        if ((lValue = iElement.getChildText("exposureTime")) != null) setExposureTime(Double.parseDouble(lValue.trim()));
        if ((lValue = iElement.getChildText("splitNum")) != null) setSplitNum(Integer.parseInt(lValue.trim()));
        if ((lValue = iElement.getChildText("copyNum")) != null) setCopyNum(Integer.parseInt(lValue.trim()));
        if ((lValue = iElement.getChildText("primPatPos")) != null) setPrimPatPos(Integer.parseInt(lValue.trim()));
        if ((lValue = iElement.getChildText("secPatPos")) != null) setSecPatPos(Integer.parseInt(lValue.trim()));
        // The element is named targetName although the property is target, and
        // initializeDomElement writes the same name.
        if ((lValue = iElement.getChildText("targetName")) != null) setTarget(lValue);
        if ((lValue = iElement.getChildText("ra")) != null) setRa(Double.parseDouble(lValue.trim()));
        if ((lValue = iElement.getChildText("dec")) != null) setDec(Double.parseDouble(lValue.trim()));
        if ((lValue = iElement.getChildText("config")) != null) setConfig(lValue);
        if ((lValue = iElement.getChildText("opmode")) != null) setOpmode(lValue);
        if ((lValue = iElement.getChildText("wavelength")) != null) setWavelength(Double.parseDouble(lValue.trim()));
        if ((lValue = iElement.getChildText("alignmentTime")) != null) setAlignmentTime(Integer.parseInt(lValue.trim()));
        // Lists come from the texts of all children of the element, whatever their names. For
        // example, features holding two item children with texts A and B gives the array {"A",
        // "B"}.
        if (iElement.getChild("spectralElements") != null) setSpectralElements(childTexts(iElement.getChild("spectralElements")));
        if (iElement.getChild("features") != null) setFeature(childTexts(iElement.getChild("features")));
    }

    @Override
    public void initializeDomElement(Element iElement)
    {
        super.initializeDomElement(iElement);
        // The key is written even when it was never set, as its initial "". The other values
        // appear only while valid, so a value set and then unset is left out although its field
        // still holds it.
        iElement.addContent(new Element("exposureKey").setText(fExposureKey));
        if (fExposureNumValid) iElement.addContent(new Element("exposureNum").setText(String.valueOf(fExposureNum)));
        if (fExposureTimeValid) iElement.addContent(new Element("exposureTime").setText(String.valueOf(fExposureTime)));
        if (fSplitNumValid) iElement.addContent(new Element("splitNum").setText(String.valueOf(fSplitNum)));
        if (fCopyNumValid) iElement.addContent(new Element("copyNum").setText(String.valueOf(fCopyNum)));
        if (fPrimPatPosValid) iElement.addContent(new Element("primPatPos").setText(String.valueOf(fPrimPatPos)));
        if (fSecPatPosValid) iElement.addContent(new Element("secPatPos").setText(String.valueOf(fSecPatPos)));
        if (fTargetValid) iElement.addContent(new Element("targetName").setText(fTarget));
        if (fRaValid) iElement.addContent(new Element("ra").setText(String.valueOf(fRa)));
        if (fDecValid) iElement.addContent(new Element("dec").setText(String.valueOf(fDec)));
        if (fConfigValid) iElement.addContent(new Element("config").setText(fConfig));
        if (fOpmodeValid) iElement.addContent(new Element("opmode").setText(fOpmode));
        if (fWavelengthValid) iElement.addContent(new Element("wavelength").setText(String.valueOf(fWavelength)));
        if (fAlignmentTimeValid) iElement.addContent(new Element("alignmentTime").setText(String.valueOf(fAlignmentTime)));
        // The flag alone guards this write, so a valid empty array gives an element with no items,
        // which reads back as an empty array.
        if (fSpectralElementsValid) iElement.addContent(textsElement("spectralElements", fSpectralElements));
        if (fFeatureValid) iElement.addContent(textsElement("features", fFeature));
    }

    private static String[] childTexts(Element iElement)
    {
        // Child order is kept, so item order survives a write followed by a read.
        return iElement.getChildren().stream().map(Element::getText).toArray(String[]::new);
    }

    private static Element textsElement(String iName, String[] iTexts)
    {
        // Each text becomes an item child in array order, which is the form childTexts reads back.
        Element lElement = new Element(iName);
        for (String lText : iTexts) {
            lElement.addContent(new Element("item").setText(lText));
        }
        return lElement;
    }

    @Override
    public String getTvDescType()
    {
        // A string literal is already interned, so intern returns the same pooled instance and
        // comparisons by == against "exposure" hold.
        return "exposure".intern();
    }

    @Override
    public String toString()
    {
        // The number is printed even when it is not valid, showing 0 or the last value set.
        return "Exposure " + fExposureNum + ":: " + super.toString();
    }
}
