package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.jdom2.Element;

/**
 * <p>
 * ReferenceParameter provides an independent method of representing a
 * parameter.
 * </p>
 * 
 */
public class ReferenceParameter
{

    /**
     * The constant is interned, so interned attribute keys can be compared to it with ==.
     */
    public static final String VALUE_ATTRIBUTE_NAME = "value".intern();

    // *************************************************************************
    // Instance Variables
    // *************************************************************************

    private final Map fAttributes = new HashMap(4);
    private String fName            = null;
    
    /**
     * The source element is kept only when debugging is enabled, so that toString can print it.
     */
    private Element me;

    // *************************************************************************
    // Instance Methods
    // *************************************************************************

    /**
     * Constructor: performs the set up for the data structures by using the
     * arguments.
     */
    
    public ReferenceParameter(Element iXmlInitializer)
    {
        // The parameter name is the element's tag name, and its attributes become the attribute
        // map.
        this(iXmlInitializer.getName(), BrightObjectUtilities.getElementAttributes(iXmlInitializer));
        
        // Only the exact property value "true" turns debugging on.
        if (System.getProperty("apt.debug", "false").equals("true"))
        {
            me = iXmlInitializer;
        }
        else
        {
            me = null;
        }
         
    }
    
    public ReferenceParameter(String iName, Map iAttributes)
    {
        this.fName       = iName;
        // The entries are copied, so later changes to the caller's map do not reach this
        // parameter.
        this.fAttributes.putAll(iAttributes);
    }

    public ReferenceParameter(String iName, String iValue)
    {
        this.fName       = iName;
        // A null value is stored as null. getDoubleValue then throws NullPointerException,
        // getIntValue throws NumberFormatException, and getBooleanValue returns false.
        this.fAttributes.put(VALUE_ATTRIBUTE_NAME, iValue == null ? null : iValue.intern());
        
        // Note that by using interned Strings here we make it possible to directly
        // compare Strings (i.e. using ==) for the Strings we feed in by using 
        // for the map defaults.
    }

    @Override
	public boolean equals(Object iOtherObject)
    {
        boolean lEquals = true;

        // An exact class match is required. A null argument gives false.
        if (iOtherObject == null || iOtherObject.getClass() != ReferenceParameter.class)
        {
            lEquals = false;
        }
        else
        {
            final ReferenceParameter lOtherParameter = (ReferenceParameter)iOtherObject;
            final Map lThisAttributes   = this.getAttributes();
            final Map lOtherAttributes  = lOtherParameter.getAttributes();

            // Equal means the same name and the same number of attributes, with every key of this
            // map present in the other. Values compare through Objects.equals, so two nulls match.
            if (lOtherParameter.getName().equals(this.getName()) && (lOtherAttributes.size() == lThisAttributes.size()))
            {
                final Iterator lThisAttributesKeys = lThisAttributes.keySet().iterator();
                while (lThisAttributesKeys.hasNext())
                {
                    final Object lKey = lThisAttributesKeys.next();

                    if (!lOtherAttributes.containsKey(lKey) || !Objects.equals(lOtherAttributes.get(lKey), lThisAttributes.get(lKey)))
                    {
                        // The point is to just bail, having determined that this
                        // object failed the comparison...
                        lEquals = false;
                        break;
                    }
                }
            }
            else
            {
                lEquals = false;
            }
        }

        return lEquals;

    } // ReferenceParameter::equals()

    /**
     * Returns a parameter attribute, referenced by the attribute name.
     */
    
    public String getAttribute(String iAttributeName)
    {
        return (String)this.fAttributes.get(iAttributeName);
    }

    /**
     * Returns the ReferenceParameter's Map of all attributes.
     */
    
    public Map getAttributes()
    {
        // This is the live map, so changes through it alter this parameter's equality and hash
        // code.
        return this.fAttributes;
    }

    /**
     * Returns the parameter value as a double value. Note that this simply
     * calls getDoubleAttribute(VALUE_ATTRIBUTE_NAME), and is provided only
     * because it is a somewhat typical operation.
     */
    
    public double getDoubleValue() throws NumberFormatException
    {
        return getDoubleAttribute(VALUE_ATTRIBUTE_NAME);
    }

    /**
     * Returns a parameter attribute, referenced by the attribute name, as a
     * double value.
     */
    
    public double getDoubleAttribute(String iAttributeName) throws NumberFormatException
    {
        // Double.parseDouble ignores surrounding whitespace. A missing attribute throws
        // NullPointerException.
        return Double.parseDouble(getAttribute(iAttributeName));
    }

    /**
     * Returns the parameter value as an int value.
     */
    
    public int getIntValue() throws Exception
    {
        return getIntAttribute(VALUE_ATTRIBUTE_NAME);
    }

    /**
     * Returns a parameter attribute, referenced by the attribute name, as an
     * int value.
     */
    
    public int getIntAttribute(String iAttributeName) throws Exception
    {
        // Integer.parseInt accepts no whitespace, so " 3" throws NumberFormatException.
        return Integer.parseInt(getAttribute(iAttributeName));
    }

    /**
     * Returns the parameter value as a boolean value. Note that this simply
     * calls getBooleanAttribute(VALUE_ATTRIBUTE_NAME), and is provided only
     * because it is a somewhat typical operation. Boolean evaluation is check
     * against the Sring "true": true -> true, everything else -> false.
     */
    
    public boolean getBooleanValue() throws Exception
    {
        return getBooleanAttribute(VALUE_ATTRIBUTE_NAME);
    }

    /**
     * Returns a parameter attribute, referenced by the attribute name, as a
     * boolean value. Boolean evaluation is check against the Sring "true":
     * true -> true, everything else -> false.
     */

    public boolean getBooleanAttribute(String iAttributeName)
    {
        // "true" in any letter case gives true, and anything else, including a missing attribute,
        // gives false.
        return Boolean.parseBoolean(getAttribute(iAttributeName));
    }

    /**
     * Accesor method for parameter name
     */
    
    public final String getName()
    {
        return this.fName;
    }

    /**
     * As a convenience, we add control for the parameter's "value" attribute.
     */
    
    public final String getValue()
    {
        return getAttribute(VALUE_ATTRIBUTE_NAME);
    }
    
    /**
     * The hash code combines the parameter name with all attribute names and
     * values.
     */
    
    @Override
	public int hashCode()
    {
        int lHashCode = this.getName().hashCode();
        
        final Iterator lAttributeKeys = getAttributes().keySet().iterator();
        while (lAttributeKeys.hasNext())
        {
            final Object lKey = lAttributeKeys.next();
            // Summing over entries makes the result independent of HashMap iteration order, which
            // keeps it consistent with equals.
            lHashCode += lKey.hashCode() + Objects.hashCode(fAttributes.get(lKey));
        }
        
        return lHashCode;
        
    } // ReferenceParameter::hashCode()

    @Override
	public String toString()
    {
        if (me != null)
        {
            // printElement is given an empty first argument here.
            return HstBrightObjectLookupTable.printElement("", me);
        }
        
        return super.toString();
    }

} // class ReferenceParameter
