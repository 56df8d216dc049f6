package edu.belsavel.roman.apt.model;

import edu.belsavel.roman.apt.model.links.RomanLinkContainer;

/**
 * A plan of a Roman proposal: the draft plan the user edits, or an execution plan generated from
 * it. It holds a survey plan, the links between its steps and, once generated, its activities.
 */
public interface RomanPlanProvider {

    boolean isDraft();

    Integer getNumber();

    /** The activities of a generated plan; null for the draft. */
    RomanActivities getActivities();

    RomanLinkContainer getLinkContainer();

    RomanSurveyPlan getSurveyPlan();
}
