/*
 * Wraps an OrbitMemberOffsetManeuverOperations delegate so it can be used as an
 * OrbitMemberOffsetManeuver; apart from the constructor, which passes the delegate upward,
 * everything comes from OrbitMember_Tie.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOffsetManeuver;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOffsetManeuverOperations;

public class OrbitMemberOffsetManeuver_Tie extends OrbitMember_Tie<OrbitMemberOffsetManeuverOperations> implements OrbitMemberOffsetManeuver {


    public OrbitMemberOffsetManeuver_Tie(OrbitMemberOffsetManeuverOperations iDelegate) {
        super(iDelegate);
    }

}
