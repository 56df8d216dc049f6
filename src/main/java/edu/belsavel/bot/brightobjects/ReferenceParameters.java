package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * <p>
 * ReferenceParameters encapsulates a group of ReferenceParameter, defined as
 * Strings, and providing methods for accessing values as Strings, doubles, and
 * ints.
 * </p>
 *  
 */
public class ReferenceParameters
{

    // *************************************************************************
    // Class Constants
    // *************************************************************************

    public static final String REFERENCE_PARAMETERS_TAG_NAME = "ReferenceParameters".intern();

    /**
     * This has the same value as ReferenceParameter.VALUE_ATTRIBUTE_NAME.
     */
    public static final String VALUE_ATTRIBUTE_NAME = "value".intern();

    // *************************************************************************
    // Instance Variables
    // *************************************************************************

    
    /**
     * The instance variables map parameter names to ReferenceParameters. (This
     * may be over kill, but then again, Java Maps are pretty flexible.)
     */
    private final Map fParameters = new HashMap();

    // *************************************************************************
    // Instance Methods
    // *************************************************************************

    /**
     * Constructor: performs the set up for the data structures by using the
     * arguments.
     */
    
    public ReferenceParameters(ReferenceParameter[] iReferenceParameters)
    {
        // Entries are keyed by name, so a later parameter with an already-used name replaces the
        // earlier one.
        for (int i = 0; i < iReferenceParameters.length; i++)
        {
            addParameterInternal(iReferenceParameters[i]);
        }
    }

    /**
     * Constructor: performs the set up for the data structures by using the
     * arguments.
     */

    public ReferenceParameters(Element iXmlInitializer) throws Exception
    {
        // Interning the tag name lets == work against the interned constant. The match is exact
        // and case-sensitive.
        if (iXmlInitializer.getName().intern() != REFERENCE_PARAMETERS_TAG_NAME)
        {
            throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be \""
                    + REFERENCE_PARAMETERS_TAG_NAME + "\".");
        }

