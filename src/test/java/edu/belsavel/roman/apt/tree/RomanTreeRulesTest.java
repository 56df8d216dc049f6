/*
 * Checks the drop and visibility rules that TinaDocumentTreeNode.makeRules builds for the example
 * proposal's folders. Seven folders are paired by index with seven new child elements, so the
 * nested loop expects a drop to be accepted only on the diagonal. It then shows that making a pass
 * plan non-editable blocks drops on it without affecting the survey plan. Last, it shows that a
 * region target folder is visible only when it holds targets.
 */
package edu.belsavel.roman.apt.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.roman.apt.model.RomanExampleMaker;
import edu.belsavel.roman.apt.model.RomanFixedTarget;
import edu.belsavel.roman.apt.model.RomanMosaicPattern;
import edu.belsavel.roman.apt.model.RomanObservation;
import edu.belsavel.roman.apt.model.RomanPassPlan;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.RomanRegionTarget;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tools.TinaDocumentTreeNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class RomanTreeRulesTest {

    @Test
    void eachFolderTakesOnlyItsOwnKindWhileEditable() {
        RomanProposalSpecification lProposal = RomanExampleMaker.makeExample();
        TinaDocumentElement lPassPlan = lProposal.getPassPlans().getPassPlans().getFirst();
        TinaDocumentElement lSurveyPlan = lProposal.getDraftPlan().getSurveyPlan();
        List<TinaDocumentElement> lFolders = List.of(lProposal.getFixedTargets(), lProposal.getRegionTargets(),
                lProposal.getMosaicPatterns(), lProposal.getPassPlans(), lPassPlan, lSurveyPlan,
                lProposal.getExecutionPlansFolder());
        // The lists line up by index, each child being the kind its same-index folder holds, with
        // the last RomanPassPlan opposite the execution plans folder.
        List<TinaDocumentElement> lChildren = List.of(new RomanFixedTarget(), new RomanRegionTarget(),
                new RomanMosaicPattern(), new RomanPassPlan(), new RomanObservation(), new RomanSurveyStep(),
                new RomanPassPlan());
        for (int lFolder = 0; lFolder < lFolders.size(); lFolder++) {
            // The bound stops one short, so the trailing RomanPassPlan is never tried as a child,
            // while folder 6 still meets every other child.
            for (int lChild = 0; lChild < lChildren.size() - 1; lChild++) {
                // the execution plans folder takes nothing: its plans are generated
                boolean lExpected = lFolder == lChild && lFolder < 6;
                // The message names both folder and child, so a failing pair can be identified.
                assertEquals(lExpected, TinaDocumentTreeNode.makeRules(lFolders.get(lFolder))
                        .canDrop(lChildren.get(lChild), 0), lFolders.get(lFolder) + " <- " + lChildren.get(lChild));
            }
        }
        // a folder that can't be edited takes nothing
        ((AbstractTinaDocumentElement) lPassPlan).setEditable(false);
        assertFalse(TinaDocumentTreeNode.makeRules(lPassPlan).canDrop(new RomanObservation(), 0));
        // The survey plan still accepts a survey step, showing that the editable flag acts only on
        // the pass plan it was set on.
        assertTrue(TinaDocumentTreeNode.makeRules(lSurveyPlan).canDrop(new RomanSurveyStep(), 0));
        // empty target folders are not shown; the region folder of the example is
        assertTrue(TinaDocumentTreeNode.makeRules(lProposal.getRegionTargets()).isVisible());
        // A newly constructed folder holds no targets, unlike the example's region folder, which
        // is why the two results differ.
        assertFalse(TinaDocumentTreeNode.makeRules(new edu.belsavel.roman.apt.model.RomanRegionTargetFolder()).isVisible());
    }
}
