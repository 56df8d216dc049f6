package edu.belsavel.apt.utilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.BaseStream;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Static helpers that walk several streams in lockstep. Every result is sequential, ends with the
 * shortest input, and closes all inputs when it is closed.
 */
public class Tuple {

    /**
     * Replacement for "List.forEach" that adds an element index and allows you to specify the starting index.
     */
    public static <T> void forEachIndexed(int iStart, Collection<T> iValues, BiConsumer<Integer, T> iDoThis) {
        forEachIndexed(iStart, iValues.stream(), iDoThis);
    }

    /**
     * Replacement for "List.forEach" that adds an element index and allows you to specify the starting index.
     */
    public static <T> void forEachIndexed(int iStart, BaseStream<T, ?> iValues, BiConsumer<Integer, T> iDoThis) {
        // forEachOrdered keeps the indices matching encounter order.
        zipWithIndices(iStart, iValues).forEachOrdered(tup -> iDoThis.accept(tup.index, tup.value));
    }

    /**
     * Replacement for "List.forEach" that accepts two streams and applies a consumer to each pair of elements.
     * Similar to "zip" but doesn't produce an output stream, and the streams do not need to be the same length.
     */
    public static <A, B> void forEach(Stream<? extends A> left, Stream<? extends B> right, BiConsumer<A, B> iDoThis) {
        // Pairs stop at the shorter stream; leftover elements of the longer one never reach the
        // consumer.
        zip(left, right).forEach(tup -> iDoThis.accept(tup.getFirst(), tup.getSecond()));
    }

    /**
     * Returns a stream of values, each associated with its index, starting with iStart.
     */
    public static <T> Stream<IndexedTuple<T>> zipWithIndices(int iStart, Collection<T> iValues) {
        return zipWithIndices(iStart, iValues.stream());
    }

    /**
     * Returns a stream of values, each associated with its index, starting with iStart.
     */
    @SuppressWarnings("unchecked")
    public static <T> Stream<IndexedTuple<T>> zipWithIndices(int iStart, BaseStream<T, ?> iValues) {
        // Unbounded index source; the values stream alone sets the length. Indices are int, so
        // past Integer.MAX_VALUE they wrap to negative numbers.
        IntStream lIndices = IntStream.iterate(iStart, i -> i + 1);
        // The index stream is passed first, so iters[0] holds the boxed index and iters[1] the
        // value.
        return zipHelper(true, iters ->
                IndexedTuple.of((Integer) iters[0].next(), (T) iters[1].next()),
                lIndices,
                iValues
        );
    }

    /**
     * Returns a stream of transformed values, each computed from a value and its index, starting with iStart.
     */
    public static <T, V> Stream<V> zipWithIndices(int iStart, Collection<T> iValues, BiFunction<Integer, T, V> iAndThenCombine) {
        return zipWithIndices(iStart, iValues.stream(), iAndThenCombine);
    }

    /**
     * Returns a stream of transformed values, each computed from a value and its index, starting with iStart.
     */
    @SuppressWarnings("unchecked")
    public static <T, V> Stream<V> zipWithIndices(int iStart, BaseStream<T, ?> iValues, BiFunction<Integer, T, V> iAndThenCombine) {
        IntStream lIndices = IntStream.iterate(iStart, i -> i + 1);
        return zipHelper(true, iters ->
                        iAndThenCombine.apply(
                                (Integer) iters[0].next(), (T) iters[1].next()),
                lIndices,
                iValues
        );
    }

    /**
     * Returns the concatenation of the streams produced from each value and its index, starting with iStart.
     */
    public static <T, V> Stream<V> zipWithIndicesFlat(int iStart, Collection<T> iValues, BiFunction<Integer, T, Stream<V>> iAndThenCombine) {
        return zipWithIndicesFlat(iStart, iValues.stream(), iAndThenCombine);
    }

