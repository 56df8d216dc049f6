/*
 * Top of the tie chain: exposes the planner through OrbitPlanner by passing calls to an
 * OrbitPlannerOperations delegate, which is where visits originate.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.cobra.Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlanner;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerOperations;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerVisit;

/**
 * Tie class that forwards every call to its operations delegate.
 */
public class OrbitPlanner_Tie extends Tie<OrbitPlannerOperations> implements OrbitPlanner {

    public OrbitPlanner_Tie(OrbitPlannerOperations iDelegate) {
        super(iDelegate);
    }

    @Override
    public void printMessage(String s) {
        getDelegate().printMessage(s);
    }

    /**
     * Passes the caller's id to the delegate and returns its visit unwrapped. The id is not
     * checked here, so empty or repeated ids reach the delegate as they are.
     */
    @Override
    public OrbitPlannerVisit makeOrbitPlannerVisit(String id) {
        return getDelegate().makeOrbitPlannerVisit(id);
    }
}
