/*
 * Represents one orbit-planner diagnostic: a type, text, explanation and severity, plus a source
 * and the visit specification it concerns, held by a containing visit. Each setter stores its
 * value and fires a property-change event under the same names used as XML child tags, so
 * listeners see both DOM loading and direct edits. initializeFromDom and getDomElement convert to
 * and from a JDOM element. buildDiagnostic turns a complete instance into a Diagnostic once
 * setSource and setDiagnosable have been called. Tie and lifecycle calls are delegated to an inner
 * Cobra implementation object.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.cobra.Tie;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerDiagnosticOperations;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitPlannerCobraImpl;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.jdom2.Element;

public class OrbitPlannerDiagnosticImpl implements OrbitPlannerDiagnosticOperations, JdomBinding {

    /**
     * Starts as NONE, so a DOM element without a severity child leaves the diagnostic incomplete
     * for isComplete.
     */
    private Severity fSeverity = Severity.NONE;
    private String fText = null;
    private String fExplanation = null;
    private DiagnosticSource fSource = null;
    private Diagnosable fDiagnosable = null;

    protected String fType = null;
    protected OrbitPlannerVisitImpl fContainer = null;

    private PropertyChangeSupport fChangeSupport;

    public static final String TYPE = "type";
    public static final String TEXT = "text";
    public static final String EXPLANATION = "explanation";
    public static final String SEVERITY = "severity";

    /**
     * Maps integer severity codes 0 to 4 onto Diagnostic levels; callers handle code -1 separately
     * as NONE, and any other value indexes outside the array.
     */
    protected static final Severity[] sSeverityMap = new Severity[5];

    static {
        sSeverityMap[0] = Diagnostic.NONE;
        sSeverityMap[1] = Diagnostic.INFORMATION;
        sSeverityMap[2] = Diagnostic.WARNING;
        sSeverityMap[3] = Diagnostic.ERROR;
        sSeverityMap[4] = Diagnostic.HEALTHSAFETY;
    }

    // ************************* COBRA **************************

    protected class DiagnosticCobraImpl extends OrbitPlannerCobraImpl {
    }

    // Create the Cobra impl
    protected OrbitPlannerCobraImpl fCobraImpl = new DiagnosticCobraImpl();

    // ************************* CONSTRUCTORS **************************

    public OrbitPlannerDiagnosticImpl(OrbitPlannerVisitImpl iContainer) {
        fContainer = iContainer;
        fChangeSupport = new PropertyChangeSupport(this);
    }

    public OrbitPlannerDiagnosticImpl(OrbitPlannerVisitImpl iContainer, Element iElement) {
        // Delegating first creates the change support, which the setters called by
        // initializeFromDom need before they can fire events.
        this(iContainer);
        this.initializeFromDom(iElement);
    }

    // ************************* JDOM I/O **************************

    public void initializeFromDom(Element iElement) {
        // getChildText yields null for a missing child, so an absent tag sets the corresponding
        // field to null rather than leaving it unchanged.
        this.setType(iElement.getChildText(TYPE));
        this.setText(iElement.getChildText(TEXT));
        this.setExplanation(iElement.getChildText(EXPLANATION));
        String lValue = iElement.getChildText(SEVERITY);
        if (lValue != null) {
            try {
                int lSev = Integer.parseInt(lValue);
                // For example "3" selects sSeverityMap[3], which is Diagnostic.ERROR, and "-1"
                // gives NONE; non-numeric text is logged and leaves the severity unchanged, while
                // only NumberFormatException is caught, so a number outside -1 to 4 throws from
                // the array access.
                this.setSeverity((lSev == -1) ? Severity.NONE : sSeverityMap[lSev]);
            } catch (NumberFormatException e) {
                MessageLogger.getInstance().writeError(Opms.getSource(),
                        "Invalid severity property in OrbitPlannerDiagnosticImpl.initializeFromDom()");
            }
        }
    }

    public Element getDomElement() {
        // The root tag is the runtime class's fully qualified name, so a subclass writes an
        // element named after itself.
        Element lElement = new Element(this.getClass().getName());
        this.initializeDomElement(lElement);
        return lElement;
    }

    /**
     * Protected so subclasses can call it and add further children to the same element after these
     * four.
     */
    protected void initializeDomElement(Element iElement) {
        Element lNewElement = new Element(TYPE);
        lNewElement.setText(this.getType());
        iElement.addContent(lNewElement);

        lNewElement = new Element(TEXT);
        lNewElement.setText(this.getText());
        iElement.addContent(lNewElement);

        lNewElement = new Element(EXPLANATION);
        lNewElement.setText(this.getExplanation());
        iElement.addContent(lNewElement);

        lNewElement = new Element(SEVERITY);
        lNewElement.setText(this.getSeverity().toString());
        iElement.addContent(lNewElement);
    }

    // ************************* MODEL INTERFACE **************************

    String getText() {
        return fText;
    }

    Severity getSeverity() {
        return fSeverity;
    }

    String getExplanation() {
        return fExplanation;
    }

    public void setType(String iType) {
        try {
            String lOldValue = fType;
            fType = iType;
            fChangeSupport.firePropertyChange(TYPE, lOldValue, iType);
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    public String getType() {
        return fType;
    }

    public void setText(String iText) {
        try {
            String lOldValue = this.getText();
            String lNewValue = iText;
            fText = lNewValue;
            fChangeSupport.firePropertyChange(TEXT, lOldValue, lNewValue);
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    public void setExplanation(String iExplanation) {
        try {
            String lOldValue = this.getExplanation();
            // Leading and trailing whitespace is trimmed from the stored value; a null argument
            // stays null.
            fExplanation = (iExplanation == null) ? null : iExplanation.trim();
            if (fChangeSupport != null) {
                fChangeSupport.firePropertyChange(EXPLANATION, lOldValue, iExplanation);
            }
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    public void setSeverity(Severity iSeverity) {
        try {
            Severity lOldValue = this.getSeverity();
            Severity lNewValue = iSeverity;
            fSeverity = lNewValue;
            // PropertyChangeSupport skips the event when old and new values are equal and
            // non-null, so setting the same severity twice notifies listeners once.
            fChangeSupport.firePropertyChange(SEVERITY, lOldValue, lNewValue);
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    public void setSeverity(int iSeverity) {
        // Uses the same code convention as the DOM reader: -1 means NONE, and 0 to 4 index
        // sSeverityMap.
        this.setSeverity((iSeverity == -1) ? Severity.NONE : sSeverityMap[iSeverity]);
    }

    public void addPropertyChangeListener(PropertyChangeListener iListener) {
        fChangeSupport.addPropertyChangeListener(iListener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener iListener) {
        fChangeSupport.addPropertyChangeListener(propertyName, iListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener iListener) {
        fChangeSupport.removePropertyChangeListener(iListener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener iListener) {
        fChangeSupport.removePropertyChangeListener(propertyName, iListener);
    }

    public void deleteThis() {
        if (fContainer != null) {
            try {
                // The container removes this diagnostic; any exception is printed rather than
                // propagated, and a detached diagnostic does nothing here.
                fContainer.removeFromContainer(this);
            } catch (Exception e) {
                System.err.println("Exception deleting OrbitPlannerDiagnostic:");
                e.printStackTrace();
            }
        }
    }

    public void detach() {
        fContainer = null;
        // Replacing the change support discards every listener registered so far, so listeners
        // must be added again after detaching.
        fChangeSupport = new PropertyChangeSupport(this);
    }

    // ************************* ACCESSORS **************************

    protected boolean isComplete() {
        // Complete means text, explanation, a severity other than NONE and a source are all set;
        // the type is not required.
        return ((getText() != null) && (getExplanation() != null) && (getSeverity() != Severity.NONE) && (getSource() != null));
    }

    private DiagnosticSource getSource() {
        return fSource;
    }

    // ************************* COBRA **************************

    public void setTie(Tie iTie) {
        // Tie state lives in the DiagnosticCobraImpl created with this object, and every Cobra
        // call goes through it.
        fCobraImpl.setTie(iTie);
    }

    public Tie getTie() {
        return fCobraImpl.getTie();
    }

    public boolean isCobraAlive() {
        return fCobraImpl.isCobraAlive();
    }

    public void cleanup() {
        fCobraImpl.cleanup();
    }

    // ************************* MISCELLANEOUS METHODS **************************

    String getSeverityString() {
        return Diagnostic.getSeverityString(getSeverity());
    }

    public String toDGString() {
        return getSeverityString() + " " + getType();
    }

    public String longDgHTML() {
        // Produces the severity word in bold, the type in italics, then text and explanation
        // separated by blank lines; null fields are appended as the string "null".
        StringBuffer lHtmlBuilder = new StringBuffer();
        lHtmlBuilder.append("<B>");
        lHtmlBuilder.append(getSeverityString());
        lHtmlBuilder.append("</B> <I>");
        lHtmlBuilder.append(getType());
        lHtmlBuilder.append("</I><BR><BR>");
        lHtmlBuilder.append(getText());
        lHtmlBuilder.append("<BR><BR>");
        lHtmlBuilder.append(getExplanation());
        return lHtmlBuilder.toString();
    }

    public void setDiagnosable(OpVisitSpecification fVisitSpec) {
        fDiagnosable = fVisitSpec;
    }

    public Diagnostic buildDiagnostic() {
        // The assertion runs only when assertions are enabled; otherwise incomplete fields are
        // passed through as they are.
        assert isComplete();

        // The diagnosable is whatever setDiagnosable last stored, and the type is not passed into
        // the Diagnostic.
        return new Diagnostic(getSource(), fDiagnosable, fSeverity, fText, fExplanation);
    }

    public void setSource(DiagnosticSource diagnosticSource) {
        fSource = diagnosticSource;
    }

}
