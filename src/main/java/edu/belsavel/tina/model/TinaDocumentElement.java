package edu.belsavel.tina.model;

import edu.belsavel.tina.form.FormModel;
import edu.belsavel.utilities.PropertyChangeDispatcher;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * A node of a proposal document: it has a parent and children, the fields (properties) its form
 * shows, the creation actions it offers for new children, and the data tools attach to it. It
 * saves itself to and loads itself from XML.
 */
public interface TinaDocumentElement extends Diagnosable, JdomBinding, PropertyChangeDispatcher, FormModel {

    /** For {@link #getChildren(Class, boolean)}: all descendants, not only the direct children. */
    boolean ALL = true;

    /** The name of the property change fired when the children change. */
    String CHILDREN_PROPERTY = "Children";

    /** The name of the property change fired when the properties (fields) change. */
    String PROPERTIES_PROPERTY = "Properties";

    /** The name of the property change fired when the diagnostics of the element or its fields change. */
    String DIAGNOSTICS_PROPERTY = "Diagnostics";

    /** A number that identifies the element within this run of the program. */
    int getObjectId();

    /** The name of the element's kind, as the tree and forms show it. */
    String getTypeName();

    TinaDocumentElement getParent();

    /** Set by the parent's add and remove. */
    void setParent(TinaDocumentElement iParent);

    /** The document the element belongs to, or null. */
    TinaDocument getTinaDocument();

    void setTinaDocument(TinaDocument iDocument);

    /** The direct children, in order. */
    List<TinaDocumentElement> getChildren();

    /** The direct children that are of the class. */
    <T> List<T> getChildren(Class<T> iClass);

    /** The children (or with iAll all descendants) that are of the class. */
    <T> List<T> getChildren(Class<T> iClass, boolean iAll);

    /** All descendants, depth first. */
    List<TinaDocumentElement> getAllChildren();

    /** The nearest ancestor of the class, or null. */
    <T> T getFirstAncestor(Class<T> iClass);

    void add(TinaDocumentElement iChild);

    /** Adds the child at the end; with iMakeEmbedded it is also marked embedded. */
    void add(TinaDocumentElement iChild, boolean iMakeEmbedded);

    void add(int iIndex, TinaDocumentElement iChild);

    void remove(TinaDocumentElement iChild);

    /** The fields shown on the element's form, in order. */
    TinaField<?>[] getProperties();

    /** The property of that name, or null. */
    TinaField<?> getProperty(String iName);

    /** The actions that create new children of this element. */
    List<CreationAction<?>> getCreationActions();

    /** False once the element has been removed from its document. */
    boolean isActive();

    boolean isEditable();

    /** An embedded element is shown inside its parent's form rather than as a tree node. */
    boolean isEmbedded();

    void addPropertyChangeListener(String iPropertyName, PropertyChangeListener iListener);

    void removePropertyChangeListener(PropertyChangeListener iListener);

    void removePropertyChangeListener(String iPropertyName, PropertyChangeListener iListener);

    /** The tool data saved with the element under the key, or null. */
    JdomBinding getToolData(String iKey);

    /** Saves iValue with the element under the key; null removes the entry. */
    void putToolData(String iKey, JdomBinding iValue);

    /** All the tool data saved with the element. */
    ToolData getToolToolData();

    /** Data a tool keeps on the element for this run only (not saved), or null. */
    Object getTemporaryToolData(String iKey);

    void putTemporaryToolData(String iKey, Object iValue);

    /** The diagnostics of the element, of its fields and of all its descendants. */
    List<Diagnostic> getDiagnosticsIncludingChildren();
}
