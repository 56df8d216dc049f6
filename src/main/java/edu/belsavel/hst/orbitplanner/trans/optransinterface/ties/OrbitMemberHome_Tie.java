/*
 * Exposes an OrbitMemberHomeOperations delegate through the OrbitMemberHome interface; the
 * constructor simply forwards the delegate to the generic OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberHome;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberHomeOperations;

public class OrbitMemberHome_Tie extends OrbitMember_Tie<OrbitMemberHomeOperations> implements OrbitMemberHome {


    public OrbitMemberHome_Tie(OrbitMemberHomeOperations iDelegate) {
        super(iDelegate);
    }

}
