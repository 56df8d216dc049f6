package edu.belsavel.tina.model;

import edu.belsavel.utilities.jdombinding.JdomBinding;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom2.Element;

/**
 * The data tools keep on a document element, by key. Each value is a {@link JdomBinding} whose
 * class is registered with {@link JdomBindingFactory}, so that the data is saved and loaded with
 * the element.
 */
public class ToolData implements JdomBinding {

    static final String XML_NAME = "ToolData";
    private static final String ENTRY = "Entry";
    private static final String KEY = "Key";

    private final Map<String, JdomBinding> fData = new LinkedHashMap<>();

    public synchronized JdomBinding get(String iKey) {
        return fData.get(iKey);
    }

    /** Holds iValue under the key; null removes the key. */
    public synchronized void put(String iKey, JdomBinding iValue) {
        if (iValue == null) {
            fData.remove(iKey);
        } else {
            fData.put(iKey, iValue);
        }
    }

    public synchronized boolean isEmpty() {
        return fData.isEmpty();
    }

    @Override
    public synchronized Element getDomElement() {
        Element lElement = new Element(XML_NAME);
        for (Map.Entry<String, JdomBinding> lEntry : fData.entrySet()) {
            Element lValue = lEntry.getValue().getDomElement();
            if (lValue != null) {
                lElement.addContent(new Element(ENTRY).setAttribute(KEY, lEntry.getKey()).addContent(lValue));
            }
        }
        return lElement;
    }

    @Override
    public synchronized void initializeFromDom(Element iElement) {
        fData.clear();
        for (Element lEntry : iElement.getChildren(ENTRY)) {
            if (!lEntry.getChildren().isEmpty()) {
                fData.put(lEntry.getAttributeValue(KEY), JdomBindingFactory.createJdomBinding(lEntry.getChildren().get(0)));
            }
        }
    }
}
