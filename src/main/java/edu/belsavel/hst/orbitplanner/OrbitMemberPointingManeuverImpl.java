/*
 * Orbit member for a pointing maneuver: it uses "sam" both as its valid subtype and as its display
 * description type, the latter shared with the FGS pause member.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPointingManeuverOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberPointingManeuverImpl extends OrbitMemberImpl implements OrbitMemberPointingManeuverOperations
{
    public OrbitMemberPointingManeuverImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);

        // Here the subtype matches the display type, unlike most members in this package.
        fSubtype = "sam".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberPointingManeuverImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Chains to the one-argument constructor so the "sam" subtype is set before
        // initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "PointingManeuver:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "sam".intern();
    }
}
