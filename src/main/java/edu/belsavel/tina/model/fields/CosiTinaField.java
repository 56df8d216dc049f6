package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiDependency;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.undo.AbstractTinaUndoableEdit;
import edu.belsavel.tina.undo.TinaUndoManager;
import edu.belsavel.tina.util.HelpInfo;
import edu.belsavel.utilities.diagnostics.DiagnosableMapSupport;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Objects;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * The base of the fields: a value whose reads and changes are tracked like a Cosi value, so
 * that constraints reading it re-run when it changes. A constraint of the field keeps its
 * diagnostics: an ERROR when it is required and empty, and an ERROR when its value is not valid
 * ({@link #getInvalidReason}). Subclasses convert the value to and from text.
 */
public abstract class CosiTinaField<T> implements TinaField<T> {

    private static final String SOURCE = "Field";
    private static final String REQUIRED_KEY = "Required";
    private static final String INVALID_KEY = "Invalid";
    private static final String UNPARSABLE_KEY = "Unparsable";

    private final TinaDocumentElement fContainer;
    private final String fName;
    private final CosiDependency fDependency;
    private final CosiBoolean fRequired;
    private final CosiBoolean fEditable = new CosiBoolean(true);
    private final DiagnosableMapSupport fDiagnostics;
    private final PropertyChangeSupport fPropertyChanges = new PropertyChangeSupport(this);
    private volatile T fValue;
    private HelpInfo fHelpInfo;
    private volatile boolean fChecking = false;

    protected CosiTinaField(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        fContainer = iContainer;
        fName = iName;
        fDependency = new CosiDependency(iName);
        fRequired = new CosiBoolean(iRequired);
        fDiagnostics = new DiagnosableMapSupport(iName + " diagnostics");
    }

    /**
     * Starts the field's diagnostic constraint. Called once the field is built: by
     * {@link #getDiagnostics()} or the first change, whichever comes first.
     */
    private void startChecking() {
        if (fChecking) {
            return;
        }
        synchronized (this) {
            if (fChecking) {
                return;
            }
            fChecking = true;
        }
        Propagator.addConstraint(new Constraint(this, "check " + fName) {
            @Override
            public void run() {
                check();
            }
        });
    }

    private void check() {
        T lValue = get();
        DiagnosticManager.ensureDiagnostic(this, REQUIRED_KEY, SOURCE, Severity.ERROR,
                fName + " is required.", "A value must be given for " + fName + ".",
                fRequired.get() && !isSpecified());
        String lReason = isSpecified() ? getInvalidReason(lValue) : null;
        DiagnosticManager.ensureDiagnostic(this, INVALID_KEY, SOURCE, Severity.ERROR,
                fName + ": " + lReason, lReason, lReason != null);
    }

    /**
     * Why the (specified) value is not valid, or null when it is. Subclasses read the Cosi values
     * the answer depends on, so the check re-runs when they change.
     */
    protected String getInvalidReason(T iValue) {
        return null;
    }

    /** The value; a constraint calling this re-runs when it changes. */
    public T get() {
        fDependency.read();
        return fValue;
    }

    /** Gives the field its first value, with no events, edit or change mark. */
    protected void setInitialValue(T iValue) {
        fValue = iValue;
    }

    /** The value, without making the running constraint depend on it. */
    public T getWithoutDependencies() {
        return fValue;
    }

    /**
     * Sets the value. If it differs from the current one, the constraints that read the field
     * re-run, the listeners are told, the document is marked changed, and an undoable edit is
     * recorded (together with the changes the constraints make, as one undo step).
     */
    public void set(T iValue) {
        startChecking();
        removeDiagnostic(UNPARSABLE_KEY);
        T lOld = fValue;
        if (Objects.equals(lOld, iValue)) {
            return;
        }
        TinaDocument lDocument = (fContainer == null) ? null : fContainer.getTinaDocument();
        boolean lRecord = lDocument != null && !lDocument.isLoading();
        if (lRecord) {
            TinaUndoManager.getInstance().beginUpdate("Edit " + fName);
        }
        try {
            fValue = iValue;
            if (lRecord) {
                TinaUndoManager.getInstance().addEdit(new FieldEdit(lDocument, lOld, iValue));
                lDocument.setChanged(true);
            }
            fDependency.changed();
            fPropertyChanges.firePropertyChange(fName, lOld, iValue);
            if (fContainer instanceof AbstractTinaDocumentElement lContainer) {
                lContainer.firePropertyChange(fName, lOld, iValue);
            }
        } finally {
            if (lRecord) {
                TinaUndoManager.getInstance().endUpdate();
            }
        }
    }

    @Override
    public T getValue() {
        return get();
    }

    @Override
    public void setValue(T iValue) {
        set(iValue);
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public TinaDocumentElement getContainer() {
        return fContainer;
    }

    @Override
    public boolean isSpecified() {
        return get() != null;
    }

    /** The value as text; never called with null. */
    protected String valueToString(T iValue) {
        return String.valueOf(iValue);
    }

    /**
     * The value the text stands for; never called with null or empty text.
     *
     * @throws IllegalArgumentException if the text is no valid value
     */
    protected abstract T valueFromString(String iString);

    @Override
    public String getValueAsString() {
        T lValue = get();
        return (lValue == null) ? "" : valueToString(lValue);
    }

    @Override
    public void setValueFromString(String iValue) {
        if (iValue == null || iValue.trim().isEmpty()) {
            set(null);
            return;
        }
        T lValue;
        try {
            lValue = valueFromString(iValue.trim());
        } catch (IllegalArgumentException lException) {
            DiagnosticManager.ensureDiagnostic(this, UNPARSABLE_KEY, SOURCE, Severity.ERROR,
                    "\"" + iValue + "\" is not a valid value for " + fName + ".", lException.getMessage(), true);
            return;
        }
        set(lValue);
    }

    @Override
    public String getValueAsSerializationString() {
        T lValue = get();
        return (lValue == null) ? null : valueToSerializationString(lValue);
    }

    @Override
    public void setValueFromSerializationString(String iValue) {
        set((iValue == null) ? null : valueFromSerializationString(iValue));
    }

    /** The saved form of a value; by default its text form. */
    protected String valueToSerializationString(T iValue) {
        return valueToString(iValue);
    }

    /** The value of a saved form; by default read as text. */
    protected T valueFromSerializationString(String iValue) {
        return iValue.isEmpty() ? null : valueFromString(iValue);
    }

    /** True when the field and its element are editable. */
    @Override
    public boolean isEditable() {
        return fEditable.get() && (fContainer == null || fContainer.isEditable());
    }

    @Override
    public void setEditable(boolean iEditable) {
        boolean lOld = fEditable.get();
        fEditable.set(iEditable);
        fPropertyChanges.firePropertyChange(STATE_PROPERTY, lOld, iEditable);
    }

    @Override
    public boolean isRequired() {
        return fRequired.get();
    }

    @Override
    public void setRequired(boolean iRequired) {
        startChecking();
        boolean lOld = fRequired.get();
        fRequired.set(iRequired);
        fPropertyChanges.firePropertyChange(STATE_PROPERTY, lOld, iRequired);
    }

    @Override
    public HelpInfo getHelpInfo() {
        return fHelpInfo;
    }

    @Override
    public void setHelpInfo(HelpInfo iHelpInfo) {
        fHelpInfo = iHelpInfo;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener iListener) {
        fPropertyChanges.addPropertyChangeListener(iListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener iListener) {
        fPropertyChanges.removePropertyChangeListener(iListener);
    }

    @Override
    public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
        Diagnostic lHeld = fDiagnostics.addDiagnostic(iKey, iDiagnostic);
        if (lHeld == iDiagnostic) {
            diagnosticChange(null, iDiagnostic);
        }
        return lHeld;
    }

    @Override
    public void removeDiagnostic(Object iKey) {
        if (fDiagnostics.removeDiagnostic(iKey) != null) {
            diagnosticChange(null, null);
        }
    }

    @Override
    public Object getDiagnosticKey(Diagnostic iFindMyKey) {
        return fDiagnostics.getKey(iFindMyKey);
    }

    @Override
    public List<Diagnostic> getDiagnostics() {
        startChecking();
        return fDiagnostics.getDiagnostics();
    }

    @Override
    public boolean shouldDisplay(Diagnostic iDiagnostic) {
        return true;
    }

    @Override
    public Severity getMaximumDiagnosticSeverity() {
        return DiagnosticManager.getMaximumDiagnosticSeverity(this);
    }

    @Override
    public boolean hasErrors() {
        return DiagnosticManager.hasErrors(this);
    }

    /** Tells the field's and the element's listeners that the diagnostics changed. */
    @Override
    public void diagnosticChange(Diagnostic iOldDiag, Diagnostic iNewDiag) {
        fPropertyChanges.firePropertyChange(DIAGNOSTICS_PROPERTY, iOldDiag, iNewDiag);
        if (fContainer != null) {
            fContainer.diagnosticChange(iOldDiag, iNewDiag);
        }
    }

    @Override
    public String getNameForDiagnostic() {
        return (fContainer == null) ? fName : fContainer + ": " + fName;
    }

    @Override
    public String toString() {
        return getValueAsString();
    }

    /** Undoes and redoes one change of the value. */
    private final class FieldEdit extends AbstractTinaUndoableEdit {

        private final T fOld;
        private final T fNew;

        FieldEdit(TinaDocument iDocument, T iOld, T iNew) {
            super(iDocument);
            fOld = iOld;
            fNew = iNew;
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            set(fOld);
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            set(fNew);
        }

        @Override
        public String getPresentationName() {
            return fName;
        }
    }
}
