package edu.belsavel.utilities.propertyregistration;

/**
 * Watches sets of properties, each set registered for an object, and tells the listeners of that
 * object when one of its properties changes.
 */
public interface PropertyRegistrar {

    /** Starts watching iProperties for iObject; an object already registered keeps its properties. */
    void register(ObjectProperty[] iProperties, Object iObject);

    /** Stops watching the properties of iObject and drops its listeners. */
    void unregister(Object iObject);

    void addRegisteredPropertyListener(RegisteredPropertyListener iListener, Object iObject);

    void removeRegisteredPropertyListener(RegisteredPropertyListener iListener, Object iObject);
}
