package edu.belsavel.orbitplanner;

import edu.belsavel.hst.orbitplanner.OrbitPlannerVisitImpl;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOperations;
import edu.belsavel.utilities.jdombinding.JdomBinding;
import edu.belsavel.utilities.timeline.TimeLineNodeModel;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

/**
 * Base for items placed on an orbit timeline: a start offset and duration in seconds within an
 * orbit, plus an optional layer, subtype and notes, each with its own validity flag. Setters
 * report changes through fChangeSupport.
 */
public abstract class OrbitMemberImpl extends OrbitPlannerCobraImpl implements
        OrbitMemberOperations, TimeLineNodeModel, JdomBinding {
    /* ------------------------------------------------------------ */
    public static final String SUBTYPE_PROPERTY = "subtype";

    public static final String NOTES_PROPERTY = "NotesProperty";

    protected static String XMLNAME = "OrbitMemeberImpl";

    protected int fStartOffset = 0;

    protected int fDuration = 0;

    /**
     * -1 means no orbit has been assigned yet; isValid reports false until one is set.
     */
    protected int fOrbitNumber = -1;

    protected int fLayer = 0;

    protected PropertyChangeSupport fChangeSupport;

    private boolean fFirstInContinuation = false;

    private boolean fShowFirstInContinuation = true;

    protected String fSubtype;

    protected boolean fSubtypeValid = false;

    protected String[] fNotes = null;

    protected boolean fNotesValid = false;

    /**
     * While false, getLayer returns 0 and the layer is left out of the scheduling description.
     */
    protected boolean fLayerValid = false;

    protected OrbitPlannerContainer fContainer = null;

    /* ------------------------------------------------------------ */
    /** Constructors - these are only called by subclasses. */

    public OrbitMemberImpl(OrbitPlannerContainer iContainer) {
        MessageLogger.getInstance().writeDebug(Opms.getSource(),
                "Creating OrbitMember of type: " + this.getClass());
        fContainer = iContainer;
        fChangeSupport = new PropertyChangeSupport(this);
    }

    // Constructor for those initialized from a DOM root.
    public OrbitMemberImpl(OrbitPlannerContainer iContainer, Element iElement) {
        this(iContainer);
        initializeFromDom(iElement);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /* ------------------------------------------------------------ */
    @Override
    public void cleanup() {
        super.cleanup();
    }

    /* ------------------------------------------------------------ */
    /** Initialize an OrbitMemberImpl from a DOM tree root */
    public void initializeFromDom(Element iElement) {
        // Each field is parsed on its own. A missing child keeps the current value, and an
        // unparsable one is logged and keeps it too.
        String lValue;

        lValue = iElement.getChildText("startTime");
        if (lValue != null) {
            try {
                fStartOffset = Integer.parseInt(lValue);
            } catch (NumberFormatException e) {
                MessageLogger.getInstance().writeError(Opms.getSource(),
                        "Invalid startTime property in OrbitMemberImpl.initializeFromDom()");
            }
        }

        lValue = iElement.getChildText("duration");
        if (lValue != null) {
            try {
                fDuration = Integer.parseInt(lValue);
            } catch (NumberFormatException e) {
                MessageLogger
                        .getInstance()
                        .writeError(Opms.getSource(),
                                "Invalid duration property in OrbitMemberImpl.initializeFromDom()");
            }
        }

        lValue = iElement.getChildText("timeLineRow");
        if (lValue != null) {
            try {
                fOrbitNumber = Integer.parseInt(lValue);
            } catch (NumberFormatException e) {
                MessageLogger
                        .getInstance()
                        .writeError(Opms.getSource(),
                                "Invalid timeLineRow property in OrbitMemberImpl.initializeFromDom()");
            }
        }

        lValue = iElement.getChildText("layer");
        if (lValue != null) {
            try {
                fLayer = Integer.parseInt(lValue);
                // Only a successfully parsed layer marks the layer valid.
                fLayerValid = true;
            } catch (NumberFormatException e) {
                MessageLogger
                        .getInstance()
                        .writeError(Opms.getSource(),
                                "Invalid layer property in OrbitMemberImpl.initializeFromDom()");
            }
        }

        // The subtype only applies to observations, but it is parsed at this
        // level so the same set/get methods can be used for all subtypes;
        // observations access it via setSubtype / getSubtype.
        lValue = iElement.getChildText(SUBTYPE_PROPERTY);
        if (lValue != null) {
            fSubtype = lValue;
            fSubtypeValid = true;
        }

        /*
         * process notes here since I want subclasses to have access to them
         * without imp'ing there own code to do it
         */
        // create an array of the notes
        Element lSubElement = iElement.getChild(NOTES_PROPERTY);

        // An absent or empty notes element leaves the existing notes untouched. Every child is
        // taken as a note, whatever its tag name.
        if (lSubElement != null) {
            List lChildren = lSubElement.getChildren();

            if (lChildren.size() > 0) {
                fNotes = new String[lChildren.size()];
                Iterator lIter = lChildren.iterator();
                Element lChildElement;
                for (int i = 0; lIter.hasNext(); i++) {
                    lChildElement = (Element) lIter.next();
                    fNotes[i] = lChildElement.getText();
                }
                fNotesValid = true;
            }
        }
    }

    /* ------------------------------------------------------------ */
    /**
     * Builds a JDom element based on this OrbitMember.<br>
     * The element's tag name will be this object's type. Any subclass wishing
     * to load this object from JDom will need to have that tag name.
     */

    public Element getDomElement() {
        // The tag is the simple class name minus its last four characters, so
        // edu.belsavel.orbitplanner.FooImpl gives Foo. This relies on subclass names ending in Impl.
        String lClassName = this.getClass().getName();
        int lBegin = lClassName.lastIndexOf('.') + 1;
        int lEnd = lClassName.length() - 4; // subtract "Impl"
        lClassName = lClassName.substring(lBegin, lEnd);
        Element lElement = new Element(lClassName);

        initializeDomElement(lElement);
        return lElement;
    }

    /* ------------------------------------------------------------ */
    /** Builds a JDom element from this class. */
    public void initializeDomElement(Element iElement) {
        Element lNewElement;

        lNewElement = new Element("startTime");
        lNewElement.setText(String.valueOf(getStartTimeInRow()));
        iElement.addContent(lNewElement);

        lNewElement = new Element("duration");
        lNewElement.setText(String.valueOf(getDuration()));
        iElement.addContent(lNewElement);

        lNewElement = new Element("timeLineRow");
        lNewElement.setText(String.valueOf(orbitNumber()));
        iElement.addContent(lNewElement);

        // Written even when the layer is unset, as 0. Reading that back marks the layer valid with
        // value 0.
        lNewElement = new Element("layer");
        lNewElement.setText(String.valueOf(getLayer()));
        iElement.addContent(lNewElement);

        if (fSubtypeValid) {
            lNewElement = new Element(SUBTYPE_PROPERTY);
            lNewElement.setText(getSubtype());
            iElement.addContent(lNewElement);
        }

        // add notes subelement if "fNotes" is valid
        if (getNotesValid() == true) {
            lNewElement = new Element(NOTES_PROPERTY);
            for (int i = 0; i < fNotes.length; i++) {
                lNewElement.addContent(new Element("note").setText(fNotes[i]));
            }
            iElement.addContent(lNewElement);
        }
    }

    /* ------------------------------------------------------------ */
    public void duration(int iDuration) {
        // Listener exceptions are printed and swallowed, so the new value stays set. No event is
        // sent when the value is unchanged.
        int lOldValue = fDuration;
        fDuration = iDuration;
        try {
            fChangeSupport.firePropertyChange("duration", lOldValue, fDuration);
        } catch (Exception e) {
            System.err.println("Exception setting duration for " + this);
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------ */
    public int duration() {
        return fDuration;
    }

    /* ------------------------------------------------------------ */
    /** Set the start offset from the beginning of the orbit */
    public void startOffset(int iStartOffset) {
        int lOldValue = fStartOffset;
        fStartOffset = iStartOffset;

        // always broadcast the change
        try {
            fChangeSupport.firePropertyChange("startTime", lOldValue,
                    iStartOffset);
        } catch (Exception e) {
            System.err.print("Exception setting startOffset: ");
            e.printStackTrace();
        }
    }

    public int startOffset() {
        return fStartOffset;
    }

    /* ------------------------------------------------------------ */
    /** Set the orbit number */
    public void setOrbitNumber(int iOrbitNumber) {
        int iOldValue = fOrbitNumber;
        fOrbitNumber = iOrbitNumber;

        try {
            fChangeSupport.firePropertyChange("timeLineRow", iOldValue,
                    fOrbitNumber);
        } catch (Exception e) {
            System.err.print("Exception setting orbit number: ");
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------ */
    protected int orbitNumber() {
        return fOrbitNumber;
    }

    /* ------------------------------------------------------------ */
    public boolean isValid() {
        if (fOrbitNumber == -1) {
            return false;
        } else {
            return true;
        }
    }

    /* ------------------------------------------------------------ */
    public void deleteThis() {
        if (fContainer != null) {
            try {
                fContainer.removeFromContainer(this);
            } catch (Exception e) {
                System.err.println("Exception deleting orbit member:");
                e.printStackTrace();
            }
        }
    }

    /* ------------------------------------------------------------ */
    public void setNotes(String[] iNotes) {
        // A null array marks the notes invalid, and any non-null array marks them valid. The array
        // is kept by reference.
        String[] lOldValue = fNotes;
        fNotes = iNotes;

        if (fNotes == null) {
            fNotesValid = false;
        } else {
            fNotesValid = true;
        }

        try {
            fChangeSupport.firePropertyChange(NOTES_PROPERTY, lOldValue, fNotes);
        } catch (Exception e) {
            System.err.println("Exception setting notes for " + this);
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------ */
    public void unsetNotes() {
        String[] lOldValue = fNotes;
        fNotesValid = false;
        fNotes = null;
        try {
            fChangeSupport
                    .firePropertyChange(NOTES_PROPERTY, lOldValue, null);
        } catch (Exception e) {
            System.err.println("Exception unsetting notes for " + this);
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------ */
    public boolean getNotesValid() {
        return fNotesValid;
    }

    /* ------------------------------------------------------------ */
    public String[] getNotes() {
        return fNotes;
    }

    /* ------------------------------------------------------------ */
    public void setLayer(int iLayer) {
        int lOldValue = fLayer;
        fLayer = iLayer;
        fLayerValid = true;

        try {
            fChangeSupport.firePropertyChange("layer", lOldValue, fLayer);
        } catch (Exception e) {
            System.err.println("Exception in setLayer");
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------ */
    public void unsetLayer() {
        // Keeps fLayer and sends no change event; only the validity flag drops.
        fLayerValid = false;
    }

    /* ------------------------------------------------------------ */
    public int getLayer() {
        if (fLayerValid) {
            return fLayer;
        } else {
            return 0;
        }
    }

    /* ------------------------------------------------------------ */
    public void setSubtype(String iSubtype) {
        String oldValue = fSubtype;
        fSubtype = iSubtype;
        fSubtypeValid = true;
        // Unlike the setters above, an exception from a listener reaches the caller here.
        fChangeSupport.firePropertyChange(SUBTYPE_PROPERTY, oldValue, iSubtype);
    }

    /* ------------------------------------------------------------ */
    // returns null if fSubtype isn't valid
    public String getSubtype() {
        if (fSubtypeValid) {
            return fSubtype;
        } else {
            return null;
        }
    }

    /* ------------------------------------------------------------ */
    public void unsetSubtype() {
        // The old subtype stays stored, but getSubtype returns null until a subtype is set again.
        String oldValue = fSubtype;
        fSubtypeValid = false;
        fChangeSupport.firePropertyChange(SUBTYPE_PROPERTY, oldValue, null);
    }

    /* ------------------------------------------------------------ */
    @Override
    public String toString() {
        String lReturnString = "";
        DecimalFormat lFormat = new DecimalFormat();
        lFormat.setMinimumIntegerDigits(2);

        lReturnString = lReturnString + "startOffset: "
                + toMinSecString(fStartOffset) + " (" + fStartOffset
                + "), duration: " + toMinSecString(fDuration) + " ("
                + fDuration + ")\n";
        return lReturnString;
    }

    /* ------------------------------------------------------------ */
    /**
     * Converts secs seconds to m:ss
     */
    public static String toMinSecString(int secs) {
        return toMinSecString(secs * 1.0);
    }

    public static String toMinSecString(double iSecs) {

        DecimalFormat iFormat = new DecimalFormat();
        iFormat.setMinimumIntegerDigits(2);

        // The sign is written first and minutes come from the absolute value, truncated. Seconds get
        // at least two integer digits and up to three decimals: 125 gives 2:05, 125.5 gives
        // 2:05.5, -65 gives -1:05.
        return (iSecs < 0 ? "-" : "") + ((int) Math.abs(iSecs) / 60) + ":"
                + iFormat.format(Math.abs((iSecs % 60.0)));
    }

    /* ------------------------------------------------------------ */
    /**
     * Returns a String to be used in scheduling to describe this orbit member
     */
    public String getTVDescString(final String iVisitId, final String iNewLine) {
        String iRetVal = "";
        // Requires the container to be an OrbitPlannerVisitImpl. Its orbit duration is measured in
        // the same units as the offsets.
        int lOrbitDuration = ((OrbitPlannerVisitImpl) fContainer)
                .orbitDuration();
        int lOrbit = fOrbitNumber;
        int iOffset = getTVDescAdjustedStartOffset();
        int iDur = getTVDescAdjustedDuration();

        // Orbit 0 is mapped onto orbit 1 with the offset moved back one orbit length. With a
        // 3000-second orbit, offset 2800 becomes -200.
        if (lOrbit == 0) {
            lOrbit = 1;
            iOffset -= lOrbitDuration;
        }

        // A negative offset is clipped to 0 and the cut part is taken off the duration: offset
        // -200 with duration 500 becomes offset 0, duration 300. If the duration ends up negative,
        // the loop below never runs and an empty string is returned.
        if (iOffset < 0) {
            iDur = iDur + iOffset;
            iOffset = 0;
        }

        // Moves whole orbits out of the offset: offset 7000 with a 3000 orbit adds two orbits and
        // leaves offset 1000. An offset exactly equal to the orbit length moves to the next orbit
        // when the duration is positive.
        if (iOffset > lOrbitDuration || (iOffset == lOrbitDuration && iDur > 0)) {
            lOrbit = lOrbit + (iOffset / lOrbitDuration);
            iOffset = iOffset % lOrbitDuration;
        }

        // A zero-length event still produces one description.
        if (iDur == 0) {
            iRetVal = iRetVal
                    + getTVDescForm(iVisitId, lOrbit, iOffset, iDur, iNewLine);
        } else {
            int startOrbit = lOrbit; // remember the starting orbit
            int remainingDur = iDur; // initialize remaining dur.
            // Loop until all of this element is accounted for, one event per orbit.
            while (remainingDur > 0) {
                // Splits the event at the orbit end. Offset 2500 and duration 1000 in a 3000 orbit
                // give 500 in this orbit and 500 from offset 0 of the next. The loop stops once a
                // piece fits, because remainingDur is then zero or below.
                remainingDur = (iOffset + iDur) - lOrbitDuration;
                if (remainingDur > 0) {
                    iDur = iDur - remainingDur;
                }
                // Pieces after the first are separated by a newline.
                if (lOrbit > startOrbit) {
                    iRetVal += "\n";
                }
                iRetVal = iRetVal
                        + getTVDescForm(iVisitId, lOrbit, iOffset, iDur,
                                iNewLine);

                lOrbit = lOrbit + 1;
                iOffset = 0;
                iDur = remainingDur;
            }
        }
        return iRetVal;
    }

    /**
     * Builds one parenthesised record. The sub-type, notes and layer lines appear only when their
     * flags are set.
     */
    protected String getTVDescForm(String iVisitId, int iOrbit, int iOffset,
            int iDur, String iNewLine) {
        String lRetVal = "";

        lRetVal = lRetVal + "(Orbital-Event-Description ";
        lRetVal = lRetVal + iNewLine + " :orbit " + iOrbit;
        lRetVal = lRetVal + iNewLine + " :visit " + quoted(iVisitId);
        lRetVal = lRetVal + iNewLine + " :type " + quoted(getTvDescType());
        if (fSubtypeValid) {
            lRetVal = lRetVal + iNewLine + " :sub-type " + quoted(fSubtype);
        }
        lRetVal = lRetVal + iNewLine + " :start-offset " + iOffset;
        lRetVal = lRetVal + iNewLine + " :duration " + iDur;

        // print notes, if valid
        if (fNotesValid && fNotes.length > 0) {
            // Notes are written as '("first" "second" ...). An empty notes array is left out.
            lRetVal = lRetVal + iNewLine + " :notes " + '\'' + "(" + quoted(fNotes[0]);
            for (int i = 1; i < fNotes.length; i++) {
                lRetVal = lRetVal + " " + quoted(fNotes[i]);
            }
            lRetVal = lRetVal + ")";
        }

        // print layer, if set
        if (fLayerValid) {
            lRetVal = lRetVal + iNewLine + " :layer " + fLayer;
        }

        // close the expression
        lRetVal = lRetVal + iNewLine + " )" + iNewLine;
        return lRetVal;
    }// end getTVDescForm

    public abstract String getTvDescType();

    /* ------------------------------------------------------------ */
    /**
     * Returns the passed String as a "quoted" type
     */
    protected String quoted(String s) {
        // Wraps s in double quotes, escaping backslashes and double quotes inside it.
        String lEscaped = (s == null) ? null : s.replace("\\", "\\\\").replace("\"", "\\\"");
        return ("\"" + lEscaped + "\"");
    }

    /* ------------------------------------------------------------ */
    /** Returns the fDuration of the event as it should be scheduled */
    protected int getTVDescAdjustedDuration() {
        // Subclasses override this and getTVDescAdjustedStartOffset to change what is scheduled.
        // The stored values are not affected.
        return fDuration;
    }

    /* ------------------------------------------------------------ */
    /** Returns the startOffset of the event as it should be scheduled */
    protected int getTVDescAdjustedStartOffset() {
        return fStartOffset;
    }

    /* ------------------------------------------------------------ */
    /**
     * Sets whether this member is the first segment in its continuation. Not
     * used in this class. Accessor in order to implement TimeLineNodeModel
     * interface
     * 
     * Throws a property change event when value is set.
     * 
     * @param iFirstInContinuation
     *            new value for property
     */
    public void setFirstInContinuation(boolean iFirstInContinuation) {
        boolean lOldValue = fFirstInContinuation;
        fFirstInContinuation = iFirstInContinuation;

        fChangeSupport.firePropertyChange("FirstInCont", lOldValue,
                fFirstInContinuation);
    }

    /* ------------------------------------------------------------ */
    /**
     * Returns true if this member is the first segment in its continuation
     */
    public boolean getFirstInContinuation() {
        return fFirstInContinuation;
    }

    /* ------------------------------------------------------------ */
    /**
     * Set whether the first in continuation flag should be shown in the view
     * for this member.
     * 
     * @param iShowFirstInContinuation
     *            flag indicating whether first-in-cont should be displayed
     */
    @Override
    public void setShowFirstInContinuation(boolean iShowFirstInContinuation) {
        boolean lOldValue = fShowFirstInContinuation;
        fShowFirstInContinuation = iShowFirstInContinuation;

        fChangeSupport.firePropertyChange("ShowFirstInCont", lOldValue,
                fShowFirstInContinuation);
    }

    /* ------------------------------------------------------------ */
    /**
     * Get whether first in continuation flag be displayed
     * 
     * @return true if first in continuation flag be displayed
     */
    @Override
    public boolean getShowFirstInContinuation() {
        return fShowFirstInContinuation;
    }

    /* ------------------------------------------------------------ */
    public int getDuration() {
        return fDuration;
    }

    /* ------------------------------------------------------------ */
    public int getStartTimeInRow() {
        return fStartOffset;
    }

    /* ------------------------------------------------------------ */
    public int getTimeLineRow() {
        return fOrbitNumber;
    }

    /* ------------------------------------------------------------ */
    public void addPropertyChangeListener(PropertyChangeListener iListener) {
        fChangeSupport.addPropertyChangeListener(iListener);
    }

    /* ------------------------------------------------------------ */
    @Override
    public void addPropertyChangeListener(String iPropertyName,
            PropertyChangeListener iListener) {
        fChangeSupport.addPropertyChangeListener(iPropertyName, iListener);
    }

    /* ------------------------------------------------------------ */
    public void removePropertyChangeListener(PropertyChangeListener iListener) {
        fChangeSupport.removePropertyChangeListener(iListener);
    }

    /* ------------------------------------------------------------ */
    public void removePropertyChangeListener(String iPropertyName,
            PropertyChangeListener iListener) {
        fChangeSupport.removePropertyChangeListener(iPropertyName, iListener);
    }
}
