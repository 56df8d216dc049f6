/*
 * Wraps an OrbitMemberDumpOperations delegate as an OrbitMemberDump; the constructor only hands
 * the delegate to the generic OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberDump;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberDumpOperations;

public class OrbitMemberDump_Tie extends OrbitMember_Tie<OrbitMemberDumpOperations> implements OrbitMemberDump {


    public OrbitMemberDump_Tie(OrbitMemberDumpOperations iDelegate) {
        super(iDelegate);
    }

}
