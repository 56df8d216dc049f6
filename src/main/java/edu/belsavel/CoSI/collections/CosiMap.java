/*
 * Wraps a HashMap or LinkedHashMap behind one CosiDependency: get, containsKey and size record a
 * read, and put, remove, clear and the entry-set iterator's remove report a change only when the
 * mapping really changes. AbstractMap builds containsValue, keySet, values, equals and the rest on
 * entrySet, whose iterator records a read when it is created, so those reads are tracked too.
 * Writes through an entry go back through put, so they are filtered and notified the same way.
 */
package edu.belsavel.CoSI.collections;

import edu.belsavel.CoSI.CosiDependency;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map whose reads and changes are tracked like a Cosi value: a constraint that reads it re-runs
 * when a mapping is added, removed or changed.
 */
public class CosiMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> fMap;
    /**
     * Named by the factory, so the name shows up when the dependency is printed.
     */
    private final CosiDependency fDependency;

    private CosiMap(Map<K, V> iMap, String iName) {
        fMap = iMap;
        fDependency = new CosiDependency(iName);
    }

    public static <K, V> CosiMap<K, V> hashMap() {
        return new CosiMap<>(new HashMap<>(), "CosiMap");
    }

    /** A map that keeps insertion order; the name shows in propagation messages. */
    public static <K, V> CosiMap<K, V> linkedHashMap(String iName) {
        return new CosiMap<>(new LinkedHashMap<>(), iName);
    }

    @Override
    public V get(Object iKey) {
        fDependency.read();
        return fMap.get(iKey);
    }

    @Override
    public boolean containsKey(Object iKey) {
        fDependency.read();
        return fMap.containsKey(iKey);
    }

    @Override
    public int size() {
        fDependency.read();
        return fMap.size();
    }

    @Override
    public V put(K iKey, V iValue) {
        // Decided before the put, because afterwards the old mapping is gone. A new key always
        // counts, even with a null value: put of k to null on a map without k has containsKey
        // false, so it notifies. For an existing key, only a different object counts, by identity.
        boolean lChanged = !fMap.containsKey(iKey) || fMap.get(iKey) != iValue;
        V lOld = fMap.put(iKey, iValue);
        if (lChanged) {
            fDependency.changed();
        }
        return lOld;
    }

    @Override
    public V remove(Object iKey) {
        // Removing an absent key returns null without touching the map or notifying.
        if (!fMap.containsKey(iKey)) {
            return null;
        }
        V lOld = fMap.remove(iKey);
        fDependency.changed();
        return lOld;
    }

    @Override
    public void clear() {
        if (!fMap.isEmpty()) {
            fMap.clear();
            fDependency.changed();
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // A fresh view on each call; its size goes through CosiMap.size, so asking for it also
        // records a read.
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                fDependency.read();
                Iterator<Entry<K, V>> lIterator = fMap.entrySet().iterator();
                return new Iterator<Entry<K, V>>() {
                    @Override
                    public boolean hasNext() {
                        return lIterator.hasNext();
                    }

                    @Override
                    public Entry<K, V> next() {
                        Entry<K, V> lEntry = lIterator.next();
                        // The entry handed out is a copy, so setValue must update both the copy
                        // and the backing map; it does the latter through put, whose result is
                        // returned so that the change is filtered and notified like any other put.
                        return new SimpleEntry<K, V>(lEntry) {
                            @Override
                            public V setValue(V iValue) {
                                super.setValue(iValue);
                                return put(lEntry.getKey(), iValue);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        // Removal through the iterator always notifies, since it always removes a
                        // mapping.
                        lIterator.remove();
                        fDependency.changed();
                    }
                };
            }

            @Override
            public int size() {
                return CosiMap.this.size();
            }
        };
    }
}
