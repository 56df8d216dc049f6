/*
 * Tests the HST Phase II proposal model with the example proposal. The first test saves it, loads
 * it back, and compares the XML, the exposure count, the copies, the names and the resolved target
 * references. The second test checks the required-name error on a new target and the diagnostic an
 * exposure gets when its target is removed. Each test builds its own proposal through
 * HstExampleMaker, so changes made in one test never reach the other.
 */
package edu.belsavel.hst.apt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.model.Target;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.UserActions;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HstProposalSpecificationTest {

    /** The example, built through the creation actions, is saved to a JAR and read back the same. */
    @Test
    void savedProposalLoadsBackEqual(@TempDir Path iDir) throws Exception {
        HstProposalSpecification lProposal = HstExampleMaker.makeExample();
        // The message supplier is a lambda, so the diagnostic text is built only when the
        // assertion fails.
        assertTrue(lProposal.getDiagnosticsIncludingChildren().isEmpty(), () -> lProposal.getDiagnosticsIncludingChildren().toString());
        File lFile = iDir.resolve("p.apt").toFile();
        lProposal.save(lFile);

        // The load goes through the generic TinaDocument entry point. The cast below checks that
        // it picks the HST type from the file.
        TinaDocument lLoaded = TinaDocument.load(lFile);
        XMLOutputter lOut = new XMLOutputter();
        // Serializing both DOM trees with the same outputter compares the saved and loaded
        // documents exactly, attribute for attribute.
        assertEquals(lOut.outputString(lProposal.getDomElement()), lOut.outputString(lLoaded.getDomElement()));

        HstProposalSpecification lHst = (HstProposalSpecification) lLoaded;
        // The true flag makes the search reach the exposures inside each visit, which gives three
        // plus three.
        List<HstExposureSpecification> lExposures = lHst.getVisits().getChildren(HstExposureSpecification.class, true);
        assertEquals(6, lExposures.size());
        // assertSame shows that after loading, the exposure's target name resolves to the loaded
        // target object itself, not to a copy.
        assertSame(lHst.getTargets().getChildren(Target.class).get(0), lExposures.get(0).getTarget());
        // The first exposure was given two iterations, and the loaded model holds them as two
        // HstExposureCopy children.
        assertEquals(2, lExposures.get(0).getChildren(HstExposureCopy.class).size());
        // Exposure names combine the visit number and the exposure's position within the visit.
        assertEquals("Visit 01/Exp 2", lExposures.get(1).toString());
        assertTrue(lLoaded.getDiagnosticsIncludingChildren().isEmpty());
    }

    /** A new target has an ERROR on its empty name until it is named; removing it flags the exposure. */
    @Test
    void emptyRequiredAndStaleReferenceHaveDiagnostics() {
        HstProposalSpecification lProposal = HstExampleMaker.makeExample();
        // A freshly created target has an empty name, so it gets its diagnostic at once, before
        // any value is set.
        HstFixedTarget lTarget = UserActions.create(lProposal.getTargets(), "New Fixed Target");
        TinaField<?> lName = lTarget.getProperty(Target.NAME);
        assertEquals(List.of("Name is required."), lName.getDiagnostics().stream().map(Diagnostic::getText).toList());
        assertEquals(Severity.ERROR, lName.getDiagnostics().get(0).getSeverity());
        // Setting the name through UserActions clears the diagnostic on the same field object
        // fetched above.
        UserActions.set(lTarget, Target.NAME, "M31");
        assertTrue(lName.getDiagnostics().isEmpty());

        // The first target is NGC104, which the first exposure refers to by name.
        Target lCluster = lProposal.getTargets().getChildren(Target.class).get(0);
        lProposal.getTargets().remove(lCluster);
        HstExposureSpecification lExposure = lProposal.getVisits().getChildren(HstExposureSpecification.class, true).get(0);
        // Only a non-empty diagnostic list is required here. The exact text and severity are left
        // open.
        assertNotEquals(List.of(), lExposure.getProperty(HstExposureSpecification.TARGET).getDiagnostics());
    }
}
