package edu.belsavel.utilities.propertychange;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * Forwards the property changes of many model objects to listeners chosen by the objects'
 * class. Objects come and go with {@link #objectAdded(Object)} and {@link #objectRemoved(Object)};
 * each is listened to through its <code>addPropertyChangeListener(PropertyChangeListener)</code>
 * (and <code>removePropertyChangeListener</code>) method.
 */
public class PropertyChangeDispatcher {

    private static final class Registration {
        final Class<?> fClass;
        final PropertyChangeListener fListener;
        final Set<String> fProperties;

        Registration(Class<?> iClass, PropertyChangeListener iListener, Set<String> iProperties) {
            fClass = iClass;
            fListener = iListener;
            fProperties = iProperties;
        }
    }

    private final List<Registration> fRegistrations = new ArrayList<>();
    private final Set<Object> fObjects = Collections.newSetFromMap(new IdentityHashMap<>());
    private final PropertyChangeListener fForwarder = this::dispatch;
    private final Object fAttachLock = new Object();

    /**
     * iListener hears the changes of the added objects that are instances of iClass, to the
     * properties named in iProperties; an empty iProperties means all properties.
     */
    public synchronized void addPropertyChangeListener(Class<?> iClass, PropertyChangeListener iListener,
            Collection<String> iProperties) {
        fRegistrations.add(new Registration(iClass, iListener, new HashSet<>(iProperties)));
    }

    /** Starts forwarding the changes of iObject (again adding it has no effect). */
    public void objectAdded(Object iObject) {
        synchronized (fAttachLock) {
            synchronized (this) {
                if (iObject == null || !fObjects.add(iObject)) {
                    return;
                }
            }
            callListenerMethod(iObject, "addPropertyChangeListener");
        }
    }

    /** Stops forwarding the changes of iObject. */
    public void objectRemoved(Object iObject) {
        synchronized (fAttachLock) {
            synchronized (this) {
                if (iObject == null || !fObjects.remove(iObject)) {
                    return;
                }
            }
            callListenerMethod(iObject, "removePropertyChangeListener");
        }
    }

    private void dispatch(PropertyChangeEvent iEvent) {
        List<Registration> lRegistrations;
        synchronized (this) {
            lRegistrations = new ArrayList<>(fRegistrations);
        }
        Object lSource = iEvent.getSource();
        for (Registration lRegistration : lRegistrations) {
            if (lRegistration.fClass.isInstance(lSource)
                    && (lRegistration.fProperties.isEmpty()
                            || lRegistration.fProperties.contains(iEvent.getPropertyName()))) {
                lRegistration.fListener.propertyChange(iEvent);
            }
        }
    }

    private void callListenerMethod(Object iObject, String iMethodName) {
        try {
            Method lMethod = iObject.getClass().getMethod(iMethodName, PropertyChangeListener.class);
            lMethod.setAccessible(true);
            lMethod.invoke(iObject, fForwarder);
        } catch (ReflectiveOperationException | RuntimeException e) {
            MessageLogger.getInstance().writeError(this, "Can't listen to " + iObject + ": " + e);
        }
    }
}
