/*
 * Orbit member for a readout: it sets no subtype, reports "readout" as its display description
 * type, and, like the prime readout member, ignores labels set on it and returns null for its
 * label.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReadoutOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberReadoutImpl extends OrbitMemberImpl implements OrbitMemberReadoutOperations
{
    public OrbitMemberReadoutImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
    }

    public OrbitMemberReadoutImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // The one-argument constructor runs first, so base setup is done before initializeFromDom
        // reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "Readout:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "readout".intern();
    }

    /**
     * Ignores the given label; nothing is stored, so a later getLabelText still yields null.
     */
    public void setLabelText(String iLabel)
    {
    }

    /**
     * Returns null on every call, since the setter keeps no label.
     */
    public String getLabelText()
    {
        return null;
    }
}
