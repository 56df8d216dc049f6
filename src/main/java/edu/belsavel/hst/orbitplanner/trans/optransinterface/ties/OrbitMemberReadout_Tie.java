/*
 * Lets an OrbitMemberReadoutOperations delegate act as an OrbitMemberReadout; its single
 * constructor passes the delegate to the generic OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReadout;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReadoutOperations;

public class OrbitMemberReadout_Tie extends OrbitMember_Tie<OrbitMemberReadoutOperations> implements OrbitMemberReadout {


    public OrbitMemberReadout_Tie(OrbitMemberReadoutOperations iDelegate) {
        super(iDelegate);
    }

}
