/*
 * Exposes an OrbitMemberUnusedVis by handing each call to an OrbitMemberUnusedVisOperations
 * delegate. OrbitMember_Tie supplies the calls common to all members, so this class adds only the
 * overrun flag.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberUnusedVis;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberUnusedVisOperations;

/**
 * Tie class that forwards every call to its operations delegate.
 */
public class OrbitMemberUnusedVis_Tie extends OrbitMember_Tie<OrbitMemberUnusedVisOperations>
    implements OrbitMemberUnusedVis {

    public OrbitMemberUnusedVis_Tie(OrbitMemberUnusedVisOperations iDelegate) {
        super(iDelegate);
    }

    @Override
    public boolean isOverrun() {
        return getDelegate().isOverrun();
    }

    /**
     * Setter overload of isOverrun: it has the same name as the reader but takes a boolean and
     * returns nothing, so callers choose read or write by the argument count.
     */
    @Override
    public void isOverrun(boolean newIsOverrun) {
        getDelegate().isOverrun(newIsOverrun);
    }
}
