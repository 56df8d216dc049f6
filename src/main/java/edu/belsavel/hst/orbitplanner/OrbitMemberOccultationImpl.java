/*
 * Orbit member for an occultation: it sets no subtype of its own and reports "occultation" as its
 * display description type, a value no other member here returns.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOccultationOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberOccultationImpl extends OrbitMemberImpl implements OrbitMemberOccultationOperations
{
    public OrbitMemberOccultationImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
    }

    public OrbitMemberOccultationImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Calls the one-argument constructor first, so the base setup is complete when
        // initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "Occultation:: " + super.toString();
    }

    /**
     * The display type comes from this method alone, since no subtype is set in this class.
     */
    public String getTvDescType()
    {
        return "occultation".intern();
    }
}
