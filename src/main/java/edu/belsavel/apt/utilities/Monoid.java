/*
 * Defines a monoid as an identity value, zero, plus a binary sum, with ready instances for integer
 * addition and list concatenation.
 */
package edu.belsavel.apt.utilities;

import com.google.common.collect.ImmutableList;

import java.util.List;

public interface Monoid<T> {

    public T zero();

    public T sum(T iFirst, T iSecond);


    public static Monoid<Integer> ADDITION = new Monoid<>() {

        @Override
        public Integer zero() {
            return 0;
        }

        @Override
        public Integer sum(Integer iFirst, Integer iSecond) {
            return iFirst + iSecond;
        }
    };

    /**
     * Each call makes a new instance; sum copies both lists into a new immutable Guava list, which
     * rejects null elements.
     */
    public static <T> Monoid<List<T>> list() {
        return new Monoid<>() {
            @Override
            public List<T> zero() {
                return List.of();
            }

            @Override
            public List<T> sum(List<T> iFirst, List<T> iSecond) {
                return ImmutableList.<T>builder()
                    .addAll(iFirst)
                    .addAll(iSecond)
                    .build();
            }
        };
    }

}
