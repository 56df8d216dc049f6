package edu.belsavel.apt.utilities;

import java.util.function.Consumer;

/**
 * Holds one value of one of two kinds: a left value (by convention the result) or a right value
 * (by convention the failure). Either side may hold null; the side is kept apart from the value.
 */
public final class Either<L, R> {

    private final boolean fIsLeft;
    private final L fLeft;
    private final R fRight;

    private Either(boolean iIsLeft, L iLeft, R iRight) {
        fIsLeft = iIsLeft;
        fLeft = iLeft;
        fRight = iRight;
    }

    public static <L, R> Either<L, R> left(L iValue) {
        return new Either<>(true, iValue, null);
    }

    public static <L, R> Either<L, R> right(R iValue) {
        return new Either<>(false, null, iValue);
    }

    /** Passes the value to iIfLeft or to iIfRight, according to its side. */
    public void apply(Consumer<? super L> iIfLeft, Consumer<? super R> iIfRight) {
        if (fIsLeft) {
            iIfLeft.accept(fLeft);
        } else {
            iIfRight.accept(fRight);
        }
    }
}
