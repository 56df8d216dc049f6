/*
 * Wraps an OrbitMemberSetupOperations delegate as an OrbitMemberSetup; its constructor hands the
 * delegate to OrbitMember_Tie and it declares no other members.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberSetup;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberSetupOperations;

public class OrbitMemberSetup_Tie extends OrbitMember_Tie<OrbitMemberSetupOperations> implements OrbitMemberSetup {


    public OrbitMemberSetup_Tie(OrbitMemberSetupOperations iDelegate) {
        super(iDelegate);
    }

}
