/*
 * Wraps an OrbitMemberPrimeReadoutOperations delegate as an OrbitMemberPrimeReadout; the
 * constructor only hands that delegate to OrbitMember_Tie, which provides the rest of the type.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPrimeReadout;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPrimeReadoutOperations;

public class OrbitMemberPrimeReadout_Tie extends OrbitMember_Tie<OrbitMemberPrimeReadoutOperations>
        implements OrbitMemberPrimeReadout {


    public OrbitMemberPrimeReadout_Tie(OrbitMemberPrimeReadoutOperations iDelegate) {
        super(iDelegate);
    }

}
