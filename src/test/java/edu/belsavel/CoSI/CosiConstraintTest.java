/*
 * Tests the Cosi constraint machinery. A @CosiConstraint method, or a Constraint handed to
 * Propagator, runs once when it starts and runs again only when a Cosi value it read takes a
 * different value. The tests cover when a constraint first runs in a subclass, which changes rerun
 * it, priority order, how a cycle of constraints ends, and tracking through Cosi lists, sets and
 * maps.
 */
package edu.belsavel.CoSI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import edu.belsavel.CoSI.collections.CosiList;
import edu.belsavel.CoSI.collections.CosiMap;
import edu.belsavel.CoSI.collections.CosiSet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CosiConstraintTest {

    static class Base {
        final CosiObject<String> fRead = new CosiObject<>("a");
        final CosiString fUnrelated = new CosiString();
        final List<String> fSeen = new ArrayList<>();

        Base() {
            // Here fSuffix is still null. The single "a/sub" entry the test expects shows track
            // did not run at this point, since that run would have logged "a/null".
            Cosi.completeInitialization(this, Base.class);
        }

        @CosiConstraint
        private void track() {
            fSeen.add(fRead.get() + "/" + suffix());
        }

        String suffix() {
            return "base";
        }
    }

    static class Derived extends Base {
        private final String fSuffix;

        Derived(String iSuffix) {
            fSuffix = iSuffix;
            // track first runs only after this call, once fSuffix is set.
            Cosi.completeInitialization(this, Derived.class);
        }

        @Override
        String suffix() {
            return fSuffix;
        }
    }

    @Test
    void constraintStartsAfterTheWholeObjectAndRerunsOnlyForValuesItRead() {
        Derived lObject = new Derived("sub");
        assertEquals(List.of("a/sub"), lObject.fSeen);

        lObject.fUnrelated.set("x");
        // Nothing is logged here: fUnrelated was never read by track, and setting fRead to the
        // value it already holds is not a change.
        lObject.fRead.set(lObject.fRead.get());
        assertEquals(List.of("a/sub"), lObject.fSeen);

        // A real change to a value track read reruns it, and the suffix still comes from Derived.
        lObject.fRead.set("b");
        assertEquals(List.of("a/sub", "b/sub"), lObject.fSeen);
    }

    static class Chain {
        final CosiObject<Integer> fInput = new CosiObject<>(1);
        final CosiObject<Integer> fDoubled = new CosiObject<>();
        final CosiObject<Object> fRecompute = new CosiObject<>();
        final List<String> fChecks = new ArrayList<>();

        Chain() {
            Cosi.completeInitialization(this, Chain.class);
        }

        /**
         * Priority 20 is below compute's 40, so check runs after compute and records "5->10"
         * rather than a stale "5->2".
         */
        @CosiConstraint(priority = 20)
        private void check() {
            fChecks.add(fInput.get() + "->" + fDoubled.get());
        }

        @CosiConstraint(priority = 40)
        private void compute() {
            // Reading fRecompute makes compute one of its readers, so setting fRecompute reruns
            // compute alone.
            fRecompute.get();
            fDoubled.set(fInput.get() * 2);
        }
    }

    @Test
    void higherPriorityRunsFirstSoLowerOnesSeeSettledValues() {
        Chain lChain = new Chain();
        // Re-running compute alone puts it behind check among the readers of fInput.
        lChain.fRecompute.set(new Object());
        lChain.fChecks.clear();
        lChain.fInput.set(5);
        assertEquals(List.of("5->10"), lChain.fChecks);
    }

    @Test
    void cycleOfConstraintsStops() {
        CosiObject<Integer> lX = new CosiObject<>(0);
        CosiObject<Integer> lY = new CosiObject<>(0);
        // Each constraint reads the value the other one sets. Setting lX reruns "y from x", which
        // changes lY, which reruns "x from y", and so on; the test only requires this to end
        // within ten seconds.
        Propagator.addConstraint(new Constraint(this, "x from y") {
            @Override
            public void run() {
                lX.set(lY.get() + 1);
            }
        });
        Propagator.addConstraint(new Constraint(this, "y from x") {
            @Override
            public void run() {
                lY.set(lX.get() + 1);
            }
        });
        // Each constraint is cut off after its run limit instead of looping forever.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> lX.set(-1));
    }

    @Test
    void collectionsAreTracked() {
        CosiList<String> lList = CosiList.arrayList();
        CosiSet<String> lSet = CosiSet.hashSet();
        Map<String, Integer> lMap = CosiMap.linkedHashMap("test map");
        List<String> lSeen = new ArrayList<>();
        Propagator.addConstraint(new Constraint(this, "sizes") {
            @Override
            public void run() {
                lSeen.add(lList.size() + "," + lSet.contains("s") + "," + lMap.get("k"));
            }
        });
        // The constraint already logged "0,false,null" when it was added. This call grows the list
        // to two and logs once; the second call adds the same contents and logs nothing.
        lList.clearAndAddAll(List.of("a", "b"));
        lList.clearAndAddAll(List.of("a", "b"));
        lSet.add("s");
        // Adding "s" again leaves the set unchanged, so nothing is logged.
        lSet.add("s");
        lMap.put("k", 7);
        // Setting the value through an entry of entrySet is tracked and logs "2,true,8".
        lMap.entrySet().iterator().next().setValue(8);
        // Removing a key that isn't there changes nothing and logs nothing.
        lMap.remove("absent");
        assertEquals(List.of("0,false,null", "2,false,null", "2,true,null", "2,true,7", "2,true,8"), lSeen);
        Set<String> lKeys = lMap.keySet();
        // The map's keySet still compares equal to a plain Set.
        assertEquals(Set.of("k"), lKeys);
    }
}
