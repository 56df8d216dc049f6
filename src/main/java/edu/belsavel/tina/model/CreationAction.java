package edu.belsavel.tina.model;

import edu.belsavel.tina.undo.AbstractTinaUndoableEdit;
import edu.belsavel.tina.undo.TinaUndoManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Creates a new element of one class and adds it as the last child of its container, as one
 * undoable edit. By default the element is made with the class's no-argument constructor;
 * subclasses override {@link #makeInstance()}.
 */
public class CreationAction<T extends TinaDocumentElement> extends AbstractAction {

    private final Class<T> fCreatedClass;
    private TinaDocumentElement fContainer;

    public CreationAction(Class<T> iCreatedClass, String iName, Icon iIcon, String iToolTip) {
        this(iCreatedClass, null, iName, iIcon, iToolTip);
    }

    public CreationAction(Class<T> iCreatedClass, TinaDocumentElement iContainer, String iName, Icon iIcon,
            String iToolTip) {
        super(iName, iIcon);
        putValue(SHORT_DESCRIPTION, iToolTip);
        fCreatedClass = iCreatedClass;
        fContainer = iContainer;
    }

    public Class<T> getCreatedClass() {
        return fCreatedClass;
    }

    public TinaDocumentElement getContainer() {
        return fContainer;
    }

    public void setContainer(TinaDocumentElement iContainer) {
        fContainer = iContainer;
    }

    /** A new element, not yet added anywhere. */
    public T makeInstance() {
        try {
            return fCreatedClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException lException) {
            throw new IllegalStateException("Cannot create a " + fCreatedClass.getName(), lException);
        }
    }

    /** Makes a new element, adds it to the container as one undoable edit, and returns it. */
    public T createElement() {
        T lElement = makeInstance();
        TinaDocumentElement lContainer = fContainer;
        lContainer.add(lElement);
        TinaUndoManager.getInstance().addEdit(new AbstractTinaUndoableEdit(lContainer.getTinaDocument()) {
            @Override
            public void undo() throws CannotUndoException {
                super.undo();
                lContainer.remove(lElement);
            }

            @Override
            public void redo() throws CannotRedoException {
                super.redo();
                lContainer.add(lElement);
            }

            @Override
            public String getPresentationName() {
                return String.valueOf(getValue(NAME));
            }
        });
        return lElement;
    }

    @Override
    public void actionPerformed(ActionEvent iEvent) {
        createElement();
    }
}
