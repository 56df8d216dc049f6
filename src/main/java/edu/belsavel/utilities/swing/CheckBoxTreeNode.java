package edu.belsavel.utilities.swing;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node with a check box, shown by {@link JTreeTable}. A node whose children disagree shows
 * a partly checked box. When the user changes an enabled, editable node, the change goes down to
 * its changeable descendants (each through {@link #setState}) and the nodes above follow their
 * children.
 */
public class CheckBoxTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public enum TRISTATE_CHECKBOX_STATE {
        CHECKED, UNCHECKED, PARTIAL
    }

    private final boolean fCheckBoxEnabled;
    private boolean fEditable = true;
    private TRISTATE_CHECKBOX_STATE fState = TRISTATE_CHECKBOX_STATE.UNCHECKED;

    /**
     * @param iCheckBoxEnabled whether the user may change the box
     */
    public CheckBoxTreeNode(boolean iCheckBoxEnabled) {
        fCheckBoxEnabled = iCheckBoxEnabled;
    }

    public void addChild(CheckBoxTreeNode iChild) {
        add(iChild);
    }

    public void setEditable(boolean iEditable) {
        fEditable = iEditable;
    }

    /** True if the user may change the box: it is enabled and the node editable. */
    public boolean isChangeable() {
        return fCheckBoxEnabled && fEditable;
    }

    public boolean isChecked() {
        return fState == TRISTATE_CHECKBOX_STATE.CHECKED;
    }

    public void setChecked(boolean iChecked) {
        fState = iChecked ? TRISTATE_CHECKBOX_STATE.CHECKED : TRISTATE_CHECKBOX_STATE.UNCHECKED;
    }

    public TRISTATE_CHECKBOX_STATE getState() {
        return fState;
    }

    /** Sets this node's state; subclasses override it to act on the user's change. */
    protected void setState(TRISTATE_CHECKBOX_STATE iState) {
        fState = iState;
    }

    /** Sets this node's state from its children, once they are all added. */
    public void completeConfiguration() {
        if (getChildCount() > 0) {
            fState = stateOfChildren();
        }
    }

    /** The user's click: checks an unchecked or partly checked node, else unchecks it. */
    void toggle() {
        if (!isChangeable()) {
            return;
        }
        TRISTATE_CHECKBOX_STATE lNew = isChecked() ? TRISTATE_CHECKBOX_STATE.UNCHECKED : TRISTATE_CHECKBOX_STATE.CHECKED;
        setStateDown(lNew);
        for (TreeNode lParent = getParent(); lParent instanceof CheckBoxTreeNode; lParent = lParent.getParent()) {
            ((CheckBoxTreeNode) lParent).completeConfiguration();
        }
    }

    private void setStateDown(TRISTATE_CHECKBOX_STATE iState) {
        setState(iState);
        for (Enumeration<TreeNode> lChildren = children(); lChildren.hasMoreElements();) {
            TreeNode lChild = lChildren.nextElement();
            if (lChild instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) lChild).isChangeable()) {
                ((CheckBoxTreeNode) lChild).setStateDown(iState);
            }
        }
    }

    private TRISTATE_CHECKBOX_STATE stateOfChildren() {
        boolean lAnyChecked = false;
        boolean lAnyUnchecked = false;
        for (Enumeration<TreeNode> lChildren = children(); lChildren.hasMoreElements();) {
            TreeNode lChild = lChildren.nextElement();
            if (lChild instanceof CheckBoxTreeNode) {
                TRISTATE_CHECKBOX_STATE lState = ((CheckBoxTreeNode) lChild).fState;
                lAnyChecked |= lState != TRISTATE_CHECKBOX_STATE.UNCHECKED;
                lAnyUnchecked |= lState != TRISTATE_CHECKBOX_STATE.CHECKED;
            }
        }
        if (lAnyChecked && lAnyUnchecked) return TRISTATE_CHECKBOX_STATE.PARTIAL;
        return lAnyChecked ? TRISTATE_CHECKBOX_STATE.CHECKED : TRISTATE_CHECKBOX_STATE.UNCHECKED;
    }
}
