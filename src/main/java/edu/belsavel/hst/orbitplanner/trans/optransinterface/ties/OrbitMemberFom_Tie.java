/*
 * Wraps an OrbitMemberFomOperations delegate as an OrbitMemberFom; its only member is a
 * constructor that gives the delegate to OrbitMember_Tie.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFom;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFomOperations;

public class OrbitMemberFom_Tie extends OrbitMember_Tie<OrbitMemberFomOperations> implements OrbitMemberFom {


    public OrbitMemberFom_Tie(OrbitMemberFomOperations iDelegate) {
        super(iDelegate);
    }

}
