/*
 * Adds to a TransEvent the data-model context of the change: the source visit, proposal, ids and
 * type, plus flags that steer how the event is applied and shown.
 */
package edu.belsavel.hst.orbitplanner.dmmapper;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpProposalSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;

/**
 * A Trans event caused by a change in the proposal data model.
 */
public interface TransOMEvent extends TransEvent
{
    OpVisitSpecification getVisitSpecification();

    OpProposalSpecification getProposalSpecification();

    int getVisitId();

    int getObjectId();

    boolean getForceApplicable();

    boolean getDeferForPropagation();

    String getVisitNumber();

    Class getSourceType();

    int getSourceParentId();

    int getProposalId();

    /**
     * RemoveExposureEvent in OpExposureListener sets this to true in its constructor.
     */
    void setForceApplicable(boolean iForce);

    void setDeferForPropagation(boolean iDeferForPropagation);

    boolean getInvalidatesDisplay();

    void setInvalidatesDisplay(boolean iInvalidates);

    boolean isTargetEvent();
}
