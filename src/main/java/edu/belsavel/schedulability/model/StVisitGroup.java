package edu.belsavel.schedulability.model;

import java.util.List;

/** A group of visits shown together (an observation). */
public interface StVisitGroup {
    String getID();
    List<StVisit> getVisits();
}
