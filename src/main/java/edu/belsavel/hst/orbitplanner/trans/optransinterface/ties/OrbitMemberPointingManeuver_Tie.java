/*
 * Exposes an OrbitMemberPointingManeuverOperations delegate as an OrbitMemberPointingManeuver; it
 * declares no fields or methods beyond a constructor that passes the delegate to the
 * OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPointingManeuver;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPointingManeuverOperations;

public class OrbitMemberPointingManeuver_Tie extends OrbitMember_Tie<OrbitMemberPointingManeuverOperations>
        implements OrbitMemberPointingManeuver {


    public OrbitMemberPointingManeuver_Tie(OrbitMemberPointingManeuverOperations iDelegate) {
        super(iDelegate);
    }

}
