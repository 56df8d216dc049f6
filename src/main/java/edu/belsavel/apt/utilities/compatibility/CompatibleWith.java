package edu.belsavel.apt.utilities.compatibility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as usable only while the named project's version lies in
 * [equalOrAfter, before); an empty {@link #before()} means no upper limit.
 * Read at run time by {@link Compatibility#isCompatible(Class)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CompatibleWith {

    String project();

    String equalOrAfter() default "0";

    String before() default "";
}
