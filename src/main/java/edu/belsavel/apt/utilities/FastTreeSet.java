package edu.belsavel.apt.utilities;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * This is an ordered collection whose "contains" checks are performed in constant time by a
 * HashSet that is kept in sync with the underlying TreeSet. Elements therefore need hashCode and
 * equals methods that are consistent with the comparator.
 */
public class FastTreeSet<E> extends TreeSet<E> {

  private final HashSet<E> fHashSet;

  public FastTreeSet() {
    super();
    fHashSet = new HashSet<E>();
  }

  public FastTreeSet(Comparator<? super E> iComparator) {
    super(iComparator);
    fHashSet = new HashSet<E>();
  }

  /**
   * super() plus addAll is used because super(Collection) would call the overridden addAll before
   * fHashSet is assigned.
   */
  public FastTreeSet(Collection<? extends E> iCollection) {
    super();
    fHashSet = new HashSet<E>();

    this.addAll(iCollection);
  }

  public FastTreeSet(SortedSet<E> iSortedSet) {
    // Keeps the source comparator, so ordering matches the source set.
    super(iSortedSet.comparator());
    fHashSet = new HashSet<E>();

    this.addAll(iSortedSet);
  }

  // Constant-time fast-path contains
  @Override
  public boolean contains(Object o) {
    return fHashSet.contains(o);
  }

  @Override
  public Object clone() {
    // A shallow clone would share one fHashSet between two trees.
    throw new UnsupportedOperationException();
  }

  // Use a hash set for "containsAll" also
  @Override
  public boolean containsAll(Collection<?> c) {
    return fHashSet.containsAll(c);
  }

  @Override
  public boolean add(E e) {
    if (fHashSet.add(e)) {
      // The tree must agree with the hash set; a mismatch, such as a comparator inconsistent with
      // equals, throws IllegalArgumentException.
      Preconditions.checkArgument(super.add(e));
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    // If any element is new, all are added to both sets; when every element is already present,
    // neither set is touched and false is returned.
    if (!fHashSet.containsAll(c)) {
      Preconditions.checkArgument(super.addAll(c));
      fHashSet.addAll(c);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean remove(Object o) {
    if (fHashSet.remove(o)) {
      Preconditions.checkArgument(super.remove(o));
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    if (fHashSet.removeAll(c)) {
      // removal through the iterator, since super.removeAll may call back into remove(Object)
      Preconditions.checkArgument(super.removeIf(c::contains));
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean removeIf(Predicate<? super E> filter) {
    // The same predicate runs on both sets, so it must give the same answers both times and have
    // no side effects.
    if (fHashSet.removeIf(filter)) {
      Preconditions.checkArgument(super.removeIf(filter));
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    if (fHashSet.retainAll(c)) {
      Preconditions.checkArgument(super.retainAll(c));
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void clear() {
    fHashSet.clear();
    super.clear();
  }

  @Override
  public E pollFirst() {
    E lFirst = super.pollFirst();
    fHashSet.remove(lFirst);
    return lFirst;
  }

  @Override
  public E pollLast() {
    E lLast = super.pollLast();
    fHashSet.remove(lLast);
    return lLast;
  }

  @Override
  public Iterator<E> iterator() {
    return new FastTreeSetIterator();
  }

  private Iterator<E> treeSetIterator() {
    return super.iterator();
  }

  @Override
  public Iterator<E> descendingIterator() {
    return new FastTreeSetIterator(super.descendingIterator());
  }

  // The views share the tree but not the hash set, so they are read-only.
  @Override
  public NavigableSet<E> descendingSet() {
    return Collections.unmodifiableNavigableSet(super.descendingSet());
  }

  @Override
  public NavigableSet<E> subSet(E iFrom, boolean iFromInclusive, E iTo, boolean iToInclusive) {
    return Collections.unmodifiableNavigableSet(super.subSet(iFrom, iFromInclusive, iTo, iToInclusive));
  }

  @Override
  public NavigableSet<E> headSet(E iTo, boolean iInclusive) {
    return Collections.unmodifiableNavigableSet(super.headSet(iTo, iInclusive));
  }

  @Override
  public NavigableSet<E> tailSet(E iFrom, boolean iInclusive) {
    return Collections.unmodifiableNavigableSet(super.tailSet(iFrom, iInclusive));
  }

  // Keeps the hash set in sync when elements are removed through the iterator
  final class FastTreeSetIterator implements Iterator<E> {

    /**
     * Iterates in tree order, or in reverse for descendingIterator.
     */
    final Iterator<E> fTreeSetIterator;

    E fCurrent;

    private FastTreeSetIterator() {
      this(FastTreeSet.this.treeSetIterator());
    }

    private FastTreeSetIterator(Iterator<E> iTreeSetIterator) {
      fTreeSetIterator = iTreeSetIterator;
    }

    @Override
    public boolean hasNext() {
      return fTreeSetIterator.hasNext();
    }

    @Override
    public E next() {
      fCurrent = fTreeSetIterator.next();
      return fCurrent;
    }

    @Override
    public void remove() {
      // Allowed once per call to next.
      Preconditions.checkState(fCurrent != null);
      // Removing from the hash set first keeps it in step with the tree.
      fHashSet.remove(fCurrent);
      fTreeSetIterator.remove();
      fCurrent = null;
    }

  }

}
