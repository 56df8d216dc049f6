package edu.belsavel.schedulability.model;

import java.util.ArrayList;

/** A list of visit data. */
public class StVisitDataList extends ArrayList<StVisitData> {
}
