/*
 * Orbit member for exposure overhead: it fixes its subtype to "overhead" and marks it valid, can
 * be rebuilt from a DOM element, and reports "gap" as its display description type.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposureOverheadOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberExposureOverheadImpl extends OrbitMemberImpl implements OrbitMemberExposureOverheadOperations
{
    public OrbitMemberExposureOverheadImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);

        // Uses the same subtype string as the home and setup members, so the subtype alone does
        // not tell these three apart; toString does.
        fSubtype = "overhead".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberExposureOverheadImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Runs the one-argument constructor first, so the subtype is already "overhead" when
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
        return "Exposure Overhead:: " + super.toString();
    }
}
