package edu.belsavel.CoSI;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs constraints and re-runs them when the values they read change. Propagation happens on the
 * thread that makes the change: a change made outside any constraint re-runs the dependents at
 * once; a change made while constraints run queues the dependents, and the queue is worked off,
 * higher priority first, before the outermost run returns. A constraint never re-triggers itself
 * while it runs, and one that runs more than {@value #MAX_RUNS} times in one propagation is
 * stopped there as a loop.
 */
public final class Propagator {

    static final int MAX_RUNS = 100;

    private static final ThreadLocal<State> sState = ThreadLocal.withInitial(State::new);

    private static final class State {
        final Deque<Constraint> fRunning = new ArrayDeque<>();
        final Set<Constraint> fQueue = new LinkedHashSet<>();
        final Map<Constraint, Integer> fRuns = new HashMap<>();
        boolean fDraining = false;
    }

    private Propagator() {
    }

    /**
     * Runs the constraint now, and again whenever a value it read changes.
     */
    public static void addConstraint(Constraint iConstraint) {
        State lState = sState.get();
        run(lState, iConstraint);
        drainIfIdle(lState);
    }

    static void noteRead(CosiDependency iDependency) {
        Constraint lRunning = sState.get().fRunning.peek();
        if (lRunning != null) {
            lRunning.dependOn(iDependency);
        }
    }

    static void noteChanged(CosiDependency iDependency) {
        State lState = sState.get();
        for (Constraint lDependent : iDependency.getDependents()) {
            if (!lState.fRunning.contains(lDependent)) {
                lState.fQueue.add(lDependent);
            }
        }
        drainIfIdle(lState);
    }

    private static void drainIfIdle(State iState) {
        if (iState.fDraining || !iState.fRunning.isEmpty()) {
            return;
        }
        iState.fDraining = true;
        try {
            while (!iState.fQueue.isEmpty()) {
                Constraint lNext = null;
                for (Constraint lQueued : iState.fQueue) {
                    if (lNext == null || lQueued.getPriority() > lNext.getPriority()) {
                        lNext = lQueued;
                    }
                }
                iState.fQueue.remove(lNext);
                int lRuns = iState.fRuns.merge(lNext, 1, Integer::sum);
                if (lRuns == MAX_RUNS + 1) {
                    MessageLogger.getInstance().writeError("Cosi",
                            "Constraint loop: " + lNext + " ran " + MAX_RUNS + " times in one propagation; stopped.");
                }
                if (lRuns <= MAX_RUNS) {
                    run(iState, lNext);
                }
            }
        } finally {
            iState.fQueue.clear();
            iState.fRuns.clear();
            iState.fDraining = false;
        }
    }

    private static void run(State iState, Constraint iConstraint) {
        iConstraint.forgetReads();
        iState.fRunning.push(iConstraint);
        try {
            iConstraint.run();
        } catch (RuntimeException lException) {
            MessageLogger.getInstance().writeError("Cosi", "Constraint " + iConstraint + " failed: " + lException,
                    false, lException);
        } finally {
            iState.fRunning.pop();
        }
    }
}
