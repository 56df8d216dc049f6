/*
 * Keeps one registration per registered object, found by identity, and attaches that registration
 * as the property change listener of every watched property's object. When any of those objects
 * fires a change, the registration passes the event to each listener added for the registered
 * object, naming that object rather than the event's source. register and unregister attach and
 * detach through reflection, and all four registrar methods run under the adapter's lock.
 */
package edu.belsavel.utilities.propertyregistration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * A {@link PropertyRegistrar} that listens to each property's object through its
 * <code>addPropertyChangeListener(PropertyChangeListener)</code> method.
 */
public class PropertyRegistrarAdapter implements PropertyRegistrar {

    /** The watched properties and the listeners of one registered object. */
    private final class Registration implements PropertyChangeListener {
        private final Object fObject;
        private final List<ObjectProperty> fProperties = new ArrayList<>();
        /**
         * Copy-on-write because propertyChange iterates without the adapter's lock, so listeners
         * may be added or removed while an event is being delivered.
         */
        private final List<RegisteredPropertyListener> fListeners = new CopyOnWriteArrayList<>();

        Registration(Object iObject) {
            fObject = iObject;
        }

        @Override
        public void propertyChange(PropertyChangeEvent iEvent) {
            for (RegisteredPropertyListener lListener : fListeners) {
                lListener.registeredPropertyChanged(fObject, iEvent);
            }
        }
    }

    /**
     * Keyed by identity, so two distinct objects that are equal are registered separately.
     */
    private final Map<Object, Registration> fRegistrations = new IdentityHashMap<>();

    @Override
    public synchronized void register(ObjectProperty[] iProperties, Object iObject) {
        // A second register for the same object does nothing, even when it names different
        // properties.
        if (fRegistrations.containsKey(iObject)) {
            return;
        }
        Registration lRegistration = new Registration(iObject);
        fRegistrations.put(iObject, lRegistration);
        for (ObjectProperty lProperty : iProperties) {
            // The property is kept even if attaching fails below, so unregister still tries to
            // detach from its object.
            lRegistration.fProperties.add(lProperty);
            callListenerMethod(lProperty.getObject(), "addPropertyChangeListener", lRegistration);
        }
    }

    @Override
    public synchronized void unregister(Object iObject) {
        Registration lRegistration = fRegistrations.remove(iObject);
        if (lRegistration != null) {
            for (ObjectProperty lProperty : lRegistration.fProperties) {
                callListenerMethod(lProperty.getObject(), "removePropertyChangeListener", lRegistration);
            }
        }
    }

    /** iListener hears the changes of iObject's properties; iObject must be registered. */
    @Override
    public synchronized void addRegisteredPropertyListener(RegisteredPropertyListener iListener, Object iObject) {
        Registration lRegistration = fRegistrations.get(iObject);
        if (lRegistration == null) {
            throw new IllegalStateException("Not registered: " + iObject);
        }
        // Guarded so that a listener added twice hears each change once.
        if (!lRegistration.fListeners.contains(iListener)) {
            lRegistration.fListeners.add(iListener);
        }
    }

    @Override
    public synchronized void removeRegisteredPropertyListener(RegisteredPropertyListener iListener, Object iObject) {
        Registration lRegistration = fRegistrations.get(iObject);
        if (lRegistration != null) {
            lRegistration.fListeners.remove(iListener);
        }
    }

    private void callListenerMethod(Object iObject, String iMethodName, PropertyChangeListener iListener) {
        try {
            // getMethod finds only public methods taking exactly a PropertyChangeListener; a
            // failure is logged and not rethrown, so register goes on with the remaining
            // properties.
            Method lMethod = iObject.getClass().getMethod(iMethodName, PropertyChangeListener.class);
            lMethod.setAccessible(true);
            lMethod.invoke(iObject, iListener);
        } catch (ReflectiveOperationException | RuntimeException e) {
            MessageLogger.getInstance().writeError(this, "Can't listen to " + iObject + ": " + e);
        }
    }
}
