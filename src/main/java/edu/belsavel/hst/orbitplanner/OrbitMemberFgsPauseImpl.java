/*
 * Orbit member for an FGS pause: its subtype is "pcs-pause", marked valid, and its display
 * description type is "sam", the same value the pointing maneuver member uses.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFgsPauseOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberFgsPauseImpl extends OrbitMemberImpl implements OrbitMemberFgsPauseOperations
{
    public OrbitMemberFgsPauseImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);

        // The subtype and its validity flag are set together right after the base constructor
        // runs.
        fSubtype = "pcs-pause".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberFgsPauseImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // The one-argument constructor runs first, so the "pcs-pause" subtype is in place before
        // initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }
    public String toString()
    {
        return "FGSPause:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "sam".intern();
    }
}
