/*
 * Orbit member for a TDRSS interval: it sets no subtype and reports "label" as its display
 * description type, like the limit and shadow interval members.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberTdrssIntervalOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberTdrssIntervalImpl extends OrbitMemberImpl implements OrbitMemberTdrssIntervalOperations
{
    public OrbitMemberTdrssIntervalImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
    }

    public OrbitMemberTdrssIntervalImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Chains to the one-argument constructor so base setup is complete before
        // initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "TDRSSInterval:: " + super.toString();
    }

    /**
     * Returns "label", the same display type as the shadow interval and limit members.
     */
    public String getTvDescType()
    {
        return "label".intern();
    }
}
