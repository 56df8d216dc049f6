package edu.belsavel.CoSI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the constraints of an object.
 */
public final class Cosi {

    private Cosi() {
    }

    /**
     * Called at the end of every constructor of a class that has (or whose superclasses have)
     * {@link CosiConstraint} methods, with that class. Only the call made for the object's own
     * class does anything, so that the constraints start after the whole object is built: every
     * CosiConstraint method of the class and its superclasses is then added to the
     * {@link Propagator}, higher priority first, superclass methods before subclass ones.
     */
    public static void completeInitialization(Object iObject, Class<?> iClass) {
        if (iObject.getClass() != iClass) {
            return;
        }
        List<Class<?>> lChain = new ArrayList<>();
        for (Class<?> lClass = iClass; lClass != null && lClass != Object.class; lClass = lClass.getSuperclass()) {
            lChain.add(0, lClass);
        }
        List<Method> lMethods = new ArrayList<>();
        for (Class<?> lClass : lChain) {
            for (Method lMethod : lClass.getDeclaredMethods()) {
                if (lMethod.isAnnotationPresent(CosiConstraint.class) && !Modifier.isStatic(lMethod.getModifiers())
                        && !isOverridden(lMethod, iClass)) {
                    lMethods.add(lMethod);
                }
            }
        }
        lMethods.sort(Comparator.comparingInt((Method m) -> -m.getAnnotation(CosiConstraint.class).priority()));
        for (Method lMethod : lMethods) {
            lMethod.setAccessible(true);
            Propagator.addConstraint(new Constraint(iObject, lMethod.getName(),
                    lMethod.getAnnotation(CosiConstraint.class).priority()) {
                @Override
                public void run() {
                    try {
                        lMethod.invoke(iObject);
                    } catch (InvocationTargetException lException) {
                        Throwable lCause = lException.getCause();
                        if (lCause instanceof RuntimeException lRuntime) {
                            throw lRuntime;
                        }
                        if (lCause instanceof Error lError) {
                            throw lError;
                        }
                        throw new IllegalStateException(lCause);
                    } catch (IllegalAccessException lException) {
                        throw new IllegalStateException(lException);
                    }
                }
            });
        }
    }

    /**
     * True when a non-private method is overridden lower in the chain, where the override (if
     * it is itself a constraint) is the one to run.
     */
    private static boolean isOverridden(Method iMethod, Class<?> iClass) {
        if (Modifier.isPrivate(iMethod.getModifiers())) {
            return false;
        }
        for (Class<?> lClass = iClass; lClass != iMethod.getDeclaringClass(); lClass = lClass.getSuperclass()) {
            try {
                lClass.getDeclaredMethod(iMethod.getName(), iMethod.getParameterTypes());
                return true;
            } catch (NoSuchMethodException lException) {
                // not here
            }
        }
        return false;
    }
}
