package edu.belsavel.schedulability.model;

/** The combined state of the schedulability data of a set of visits. */
public enum StDataState {
    NO_VISITS, UPDATING, NOT_ALL_UP_TO_DATE, NOT_ALL_SCHEDULABLE, ALL_SCHEDULABLE;

    /** The combined state that one visit in the given state implies. */
    public static StDataState getState(StVisitDataState iVisitState) {
        return switch (iVisitState) {
            case OUT_OF_DATE -> NOT_ALL_UP_TO_DATE;
            case UPDATING -> UPDATING;
            case SCHEDULABLE -> ALL_SCHEDULABLE;
            case UNSCHEDULABLE -> NOT_ALL_SCHEDULABLE;
        };
    }
}