        // Every child element becomes a parameter named by its tag. When a tag repeats, the last
        // child wins.
        final List lReferenceParameterElements = iXmlInitializer.getChildren();
        for (int i = 0; i < lReferenceParameterElements.size(); i++)
        {
            final Element lChild = (Element)(lReferenceParameterElements.get(i));
            addParameterInternal(new ReferenceParameter(lChild));
        }
    }

    /**
     * Returns a new ReferenceParameters that results from the union of both
     * argument sets. Parameter values that exist from both sets use the value
     * from the iSecondParameters and ignore the value from
     * iFirstParameters.
     */
    
    public static final ReferenceParameters combine(ReferenceParameters iFirstParameters, ReferenceParameters iSecondParameters)
    {
        // The second set is put after the first, so it wins on shared names. For example, first
        // {a=1, b=2} and second {b=5} give {a=1, b=5}.
        final Map lCombinedParameters = new HashMap();
        
        final ReferenceParameter[] lFirstParameters = iFirstParameters.getAllParameters();
        for (int i = 0; i < lFirstParameters.length; i++)
        {
            lCombinedParameters.put(lFirstParameters[i].getName(), lFirstParameters[i]);
        }
        
        final ReferenceParameter[] lSecondParameters = iSecondParameters.getAllParameters();
        for (int i = 0; i < lSecondParameters.length; i++)
        {
            lCombinedParameters.put(lSecondParameters[i].getName(), lSecondParameters[i]);
        }
        
        // The result holds the same ReferenceParameter instances, not copies. Their array order
        // comes from HashMap and does not matter, because the constructor keys them by name again.
        return new ReferenceParameters((ReferenceParameter[])lCombinedParameters.values().toArray(new ReferenceParameter[0]));
    }

    public final boolean containsParameter(String iName)
    {
        return fParameters.containsKey(iName);
    }
    
    private final void addParameterInternal(ReferenceParameter iReferenceParameter)
    {
        // The key is taken from the parameter itself, so changing a name after insertion would
        // leave the entry under its old key.
        this.fParameters.put(iReferenceParameter.getName(), iReferenceParameter);
    }

    public final ReferenceParameter getParameter (String iName) 
    {
        return getParameterInternal(iName);
    }
    
    public ReferenceParameter[] getAllParameters ()
    {
        // A new array is built on each call, but the parameter objects in it are shared with this
        // set.
        return (ReferenceParameter[])fParameters.values().toArray(new ReferenceParameter[0]);
    }
    
    private final ReferenceParameter getParameterInternal (String iName) 
    {
        return (ReferenceParameter)fParameters.get(iName);
    }
    
    public final int getIntParameterValue (String iName) throws Exception
    {
        // A missing name throws NullPointerException here, unlike getParameterValue, which returns
        // null.
        return ((ReferenceParameter)fParameters.get(iName)).getIntValue();
    }
    
    public final String getParameterValue (String iName)
    {
        // Returns null when the name is missing or the parameter has no "value" attribute.
        String lParameterValue = null;
        
        final ReferenceParameter lReferenceParameter = (ReferenceParameter)fParameters.get(iName);
        if (lReferenceParameter != null)
        {
            lParameterValue = lReferenceParameter.getValue();
        }
        
        return lParameterValue;
    }
    
    public final String getParameterAttribute(String iParameterName, String iAttributeName)
    {
        // A missing parameter name throws NullPointerException.
        return ((ReferenceParameter)fParameters.get(iParameterName)).getAttribute(iAttributeName);
    }

    public final double getDoubleParameterAttribute(String iParameterName, String iAttributeName) throws Exception
    {
        // A missing parameter name throws NullPointerException, and an unparsable value throws
        // NumberFormatException.
        return ((ReferenceParameter)fParameters.get(iParameterName)).getDoubleAttribute(iAttributeName);
    }
    
    public final int getIntParameterAttribute(String iParameterName, String iAttributeName) throws Exception
    {
        // A missing parameter name throws NullPointerException, and an unparsable value throws
        // NumberFormatException.
        return ((ReferenceParameter)fParameters.get(iParameterName)).getIntAttribute(iAttributeName);
    }
    
    /**
     * Returns the ReferenceParameter's Map of parameters names keyed to parameters.
     */
    
    private final Map getParametersInternal()
    {
        // This is the live map. It is reached only from within this class, for equality and
        // hashing.
        return fParameters;
    }
    
    /**
     * Two ReferenceParameters instances are equal if all parameter names and
     * all parameter values are equal.
     */
    
    @Override
	public boolean equals(Object iOtherObject)
    {
        boolean lEquals = true;

        // An exact class match is required. A null argument is not equal.
        if (iOtherObject == null || iOtherObject.getClass() != ReferenceParameters.class)
        {
            lEquals = false;
        }
        else
        {
            final Map lOtherParameters  = ((ReferenceParameters)iOtherObject).getParametersInternal();
            final Map lThisParameters   = this.getParametersInternal();
            
            if (lOtherParameters.size() == lThisParameters.size())
            {
                final Iterator lThisParametersKeys = lThisParameters.keySet().iterator();
                while (lThisParametersKeys.hasNext())
                {
                    final Object lKey = lThisParametersKeys.next();

                    // Values are compared with ReferenceParameter.equals, which checks the name
                    // and every attribute.
                    if (!lOtherParameters.containsKey(lKey) || !lOtherParameters.get(lKey).equals(lThisParameters.get(lKey)))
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

    } // ReferenceParameters::equals()

    /**
     * The hash code combines all parameter names and parameters.
     */
    
    @Override
	public int hashCode()
    {
        // A bit lazy perhaps, but since we don't care what the super-class's
        // hash code is, why bother brobbing it...
        int lHashCode = 0;
        
        final Iterator lAttributeKeys = getParametersInternal().keySet().iterator();
        while (lAttributeKeys.hasNext())
        {
            final Object lKey = lAttributeKeys.next();
            // Summing over entries keeps the result independent of HashMap order and consistent
            // with equals, since the keys are the parameter names.
            lHashCode += lKey.hashCode() + fParameters.get(lKey).hashCode();
        }
        
        return lHashCode;
        
    } // ReferenceParameters::hashCode()

    @Override
	public String toString()
    {
        return "ReferenceParameters: " + fParameters.toString();
    }

} // class ReferenceParameters
