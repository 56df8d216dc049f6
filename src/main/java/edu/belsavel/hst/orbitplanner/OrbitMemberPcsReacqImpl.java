/*
 * Reacquisition member built on the PCS acquisition member: it replaces the inherited "acq"
 * subtype with "reacq" and keeps the same "pcs-acq" display description type.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsReacqOperations;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberPcsReacqImpl extends OrbitMemberPcsAcqImpl implements OrbitMemberPcsReacqOperations
{
    public OrbitMemberPcsReacqImpl(OrbitPlannerContainer iContainer)
    {
        // The parent constructor sets the subtype to "acq" here; the next line then replaces it.
        super(iContainer);
        fSubtype = "reacq".intern();
        fSubtypeValid = true;
    }
    public OrbitMemberPcsReacqImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Goes through this class's one-argument constructor, not the parent's two-argument one,
        // so initializeFromDom runs once, after the subtype is "reacq".
        this(iContainer);
        initializeFromDom(iElement);
    }
    public String toString()
    {
        return "PCSReacq:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "pcs-acq".intern();
    }
}
