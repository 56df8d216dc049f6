/*
 * Orbit member for a home move: its subtype is "overhead", marked valid, and it reports "gap" as
 * its display description type.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberHomeOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberHomeImpl extends OrbitMemberImpl implements OrbitMemberHomeOperations
{
    public OrbitMemberHomeImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
        // Same subtype as the exposure overhead and setup members; only the "Home::" prefix in
        // toString tells this one apart among them.
        fSubtype = "overhead".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberHomeImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // The one-argument constructor runs first, so the subtype and its valid flag are already
        // set when initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String getTvDescType()
    {
        return "gap".intern();
    }

    public String toString()
    {
        return "Home:: " + super.toString();
    }
}
