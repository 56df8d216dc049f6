package edu.belsavel.utilities.tasks;

import java.util.EventListener;

/**
 * A task registered with the {@link TaskManager} that wants to hear when the user asks to stop it.
 */
public interface InterruptTaskListener extends EventListener {

    void taskInterruptRequested(InterruptTaskEvent iEvent);
}
