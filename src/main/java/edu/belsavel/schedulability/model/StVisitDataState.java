package edu.belsavel.schedulability.model;

/** The state of one visit's schedulability data. */
public enum StVisitDataState {
    OUT_OF_DATE, UPDATING, SCHEDULABLE, UNSCHEDULABLE
}
