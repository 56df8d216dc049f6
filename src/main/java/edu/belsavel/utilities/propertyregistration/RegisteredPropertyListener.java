package edu.belsavel.utilities.propertyregistration;

import java.beans.PropertyChangeEvent;
import java.util.EventListener;

/**
 * Hears the changes of the properties registered for an object with a {@link PropertyRegistrar}.
 */
public interface RegisteredPropertyListener extends EventListener {

    /**
     * @param iRegisteredObject the object the properties were registered for
     * @param iEvent the change, from one of its properties
     */
    void registeredPropertyChanged(Object iRegisteredObject, PropertyChangeEvent iEvent);
}
