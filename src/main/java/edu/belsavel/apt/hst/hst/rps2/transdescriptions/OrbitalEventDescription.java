/*
 * Wraps one parsed orbital-event form from a tv-desc file and turns it into a JDOM element for a
 * timeline model. getEventType picks the element name from the type parameter, refining it through
 * the gap, overhead, PCS and SAM helpers using the sub-type or the logsheet id. getDomElement
 * copies selected parameters into child elements. getOrbitNumber, getStartOffset, getDuration and
 * getMaxVisibility supply the integers TransDescriptionFile uses to lay out each orbit's unused
 * visibility. Every value is read fresh from the form on each call.
 */
package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;

import org.jdom2.Element;

/**
 * Class responsible for accessing OrbitMember forms for a timetag visit
 * description.
 * 
 */
public class OrbitalEventDescription implements TransDescription
{
    /**
     * TransDescriptionFile matches form names against this, ignoring case, to decide which forms
     * become instances of this class.
     */
    public static String NAME = "Orbital-Event-Description";

    private static String ORBIT = "orbit";
    private static String VISIT = "visit";
    private static String EXPOSURE = "exposure";
    private static String TYPE = "type";
    private static String SUBTYPE = "sub-type";
    private static String STARTOFFSET = "start-offset";
    private static String DURATION = "duration";
    private static String EXPTIME = "exp-time";
    private static String LAYER = "layer";
    private static String NOTES = "notes";
    private static String LOGSHEETID = "logsheet-id";
    private static String EXPOSUREID = "exposure-id";
    private static String ALIGNMENTID = "alignment-id";
    private static String OBSETID = "obset-id";
    private static String SUID = "su-id";
    private static String TARGET = "target";
    private static String RA = "ra";
    private static String DEC = "dec";
    private static String CONFIG = "config";
    private static String OPMODE = "opmode";
    private static String APERTURES = "apertures";
    private static String SPECELEMS = "spec-elems";
    private static String ALTIME = "al-time";

    /**
     * The source of every value; set once by the constructor.
     */
    private Form fForm = null;

    public OrbitalEventDescription(Form iOrbitalEventDescriptionForm)
    {
        fForm = iOrbitalEventDescriptionForm;
    }

