package edu.belsavel.tina.util;

/**
 * Brackets work that sets many values at once. Callers disable the batch priorities before such
 * work and enable them again in a finally block. The CoSI propagator here runs the constraints a
 * change triggers at once, highest priority first, and has no separate batch priorities to hold
 * back, so the brackets have nothing to switch.
 */
public final class TinaConstraintPriorities {

    private TinaConstraintPriorities() {
    }

    public static void disableBatchPriorities() {
    }

    public static void enableBatchPriorities() {
    }
}
