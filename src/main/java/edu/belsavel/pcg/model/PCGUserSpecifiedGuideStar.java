package edu.belsavel.pcg.model;

/**
 * A guide star chosen by the user.
 */
public class PCGUserSpecifiedGuideStar {

    private String fID;
    private Integer fFgsId;

    public void setID(String iID) {
        fID = iID;
    }

    public void setFgsId(Integer iFgsId) {
        fFgsId = iFgsId;
    }
}
