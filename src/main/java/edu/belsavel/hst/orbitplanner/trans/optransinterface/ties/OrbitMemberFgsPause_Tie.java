/*
 * Presents an OrbitMemberFgsPauseOperations delegate as an OrbitMemberFgsPause; beyond its
 * constructor it declares nothing, leaving behaviour to the generic OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFgsPause;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFgsPauseOperations;

public class OrbitMemberFgsPause_Tie extends OrbitMember_Tie<OrbitMemberFgsPauseOperations> implements OrbitMemberFgsPause {


    public OrbitMemberFgsPause_Tie(OrbitMemberFgsPauseOperations iDelegate) {
        super(iDelegate);
    }

}
