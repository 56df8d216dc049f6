/*
 * Builds TinaDocumentTree views over small test proposals and checks how nodes track the model. In
 * the first test FolderRules is registered for Folder, and a TargetFolder gets those rules through
 * the class lookup. The folder has no node while empty, gains one labelled with its child count
 * when a target is added, and loses it when the target leaves. A target added with true as the
 * second argument gets no node. The second test checks that the tree's creation action adds a
 * child under the selected node and selects it. It also checks that selection passes between tree
 * and context in both directions.
 */
package edu.belsavel.tina.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import edu.belsavel.apt.tree.AutoInvisibleTargetFolderTreeRules;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class TinaDocumentTreeTest {

    static class Proposal extends TinaDocument {
        @Override public ObservatoryName getObservatoryName() { return ObservatoryName.HST; }
        @Override public ProposalPhase getProposalPhase() { return ProposalPhase.PHASE_I; }
        @Override public String getTypeName() { return "Proposal"; }
    }

    public static class Target extends AbstractTinaDocumentElement {
        public Target() { }
        @Override public String getTypeName() { return "Target"; }
    }

    static class Container extends AbstractTinaDocumentElement {
        /**
         * Each Container offers a single creation action that makes Targets, which the second test
         * runs through the tree.
         */
        Container() { fActions = List.of(new CreationAction<>(Target.class, "New Target", null, "")); }
        @Override public String getTypeName() { return "Container"; }
    }

    static class Folder extends Container {
    }

    /** Gets Folder's rules: the lookup walks up the classes. */
    static class TargetFolder extends Folder {
    }

    public static class FolderRules extends AutoInvisibleTargetFolderTreeRules<Folder> {
        /**
         * The label counts the delegate's children, so one target gives "Targets (1)".
         */
        @Override public String getLabel() { return "Targets (" + getDelegate().getChildren().size() + ")"; }
    }

    /**
     * An empty invokeAndWait returns only after the tasks already queued on the event thread have
     * run, so tree updates are done before the asserts.
     */
    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void nodesFollowRegisteredRulesAndChildChanges() throws Exception {
        TinaDocumentTreeNode.registerAdapter(FolderRules.class, Folder.class);
        Proposal lProposal = new Proposal();
        TargetFolder lFolder = new TargetFolder();
        lProposal.add(lFolder);
        lProposal.add(new Target(), true);
        TinaDocumentTree[] lTree = new TinaDocumentTree[1];
        // The tree is built and filled on the event thread, as Swing components need.
        SwingUtilities.invokeAndWait(() -> {
            lTree[0] = new TinaDocumentTree(new TinaContext());
            lTree[0].addDocument(lProposal);
        });
        TinaDocumentTreeNode lDocumentNode = lTree[0].getNode(lProposal);
        // The embedded target and the empty auto-invisible folder have no node.
        assertEquals(0, lDocumentNode.getChildCount());

        Target lTarget = new Target();
        lFolder.add(lTarget);
        flush();
        assertEquals(1, lDocumentNode.getChildCount());
        assertEquals("Targets (1)", lDocumentNode.getChildAt(0).toString());
        // The target's node sits under the folder's node, not directly under the document.
        assertSame(lTarget, ((TinaDocumentTreeNode) lDocumentNode.getChildAt(0).getChildAt(0)).getElement());

        lFolder.remove(lTarget);
        flush();
        assertEquals(0, lDocumentNode.getChildCount());
        assertEquals(null, lTree[0].getNode(lTarget));
    }

    @Test
    void creationActionAddsSelectedNodeAndSelectionFollowsContext() throws Exception {
        Proposal lProposal = new Proposal();
        Container lFolder = new Container();
        lProposal.add(lFolder);
        TinaContext lContext = new TinaContext();
        lContext.addDocument(lProposal);
        TinaDocumentTree[] lTree = new TinaDocumentTree[1];
        SwingUtilities.invokeAndWait(() -> {
            lTree[0] = new TinaDocumentTree(lContext);
            lTree[0].addDocument(lProposal);
            // Selecting the folder node in the tree is what makes the folder the context's lead,
            // as the next assert checks.
            lTree[0].setSelectionPath(new TreePath(lTree[0].getNode(lFolder).getPath()));
        });
        assertSame(lFolder, lContext.getLeadDocumentElement());

        List<Action> lActions = lTree[0].getCreationActions();
        assertEquals(1, lActions.size());
        // The action runs on the event thread with a null event; it must add a Target to the
        // selected folder and select it.
        SwingUtilities.invokeAndWait(() -> lActions.get(0).actionPerformed(null));
        Target lNew = lFolder.getChildren(Target.class).get(0);
        assertSame(lNew, lContext.getLeadDocumentElement());
        assertSame(lTree[0].getNode(lNew), lTree[0].getLeadSelectionPath().getLastPathComponent());

        // A selection set in the context must move the tree's selection to the proposal's node.
        SwingUtilities.invokeAndWait(() -> lContext.setSelections(new TinaDocumentElement[] {lProposal}));
        assertSame(lTree[0].getNode(lProposal), lTree[0].getSelectionPath().getLastPathComponent());
    }
}
