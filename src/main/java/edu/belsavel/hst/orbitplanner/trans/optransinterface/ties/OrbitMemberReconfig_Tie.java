/*
 * Presents an OrbitMemberReconfigOperations delegate through the OrbitMemberReconfig interface;
 * nothing is declared besides a constructor giving the delegate to OrbitMember_Tie.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReconfig;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReconfigOperations;

public class OrbitMemberReconfig_Tie extends OrbitMember_Tie<OrbitMemberReconfigOperations> implements OrbitMemberReconfig {


    public OrbitMemberReconfig_Tie(OrbitMemberReconfigOperations iDelegate) {
        super(iDelegate);
    }

}
