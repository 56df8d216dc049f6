package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.beans.PropertyChangeListener;

/**
 * Base for listeners that map document element property changes into the orbit planner. Subclasses
 * decide how fEventsInvalidateDisplay affects their handling.
 */
public abstract class DmMapperChangeListener implements PropertyChangeListener  {
    //
    // When false, events are not handled as user modifications that invalidate
    // the current display.
    //
    protected boolean fEventsInvalidateDisplay = true;

    //
    //  Processes all properties of the given document element.
    //
    public abstract void doAllProperties(TinaDocumentElement iDocElement, boolean iInvalidateDisplay);

    // This is a convenience function to register this
    // class as a listener to an iDocElement
    public void addAsListenerTo(TinaDocumentElement iDocElement) {
        iDocElement.addPropertyChangeListener(this);
    }

    // This is a convenience function to remove this
    // class as a listener from an iDocElement
    public void removeAsListenerFrom(TinaDocumentElement iDocElement) {
        iDocElement.removePropertyChangeListener(this);
    }

    /**
     * Affects only events handled after this call. doAllProperties takes its own flag.
     */
    public void setEventsInvalidateDisplay(boolean iEventsInvalidateDisplay) {
        this.fEventsInvalidateDisplay = iEventsInvalidateDisplay;
    }
}
