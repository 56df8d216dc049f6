/*
 * Orbit member for FOM overhead: it sets the subtype to "FOM overhead", marks it valid, and
 * reports "gap" as its display description type.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFomOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberFomImpl extends OrbitMemberImpl implements OrbitMemberFomOperations
{
    public OrbitMemberFomImpl( OrbitPlannerContainer iContainer )
    {
        super(iContainer);

        // This subtype differs from the plain "overhead" used by the exposure overhead, home and
        // setup members.
        fSubtype = "FOM overhead".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberFomImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Delegates to the one-argument constructor first, so the "FOM overhead" subtype exists
        // before the element is read by initializeFromDom.
        this(iContainer);

        initializeFromDom(iElement);
    }
    public String toString()
    {
        return "Fom:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "gap".intern();
    }
}
