/*
 * A LinkedHashMap holds the values in the order they were set, and values() hands that order to
 * the writer. Each typed getter fetches through get, which turns a missing or null value into
 * IllegalArgumentException. The getter then converts the value or throws an
 * InvalidTypeConversionException built by invalid. getDataValueAsResourceable reads the Class key
 * through getDataValueAsClass, then creates an object and, if asked, initializes it from this same
 * container.
 */
package gov.nasa.gsfc.util.resources;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An ordered set of named resource values: strings, numbers, booleans, vectors of values and
 * nested Resources. Read and written as XML by {@link XMLResourcesReader} and
 * {@link XMLResourcesWriter}.
 */
public class Resources implements DataContainer
{
    /** The key naming the class that {@link #getDataValueAsResourceable()} creates. */
    private static final String CLASS_KEY = "Class";

    /**
     * Insertion order is kept, so the writer emits keys in the order they were set; replacing an
     * existing key keeps its first position.
     */
    private final Map<String, Object> fValues = new LinkedHashMap<>();

    public Resources()
    {
    }

    /** Sets (or replaces) the value of iKey. */
    public void setDataValue(String iKey, Object iValue)
    {
        // A null value is stored, but every getter treats it as missing because get checks for
        // null.
        fValues.put(iKey, iValue);
    }

    @Override
    public boolean containsDataKey(String iKey)
    {
        // True even when the stored value is null, although every getter then throws
        // IllegalArgumentException for that key.
        return fValues.containsKey(iKey);
    }

    @Override
    public String getDataValueAsString(String iKey)
    {
        Object lValue = get(iKey);
        // Numbers and booleans are rendered with toString, so Integer 3 gives "3" and Double 3
        // gives "3.0"; vectors, Class objects and nested Resources are rejected.
        if (lValue instanceof String || lValue instanceof Number || lValue instanceof Boolean) {
            return lValue.toString();
        }
        throw invalid(iKey, lValue, "String");
    }

    @Override
    public double getDataValueAsDouble(String iKey)
    {
        Object lValue = get(iKey);
        if (lValue instanceof Number) {
            return ((Number) lValue).doubleValue();
        }
        // Other values go through their string form: " 2.5 " trims to 2.5, while Boolean true
        // fails the parse and throws. A nested value throws from getDataValueAsString before any
        // parsing.
        try {
            return Double.parseDouble(getDataValueAsString(iKey).trim());
        } catch (NumberFormatException e) {
            throw invalid(iKey, lValue, "double");
        }
    }

    @Override
    public int getDataValueAsInteger(String iKey)
    {
        Object lValue = get(iKey);
        // Only integral boxed types convert directly; a Double 2.0 goes through its string "2.0",
        // which Integer.parseInt rejects, so it throws instead of truncating.
        if (lValue instanceof Integer || lValue instanceof Long || lValue instanceof Short) {
            return ((Number) lValue).intValue();
        }
        try {
            return Integer.parseInt(getDataValueAsString(iKey).trim());
        } catch (NumberFormatException e) {
            throw invalid(iKey, lValue, "int");
        }
    }

    @Override
    public boolean getDataValueAsBoolean(String iKey)
    {
        Object lValue = get(iKey);
        if (lValue instanceof Boolean) {
            return (Boolean) lValue;
        }
        if (lValue instanceof String) {
            // Only the words true and false are accepted, in any case and with surrounding spaces;
            // "yes" or "1" throws.
            String lText = ((String) lValue).trim();
            if (lText.equalsIgnoreCase("true")) return true;
            if (lText.equalsIgnoreCase("false")) return false;
        }
        throw invalid(iKey, lValue, "boolean");
    }

    @Override
    public Class<?> getDataValueAsClass(String iKey)
    {
        Object lValue = get(iKey);
        if (lValue instanceof Class) {
            return (Class<?>) lValue;
        }
        if (lValue instanceof String) {
            try {
                // Class.forName loads and initializes the named class; a name with no such class
                // throws InvalidTypeConversionException.
                return Class.forName(((String) lValue).trim());
            } catch (ClassNotFoundException e) {
                throw new InvalidTypeConversionException("Resource " + iKey + ": no class " + lValue);
            }
        }
        throw invalid(iKey, lValue, "Class");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Vector<Object> getDataValueAsVector(String iKey)
    {
        Object lValue = get(iKey);
        if (lValue instanceof Vector) {
            // A stored Vector is returned itself, so changes through it alter this container; any
            // other collection is copied into a new Vector.
            return (Vector<Object>) lValue;
        }
        if (lValue instanceof Collection) {
            return new Vector<>((Collection<Object>) lValue);
        }
        throw invalid(iKey, lValue, "Vector");
    }

    /**
     * Creates an object of the class named by this container's "Class" value, with its no-argument
     * constructor, and initializes it from these resources if it is auto-initializing.
     */
    public Resourceable getDataValueAsResourceable()
    {
        Class<?> lClass = getDataValueAsClass(CLASS_KEY);
        // Checked before construction, so a wrong Class value fails without running that class's
        // constructor.
        if (!Resourceable.class.isAssignableFrom(lClass)) {
            throw new InvalidTypeConversionException(lClass.getName() + " is not Resourceable");
        }
        Resourceable lObject;
        try {
            // Needs a no-argument constructor; a missing, inaccessible or throwing constructor
            // becomes InvalidTypeConversionException.
            lObject = (Resourceable) lClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new InvalidTypeConversionException("Cannot create " + lClass.getName() + ": " + e);
        }
        // An object that is not auto-initializing comes back uninitialized, and the caller must
        // call initFromResources itself.
        if (lObject.isAutoInitialize()) {
            lObject.initFromResources(this);
        }
        return lObject;
    }

    /** The keys in the order they were set, for the writer. */
    Map<String, Object> values()
    {
        // Returns the live map, not a copy, and it is package-private, so only code in this
        // package sees it.
        return fValues;
    }

    private Object get(String iKey)
    {
        Object lValue = fValues.get(iKey);
        if (lValue == null) {
            throw new IllegalArgumentException("No resource " + iKey);
        }
        return lValue;
    }

    private static InvalidTypeConversionException invalid(String iKey, Object iValue, String iType)
    {
        // iValue is never null here because get rejects null first.
        return new InvalidTypeConversionException("Resource " + iKey + " (" + iValue.getClass().getSimpleName()
                + " " + iValue + ") is not a " + iType);
    }
}
