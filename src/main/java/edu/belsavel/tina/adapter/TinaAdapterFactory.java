package edu.belsavel.tina.adapter;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes adapters. A class registers, usually in a static block, which adapter class presents
 * objects of an adapted class through which interfaces; {@link #adaptTo} then finds the
 * registration for the object's class (the most specific adapted class that matches), makes the
 * adapter with its no-argument constructor and gives it the object as its delegate. An object
 * keeps its adapters while they are in use: adapting it again to the same adapter class gives
 * the same adapter.
 */
public final class TinaAdapterFactory {

    private record Registration(Class<?> fAdapterClass, Class<?> fAdaptedClass) {
    }

    private static final List<Registration> sRegistrations = new CopyOnWriteArrayList<>();

    /** The adapters made so far, per object (compared by identity, held weakly). */
    private static final Map<Object, Map<Class<?>, Object>> sAdapters = new MapMaker().weakKeys().makeMap();

    private TinaAdapterFactory() {
    }

    /**
     * Objects of iAdaptedClass (and its subclasses) are presented through iInterfaces by new
     * instances of iAdapterClass.
     */
    public static void registerTinaAdapter(Class<?> iAdapterClass, Class<?> iAdaptedClass, Class<?>... iInterfaces) {
        sRegistrations.add(new Registration(iAdapterClass, iAdaptedClass));
    }

    /** Whether {@link #adaptTo} can present iObject as an iInterface. */
    public static boolean canAdapt(Object iObject, Class<?> iInterface) {
        return iObject != null && (iInterface.isInstance(iObject) || findRegistration(iObject, iInterface) != null);
    }

    /**
     * iObject as an iInterface: the object itself if it is one, else its adapter; null if the
     * object is null or nothing adapts it.
     */
    public static <T> T adaptTo(Object iObject, Class<T> iInterface) {
        if (iObject == null) {
            return null;
        }
        if (iInterface.isInstance(iObject)) {
            return iInterface.cast(iObject);
        }
        Registration lRegistration = findRegistration(iObject, iInterface);
        if (lRegistration == null) {
            return null;
        }
        Map<Class<?>, Object> lAdapters = sAdapters.computeIfAbsent(iObject, o -> new MapMaker().weakValues().makeMap());
        Object lAdapter = lAdapters.get(lRegistration.fAdapterClass());
        if (lAdapter == null) {
            // Not computeIfAbsent: making an adapter may adapt other objects, or this one again.
            lAdapter = newAdapter(lRegistration.fAdapterClass(), iObject);
            Object lEarlier = lAdapters.putIfAbsent(lRegistration.fAdapterClass(), lAdapter);
            lAdapter = lEarlier != null ? lEarlier : lAdapter;
        }
        return iInterface.cast(lAdapter);
    }

    /** The objects of iObjects that can be adapted, as iInterfaces, in the same order. */
    public static <T> List<T> adaptAll(Collection<?> iObjects, Class<T> iInterface) {
        List<T> lAdapted = new ArrayList<>();
        for (Object lObject : iObjects) {
            T lAdapter = adaptTo(lObject, iInterface);
            if (lAdapter != null) {
                lAdapted.add(lAdapter);
            }
        }
        return lAdapted;
    }

    private static Registration findRegistration(Object iObject, Class<?> iInterface) {
        Registration lBest = null;
        for (Registration lRegistration : sRegistrations) {
            if (lRegistration.fAdaptedClass().isInstance(iObject) && iInterface.isAssignableFrom(lRegistration.fAdapterClass())
                    && (lBest == null || lBest.fAdaptedClass().isAssignableFrom(lRegistration.fAdaptedClass()))) {
                lBest = lRegistration;
            }
        }
        return lBest;
    }

    @SuppressWarnings("unchecked")
    private static Object newAdapter(Class<?> iAdapterClass, Object iDelegate) {
        try {
            var lConstructor = iAdapterClass.getDeclaredConstructor();
            lConstructor.setAccessible(true);
            Object lAdapter = lConstructor.newInstance();
            if (lAdapter instanceof TinaAdapter) {
                ((TinaAdapter<Object>) lAdapter).setDelegate(iDelegate);
            }
            return lAdapter;
        } catch (ReflectiveOperationException lException) {
            throw new IllegalStateException("Cannot make a " + iAdapterClass.getName(), lException);
        }
    }
}
