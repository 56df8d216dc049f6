package edu.belsavel.utilities.propertyregistration;

/**
 * A watched property that is a whole object: each property change the object fires is a change
 * of this property.
 */
public class ObjectProperty {

    private final Object fObject;

    public ObjectProperty(Object iObject) {
        fObject = iObject;
    }

    Object getObject() {
        return fObject;
    }
}
