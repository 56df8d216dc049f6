/*
 * Adapts an OrbitMemberRtUplinkOperations delegate to the OrbitMemberRtUplink interface; the class
 * adds only a constructor, which forwards the delegate to the OrbitMember_Tie base.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberRtUplink;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberRtUplinkOperations;

public class OrbitMemberRtUplink_Tie extends OrbitMember_Tie<OrbitMemberRtUplinkOperations> implements OrbitMemberRtUplink {


    public OrbitMemberRtUplink_Tie(OrbitMemberRtUplinkOperations iDelegate) {
        super(iDelegate);
    }

}
