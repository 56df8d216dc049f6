package edu.belsavel.schedulability.view;

import javax.swing.JPopupMenu;

/** Supplies the popup menu of a schedulability tree. */
public interface StSchedulabilityTreeViewListener {
    /**
     * @param iNode the node clicked, or null for the tree's background (the root)
     */
    JPopupMenu getPopup(StSchedulabilityTreeView iSource, Object iNode);
}
