package edu.belsavel.apt.model.toolinterfaces.bot;

import java.io.File;

/**
 * An HST proposal as the Bright Object Tool sees it.
 */
public interface BotHstProposalSpecification {

    /** The file the proposal was loaded from or saved to, or null. */
    File getFile();

    BotTargets getBotTargets();

    /** The cycle of the proposal, 0 if not given. */
    int getProposalCycleNumber();
}
