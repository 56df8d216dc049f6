package edu.belsavel.tina.tree;

import edu.belsavel.tina.model.TinaDocumentElement;

import javax.swing.Icon;

/**
 * How one document element shows in the document tree: its label and icon, whether its node is
 * shown, and which elements may be dragged onto it. The tree makes one instance per shown element
 * (through the public no-arg constructor of the class registered for the element's class) and
 * hands it the element as its delegate.
 */
public abstract class AbstractTinaDocumentElementTreeRules<T extends TinaDocumentElement> {

    private T fDelegate;

    public T getDelegate() {
        return fDelegate;
    }

    public void setDelegate(T iDelegate) {
        fDelegate = iDelegate;
    }

    /** The node's text; by default the element's toString. */
    public String getLabel() {
        return String.valueOf(fDelegate);
    }

    /** The node's icon, or null for the tree's default icons. */
    public Icon getIcon() {
        return null;
    }

    /** Whether the element has a node; embedded elements are shown only in their parent's form. */
    public boolean isVisible() {
        return !fDelegate.isEmbedded();
    }

    /** Whether the element's node may be dragged to another place. */
    public boolean isDragPermitted() {
        return true;
    }

    /**
     * Whether iElement may be dropped onto this element as its child at index iLocation. By default
     * nothing may be dropped.
     */
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return false;
    }

    /**
     * The tree's question: iElement may be dropped here if the rules permit it and this element is
     * neither iElement nor one of its descendants.
     */
    public final boolean canDrop(TinaDocumentElement iElement, int iLocation) {
        for (TinaDocumentElement lAncestor = fDelegate; lAncestor != null; lAncestor = lAncestor.getParent()) {
            if (lAncestor == iElement) {
                return false;
            }
        }
        return isDropPermitted(iElement, iLocation);
    }
}
