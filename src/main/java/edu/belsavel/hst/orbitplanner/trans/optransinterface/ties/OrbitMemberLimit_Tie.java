/*
 * Turns an OrbitMemberLimitOperations delegate into an OrbitMemberLimit; it adds no methods of its
 * own, relying on the generic OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberLimit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberLimitOperations;

public class OrbitMemberLimit_Tie extends OrbitMember_Tie<OrbitMemberLimitOperations> implements OrbitMemberLimit {


    public OrbitMemberLimit_Tie(OrbitMemberLimitOperations iDelegate) {
        super(iDelegate);
    }

}
