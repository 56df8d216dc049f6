package edu.belsavel.tina.model;

import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiDependency;
import edu.belsavel.utilities.diagnostics.DiagnosableMapSupport;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.jdombinding.JdomBinding;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom2.Element;

/**
 * The base of document elements. A subclass creates its fields (with itself as their owner),
 * names the ones its form shows with {@link #setProperties}, adds fixed children with
 * {@link #add}, and ends each constructor with {@code Cosi.completeInitialization(this, Own.class)}.
 * <p>
 * Saving is generic: {@link #getDomElement()} writes an element named by the class's simple name
 * holding each property (by name, in its serialization form), the tool data and the children;
 * {@link #initializeFromDom} reads that back, reusing children the constructor made and creating
 * the others through {@link JdomBindingFactory}, where each element class registers its simple
 * name in a static block.
 * <p>
 * The children, the properties and the editable flag are tracked like Cosi values, so constraints
 * that read them re-run when they change.
 */
public abstract class AbstractTinaDocumentElement implements TinaDocumentElement {

    static final String FIELD = "Field";
    static final String NAME = "Name";
    static final String CHILDREN = "Children";

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int fObjectId = sNextId.getAndIncrement();
    private final PropertyChangeSupport fPropertyChanges = new PropertyChangeSupport(this);
    private final DiagnosableMapSupport fDiagnostics = new DiagnosableMapSupport("Diagnostics");
    private final CosiDependency fChildrenDependency = new CosiDependency("Children");
    private final CosiDependency fPropertiesDependency = new CosiDependency("Properties");
    private final List<TinaDocumentElement> fChildren = new ArrayList<>();
    private final CosiBoolean fEditable = new CosiBoolean(true);
    private final Map<String, Object> fTemporaryToolData = new HashMap<>();
    private final ToolData fToolData = new ToolData();

    private TinaField<?>[] fProperties = new TinaField<?>[0];
    private TinaDocumentElement fParent;
    private TinaDocument fDocument;
    private boolean fEmbedded = false;
    private boolean fActive = true;

    /** The creation actions this element offers for new children. */
    protected List<CreationAction<?>> fActions = List.of();

    @Override
    public int getObjectId() {
        return fObjectId;
    }

    @Override
    public TinaDocumentElement getParent() {
        return fParent;
    }

    @Override
    public void setParent(TinaDocumentElement iParent) {
        fParent = iParent;
    }

    /**
     * The document set on this element, or else its parent's.
     */
    @Override
    public TinaDocument getTinaDocument() {
        if (fDocument != null) {
            return fDocument;
        }
        return (fParent == null) ? null : fParent.getTinaDocument();
    }

    @Override
    public void setTinaDocument(TinaDocument iDocument) {
        fDocument = iDocument;
    }

    @Override
    public List<TinaDocumentElement> getChildren() {
        fChildrenDependency.read();
        synchronized (fChildren) {
            return new ArrayList<>(fChildren);
        }
    }

    @Override
    public <T> List<T> getChildren(Class<T> iClass) {
        return getChildren(iClass, false);
    }

    @Override
    public <T> List<T> getChildren(Class<T> iClass, boolean iAll) {
        List<T> lResult = new ArrayList<>();
        for (TinaDocumentElement lChild : getChildren()) {
            if (iClass.isInstance(lChild)) {
                lResult.add(iClass.cast(lChild));
            }
            if (iAll) {
                lResult.addAll(lChild.getChildren(iClass, true));
            }
        }
        return lResult;
    }

    @Override
    public List<TinaDocumentElement> getAllChildren() {
        return getChildren(TinaDocumentElement.class, ALL);
    }

    @Override
    public <T> T getFirstAncestor(Class<T> iClass) {
        for (TinaDocumentElement lAncestor = fParent; lAncestor != null; lAncestor = lAncestor.getParent()) {
            if (iClass.isInstance(lAncestor)) {
                return iClass.cast(lAncestor);
            }
        }
        return null;
    }

    @Override
    public void add(TinaDocumentElement iChild) {
        add(-1, iChild);
    }

    @Override
    public void add(TinaDocumentElement iChild, boolean iMakeEmbedded) {
        if (iMakeEmbedded && iChild instanceof AbstractTinaDocumentElement lChild) {
            lChild.setEmbedded(true);
        }
        add(iChild);
    }

    /**
     * Adds the child at the index (at the end for a negative index) and marks the document
     * changed. A child that has a parent is first removed from it, so this also moves a child.
     */
    @Override
    public void add(int iIndex, TinaDocumentElement iChild) {
        if (iChild.getParent() != null) {
            iChild.getParent().remove(iChild);
        }
        List<TinaDocumentElement> lOld = getChildrenSilently();
        synchronized (fChildren) {
            fChildren.add((iIndex < 0 || iIndex > fChildren.size()) ? fChildren.size() : iIndex, iChild);
        }
        iChild.setParent(this);
        if (iChild instanceof AbstractTinaDocumentElement lChild) {
            lChild.fActive = true;
        }
        childrenChanged(lOld);
    }

