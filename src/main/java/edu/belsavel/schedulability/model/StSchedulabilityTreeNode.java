package edu.belsavel.schedulability.model;

import javax.swing.tree.DefaultMutableTreeNode;

/** A node of the schedulability tree; its user object is what the row shows. */
public class StSchedulabilityTreeNode extends DefaultMutableTreeNode {
    public StSchedulabilityTreeNode(Object iUserObject) {
        super(iUserObject);
    }
}
