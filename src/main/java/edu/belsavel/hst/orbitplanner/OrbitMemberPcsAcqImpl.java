/*
 * Orbit member for a PCS acquisition: it sets the subtype to "acq", marks it valid, and reports
 * "pcs-acq" as its display description type; the reacquisition member extends it.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsAcqOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberPcsAcqImpl extends OrbitMemberImpl implements OrbitMemberPcsAcqOperations
{
    public OrbitMemberPcsAcqImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);

        // A subclass constructor runs after this one and can replace this value, as the
        // reacquisition member does with "reacq".
        fSubtype = "acq".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberPcsAcqImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Runs the one-argument constructor first, so the subtype is set before the element is
        // read.
        this(iContainer);

        initializeFromDom(iElement);
    }
    public String toString()
    {
        return "PCSAcq:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "pcs-acq".intern();
    }
}
