/*
 * Adapts an OrbitMemberMovingTargetTrackingOperations delegate to the
 * OrbitMemberMovingTargetTracking interface; the class holds no fields or methods beyond a
 * constructor that passes the delegate to OrbitMember_Tie.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberMovingTargetTracking;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberMovingTargetTrackingOperations;

public class OrbitMemberMovingTargetTracking_Tie extends OrbitMember_Tie<OrbitMemberMovingTargetTrackingOperations>
        implements OrbitMemberMovingTargetTracking {


    public OrbitMemberMovingTargetTracking_Tie(OrbitMemberMovingTargetTrackingOperations iDelegate) {
        super(iDelegate);
    }

}
