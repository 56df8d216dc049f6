package edu.belsavel.utilities.jdombinding;

import org.jdom2.Element;

/**
 * An object saved to and loaded from XML (JDOM) by itself: documents, their elements and the data
 * tools attach to them. {@link #getDomElement()} writes the object's state as a new element,
 * named by the object's XML name; {@link #initializeFromDom(Element)} sets the state back from
 * such an element, so that writing then reading gives an equal object. Classes whose objects are
 * created while loading are named with {@link JdomBindingFactory#addJdomBinding}.
 */
public interface JdomBinding {

    /** Sets this object's state from iElement, an element as {@link #getDomElement()} writes it. */
    void initializeFromDom(Element iElement);

    /** A new element holding this object's state. */
    Element getDomElement();
}
