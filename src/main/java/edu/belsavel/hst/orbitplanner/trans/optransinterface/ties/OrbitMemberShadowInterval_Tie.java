/*
 * Turns an OrbitMemberShadowIntervalOperations delegate into an OrbitMemberShadowInterval; the
 * only declared member is a constructor that passes the delegate to the generic OrbitMember_Tie
 * base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberShadowInterval;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberShadowIntervalOperations;

public class OrbitMemberShadowInterval_Tie extends OrbitMember_Tie<OrbitMemberShadowIntervalOperations>
        implements OrbitMemberShadowInterval {


    public OrbitMemberShadowInterval_Tie(OrbitMemberShadowIntervalOperations iDelegate) {
        super(iDelegate);
    }

}
