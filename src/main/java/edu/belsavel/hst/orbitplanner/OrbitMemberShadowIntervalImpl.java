/*
 * Orbit member for a shadow interval: it sets no subtype and reports "label" as its display
 * description type, the same as the limit and TDRSS interval members.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberShadowIntervalOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberShadowIntervalImpl extends OrbitMemberImpl implements OrbitMemberShadowIntervalOperations
{
    public OrbitMemberShadowIntervalImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
    }

    public OrbitMemberShadowIntervalImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Chains to the one-argument constructor so the base setup is done before the element is
        // read by initializeFromDom.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "ShadowInterval:: " + super.toString();
    }

    /**
     * Returns "label" rather than "gap", grouping this interval with the other label-type members
     * for display.
     */
    public String getTvDescType()
    {
        return "label".intern();
    }
}