    @Override
    public void remove(TinaDocumentElement iChild) {
        List<TinaDocumentElement> lOld = getChildrenSilently();
        boolean lRemoved;
        synchronized (fChildren) {
            lRemoved = fChildren.remove(iChild);
        }
        if (lRemoved) {
            if (iChild instanceof AbstractTinaDocumentElement lChild) {
                lChild.fActive = false;
            }
            iChild.setParent(null);
            childrenChanged(lOld);
        }
    }

    /** Removes all the children. */
    public void removeAll() {
        removeAll(TinaDocumentElement.class);
    }

    /** Removes the children of the class. */
    public void removeAll(Class<?> iClass) {
        for (TinaDocumentElement lChild : getChildrenSilently()) {
            if (iClass.isInstance(lChild)) {
                remove(lChild);
            }
        }
    }

    private List<TinaDocumentElement> getChildrenSilently() {
        synchronized (fChildren) {
            return new ArrayList<>(fChildren);
        }
    }

    private void childrenChanged(List<TinaDocumentElement> iOld) {
        fChildrenDependency.changed();
        markChanged();
        firePropertyChange(CHILDREN_PROPERTY, iOld, getChildrenSilently());
    }

    /** Marks the document (if any) changed. */
    void markChanged() {
        TinaDocument lDocument = getTinaDocument();
        if (lDocument != null) {
            lDocument.setChanged(true);
        }
    }

    @Override
    public TinaField<?>[] getProperties() {
        fPropertiesDependency.read();
        return fProperties.clone();
    }

    @Override
    public TinaField<?> getProperty(String iName) {
        for (TinaField<?> lField : getProperties()) {
            if (lField.getName().equals(iName)) {
                return lField;
            }
        }
        return null;
    }

    /** Sets the fields the form shows, in order. */
    public void setProperties(TinaField<?>... iProperties) {
        TinaField<?>[] lOld = fProperties;
        fProperties = iProperties.clone();
        fPropertiesDependency.changed();
        firePropertyChange(PROPERTIES_PROPERTY, lOld, fProperties.clone());
    }

    /** Adds a field at the end of the properties, unless it is there already. */
    public void addProperty(TinaField<?> iProperty) {
        LinkedHashSet<TinaField<?>> lNew = new LinkedHashSet<>(Arrays.asList(fProperties));
        lNew.add(iProperty);
        setProperties(lNew.toArray(new TinaField<?>[0]));
    }

    /** Removes the fields from the properties. */
    public void removeProperties(TinaField<?>[] iProperties) {
        LinkedHashSet<TinaField<?>> lNew = new LinkedHashSet<>(Arrays.asList(fProperties));
        lNew.removeAll(Arrays.asList(iProperties));
        setProperties(lNew.toArray(new TinaField<?>[0]));
    }

    @Override
    public List<CreationAction<?>> getCreationActions() {
        return fActions;
    }

    @Override
    public boolean isActive() {
        return fActive;
    }

    @Override
    public boolean isEditable() {
        return fEditable.get();
    }

    public void setEditable(boolean iEditable) {
        fEditable.set(iEditable);
    }

    @Override
    public boolean isEmbedded() {
        return fEmbedded;
    }

    public void setEmbedded(boolean iEmbedded) {
        fEmbedded = iEmbedded;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener iListener) {
        fPropertyChanges.addPropertyChangeListener(iListener);
    }

    @Override
    public void addPropertyChangeListener(String iPropertyName, PropertyChangeListener iListener) {
        fPropertyChanges.addPropertyChangeListener(iPropertyName, iListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener iListener) {
        fPropertyChanges.removePropertyChangeListener(iListener);
    }

    @Override
    public void removePropertyChangeListener(String iPropertyName, PropertyChangeListener iListener) {
        fPropertyChanges.removePropertyChangeListener(iPropertyName, iListener);
    }

    /** Tells the listeners that the property changed from iOld to iNew. */
    public void firePropertyChange(String iPropertyName, Object iOld, Object iNew) {
        fPropertyChanges.firePropertyChange(iPropertyName, iOld, iNew);
    }

    @Override
    public JdomBinding getToolData(String iKey) {
        return fToolData.get(iKey);
    }

    @Override
    public void putToolData(String iKey, JdomBinding iValue) {
        fToolData.put(iKey, iValue);
        markChanged();
    }

    @Override
    public ToolData getToolToolData() {
        return fToolData;
    }

    @Override
    public synchronized Object getTemporaryToolData(String iKey) {
        return fTemporaryToolData.get(iKey);
    }

    @Override
    public synchronized void putTemporaryToolData(String iKey, Object iValue) {
        fTemporaryToolData.put(iKey, iValue);
    }

    @Override
    public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
        Diagnostic lHeld = fDiagnostics.addDiagnostic(iKey, iDiagnostic);
        if (lHeld == iDiagnostic) {
            diagnosticChange(null, iDiagnostic);
        }
        return lHeld;
    }

