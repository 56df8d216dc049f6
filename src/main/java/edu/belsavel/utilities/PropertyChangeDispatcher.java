package edu.belsavel.utilities;

import java.beans.PropertyChangeListener;

/**
 * An object whose property changes can be listened to.
 */
public interface PropertyChangeDispatcher {

    void addPropertyChangeListener(PropertyChangeListener iListener);
}
