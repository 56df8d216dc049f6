/*
 * Presents an OrbitMemberPcsAcqOperations delegate as an OrbitMemberPcsAcq; the class declares
 * just a constructor that gives the delegate to OrbitMember_Tie.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsAcq;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsAcqOperations;

public class OrbitMemberPcsAcq_Tie extends OrbitMember_Tie<OrbitMemberPcsAcqOperations> implements OrbitMemberPcsAcq {


    public OrbitMemberPcsAcq_Tie(OrbitMemberPcsAcqOperations iDelegate) {
        super(iDelegate);
    }

}
