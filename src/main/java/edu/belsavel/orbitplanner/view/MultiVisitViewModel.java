package edu.belsavel.orbitplanner.view;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.orbitplanner.VisitStatus;

import java.util.List;

import javax.swing.tree.TreeModel;

/**
 * The visits the orbit planner works on, as a tree (root, then the active visits), with the
 * status of each.
 */
public interface MultiVisitViewModel extends TreeModel
{
    /** Makes iVisit the visit the orbit planner shows. */
    void setLeadSelection(OpVisitSpecification iVisit);

    boolean getDisplayUpToDate(OpVisitSpecification iVisit);

    List getActiveVisits();

    VisitStatus getVisitStatus(OpVisitSpecification iVisit);
}
