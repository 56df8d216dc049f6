/*
 * Orbit member for a reconfiguration: it sets the subtype to "reconfig", marks it valid, and
 * reports "gap" as its display description type.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReconfigOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberReconfigImpl extends OrbitMemberImpl implements OrbitMemberReconfigOperations
{
    public OrbitMemberReconfigImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);

        // Subtype and validity flag are assigned together after the base constructor.
        fSubtype = "reconfig".intern();
        fSubtypeValid = true;

    }

    public OrbitMemberReconfigImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Delegates to the one-argument constructor first, so the "reconfig" subtype is in place
        // before the element is read by initializeFromDom.
        this(iContainer);

        initializeFromDom(iElement);
    }
    public String toString()
    {
        return "Reconfig:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "gap".intern();
    }
}
