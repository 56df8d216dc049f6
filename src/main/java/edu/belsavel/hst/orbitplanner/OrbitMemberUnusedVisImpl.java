package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberUnusedVisOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

/**
 * Orbit member for unused vis time; records whether it is an overrun.
 */
public class OrbitMemberUnusedVisImpl extends OrbitMemberImpl implements OrbitMemberUnusedVisOperations
{
    /**
     * Used both as the child element name in the DOM and as the property name in change events.
     */
    public static final String OVERRUN= "Overrun";

    /**
     * Stays false unless set from the DOM or through the setter.
     */
    protected boolean fIsOverrun = false;
    
    public OrbitMemberUnusedVisImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
    }
    
    public OrbitMemberUnusedVisImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        this(iContainer);
        
        // Because this class overrides initializeFromDom, this call reaches the override below, so
        // the overrun flag is read along with the base fields.
        initializeFromDom(iElement);
    }
   
    public void initializeFromDom(Element iElement)
    {
        // The base fields are read first; the overrun child is then handled on its own.
        super.initializeFromDom(iElement);
        
        String lValue = iElement.getChildText(OVERRUN);
        // If no "Overrun" child exists, the flag keeps its current value instead of being reset;
        // Boolean.valueOf yields true only for "true" in any case, so "yes" or "1" give false.
        if (lValue != null)
        {
            fIsOverrun = Boolean.valueOf(lValue);
        }
    }    
 
    public void initializeDomElement(Element iElement)
    {
        // Writes the base content first, then appends an "Overrun" child holding "true" or
        // "false", which initializeFromDom reads back.
        super.initializeDomElement(iElement);
        Element lNewElement = new Element(OVERRUN);
        lNewElement.setText(String.valueOf(fIsOverrun));
        iElement.addContent(lNewElement);
    }
        
    public String toString()
    {
        return "Unused vis:: " + super.toString();
    }

    /**
     * Setter named like the getter; it stores the new value, then notifies listeners with property
     * name "Overrun" and the old and new values.
     */
    public void isOverrun(boolean iIsOverrun)
    {
        boolean lOldValue = fIsOverrun;
        fIsOverrun = iIsOverrun;
        fChangeSupport.firePropertyChange(OVERRUN, lOldValue, fIsOverrun);
    }

    public boolean isOverrun()
    {
        return fIsOverrun;
    }

    public String getTvDescType()
    {
        // This display type contains a space and a trailing period, unlike the other members'
        // values.
        return "Unused vis.".intern();
    }

}
