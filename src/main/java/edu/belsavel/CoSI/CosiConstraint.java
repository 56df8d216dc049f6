package edu.belsavel.CoSI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument method as a constraint of its object. {@link Cosi#completeInitialization}
 * runs it once, and it runs again whenever a Cosi value it read during its last run changes.
 * Among constraints waiting to run, those with the higher priority run first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CosiConstraint {

    int priority() default Constraint.DEFAULT_PRIORITY;
}