    /**
     * Produce the JDOM Element for this orbit member, with the properties mapped
     * to what the timeline model expects
     */
    public Element getDomElement()
    {
        // The event type becomes the element's tag name; for example, type pcs-acq with sub-type
        // acq gives OrbitMemberPcsAcq.
        String lEventType = getEventType();
        Element lElement = new Element(lEventType);
        Object lParm;
        // Child elements follow a fixed order, and each is added only when its parameter is
        // present, except duration and layer, which are always written.
        lParm = this.getParameterValue(OrbitalEventDescription.STARTOFFSET);
        if (lParm != null)
            lElement.addContent((new Element("startTime")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.DURATION);
        // A missing duration is written as 50, so the element always carries one.
        if (lParm == null)
            lElement.addContent((new Element("duration")).setText("50"));
        else
            lElement.addContent((new Element("duration")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.EXPTIME);
        if (lParm != null)
            lElement.addContent((new Element("exposureTime")).setText(lParm.toString()));
        // The orbit number is written unchanged as the timeline row.
        lParm = this.getParameterValue(OrbitalEventDescription.ORBIT);
        if (lParm != null)
            lElement.addContent((new Element("timeLineRow")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.LAYER);
        // Layer is forced to 0 when it is missing or when the event type is OrbitMemberDump.
        if (lParm != null && lEventType != "OrbitMemberDump")
            lElement.addContent((new Element("layer")).setText(lParm.toString()));
        else
            lElement.addContent((new Element("layer")).setText("0"));
        lParm = this.getParameterValue(OrbitalEventDescription.SUBTYPE);
        if (lParm != null)
            lElement.addContent((new Element("subtype")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.EXPOSURE);
        if (lParm != null)
            lElement.addContent((new Element("exposureNum")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.TARGET);
        if (lParm != null)
            lElement.addContent((new Element("targetName")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.RA);
        if (lParm != null)
            lElement.addContent((new Element("ra")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.DEC);
        if (lParm != null)
            lElement.addContent((new Element("dec")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.CONFIG);
        if (lParm != null)
            lElement.addContent((new Element("config")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.OPMODE);
        if (lParm != null)
            lElement.addContent((new Element("opmode")).setText(lParm.toString()));
        lParm = this.getParameterValue(OrbitalEventDescription.ALTIME);
        if (lParm != null)
            lElement.addContent((new Element("alignmentTime")).setText(lParm.toString()));

        return lElement;
    }

    protected String getEventType()
    {
        // Missing or unrecognised types fall back to OrbitMemberExposure; the value is cast to
        // String, so a non-String parameter throws ClassCastException.
        String lType = (String) this.getParameterValue(OrbitalEventDescription.TYPE);
        if ("gap".equals(lType))
            return getGapEventType();
        else if ("exposure".equals(lType))
            return "OrbitMemberExposure";
        else if ("readout".equals(lType))
            return "OrbitMemberReadout";
        else if ("pcs-acq".equals(lType))
            return getPCSEventType();
        else if ("sam".equals(lType))
            return getSamEventType();
        else if ("label".equals(lType))
            return "OrbitMemberLimit";
        else if ("occultation".equals(lType))
            return "OrbitMemberOccultation";
        else
            return "OrbitMemberExposure";
    }

    protected String getSamEventType()
    {
        // Any sub-type containing offset anywhere gives an offset maneuver; anything else,
        // including a missing sub-type, gives a pointing maneuver.
        String lSubType = (String) this.getParameterValue(OrbitalEventDescription.SUBTYPE);

        if (lSubType != null && lSubType.contains("offset"))
            return "OrbitMemberOffsetManeuver";
        else
            return "OrbitMemberPointingManeuver";
    }

    protected String getGapEventType()
    {
        // Checks run in order: exact reconfig, exact Moving Target Tracking, then any sub-type
        // containing overhead; everything else, including a missing sub-type, is a dump, which
        // getDomElement places on layer 0.
        String lSubType = (String) this.getParameterValue(OrbitalEventDescription.SUBTYPE);
        if ("reconfig".equals(lSubType))
            return "OrbitMemberReconfig";
        else if ("Moving Target Tracking".equals(lSubType))
            return "OrbitMemberMovingTargetTracking";

        else if (lSubType != null && lSubType.contains("overhead"))
            return getOverheadEventType();
        else
            return "OrbitMemberDump";
    }

    protected String getOverheadEventType()
    {
        // Logsheet id SETUP gives a setup event, any id ending in HOME gives a home event, and FOM
        // gives a FOM event; other or missing ids give an exposure overhead.
        String lLogsheetID = (String) this.getParameterValue(OrbitalEventDescription.LOGSHEETID);
        if ("SETUP".equals(lLogsheetID))
            return "OrbitMemberSetup";
        else if (lLogsheetID != null && lLogsheetID.endsWith("HOME"))
            return "OrbitMemberHome";
        else if (lLogsheetID != null && lLogsheetID.equals("FOM"))
            return "OrbitMemberFom";
        else
            return "OrbitMemberExposureOverhead";
    }

    protected String getPCSEventType()
    {
        // Only the exact sub-type acq counts as an acquisition; all other values, including none,
        // are treated as a reacquisition.
        String lSubType = (String) this.getParameterValue(OrbitalEventDescription.SUBTYPE);
        if ("acq".equals(lSubType))
            return "OrbitMemberPcsAcq";
        else
            return "OrbitMemberPcsReacq";
    }

    protected int getStartOffset()
    {
        // A missing start offset counts as 0; a non-numeric string throws NumberFormatException.
        String lStart = (String) this.getParameterValue(OrbitalEventDescription.STARTOFFSET);
        return (lStart == null ? 0 : Integer.parseInt(lStart));
    }

    protected int getDuration()
    {
        // Same rule as getStartOffset: a missing value is 0, and a non-numeric one throws
        // NumberFormatException.
        String lDuration = (String) this.getParameterValue(OrbitalEventDescription.DURATION);
        return (lDuration == null ? 0 : Integer.parseInt(lDuration));
    }

    public Object getParameterValue(String iParameterName)
    {
        return fForm.getParameterValue(iParameterName);
    }

    /**
     * Return the orbit number of this orbit member as a integer
     */
    protected int getOrbitNumber()
    {
        String lOrbit = (String) this.getParameterValue(OrbitalEventDescription.ORBIT);
        // A missing orbit defaults to 1, the first orbit; TransDescriptionFile subtracts one from
        // this to index its per-orbit array.
        return (lOrbit == null ? 1 : Integer.parseInt(lOrbit));
    }

    /**
     * Return the latest time of visibility, or 0 if the visibility for this
     * orbit member is not set or is not external target visibility
     */
    protected int getMaxVisibility()
    {
        // Only sub-type external counts; for example, start-offset 100 and duration 3000 give
        // 3100, while any other sub-type gives 0 even when both are set.
        if ("external".equals(this.getParameterValue(SUBTYPE)))
            return this.getStartOffset() + this.getDuration();
        else
            return 0;
    }
}
