package edu.belsavel.schedulability.view;

import edu.belsavel.schedulability.model.StData;
import edu.belsavel.schedulability.model.StDisplayVisitSchedulabilityModel;

/** What a schedulability display shows: the data and the visit rows made from it. */
public class StSchedulabilityDisplayModel {
    private final StData fData;
    private StDisplayVisitSchedulabilityModel fSchedulabilityModel;

    public StSchedulabilityDisplayModel(StData iData) {
        fData = iData;
        update();
    }

    /** Remakes the rows from the data. */
    public final void update() {
        fSchedulabilityModel = new StDisplayVisitSchedulabilityModel(fData);
    }

    public StData getData() {
        return fData;
    }

    public StDisplayVisitSchedulabilityModel getSchedulabilityModel() {
        return fSchedulabilityModel;
    }
}
