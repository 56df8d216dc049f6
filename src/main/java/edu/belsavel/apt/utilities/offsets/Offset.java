/*
 * Immutable two-dimensional offset with double components. sum and minus build new instances
 * instead of changing this one, and from and asPoint convert to and from Point2D.Double.
 */
package edu.belsavel.apt.utilities.offsets;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Objects;

public final class Offset {
    public static final Offset ZERO = new Offset(0, 0);
    private final double x;
    private final double y;

    public static Offset from(Point2D.Double offset) {
        return new Offset(offset.x, offset.y);
    }

    public Offset(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Offset sum(Offset other) {
        return new Offset(x + other.x, y + other.y);
    }
    public Offset sum(Offset... others) {
        // Folds the arguments onto this offset; with no arguments the result is this same
        // instance.
        return Arrays.stream(others).reduce(this, Offset::sum);
    }
    public Offset minus(Offset other) {
        return new Offset(x - other.x, y - other.y);
    }

    @Override
    public int hashCode() {
        return Objects.hash(47, x, y);
    }

    @Override
    public boolean equals(Object obj) {
        // Components are compared exactly, without tolerance, so an offset built from 0.1 + 0.2 is
        // unequal to one built from 0.3.
        return obj instanceof Offset && x == ((Offset) obj).x && y == ((Offset) obj).y;
    }

    @Override
    public String toString() {
        return String.format("Offset(%s, %s)", getX(), getY());
    }

    public double getY() {
        return y;
    }

    public double getX() {
        return x;
    }

    public Point2D.Double asPoint() {
        return new Point2D.Double(x, y);
    }

}
