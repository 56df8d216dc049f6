/*
 * Orbit member for a prime readout: it sets no subtype, reports "prime-readout" as its display
 * description type, and overrides the label accessors so no label is stored or returned.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPrimeReadoutOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberPrimeReadoutImpl extends OrbitMemberImpl implements OrbitMemberPrimeReadoutOperations
{
    public OrbitMemberPrimeReadoutImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
    }

    public OrbitMemberPrimeReadoutImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Runs the one-argument constructor first, so base setup is done before the element is
        // read.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "Prime Readout:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "prime-readout".intern();
    }

    /**
     * Discards the given label, so setting a label on this member has no effect.
     */
    public void setLabelText(String iLabel)
    {
    }

    /**
     * Always returns null, matching the empty setter; callers reading the label must handle null
     * for this member.
     */
    public String getLabelText()
    {
        return null;
    }
}
