/*
 * Stores a Date as XML: an element named OpToolDataDate whose Time child holds the epoch
 * milliseconds as a decimal long. The element constructor and initializeFromDom read that form
 * back, while getDomElement writes it.
 */
package edu.belsavel.orbitplanner;

import edu.belsavel.utilities.jdombinding.JdomBinding;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Date;

import org.jdom2.Element;

public class OpToolDataDate extends Date implements JdomBinding
{
    public static final String XMLNAME = "OpToolDataDate";
    public static final String TIME = "Time";

    public OpToolDataDate()
    {
        super();
    }
    public OpToolDataDate(long iDate)
    {
        super(iDate);
    }
    
    /**
     * Date's implicit no-argument constructor first sets the current time, so a missing or
     * unparsable Time child leaves the date at creation time.
     */
    public OpToolDataDate(Element iElement)
    {
        initializeFromDom(iElement);
    }

    /**
     * @see edu.belsavel.utilities.jdombinding.JdomBinding#initializeFromDom(org.jdom2.Element)
     */
    public void initializeFromDom(Element iElement)
    {
        String lValue = iElement.getChildText(TIME);
        // A missing Time child leaves the current value unchanged, and nothing is logged.
        if(lValue != null) {
            try {
                setTime(Long.parseLong(lValue));
            } catch (NumberFormatException e) {
                MessageLogger.getInstance().writeError(Opms.getSource(), "Invalid Time property in ToolDataDate.initializeFromDom()");
            }
        }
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
        // Writes the milliseconds unformatted: a time of 1500 gives a Time child whose text is
        // 1500, which Long.parseLong reads back exactly.
        Element lNewElement = new Element(TIME);
        lNewElement.setText(String.valueOf(this.getTime()));
        iElement.addContent(lNewElement);
    }

}
