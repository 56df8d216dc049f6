/*
 * Orbit member for moving target tracking: it sets the subtype to "Moving Target Tracking", marks
 * it valid, and reports "gap" as its display description type.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberMovingTargetTrackingOperations;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;

import org.jdom2.Element;

public class OrbitMemberMovingTargetTrackingImpl extends OrbitMemberImpl implements OrbitMemberMovingTargetTrackingOperations
{
    public OrbitMemberMovingTargetTrackingImpl(OrbitPlannerContainer iContainer)
    {
        super(iContainer);
        // Unlike the other subtypes in this package, this string is assigned without intern(); it
        // is a literal, so it is interned anyway.
        fSubtype = "Moving Target Tracking";
        fSubtypeValid = true;
    }

    public OrbitMemberMovingTargetTrackingImpl(OrbitPlannerContainer iContainer, Element iElement)
    {
        // The one-argument constructor runs first, so the subtype and flag are set before
        // initializeFromDom reads the element.
        this(iContainer);

        initializeFromDom(iElement);
    }

    public String toString()
    {
        return "MovingTargetTracking:: " + super.toString();
    }

    public String getTvDescType()
    {
        return "gap".intern();
    }
}
