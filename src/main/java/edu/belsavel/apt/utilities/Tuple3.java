/*
 * Immutable triple of three values, the three-field counterpart of Tuple2: values are read through
 * getters, changed only by copy methods that build a new triple, compared and hashed field by
 * field, and a static zip turns three streams into one lazy stream of triples.
 */
package edu.belsavel.apt.utilities;

import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.BaseStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class Tuple3<A, B, C> {

    private final A fFirst;
    private final B fSecond;
    private final C fThird;

    public static <A, B, C> Tuple3<A, B, C> of(A a, B b, C c) {
        return new Tuple3<>(a, b, c);
    }

    /**
     * Private, so instances are made only through of and the with methods.
     */
    private Tuple3(A a, B b, C c) {
        fFirst = a;
        fSecond = b;
        fThird = c;
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }

    public C getThird() { return fThird; }

    public Tuple3<A, B, C> withFirst(A iNewFirst) {
        return new Tuple3<>(iNewFirst, fSecond, fThird);
    }

    public Tuple3<A, B, C> withSecond(B iNewSecond) {
        return new Tuple3<>(fFirst, iNewSecond, fThird);
    }

    public Tuple3<A, B, C> withThird(C iNewThird) {
        return new Tuple3<>(fFirst, fSecond, iNewThird);
    }

    /**
     * Pairs elements of the supplied streams together into a stream of Tuple3s.  Similar to Scala
     * tuples, these Tuple3s let you refer to each element via getFirst(), getSecond(), or getThird().
     */
    public static <A, B, C> Stream<Tuple3<A, B, C>> zip(BaseStream<A, ?> as, BaseStream<B, ?> bs, BaseStream<C, ?> cs) {
        // Each input is consumed through its iterator; the result is sequential and reports no
        // size or characteristics.
        Iterator<A> lFirsts = as.iterator();
        Iterator<B> lSeconds = bs.iterator();
        Iterator<C> lThirds = cs.iterator();
        Spliterator<Tuple3 <A,B,C> > lSplit = new Spliterators.AbstractSpliterator <Tuple3 <A, B, C> > (Long.MAX_VALUE, 0) {
            @Override
            public boolean tryAdvance(Consumer<? super Tuple3 <A, B, C>> action) {

                // Advances only while all three inputs have an element, so lengths 4, 2 and 7 give
                // 2 triples.
                if (lFirsts.hasNext() && lSeconds.hasNext() && lThirds.hasNext()) {
                    action.accept( Tuple3.of( lFirsts.next(), lSeconds.next(), lThirds.next()) );
                    return true;
                } else
                    return false;
            }
        };
        return StreamSupport.stream(lSplit, false);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal triples hash alike, nulls included.
        return Objects.hash(fFirst, fSecond, fThird);
    }

    @Override
    public boolean equals(Object iOther) {
        // Reads the other triple's private fields directly, which Java permits within the same
        // class.
        return (iOther instanceof Tuple3)
                && Objects.equals(fFirst, ((Tuple3) iOther).fFirst)
                && Objects.equals(fSecond, ((Tuple3) iOther).fSecond)
                && Objects.equals(fThird, ((Tuple3) iOther).fThird);
    }

    @Override
    public String toString() {
        return String.format("(%s, %s, %s)", fFirst, fSecond, fThird);
    }

}
