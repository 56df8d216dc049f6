/*
 * Turns each visit of some data into a display row, in the order the data lists them, and builds
 * one tree model over those rows. Both the rows and the tree are made once, in the constructor,
 * and are not rebuilt here.
 */
package edu.belsavel.schedulability.model;

import java.util.ArrayList;
import java.util.List;

/** The visits of some schedulability data as display rows, and their tree. */
public class StDisplayVisitSchedulabilityModel {
    private final List<StDisplayVisit> fDisplayVisits = new ArrayList<>();
    private final StDefaultHierarchyModel fHierarchyModel;

    public StDisplayVisitSchedulabilityModel(StData iData) {
        for (StVisit lVisit : iData.getVisits()) {
            fDisplayVisits.add(new StDisplayVisit(lVisit, iData.getVisitData(lVisit)));
        }
        fHierarchyModel = new StDefaultHierarchyModel(fDisplayVisits);
    }

    public List<StSchedulabilityData> getDisplayVisits() {
        // Returns a new list, so adding or removing entries in it leaves this model's rows alone;
        // the row objects themselves are shared.
        return new ArrayList<>(fDisplayVisits);
    }

    public StHierarchyModel getHierarchyModel() {
        return fHierarchyModel;
    }
}
