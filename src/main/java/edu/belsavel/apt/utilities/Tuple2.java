/*
 * Immutable pair of two values, possibly null, with copy methods that return a new pair instead of
 * changing this one, value-based equality, and a static zip that walks two streams in lockstep to
 * build a lazy stream of pairs.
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

public class Tuple2<A, B> {

    private final A fFirst;
    private final B fSecond;

    public static <A, B> Tuple2<A, B> of(A a, B b) {
        return new Tuple2<>(a, b);
    }

    public Tuple2(A iFirst, B iSecond) {
        fFirst = iFirst;
        fSecond = iSecond;
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }

    public Tuple2<A, B> withFirst(A iNewFirst) {
        return new Tuple2<>(iNewFirst, fSecond);
    }

    public Tuple2<A, B> withSecond(B iNewSecond) {
        return new Tuple2<>(fFirst, iNewSecond);
    }


    /**
     * Pairs elements of the supplied streams together into a stream of 2-tuples.  Similar to Scala
     * tuples, these 2-tuples let you refer to each element via getFirst() or getSecond().
     */
    public static <A, B> Stream<Tuple2<A, B>> zip(BaseStream<A, ?> as, BaseStream<B, ?> bs) {
        // Both streams are consumed through their iterators, and the result reports no size or
        // characteristics and runs sequentially.
        Iterator<A> lFirsts = as.iterator();
        Iterator<B> lSeconds = bs.iterator();
        Spliterator<Tuple2 <A,B>> lSplit = new Spliterators.AbstractSpliterator <Tuple2 <A,B> > (Long.MAX_VALUE, 0) {
            @Override
            public boolean tryAdvance(Consumer<? super Tuple2 <A,B>> action) {

                // Stops as soon as either side runs out, so zipping 3 and 5 elements yields 3
                // pairs and the last 2 are never taken.
                if (lFirsts.hasNext() && lSeconds.hasNext()) {
                    action.accept( Tuple2.of( lFirsts.next(), lSeconds.next() ) );
                    return true;
                } else
                    return false;
            }
        };
        return StreamSupport.stream(lSplit, false);
    }

    @Override
    public int hashCode() {
        // Matches equals field for field, so equal pairs hash alike; Objects.hash accepts null
        // fields.
        return Objects.hash(fFirst, fSecond);
    }

    @Override
    public boolean equals(Object iOther) {
        // Any Tuple2 is compared by its two values alone, since type arguments are erased at
        // runtime.
        return (iOther instanceof Tuple2)
                && Objects.equals(fFirst,  ((Tuple2) iOther).getFirst())
                && Objects.equals(fSecond, ((Tuple2) iOther).getSecond());
    }

    @Override
    public String toString() {
        return String.format("(%s, %s)", fFirst, fSecond);
    }
}
