/*
 * Adapts an OrbitMemberPcsReacqOperations delegate to the OrbitMemberPcsReacq interface; its
 * constructor forwards the delegate to the generic OrbitMember_Tie base and nothing else is added.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsReacq;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsReacqOperations;

public class OrbitMemberPcsReacq_Tie extends OrbitMember_Tie<OrbitMemberPcsReacqOperations> implements OrbitMemberPcsReacq {


    public OrbitMemberPcsReacq_Tie(OrbitMemberPcsReacqOperations iDelegate) {
        super(iDelegate);
    }

}
