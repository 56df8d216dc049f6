/*
 * Wraps a plain ArrayList and routes each access through a CosiDependency: get and size record a
 * read for the running constraint, and each mutating method reports a change so that the
 * constraints that read the list re-run. AbstractList builds iteration, contains, indexOf and the
 * like on get and size, so those reads are tracked as well.
 */
package edu.belsavel.CoSI.collections;

import edu.belsavel.CoSI.CosiDependency;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list whose reads and changes are tracked like a Cosi value: a constraint that reads it
 * re-runs when its contents change.
 */
public class CosiList<E> extends AbstractList<E> {

    private final List<E> fList;
    private final CosiDependency fDependency = new CosiDependency("CosiList");

    private CosiList(List<E> iList) {
        fList = iList;
    }

    public static <E> CosiList<E> arrayList() {
        return new CosiList<>(new ArrayList<>());
    }

    /**
     * Replaces the contents in one change; a replacement by equal contents is no change.
     */
    public void clearAndAddAll(Collection<? extends E> iElements) {
        // Copying the argument into an ArrayList makes List.equals compare element by element in
        // order, so the same elements in the same order cause no notification.
        if (fList.equals(new ArrayList<>(iElements))) {
            return;
        }
        fList.clear();
        fList.addAll(iElements);
        changed();
    }

    @Override
    public E get(int iIndex) {
        fDependency.read();
        return fList.get(iIndex);
    }

    @Override
    public int size() {
        fDependency.read();
        return fList.size();
    }

    @Override
    public E set(int iIndex, E iElement) {
        E lOld = fList.set(iIndex, iElement);
        // Only a different object counts as a change here: putting back the same instance is
        // silent, while an equal but distinct object still notifies.
        if (lOld != iElement) {
            changed();
        }
        return lOld;
    }

    @Override
    public void add(int iIndex, E iElement) {
        fList.add(iIndex, iElement);
        changed();
    }

    @Override
    public E remove(int iIndex) {
        E lOld = fList.remove(iIndex);
        changed();
        return lOld;
    }

    @Override
    public boolean addAll(Collection<? extends E> iElements) {
        boolean lChanged = fList.addAll(iElements);
        if (lChanged) {
            changed();
        }
        return lChanged;
    }

    @Override
    public void clear() {
        // Clearing an already empty list does not notify dependents.
        if (!fList.isEmpty()) {
            fList.clear();
            changed();
        }
    }

    private void changed() {
        // Bumping modCount lets AbstractList's iterators fail fast when the list changes under
        // them.
        modCount++;
        fDependency.changed();
    }
}
