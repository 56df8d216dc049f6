/*
 * Exposes an OrbitMemberTdrssIntervalOperations delegate as an OrbitMemberTdrssInterval; it
 * declares nothing beyond a constructor that hands the delegate to the generic OrbitMember_Tie
 * base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberTdrssInterval;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberTdrssIntervalOperations;

public class OrbitMemberTdrssInterval_Tie extends OrbitMember_Tie<OrbitMemberTdrssIntervalOperations>
        implements OrbitMemberTdrssInterval {


    public OrbitMemberTdrssInterval_Tie(OrbitMemberTdrssIntervalOperations iDelegate) {
        super(iDelegate);
    }

}
