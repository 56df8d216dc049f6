/*
 * Holds one visit's orbit planner results (the currency flag, the orbit and overrun counts and the
 * TIC file text) and writes itself back into the owning visit's tool data from each of its four
 * value setters. The link to the visit comes from setVisit, which
 * HstVisitSpecification.getOpTicData calls when it first hands the object out; until then the
 * setters only change fields. Of the four values, only the currency flag is reported to property
 * change listeners. initializeFromDom and getDomElement turn the same four values into and out of
 * an HstTicData XML element.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTicData;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.jdom2.Element;

/**
 * The orbit planner's results for a visit (the TIC data): whether they are current, the number
 * of orbits and overruns, and Trans' description file. Kept in the visit's tool data, so they are
 * saved with the proposal (HstProposalSpecification registers the XML name); each change stores
 * them again, which marks the proposal changed.
 */
public class HstTicData implements OpTicData, JdomBinding {

    /** The visit tool-data key. */
    public static final String TOOL_DATA_KEY = "TicData";
    public static final String TIC_DATA_CURRENT = "TicDataCurrent";
    public static final String TIC_UPDATE_REQUESTED = "TicUpdateRequested";

    private final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);
    /**
     * Null until setVisit runs; while it is null, store does nothing, so changes stay in this
     * object only.
     */
    private HstVisitSpecification fVisit = null;
    private boolean fTicDataCurrent = false;
    private int fNumOrbits = 0;
    private int fNumOverruns = 0;
    private String fTicFile = null;

    void setVisit(HstVisitSpecification iVisit) {
        fVisit = iVisit;
    }

    @Override
    public OpVisitSpecification getOpVisitSpecification() {
        return fVisit;
    }

    @Override
    public boolean isTicDataCurrent() {
        return fTicDataCurrent;
    }

    @Override
    public void setTicDataCurrent(boolean iCurrent) {
        boolean lOld = fTicDataCurrent;
        fTicDataCurrent = iCurrent;
        // Storing comes before the event, so a listener that reads the visit's tool data sees the
        // new flag; PropertyChangeSupport sends no event when the old and new flags are equal.
        store();
        fChangeSupport.firePropertyChange(TIC_DATA_CURRENT, lOld, iCurrent);
    }

    @Override
    public int getNumOrbits() {
        return fNumOrbits;
    }

    @Override
    public void setNumOrbits(int iNumOrbits) {
        fNumOrbits = iNumOrbits;
        store();
    }

    @Override
    public int getNumOverruns() {
        return fNumOverruns;
    }

    @Override
    public void setNumOverruns(int iNumOverruns) {
        fNumOverruns = iNumOverruns;
        store();
    }

    @Override
    public void setTicFileString(String iTicFile) {
        fTicFile = iTicFile;
        store();
    }

    @Override
    public String getTicDataCurrentPropertyName() {
        return TIC_DATA_CURRENT;
    }

    @Override
    public String getTicUpdateRequestedPropertyName() {
        return TIC_UPDATE_REQUESTED;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener iListener) {
        fChangeSupport.addPropertyChangeListener(iListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener iListener) {
        fChangeSupport.removePropertyChangeListener(iListener);
    }

    private void store() {
        if (fVisit != null) {
            // Puts this same object under TOOL_DATA_KEY again, replacing whatever the visit held
            // under that key.
            fVisit.putToolData(TOOL_DATA_KEY, this);
        }
    }

    @Override
    public void initializeFromDom(Element iElement) {
        fTicDataCurrent = Boolean.parseBoolean(iElement.getChildText("Current"));
        // A missing NumOrbits or NumOverruns child gives parseInt a null, which throws
        // NumberFormatException, as does non-numeric text; a missing Current child parses as
        // false.
        fNumOrbits = Integer.parseInt(iElement.getChildTextTrim("NumOrbits"));
        fNumOverruns = Integer.parseInt(iElement.getChildTextTrim("NumOverruns"));
        // Null when the child is absent, which matches getDomElement writing TicFile only when it
        // is set, so a null file survives a save and reload.
        fTicFile = iElement.getChildText("TicFile");
    }

    @Override
    public Element getDomElement() {
        Element lElement = new Element("HstTicData");
        lElement.addContent(new Element("Current").setText(String.valueOf(fTicDataCurrent)));
        lElement.addContent(new Element("NumOrbits").setText(String.valueOf(fNumOrbits)));
        lElement.addContent(new Element("NumOverruns").setText(String.valueOf(fNumOverruns)));
        if (fTicFile != null) {
            lElement.addContent(new Element("TicFile").setText(fTicFile));
        }
        return lElement;
    }
}
