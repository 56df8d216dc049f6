package edu.belsavel.aladin.controller;

import edu.belsavel.fov.model.AllFovMember;

import java.util.Collection;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * Adapts TreeModel changes to an AladinFovVisualizer.
 */
public class AladinFovAdapter implements TreeModelListener {
    AladinFovVisualizer fVisualizer = null;

    /**
     * The TreeModels we're getting changes from.
     */
    Vector<TreeModel> fTreeModels = new Vector<TreeModel>();
    
    /**
     * The primary TreeModel.
     */
    TreeModel fPrimaryModel = null;

    /**
     * Constructor. Set a visualizer.
     * @param iVisualizer
     */
    public AladinFovAdapter(AladinFovVisualizer iVisualizer) {
        fVisualizer = iVisualizer;
    }

    /**
     * Collect all the FOV model members into iSet, starting at iTreeNode and walking down the tree.
     * @param iSet Set to collect model items into.
     * @param iTreeModel TreeModel to get model items from.
     * @param iTreeNode Current tree node.
     * @param iIncludeRoot Whether to add iTreeNode itself when it has children.
     */
    protected void collectAllFovMembers(Collection<Object> iSet, TreeModel iTreeModel, Object iTreeNode, boolean iIncludeRoot) {
        // Depth-first walk. A node is only ever added as a child of its parent, so a leaf root is
        // never added, even when iIncludeRoot is true.
        int lChildCount = iTreeModel.getChildCount(iTreeNode);

        for (int i = 0; i < lChildCount; i++) {
            Object lChild = iTreeModel.getChild(iTreeNode, i);

            // The root goes in just before its first child, and only when it has children.
            // Recursive calls pass false, so no node is added twice by one walk.
            if (i == 0 && iIncludeRoot) {
                iSet.add(iTreeNode);
            }

            //
            // Fov, MosaicFov, PatternFov
            //
            iSet.add(lChild);

            collectAllFovMembers(iSet, iTreeModel, lChild, false);
        }
    }

    /**
     * Add a TreeModel to collect data from.
     * @param iModel TreeModel to add.
     */
    public void addTreeModel(TreeModel iModel) {
        // The first model added is the primary one, and its root is left out of synchronization. A
        // model added twice is walked twice.
        if (fPrimaryModel == null) {
            fPrimaryModel = iModel;
        }

        fTreeModels.add(iModel);
    }

    /**
     * Synchronize the visualizer with the TreeModels.
     */
    public void synchronizeWithTreeModel() {
        Vector<Object> lAllFovMembers = new Vector<Object>();

        for (TreeModel lModel : fTreeModels) {
            // Roots of non-primary models count as members, provided they have children.
            collectAllFovMembers(lAllFovMembers, lModel, lModel.getRoot(), lModel != fPrimaryModel);
        }

        fVisualizer.synchronizeAllFovs(lAllFovMembers);
    }

    /*
     * The following forward tree events to the visualizer.
     */

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
        // Nothing to do for changed nodes.
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
        // Every inserted child must be an AllFovMember, or the cast throws ClassCastException.
        Object[] lChildren = e.getChildren();

        for (int i = 0; i < lChildren.length; i++) {
            AllFovMember lFov = (AllFovMember)lChildren[i];

            fVisualizer.add(lFov);
        }
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
        Object[] lChildren = e.getChildren();

        for (int i = 0; i < lChildren.length; i++) {
            AllFovMember lFov = (AllFovMember)lChildren[i];

            fVisualizer.remove(lFov);
        }
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
        // Any structure change rebuilds from every registered model, not only the source.
        TreeModel lTreeModel = (TreeModel)e.getSource();

        synchronizeWithTreeModel();
    }
}
