/*
 * Wraps a HashSet behind one CosiDependency: iterator, size and contains record a read for the
 * running constraint, and each mutating method passes the backing set's changed flag to changedIf,
 * so dependents re-run only when the contents really change. AbstractSet builds equals, hashCode
 * and toArray on iterator and size, so those reads are tracked as well.
 */
package edu.belsavel.CoSI.collections;

import edu.belsavel.CoSI.CosiDependency;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set whose reads and changes are tracked like a Cosi value: a constraint that reads it re-runs
 * when its contents change.
 */
public class CosiSet<E> extends AbstractSet<E> {

    private final Set<E> fSet;
    private final CosiDependency fDependency = new CosiDependency("CosiSet");

    private CosiSet(Set<E> iSet) {
        fSet = iSet;
    }

    public static <E> CosiSet<E> hashSet() {
        return new CosiSet<>(new HashSet<>());
    }

    @Override
    public Iterator<E> iterator() {
        // The read is recorded once, when the iterator is created, not on each call to next.
        fDependency.read();
        Iterator<E> lIterator = fSet.iterator();
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                return lIterator.hasNext();
            }

            @Override
            public E next() {
                return lIterator.next();
            }

            @Override
            public void remove() {
                lIterator.remove();
                // Removal through the iterator always notifies, since it always removes an
                // element.
                fDependency.changed();
            }
        };
    }

    @Override
    public int size() {
        fDependency.read();
        return fSet.size();
    }

    @Override
    public boolean contains(Object iObject) {
        fDependency.read();
        return fSet.contains(iObject);
    }

    @Override
    public boolean add(E iElement) {
        return changedIf(fSet.add(iElement));
    }

    @Override
    public boolean remove(Object iObject) {
        return changedIf(fSet.remove(iObject));
    }

    @Override
    public boolean addAll(Collection<? extends E> iElements) {
        return changedIf(fSet.addAll(iElements));
    }

    @Override
    public boolean removeAll(Collection<?> iElements) {
        return changedIf(fSet.removeAll(iElements));
    }

    @Override
    public void clear() {
        // Emptiness is checked before the clear, because afterwards the set is always empty;
        // clearing an empty set does not notify.
        boolean lChanged = !fSet.isEmpty();
        fSet.clear();
        changedIf(lChanged);
    }

    /**
     * Returns its argument unchanged, so each caller can return the backing set's own result.
     */
    private boolean changedIf(boolean iChanged) {
        if (iChanged) {
            fDependency.changed();
        }
        return iChanged;
    }
}
