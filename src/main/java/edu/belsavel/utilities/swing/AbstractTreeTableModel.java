package edu.belsavel.utilities.swing;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * A {@link TreeTableModel} over a fixed root: subclasses give the children and column values;
 * leaves are the nodes without children. Values are not edited through the model.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    private final Object fRoot;
    private final EventListenerList fListeners = new EventListenerList();

    protected AbstractTreeTableModel(Object iRoot) {
        fRoot = iRoot;
    }

    @Override
    public Object getRoot() {
        return fRoot;
    }

    @Override
    public boolean isLeaf(Object iNode) {
        return getChildCount(iNode) == 0;
    }

    @Override
    public int getIndexOfChild(Object iParent, Object iChild) {
        for (int i = 0; i < getChildCount(iParent); i++) {
            if (getChild(iParent, i).equals(iChild)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void valueForPathChanged(TreePath iPath, Object iNewValue) {
    }

    @Override
    public void addTreeModelListener(TreeModelListener iListener) {
        fListeners.add(TreeModelListener.class, iListener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener iListener) {
        fListeners.remove(TreeModelListener.class, iListener);
    }

}
