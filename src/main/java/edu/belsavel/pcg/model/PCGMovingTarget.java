package edu.belsavel.pcg.model;

/**
 * A moving target given by its MOSS script.
 */
public class PCGMovingTarget {

    private String fID;
    private String fMossScript;
    private String fLevel1;

    public void setID(String iID) {
        fID = iID;
    }

    public void setMossScript(String iMossScript) {
        fMossScript = iMossScript;
    }

    public void setLevel1(String iLevel1) {
        fLevel1 = iLevel1;
    }
}
