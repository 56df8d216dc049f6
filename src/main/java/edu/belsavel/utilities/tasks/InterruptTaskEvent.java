package edu.belsavel.utilities.tasks;

import java.util.EventObject;

/**
 * The request to stop a registered task; its source is the {@link TaskManager}.
 */
public class InterruptTaskEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public InterruptTaskEvent(Object iSource) {
        super(iSource);
    }
}
