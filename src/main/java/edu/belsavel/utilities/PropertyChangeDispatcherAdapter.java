package edu.belsavel.utilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link PropertyChangeDispatcher} that keeps its properties in a map by name: setting one
 * tells the listeners when the value changes.
 */
public class PropertyChangeDispatcherAdapter implements PropertyChangeDispatcher {

    private final Map<String, Object> fProperties = new HashMap<>();
    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener iListener) {
        fSupport.addPropertyChangeListener(iListener);
    }

    /** The value of iName, or null if it was never set. */
    public Object getProperty(String iName) {
        synchronized (fProperties) {
            return fProperties.get(iName);
        }
    }

    /** Sets iName to iValue and fires a change event if the value differs from the old one. */
    public void setProperty(String iName, Object iValue) {
        Object lOld;
        synchronized (fProperties) {
            lOld = fProperties.put(iName, iValue);
        }
        fSupport.firePropertyChange(iName, lOld, iValue);
    }
}
