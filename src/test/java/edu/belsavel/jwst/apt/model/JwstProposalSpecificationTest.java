/*
 * Checks that the example proposal, with a group-within link added, saves and loads back to the
 * same XML. It also checks that the loaded model gives its visits, links, intervals, orients and
 * durations through the PCG visit-planner interfaces.
 */
package edu.belsavel.jwst.apt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.UserActions;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JwstProposalSpecificationTest {

    /**
     * The example (and a group link), built through the creation actions, is saved to a JAR and read
     * back the same, its links naming the same visits, which the PCG engine reads through PcgVpVisit.
     */
    @Test
    void savedProposalLoadsBackEqual(@TempDir Path iDir) throws Exception {
        JwstProposalSpecification lProposal = JwstExampleMaker.makeExample();
        JwstGroupWithinLink lGroup = UserActions.create(lProposal.getLinks(), "New Group Within Link");
        UserActions.set(lGroup, JwstGroupWithinLink.VISITS, "Visit 2:2, Visit 2:3");
        UserActions.set(lGroup, JwstGroupWithinLink.WITHIN, "5");
        // The proposal must be free of diagnostics before saving. The message supplier is only
        // evaluated if the assertion fails.
        assertTrue(lProposal.getDiagnosticsIncludingChildren().isEmpty(), () -> lProposal.getDiagnosticsIncludingChildren().toString());
        File lFile = iDir.resolve("p.apt").toFile();
        lProposal.save(lFile);

        TinaDocument lLoaded = TinaDocument.load(lFile);
        XMLOutputter lOut = new XMLOutputter();
        // The two DOMs are compared as serialized strings, so any change in element order,
        // attributes or text fails the test.
        assertEquals(lOut.outputString(lProposal.getDomElement()), lOut.outputString(lLoaded.getDomElement()));
        assertTrue(lLoaded.getDiagnosticsIncludingChildren().isEmpty(), () -> lLoaded.getDiagnosticsIncludingChildren().toString());

        JwstProposalSpecification lJwst = (JwstProposalSpecification) lLoaded;
        List<JwstVisit> lVisits = lJwst.getVisits();
        // Observation 3 has no visits, so only the five visits of observations 1 and 2 appear.
        assertEquals(List.of("1:1", "1:2", "2:1", "2:2", "2:3"), lVisits.stream().map(PcgVpVisit::getID).toList());
        PcgAfterLink lAfter = lJwst.getAfterLinks().iterator().next();
        // Index 1 is visit 1:2 and index 2 is visit 2:1: the link's first visit is the AFTER_VISIT
        // and its second is the linked VISIT.
        assertEquals(List.of(lVisits.get(1), lVisits.get(2)), List.of(lAfter.getFirstVisit(), lAfter.getSecondVisit()));
        // The link is also reachable from the later visit 2:1.
        assertEquals(List.of(lAfter), List.copyOf(lVisits.get(2).getVisitLinks()));
        // subList(3, 5) is visits 2:2 and 2:3, the two named by the group link.
        assertEquals(lVisits.subList(3, 5), List.copyOf(lJwst.getGroupAndSeqWithinLinks().iterator().next().getVisits()));
        // A MIN_SEPARATION of "10" days is read back as milliseconds.
        assertEquals(10L * 86400000L, lAfter.getMinInterval());
        assertEquals(List.of(40.0, 120.0), List.of(lVisits.get(0).getOrientRanges().get(0).getMinOrient(),
                lVisits.get(0).getOrientRanges().get(0).getMaxOrient()));
        // The 5400 s duration of visit 1:1 is read back in milliseconds.
        assertEquals(5400000L, lVisits.get(0).getDuration());
    }
}
