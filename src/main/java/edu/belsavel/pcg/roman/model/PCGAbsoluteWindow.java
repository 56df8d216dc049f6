package edu.belsavel.pcg.roman.model;

/**
 * The windows of one constraint or total, with the pass and segment it belongs to (a negative segment: the whole pass).
 */
public class PCGAbsoluteWindow {

    private String fID;
    private String fType;
    private Integer fPassNumber;
    private Integer fSegmentNumber;
    private PCGWindowList fWindowlist;

    public String getID() {
        return fID;
    }

    public String getType() {
        return fType;
    }

    public Integer getPassNumber() {
        return fPassNumber;
    }

    public Integer getSegmentNumber() {
        return fSegmentNumber;
    }

    public PCGWindowList getWindowlist() {
        return fWindowlist;
    }
}
