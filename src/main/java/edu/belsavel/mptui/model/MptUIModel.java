package edu.belsavel.mptui.model;

import edu.belsavel.mptui.api.MptUIContext;

/**
 * A part of the planning panel's model that follows the selected planning context.
 */
public interface MptUIModel {

    /** Makes iContext (null for none) the context this model shows. */
    void contextSelected(MptUIContext iContext);

    MptUIContext getContext();

    /** Loads the model's state from a newly selected context. */
    void updateFromContext(MptUIContext iContext);

    /** Resets the model when no context is selected. */
    void updateOnNullContext();
}
