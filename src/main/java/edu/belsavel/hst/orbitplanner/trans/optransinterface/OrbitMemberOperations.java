package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of every orbit member that Trans fills in during a search.
 */
public interface OrbitMemberOperations
{
    void setOrbitNumber(int orbitNum);
    void deleteThis();
    int startOffset();
    void startOffset(int newStartOffset);
    int duration();
    void duration(int newDuration);
    void setNotes(String[] notes);
    void unsetNotes();
    void setLayer(int layer);
    void unsetLayer();
    void setSubtype(String subType);
    void unsetSubtype();
}
