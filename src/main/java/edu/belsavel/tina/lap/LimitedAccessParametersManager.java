package edu.belsavel.tina.lap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Knows which document element classes are limited-access (engineering) parameters: those
 * marked with {@link LimitedAccessParameter}. Views mark them apart.
 */
public final class LimitedAccessParametersManager {

    /** Marks an element class as a limited-access parameter. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface LimitedAccessParameter {
    }

    private LimitedAccessParametersManager() {
    }

    /** True when iClass is marked as a limited-access parameter. */
    public static boolean isRestricted(Class<?> iClass) {
        return iClass.isAnnotationPresent(LimitedAccessParameter.class);
    }
}
