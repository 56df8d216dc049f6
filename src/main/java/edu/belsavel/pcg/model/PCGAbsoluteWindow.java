package edu.belsavel.pcg.model;

/**
 * Windows of one constraint (or the total) with their suitability values.
 */
public class PCGAbsoluteWindow {

    private String fID;
    private String fType;
    private PCGWindowList fWindowlist;

    public String getID() {
        return fID;
    }

    public String getType() {
        return fType;
    }

    public PCGWindowList getWindowlist() {
        return fWindowlist;
    }

    public void setWindowlist(PCGWindowList iWindowlist) {
        fWindowlist = iWindowlist;
    }
}
