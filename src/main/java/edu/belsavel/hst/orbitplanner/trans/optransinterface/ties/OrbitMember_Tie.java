/*
 * Shared base for the member ties. The type parameter T ties the delegate to
 * OrbitMemberOperations, so a subclass such as OrbitMemberUnusedVis_Tie can reuse these calls and
 * add its own through getDelegate(). Each method passes its arguments to the delegate unchanged
 * and returns the delegate's result. The one exception is the List overload of setNotes, which
 * converts the list and reuses the array path. The class is abstract, so only subclasses are
 * instantiated.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.cobra.Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMember;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOperations;

import java.util.List;

/**
 * Tie class that forwards every call to its operations delegate.
 */
public abstract class OrbitMember_Tie<T extends OrbitMemberOperations> extends Tie<T> implements OrbitMember {

    /**
     * Protected, so only subclasses construct it, each passing a delegate of its own narrower
     * operations type.
     */
    protected OrbitMember_Tie(T iDelegate) {
        super(iDelegate);
    }

    @Override
    public void setOrbitNumber(int orbitNum) {
        getDelegate().setOrbitNumber(orbitNum);
    }

    @Override
    public void deleteThis() {
        getDelegate().deleteThis();
    }

    @Override
    public int startOffset() {
        return getDelegate().startOffset();
    }

    @Override
    public void startOffset(int newStartOffset) {
        getDelegate().startOffset(newStartOffset);
    }

    @Override
    public int duration() {
        return getDelegate().duration();
    }

    @Override
    public void duration(int newDuration) {
        getDelegate().duration(newDuration);
    }

    @Override
    public void setNotes(String[] notes) {
        getDelegate().setNotes(notes);
    }

    /**
     * Not an interface override: it copies the list, in list order, into a new String array and
     * calls the array setNotes, so the delegate only ever receives arrays. An empty list becomes
     * an empty array, and a null list throws NullPointerException here before the delegate is
     * reached.
     */
    public void setNotes(List<String> notes) {
        setNotes(notes.toArray(new String[0]));
    }

    @Override
    public void unsetNotes() {
        getDelegate().unsetNotes();
    }

    @Override
    public void setLayer(int layer) {
        getDelegate().setLayer(layer);
    }

    @Override
    public void unsetLayer() {
        getDelegate().unsetLayer();
    }

    @Override
    public void setSubtype(String subType) {
        getDelegate().setSubtype(subType);
    }

    @Override
    public void unsetSubtype() {
        getDelegate().unsetSubtype();
    }
}
