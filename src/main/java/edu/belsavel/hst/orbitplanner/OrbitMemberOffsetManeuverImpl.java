/*
 * Orbit member for an offset maneuver: its subtype is "offset", marked valid, and its display
 * description type is "gap", while the pointing maneuver member uses "sam" for both.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOffsetManeuverOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberOffsetManeuverImpl extends OrbitMemberImpl implements OrbitMemberOffsetManeuverOperations
{
    public OrbitMemberOffsetManeuverImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
        // Subtype and validity flag are set together once the base constructor has run.
        fSubtype = "offset".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberOffsetManeuverImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Delegates to the one-argument constructor first, so the "offset" subtype is set before
        // initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "OffsetManeuver:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "gap".intern();
    }

}