    @Override
    public void removeDiagnostic(Object iKey) {
        if (fDiagnostics.removeDiagnostic(iKey) != null) {
            diagnosticChange(null, null);
        }
    }

    @Override
    public Object getDiagnosticKey(Diagnostic iFindMyKey) {
        return fDiagnostics.getKey(iFindMyKey);
    }

    /** The element's own diagnostics and those of its properties. */
    @Override
    public List<Diagnostic> getDiagnostics() {
        List<Diagnostic> lResult = fDiagnostics.getDiagnostics();
        for (TinaField<?> lField : getProperties()) {
            lResult.addAll(lField.getDiagnostics());
        }
        return lResult;
    }

    @Override
    public List<Diagnostic> getDiagnosticsIncludingChildren() {
        List<Diagnostic> lResult = getDiagnostics();
        for (TinaDocumentElement lChild : getChildren()) {
            lResult.addAll(lChild.getDiagnosticsIncludingChildren());
        }
        return lResult;
    }

    @Override
    public boolean shouldDisplay(Diagnostic iDiagnostic) {
        return true;
    }

    @Override
    public Severity getMaximumDiagnosticSeverity() {
        return DiagnosticManager.getMaximumDiagnosticSeverity(this);
    }

    @Override
    public boolean hasErrors() {
        return DiagnosticManager.hasErrors(this);
    }

    /** Tells the listeners that the diagnostics of the element or of one of its fields changed. */
    @Override
    public void diagnosticChange(Diagnostic iOldDiag, Diagnostic iNewDiag) {
        firePropertyChange(DIAGNOSTICS_PROPERTY, iOldDiag, iNewDiag);
    }

    @Override
    public String getNameForDiagnostic() {
        return toString();
    }

    @Override
    public String toString() {
        String lTypeName = getTypeName();
        return (lTypeName == null) ? getClass().getSimpleName() : lTypeName;
    }

    /**
     * An element named by the class's simple name, holding the properties, the tool data and the
     * children that have an XML form.
     */
    @Override
    public Element getDomElement() {
        Element lElement = new Element(getClass().getSimpleName());
        for (TinaField<?> lField : getProperties()) {
            Element lFieldElement = new Element(FIELD).setAttribute(NAME, lField.getName());
            String lValue = lField.getValueAsSerializationString();
            if (lValue != null) {
                lFieldElement.setText(lValue);
            }
            lElement.addContent(lFieldElement);
        }
        if (!fToolData.isEmpty()) {
            lElement.addContent(fToolData.getDomElement());
        }
        Element lChildren = new Element(CHILDREN);
        for (TinaDocumentElement lChild : getChildren()) {
            Element lChildElement = lChild.getDomElement();
            if (lChildElement != null) {
                lChildren.addContent(lChildElement);
            }
        }
        lElement.addContent(lChildren);
        return lElement;
    }

    /**
     * Sets the properties, tool data and children from an element as {@link #getDomElement()}
     * writes it. A child the constructor already made is reused for the first saved child of its
     * class; made children with no saved counterpart are removed, and the children end up in the
     * saved order.
     */
    @Override
    public void initializeFromDom(Element iElement) {
        for (Element lFieldElement : iElement.getChildren(FIELD)) {
            TinaField<?> lField = getProperty(lFieldElement.getAttributeValue(NAME));
            if (lField != null) {
                lField.setValueFromSerializationString(lFieldElement.getText().isEmpty() ? null : lFieldElement.getText());
            }
        }
        Element lToolData = iElement.getChild(ToolData.XML_NAME);
        if (lToolData != null) {
            fToolData.initializeFromDom(lToolData);
        }
        Element lChildren = iElement.getChild(CHILDREN);
        if (lChildren == null) {
            return;
        }
        List<TinaDocumentElement> lUnmatched = getChildrenSilently();
        List<TinaDocumentElement> lLoaded = new ArrayList<>();
        for (Element lChildElement : lChildren.getChildren()) {
            TinaDocumentElement lMatch = null;
            for (TinaDocumentElement lExisting : lUnmatched) {
                if (lExisting.getClass().getSimpleName().equals(lChildElement.getName())) {
                    lMatch = lExisting;
                    break;
                }
            }
            if (lMatch != null) {
                lUnmatched.remove(lMatch);
                lMatch.initializeFromDom(lChildElement);
            } else {
                lMatch = (TinaDocumentElement) JdomBindingFactory.createJdomBinding(lChildElement);
                add(lMatch);
            }
            lLoaded.add(lMatch);
        }
        for (TinaDocumentElement lExtra : lUnmatched) {
            remove(lExtra);
        }
        List<TinaDocumentElement> lOld = getChildrenSilently();
        if (!lOld.equals(lLoaded)) {
            synchronized (fChildren) {
                fChildren.clear();
                fChildren.addAll(lLoaded);
            }
            childrenChanged(lOld);
        }
    }
}
