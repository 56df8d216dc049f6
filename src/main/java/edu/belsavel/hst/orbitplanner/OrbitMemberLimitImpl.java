/*
 * Orbit member for a limit: it sets no subtype, leaving the base class defaults, and reports
 * "label" as its display description type, like the shadow and TDRSS interval members.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberLimitOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberLimitImpl extends OrbitMemberImpl implements OrbitMemberLimitOperations
{
    public OrbitMemberLimitImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
    }

    public OrbitMemberLimitImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Chains to the one-argument constructor so the base setup is done before the element is
        // read.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "Limit:: " + super.toString();
    }

    /**
     * Returns "label" rather than "gap", which groups this member with the interval members for
     * display.
     */
    public String getTvDescType()
    {
        return "label".intern();
    }

}
