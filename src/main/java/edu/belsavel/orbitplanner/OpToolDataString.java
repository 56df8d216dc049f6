/*
 * Holds one nullable string and stores it as an OpToolDataString element with an optional Value
 * child. getDomElement writes the child only for a non-null value, and initializeFromDom reads a
 * missing child back as null, so null survives a round trip.
 */
package edu.belsavel.orbitplanner;

import edu.belsavel.utilities.jdombinding.JdomBinding;

import org.jdom2.Element;

public class OpToolDataString implements JdomBinding
{
    public static final String XMLNAME = "OpToolDataString";
    public static final String VALUE = "Value";
    protected String fValue = null;
    
    public OpToolDataString()
    {
        
    }
    
    public OpToolDataString(String iValue)
    {
        this.fValue = iValue;
    }

    /**
     * Any prior value is irrelevant here, because initializeFromDom overwrites the field outright,
     * including with null.
     */
    public OpToolDataString(Element iElement)
    {
        initializeFromDom(iElement);
    }

    /**
     * @see edu.belsavel.utilities.jdombinding.JdomBinding#initializeFromDom(org.jdom2.Element)
     */
    public void initializeFromDom(Element iElement)
    {
        // This call replaces the value even when the Value child is absent, in which case JDOM
        // yields null.
        fValue = iElement.getChildText(VALUE);
    }
    
    /**
     * @see edu.belsavel.utilities.jdombinding.JdomBinding#getDomElement()
     */
    public Element getDomElement()
    {
        Element lElement = new Element(XMLNAME);
        initializeDomElement(lElement);
        return lElement;
    }

    /**
     * Build a JDom element from this class
     * @param iElement parent to attach the element to
     */
    protected void initializeDomElement(Element iElement)
    {
        // Skipping the child for null is what lets initializeFromDom distinguish null from a
        // present value.
        if (fValue != null) {
            Element lNewElement = new Element(VALUE);
            lNewElement.setText(fValue);
            iElement.addContent(lNewElement);
        }

    }
    
    public String getValue()
    {
        return fValue;
    }
    
    public void setValue(String iValue)
    {
        fValue = iValue;
    }
}
