package edu.belsavel.utilities.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory of shared objects by name: each registered class is made (with its no-argument
 * constructor) the first time its name is asked for, and the same object is returned after that.
 */
public class FactoryAdapter {

    private final Map<String, Class<?>> fClasses = new HashMap<>();
    private final Map<String, Object> fObjects = new HashMap<>();

    /** Registers iClass under iName. */
    protected synchronized void add(String iName, Class<?> iClass) {
        fClasses.put(iName, iClass);
        fObjects.remove(iName);
    }

    /** True if a class is registered under iName. */
    public synchronized boolean provides(String iName) {
        return fClasses.containsKey(iName);
    }

    /** The object for iName, made on first use. */
    public synchronized Object get(String iName) throws FactoryException {
        Object lObject = fObjects.get(iName);
        if (lObject == null) {
            Class<?> lClass = fClasses.get(iName);
            if (lClass == null) {
                throw new FactoryException("Nothing registered as " + iName);
            }
            try {
                lObject = lClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                Throwable lCause = e.getCause() != null ? e.getCause() : e;
                throw new FactoryException("Cannot make " + iName + " (" + lClass.getName() + "): " + lCause);
            }
            fObjects.put(iName, lObject);
        }
        return lObject;
    }
}
