package edu.belsavel.pcg.roman.model;

/**
 * The instrument of a pass plan.
 */
public class PCGInstrument {

    private String fID;

    public void setID(String iID) {
        fID = iID;
    }
}
