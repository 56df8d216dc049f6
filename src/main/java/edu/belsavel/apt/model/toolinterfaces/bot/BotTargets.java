package edu.belsavel.apt.model.toolinterfaces.bot;

import java.util.List;

/**
 * The targets of a proposal as the Bright Object Tool sees them.
 */
public interface BotTargets {

    List<? extends BotFixedTarget> getFixedTargets();
}
