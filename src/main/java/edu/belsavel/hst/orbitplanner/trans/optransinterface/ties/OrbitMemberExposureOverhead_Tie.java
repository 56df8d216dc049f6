/*
 * Lets an OrbitMemberExposureOverheadOperations delegate act as an OrbitMemberExposureOverhead; it
 * declares no methods besides the constructor, which passes the delegate to the generic
 * OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposureOverhead;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposureOverheadOperations;

public class OrbitMemberExposureOverhead_Tie extends OrbitMember_Tie<OrbitMemberExposureOverheadOperations> implements OrbitMemberExposureOverhead {


    public OrbitMemberExposureOverhead_Tie(OrbitMemberExposureOverheadOperations iDelegate) {
        super(iDelegate);
    }

}
