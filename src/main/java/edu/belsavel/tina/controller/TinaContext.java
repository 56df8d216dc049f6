package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the user works on: the open documents, the selected elements (the first of them, or the
 * one last clicked, is the lead element), the current document (the lead element's), and the
 * elements a tool has inferred from the selection. The tree sets the selection, tools may change
 * it, and the forms and tools listen.
 * <p>
 * The context watches every element of the open documents: a change of an element's children
 * makes it look again for added and removed elements and tell its {@link TinaAllElementsListener}s;
 * selected or inferred elements that have left the documents are dropped.
 */
public class TinaContext {

    private final List<TinaDocument> fDocuments = new ArrayList<>();
    private final LinkedHashSet<TinaDocumentElement> fSelections = new LinkedHashSet<>();
    private TinaDocumentElement fLeadElement = null;
    private TinaDocumentElement fAnchorElement = null;
    private TinaDocument fCurrentDocument = null;
    private List<TinaDocumentElement> fInferredElements = new ArrayList<>();

    /** Every element of the open documents, each with the listener the context put on it. */
    private final Map<TinaDocumentElement, PropertyChangeListener> fAllElements = new HashMap<>();

    private final List<TinaContextListener> fContextListeners = new CopyOnWriteArrayList<>();
    private final List<TinaAllElementsListener> fAllElementsListeners = new CopyOnWriteArrayList<>();
    private final List<TinaLeadElementListener> fLeadElementListeners = new CopyOnWriteArrayList<>();
    private final List<TinaCurrentDocumentListener> fCurrentDocumentListeners = new CopyOnWriteArrayList<>();
    private final List<TinaInferredContextListener> fInferredContextListeners = new CopyOnWriteArrayList<>();
    private final List<ClassPropertyListener> fClassPropertyListeners = new CopyOnWriteArrayList<>();

    /** A listener for the property changes of every element of a class. */
    private record ClassPropertyListener(Class<?> fClass, PropertyChangeListener fListener, List<String> fNames) {
    }

    // Documents ///////////////////////////////////////////////////////////////////////////////

    /** Adds an opened or new document; its elements join the context. */
    public void addDocument(TinaDocument iDocument) {
        if (!fDocuments.contains(iDocument)) {
            fDocuments.add(iDocument);
            refreshAllElements();
        }
    }

    /** Removes a closed document; its elements leave the context and the selection. */
    public void removeDocument(TinaDocument iDocument) {
        if (fDocuments.remove(iDocument)) {
            refreshAllElements();
            if (fCurrentDocument == iDocument) {
                setCurrentDocument(fDocuments.isEmpty() ? null : fDocuments.get(fDocuments.size() - 1));
            }
        }
    }

    /** The open documents, in the order they were opened. */
    public List<TinaDocument> getDocuments() {
        return Collections.unmodifiableList(new ArrayList<>(fDocuments));
    }

    public TinaDocument getCurrentDocument() {
        return fCurrentDocument;
    }

    /**
     * With iAllDocuments the elements of all open documents, otherwise those of the current
     * document; each document comes first, then its descendants depth first.
     */
    public List<TinaDocumentElement> getAllDocumentElements(boolean iAllDocuments) {
        List<TinaDocumentElement> lElements = new ArrayList<>();
        for (TinaDocument lDocument : fDocuments) {
            if (iAllDocuments || lDocument == fCurrentDocument) {
                lElements.addAll(elementsOf(lDocument));
            }
        }
        return lElements;
    }

    /** The element of the open documents with that object id, or null. */
    public TinaDocumentElement getDocumentElementForId(int iObjectId) {
        for (TinaDocumentElement lElement : getAllDocumentElements(true)) {
            if (lElement.getObjectId() == iObjectId) {
                return lElement;
            }
        }
        return null;
    }

    // Selection ///////////////////////////////////////////////////////////////////////////////

    /** The selected elements in the order they were selected. */
    public List<TinaDocumentElement> getCurrentDocumentElements() {
        return new ArrayList<>(fSelections);
    }

    public TinaDocumentElement getLeadDocumentElement() {
        return fLeadElement;
    }

    /** Selects exactly these elements; the first is the lead element. */
    public void setSelections(TinaDocumentElement[] iElements) {
        List<TinaDocumentElement> lElements = Arrays.asList(iElements);
        TinaDocumentElement lLead = lElements.isEmpty() ? null : lElements.get(0);
        fAnchorElement = lLead;
        changeSelection(new LinkedHashSet<>(lElements), lLead);
    }

    /** Adds these elements to the selection; the first of them becomes the lead element. */
    public void addSelections(TinaDocumentElement[] iElements) {
        if (iElements.length == 0) {
            return;
        }
        LinkedHashSet<TinaDocumentElement> lSelections = new LinkedHashSet<>(fSelections);
        lSelections.addAll(Arrays.asList(iElements));
        fAnchorElement = iElements[0];
        changeSelection(lSelections, iElements[0]);
    }

    /** Selects the element (it becomes the lead) or, if it is selected, deselects it. */
    public void toggleSelection(TinaDocumentElement iElement) {
        LinkedHashSet<TinaDocumentElement> lSelections = new LinkedHashSet<>(fSelections);
        if (lSelections.remove(iElement)) {
            changeSelection(lSelections, iElement == fLeadElement ? null : fLeadElement);
        } else {
            lSelections.add(iElement);
            fAnchorElement = iElement;
            changeSelection(lSelections, iElement);
        }
    }

    /**
     * Adds the elements of the element's class that lie, in document order, between the anchor
     * (the element last selected without this call) and the element; the element becomes the
     * lead. Without an anchor in the same document only the element is added.
     */
    public void addSelectionsFromAnchor(TinaDocumentElement iElement) {
        LinkedHashSet<TinaDocumentElement> lSelections = new LinkedHashSet<>(fSelections);
        TinaDocument lDocument = documentOf(iElement);
        if (fAnchorElement == null || lDocument == null || documentOf(fAnchorElement) != lDocument) {
            lSelections.add(iElement);
        } else {
            List<TinaDocumentElement> lOrder = elementsOf(lDocument);
            int lFrom = lOrder.indexOf(fAnchorElement);
            int lTo = lOrder.indexOf(iElement);
            for (int i = Math.min(lFrom, lTo); i <= Math.max(lFrom, lTo); i++) {
                if (i >= 0 && iElement.getClass().isInstance(lOrder.get(i))) {
                    lSelections.add(lOrder.get(i));
                }
            }
            lSelections.add(iElement);
        }
        changeSelection(lSelections, iElement);
    }

    /** Deselects the selected elements of the class. */
    public void clearSelectionsOfType(Class<?> iClass) {
        LinkedHashSet<TinaDocumentElement> lSelections = new LinkedHashSet<>(fSelections);
        lSelections.removeIf(iClass::isInstance);
        changeSelection(lSelections, lSelections.contains(fLeadElement) ? fLeadElement : null);
    }

    /**
     * The elements that go with the selection without being selected (a tool sets them, e.g. the
     * Orbit Planner the elements of the visit it shows).
     */
    public void setInferredDocumentElements(List<TinaDocumentElement> iElements) {
        List<TinaDocumentElement> lRemoved = new ArrayList<>(fInferredElements);
        lRemoved.removeAll(iElements);
        List<TinaDocumentElement> lAdded = new ArrayList<>(iElements);
        lAdded.removeAll(fInferredElements);
        fInferredElements = new ArrayList<>(iElements);
        if (!lRemoved.isEmpty() || !lAdded.isEmpty()) {
            for (TinaInferredContextListener lListener : fInferredContextListeners) {
                lListener.inferredContextChanged(lRemoved, lAdded);
            }
        }
    }

    // Listeners ///////////////////////////////////////////////////////////////////////////////

    public void addTinaContextListener(TinaContextListener iListener) {
        fContextListeners.add(iListener);
    }

    public void addAllElementsListener(TinaAllElementsListener iListener) {
        fAllElementsListeners.add(iListener);
    }

    public void addLeadElementListener(TinaLeadElementListener iListener) {
        fLeadElementListeners.add(iListener);
    }

    public void addCurrentDocumentListener(TinaCurrentDocumentListener iListener) {
        fCurrentDocumentListeners.add(iListener);
    }

    public void addInferredContextListener(TinaInferredContextListener iListener) {
        fInferredContextListeners.add(iListener);
    }

    /**
     * Tells iListener of the property changes of every element (of the open documents, now and
     * later) that is of iClass; iPropertyNames limits them to those properties, empty means all.
     */
    public void addPropertyChangeListener(Class<?> iClass, PropertyChangeListener iListener, Vector<String> iPropertyNames) {
        fClassPropertyListeners.add(new ClassPropertyListener(iClass, iListener, new ArrayList<>(iPropertyNames)));
    }

    // Internals ///////////////////////////////////////////////////////////////////////////////

    private void changeSelection(LinkedHashSet<TinaDocumentElement> iSelections, TinaDocumentElement iLead) {
        Set<TinaDocumentElement> lRemoved = new LinkedHashSet<>(fSelections);
        lRemoved.removeAll(iSelections);
        Set<TinaDocumentElement> lAdded = new LinkedHashSet<>(iSelections);
        lAdded.removeAll(fSelections);
        TinaDocumentElement lLead = iLead != null || iSelections.isEmpty() ? iLead : iSelections.iterator().next();

        fSelections.clear();
        fSelections.addAll(iSelections);
        TinaDocumentElement lOldLead = fLeadElement;
        fLeadElement = lLead;

        if (!lRemoved.isEmpty() || !lAdded.isEmpty()) {
            for (TinaContextListener lListener : fContextListeners) {
                lListener.contextChanged(lRemoved, lAdded);
            }
        }
        if (lOldLead != lLead) {
            for (TinaLeadElementListener lListener : fLeadElementListeners) {
                lListener.leadElementChanged(lOldLead, lLead);
            }
        }
        if (lLead != null) {
            setCurrentDocument(documentOf(lLead));
        }
    }

    private void setCurrentDocument(TinaDocument iDocument) {
        TinaDocument lOld = fCurrentDocument;
        if (lOld != iDocument) {
            fCurrentDocument = iDocument;
            for (TinaCurrentDocumentListener lListener : fCurrentDocumentListeners) {
                lListener.currentDocumentChanged(lOld, iDocument);
            }
        }
    }

    private static TinaDocument documentOf(TinaDocumentElement iElement) {
        return iElement instanceof TinaDocument lDocument ? lDocument : iElement.getTinaDocument();
    }

    private static List<TinaDocumentElement> elementsOf(TinaDocument iDocument) {
        List<TinaDocumentElement> lElements = new ArrayList<>();
        lElements.add(iDocument);
        lElements.addAll(iDocument.getAllChildren());
        return lElements;
    }

    /** Finds the elements that joined or left the open documents, and tells the listeners. */
    private void refreshAllElements() {
        LinkedHashSet<TinaDocumentElement> lNow = new LinkedHashSet<>(getAllDocumentElements(true));
        Set<TinaDocumentElement> lRemoved = new LinkedHashSet<>(fAllElements.keySet());
        lRemoved.removeAll(lNow);
        Set<TinaDocumentElement> lAdded = new LinkedHashSet<>(lNow);
        lAdded.removeAll(fAllElements.keySet());

        for (TinaDocumentElement lElement : lRemoved) {
            lElement.removePropertyChangeListener(fAllElements.remove(lElement));
        }
        for (TinaDocumentElement lElement : lAdded) {
            PropertyChangeListener lListener = iEvent -> elementPropertyChanged(lElement, iEvent);
            fAllElements.put(lElement, lListener);
            lElement.addPropertyChangeListener(lListener);
        }

        if (!lRemoved.isEmpty() || !lAdded.isEmpty()) {
            for (TinaAllElementsListener lListener : fAllElementsListeners) {
                lListener.allElementsChanged(lRemoved, lAdded);
            }
        }
        if (!lRemoved.isEmpty()) {
            LinkedHashSet<TinaDocumentElement> lSelections = new LinkedHashSet<>(fSelections);
            if (lSelections.removeAll(lRemoved)) {
                changeSelection(lSelections, lSelections.contains(fLeadElement) ? fLeadElement : null);
            }
            List<TinaDocumentElement> lInferred = new ArrayList<>(fInferredElements);
            if (lInferred.removeAll(lRemoved)) {
                setInferredDocumentElements(lInferred);
            }
        }
    }

    private void elementPropertyChanged(TinaDocumentElement iElement, PropertyChangeEvent iEvent) {
        if (TinaDocumentElement.CHILDREN_PROPERTY.equals(iEvent.getPropertyName())) {
            refreshAllElements();
        }
        for (ClassPropertyListener lListener : fClassPropertyListeners) {
            if (lListener.fClass().isInstance(iElement)
                    && (lListener.fNames().isEmpty() || lListener.fNames().contains(iEvent.getPropertyName()))) {
                lListener.fListener().propertyChange(iEvent);
            }
        }
    }
}
