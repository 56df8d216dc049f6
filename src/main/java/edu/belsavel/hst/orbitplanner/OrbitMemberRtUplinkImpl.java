/*
 * Orbit member for a real-time uplink: it sets the subtype to "uplink", marks it valid, and
 * reports "gap" as its display description type.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberRtUplinkOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberRtUplinkImpl extends OrbitMemberImpl implements OrbitMemberRtUplinkOperations
{
    public OrbitMemberRtUplinkImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);

        // Subtype and validity flag are set together once the base constructor has finished.
        fSubtype = "uplink".intern();
        fSubtypeValid = true;
    }

    public OrbitMemberRtUplinkImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // Runs the one-argument constructor first, so the "uplink" subtype is already set when
        // initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "RT Uplink:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "gap".intern();
    }
}
