/*
 * Lets an OrbitMemberOccultationOperations delegate serve as an OrbitMemberOccultation; only the
 * constructor is declared, and it hands the delegate to the OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOccultation;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOccultationOperations;

public class OrbitMemberOccultation_Tie extends OrbitMember_Tie<OrbitMemberOccultationOperations> implements OrbitMemberOccultation {


    public OrbitMemberOccultation_Tie(OrbitMemberOccultationOperations iDelegate) {
        super(iDelegate);
    }

}
