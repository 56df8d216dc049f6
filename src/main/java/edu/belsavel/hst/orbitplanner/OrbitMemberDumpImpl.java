/*
 * Orbit member for a dump: it adds no state of its own, keeps whatever subtype the base class sets
 * up, prefixes its text form with "Dump::" and reports "gap" as its display description type.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberDumpOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberDumpImpl extends OrbitMemberImpl implements OrbitMemberDumpOperations
{
    public OrbitMemberDumpImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
    }

    public OrbitMemberDumpImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Chains to the one-argument constructor first, so the base setup is complete before the
        // element is read.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "Dump:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "gap";
    }

}
