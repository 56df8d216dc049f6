package edu.belsavel.apt.model.toolinterfaces.bot;

import java.util.List;

/**
 * A visit as the Bright Object Tool sees it.
 */
public interface BotVisitSpecification {

    List<BotExposureSpecification> getExposures();

    String getNumber();
}