    /**
     * Returns the concatenation of the streams produced from each value and its index, starting with iStart.
     */
    @SuppressWarnings("unchecked")
    public static <T, V> Stream<V> zipWithIndicesFlat(int iStart, BaseStream<T, ?> iValues, BiFunction<Integer, T, Stream<V>> iAndThenCombine) {
        IntStream lIndices = IntStream.iterate(iStart, i -> i + 1);
        Stream<Stream<V>> lStreamStream = zipHelper(true, iters -> {
                    Stream<V> lSubStream = iAndThenCombine.apply(
                                                (Integer) iters[0].next(), (T) iters[1].next());
                    return lSubStream;
                },
                lIndices,
                iValues
        );
        // flatMap closes each sub-stream once its elements have been pushed downstream.
        return lStreamStream.flatMap(x -> x);
    }

    /**
     * Calls each supplied function with its position. Example: start 1 with functions f, g gives
     * f(1), g(2).
     */
    public static <V> Stream<V> applyWithIndices(int iStart, Stream<IntFunction<V>> iStreamToIndex) {
        return zipWithIndices(iStart, iStreamToIndex)
                .map(tup -> tup.value.apply(tup.index));
    }

    /**
     * iEnd is inclusive: 2..4 gives 2, 3, 4. If iEnd is below iStart the stream is empty, and when
     * iEnd is Integer.MAX_VALUE, iEnd + 1 overflows, also giving an empty stream.
     */
    public static <V> Stream<V> applyWithIndices(int iStart, int iEnd, IntFunction<V> iToGenerate) {
        return IntStream
                .range(iStart, (iEnd + 1))
                .mapToObj(iToGenerate);
    }

    /**
     * Pairs elements of the supplied streams together and applies a combining function to each pair.
     */
    @SuppressWarnings("unchecked")
    public static <A, B, V> Stream<V> zip(BaseStream<A, ?> iAs, BaseStream<B, ?> iBs, BiFunction<A, B, V> iAndThenCombine) {
        return zipHelper(false,
                iters -> iAndThenCombine.apply(
                        (A) iters[0].next(), (B) iters[1].next()),
                iAs, iBs);
    }

    /**
     * Pairs each element of the supplied stream with the result of applying the mapper function to it.
     */
    public static <A, B> Stream<Tuple2<A, B>> zip(BaseStream<A, ?> iAs, Function<? super A, B> iMapper) {
        // The mapper runs once per element, and its result is paired with that same element.
        return zipHelper(false,
                iters -> {
                    @SuppressWarnings("unchecked")
                    A nextA = (A) iters[0].next();
                    return Tuple2.of(nextA, iMapper.apply(nextA));
                },
                iAs);
    }

    /**
     * Pairs each element of the supplied stream with the result of applying the mapper function to it, and
     * combines the two in the manner defined by the iAndThenCombine function.
     */
    public static <A, B, V> Stream<V> zip(BaseStream<A, ?> iAs, Function<? super A, B> iMapper,
                                          BiFunction<? super A, ? super B, V> iAndThenCombine) {
        return zipHelper(false,
                iters -> {
                    @SuppressWarnings("unchecked")
                    A nextA = (A) iters[0].next();
                    return iAndThenCombine.apply(nextA, iMapper.apply(nextA));
                },
                iAs);
    }

    /**
     * Groups elements of the supplied streams together and applies a combining function to each group.
     */
    @SuppressWarnings("unchecked")
    public static <A, B, C, V> Stream<V> zip(BaseStream<A, ?> iAs, BaseStream<B, ?> iBs, BaseStream<C, ?> iCs, TriFunction<A, B, C, V> iAndThenCombine) {
        return zipHelper(false,
                iters -> iAndThenCombine.apply(
                        (A) iters[0].next(), (B) iters[1].next(), (C) iters[2].next()),
                iAs, iBs, iCs);
    }

    /**
     * Pairs elements of the supplied streams together into a stream of 2-tuples.  Similar to Scala
     * tuples, these 2-tuples let you refer to each element via getFirst() or getSecond().
     */
    @SuppressWarnings("unchecked")
    public static <A, B> Stream<Tuple2<A, B>> zip(BaseStream<A, ?> iAs, BaseStream<B, ?> iBs) {
        return zipHelper(false,
                iters -> Tuple2.of((A) iters[0].next(), (B) iters[1].next()),
                iAs, iBs);
    }

