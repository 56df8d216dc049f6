package edu.belsavel.tina.model;

import edu.belsavel.tina.util.HelpInfo;
import edu.belsavel.utilities.PropertyChangeDispatcher;
import edu.belsavel.utilities.diagnostics.Diagnosable;

import java.beans.PropertyChangeListener;

/**
 * A named value of a document element, shown and edited on the element's form. Setting the value
 * tells the field's and the element's listeners (the property name is the field's name) and
 * records an undoable edit. An empty required field holds an ERROR diagnostic.
 */
public interface TinaField<T> extends Diagnosable, PropertyChangeDispatcher {

    /** The name of the property change a field fires when its editable or required flag changes. */
    String STATE_PROPERTY = "FieldState";

    /** The name of the property change a field fires when its diagnostics change. */
    String DIAGNOSTICS_PROPERTY = "Diagnostics";

    String getName();

    /** The element the field belongs to, or null. */
    TinaDocumentElement getContainer();

    T getValue();

    void setValue(T iValue);

    /** True when the field has a value. */
    boolean isSpecified();

    /** The value as the form shows it; "" when unspecified. */
    String getValueAsString();

    /**
     * Sets the value from text as the form shows it; empty text clears it. Text that is no valid
     * value leaves the value as it is and puts an ERROR diagnostic on the field until the next
     * valid value.
     */
    void setValueFromString(String iValue);

    /** The value in the exact form saved in the proposal file; null when unspecified. */
    String getValueAsSerializationString();

    /** Sets the value from {@link #getValueAsSerializationString()}'s form; null clears it. */
    void setValueFromSerializationString(String iValue);

    boolean isEditable();

    void setEditable(boolean iEditable);

    boolean isRequired();

    void setRequired(boolean iRequired);

    /** The help topic of the field, or null. */
    HelpInfo getHelpInfo();

    void setHelpInfo(HelpInfo iHelpInfo);

    void removePropertyChangeListener(PropertyChangeListener iListener);
}
