package gov.nasa.gsfc.util.resources;

import java.util.Vector;

/**
 * Named values read from resource files. The getters convert the stored value: a missing key
 * throws IllegalArgumentException, a value of another type InvalidTypeConversionException.
 */
public interface DataContainer
{
    boolean containsDataKey(String iKey);

    String getDataValueAsString(String iKey);

    double getDataValueAsDouble(String iKey);

    int getDataValueAsInteger(String iKey);

    boolean getDataValueAsBoolean(String iKey);

    /** The value as a class: a Class, or a class name loaded by name. */
    Class<?> getDataValueAsClass(String iKey);

    Vector<Object> getDataValueAsVector(String iKey);
}