    /**
     * Pairs elements of the supplied streams together into a stream of Tuple3s.  Similar to Scala
     * tuples, these Tuple3s let you refer to each element via getFirst(), getSecond(), or getThird().
     */
    @SuppressWarnings("unchecked")
    public static <A, B, C> Stream<Tuple3<A, B, C>> zip(BaseStream<A, ?> iAs, BaseStream<B, ?> iBs, BaseStream<C, ?> iCs) {
        return zipHelper(false,
                iters -> Tuple3.of((A) iters[0].next(), (B) iters[1].next(), (C) iters[2].next()),
                iAs, iBs, iCs);
    }

    /**
     * Takes a stream of generic type BaseStream of generic type <?>, so you can pass either Stream<T> or IntStream
     * to it.
     */
    @SuppressWarnings("unchecked")
    protected static <T> Stream<T> zipHelper(boolean iIsIndexed, Function<Iterator<?>[], T> iNextTupleGrabber, BaseStream<?, ?>... iStreams) {
        // Fail before any input stream is consumed.
        Objects.requireNonNull(iNextTupleGrabber);
        Objects.requireNonNull(iStreams);
        // Checked only when assertions are enabled.
        assert iStreams.length > 0;

        // From Java docs about the 'parallel' arg:
        //      "Whether the returned stream is a parallel stream
        //       (if false the returned stream is a sequential stream)."
        boolean lIsParallel = false;

        final int lAlwaysOnCharacteristics = Spliterator.NONNULL;
        // Flags not listed here, such as SORTED or SUBSIZED, are dropped even when every input has
        // them.
        final int lAllowableCharacteristics = Spliterator.ORDERED | Spliterator.SIZED
                | Spliterator.IMMUTABLE;

        // A list of spliterators corresponding to the input streams, in the same order.
        List<? extends Spliterator<?>> lSpliterators = Arrays.stream(iStreams)
                .map(BaseStream::spliterator)
                .collect(Collectors.toList());

        // The zipped stream keeps only those allowable characteristics shared by all value streams (the index
        // stream, if any, is ignored), and is always NONNULL.
        int lSharedCharacteristics = lSpliterators.stream()
                .skip(iIsIndexed ? 1 : 0)
                .mapToInt(Spliterator::characteristics)
                .reduce((a, b) -> a & b).orElse(0);

        // & binds tighter than |, so this is (shared & allowable) | NONNULL. Example: inputs with
        // ORDERED|SIZED|SUBSIZED and DISTINCT|SIZED share only SIZED, giving SIZED|NONNULL.
        final int lZipCharacteristics = lSharedCharacteristics & lAllowableCharacteristics | lAlwaysOnCharacteristics;

        // If the zipped stream is SIZED, its size is the smallest estimate among the inputs.
        final boolean lUnsized = (lZipCharacteristics & Spliterator.SIZED) != Spliterator.SIZED;
        // Long.MAX_VALUE is the Spliterator convention for an unknown size. An index stream is
        // included in the min, but being unbounded its estimate is Long.MAX_VALUE and never wins.
        final long lSizeEstimate = lUnsized ? Long.MAX_VALUE
                : lSpliterators.stream()
                .mapToLong(Spliterator::estimateSize)
                .min().orElse(Long.MAX_VALUE);

        @SuppressWarnings("unchecked")
        Iterator<?>[] lIteratorArray = lSpliterators.stream()
                .map(Spliterators::iterator)
                .toArray(Iterator<?>[]::new);

        // Each advance takes one element from every input and stops as soon as any input is exhausted.
        Stream<T> lTupleStream = StreamSupport
                .stream(new Spliterators.AbstractSpliterator<T>(lSizeEstimate, lZipCharacteristics) {
                    @Override
                    public boolean tryAdvance(Consumer<? super T> action) {
                        // Every iterator is checked before any next() call, so a tuple is never
                        // half-taken when one input runs out.
                        final boolean lTAhasNext = Arrays.stream(lIteratorArray).allMatch(Iterator::hasNext);

                        if (lTAhasNext) {
                            // The grabber must call next() exactly once on each iterator, in input
                            // order; otherwise the inputs fall out of step.
                            action.accept(iNextTupleGrabber.apply(lIteratorArray));
                            return true;
                        } else {
                            return false;
                        }
                    }
                }, lIsParallel)
                .onClose(() -> Arrays.stream(iStreams).forEach(BaseStream::close));
        return lTupleStream;
    }
}
