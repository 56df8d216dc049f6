/*
 * Checks Project's two version comparators, then a project defined through Compatibility. A
 * CompatibleWith range on a class follows the project's current version, and each real change of
 * that version runs the constraints registered with Propagator.
 */
package edu.belsavel.apt.utilities.compatibility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Propagator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectTest {

    @Test
    void numericAndPpsdbComparators() {
        Project.VersionComparator lNumeric = Project.VersionComparator.numericVersionComparator;
        // Dot-separated parts compare as numbers, so 10 ranks above 9, and missing parts match
        // zero parts, so "2" equals "2.0.0".
        assertTrue(lNumeric.compare("1.10", "1.9") > 0);
        assertEquals(0, lNumeric.compare("2", "2.0.0"));
        assertTrue(lNumeric.compare("4.1", "4.2") < 0);
        Project.VersionComparator lPpsdb = Project.VersionComparator.ppsdbVersionComparator;
        // The underscore and the dot act as the same separator here, and "20_10" ranks above
        // "20_9" because the parts compare as numbers.
        assertEquals(0, lPpsdb.compare("20_1", "20.1"));
        assertTrue(lPpsdb.compare("39", "38") > 0);
        assertTrue(lPpsdb.compare("20_10", "20_9") > 0);
    }

    /**
     * Element is compatible while TESTOSS's version is at least 5.0 and below 6.0.
     */
    @CompatibleWith(project = "TESTOSS", equalOrAfter = "5.0", before = "6.0")
    static class Element {
    }

    @Test
    void versionRangeFollowsTheProjectVersionAndChangesAreTracked() {
        // Starts at version 5.1; later, 3.9 reads as unsupported.
        Project lProject = Compatibility.defineProject("TESTOSS", "TESTOSS", "5.1", "4.0",
                Project.VersionComparator.numericVersionComparator);
        // Defining the same project name a second time throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Compatibility.defineProject("TESTOSS", "1",
                Project.VersionComparator.numericVersionComparator));
        List<String> lSeen = new ArrayList<>();
        // Records the project's version every time the constraint runs, so lSeen shows when
        // changes were propagated.
        Propagator.addConstraint(new Constraint(this, "follow version") {
            @Override
            public void run() {
                lSeen.add(Compatibility.project("TESTOSS").getVersion());
            }
        });

        assertTrue(Compatibility.isCompatible(Element.class));
        // Version 5.1 with "5.1" as the lower end is between, so the lower end is inclusive.
        assertTrue(lProject.between("5.1", ""));
        lProject.setVersion("6.0");
        // 6.0 reaches the exclusive upper end of Element's range.
        assertFalse(Compatibility.isCompatible(Element.class));
        // Setting the same version again adds nothing to lSeen.
        lProject.setVersion("6.0");
        lProject.setVersion("3.9");
        assertTrue(lProject.isUnsupportedVersion());
        // One entry when the constraint was added (5.1), then one per real change (6.0, 3.9).
        assertEquals(List.of("5.1", "6.0", "3.9"), lSeen);
    }
}
