/*
 * Orbit member for a setup step: its subtype is "overhead", marked valid, and its display
 * description type is "gap", both the same as the home and exposure overhead members.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberSetupOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberSetupImpl extends OrbitMemberImpl implements OrbitMemberSetupOperations
{
    public OrbitMemberSetupImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
        // Shares this subtype string with two other members; the "Setup::" prefix in toString is
        // what distinguishes it.
        fSubtype = "overhead".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberSetupImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // The one-argument constructor runs first, so subtype and flag are set before
        // initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String getTvDescType()
    {
        return "gap".intern();
    }

    public String toString()
    {
        return "Setup:: " + super.toString();
    }
}
