package edu.belsavel.utilities.jdombinding;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;

/**
 * The {@link JdomBinding} classes by XML element name, so that a loader can create the object an
 * element was written from.
 */
public final class JdomBindingFactory {

    private static final Map<String, Class<? extends JdomBinding>> sClasses = new ConcurrentHashMap<>();

    private JdomBindingFactory() {
    }

    /**
     * Names iClass as the class of the elements named iXmlName. iClass needs a public no-argument
     * constructor.
     */
    public static void addJdomBinding(String iXmlName, Class<? extends JdomBinding> iClass) {
        sClasses.put(iXmlName, iClass);
    }

    /**
     * Creates the object iElement was written from: an object of the class added for the
     * element's name, initialized from iElement.
     *
     * @throws IllegalArgumentException if no class was added for the name or it can't be created
     */
    public static JdomBinding createJdomBinding(Element iElement) {
        Class<? extends JdomBinding> lClass = sClasses.get(iElement.getName());
        if (lClass == null) {
            throw new IllegalArgumentException("No JdomBinding class for <" + iElement.getName() + ">");
        }
        JdomBinding lBinding;
        try {
            lBinding = lClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + lClass.getName() + ": " + e, e);
        }
        lBinding.initializeFromDom(iElement);
        return lBinding;
    }
}
