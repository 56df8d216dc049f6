package edu.belsavel.tina.tools;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.AbstractTinaDocumentElementTreeRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the document tree: one shown document element with the tree rules registered for its
 * class. Model classes register their rules with {@link #registerAdapter} in a static block.
 */
public class TinaDocumentTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private static final Map<Class<?>, Class<? extends AbstractTinaDocumentElementTreeRules>> sRulesClasses = new ConcurrentHashMap<>();

    private final transient AbstractTinaDocumentElementTreeRules<TinaDocumentElement> fRules;

    /**
     * Makes iRulesClass the tree rules of iModelClass and its subclasses (unless a subclass
     * registers its own).
     */
    public static void registerAdapter(Class<? extends AbstractTinaDocumentElementTreeRules> iRulesClass, Class<? extends TinaDocumentElement> iModelClass) {
        sRulesClasses.put(iModelClass, iRulesClass);
    }

    /**
     * New tree rules for iElement: those registered for its class, its nearest registered
     * superclass or, failing that, an interface it implements; default rules if none.
     */
    @SuppressWarnings("unchecked")
    public static AbstractTinaDocumentElementTreeRules<TinaDocumentElement> makeRules(TinaDocumentElement iElement) {
        Class<? extends AbstractTinaDocumentElementTreeRules> lRulesClass = findRulesClass(iElement.getClass());
        AbstractTinaDocumentElementTreeRules<TinaDocumentElement> lRules;
        if (lRulesClass == null) {
            lRules = new AbstractTinaDocumentElementTreeRules<>() {
            };
        } else {
            try {
                lRules = lRulesClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make tree rules " + lRulesClass.getName(), e);
            }
        }
        lRules.setDelegate(iElement);
        return lRules;
    }

    private static Class<? extends AbstractTinaDocumentElementTreeRules> findRulesClass(Class<?> iModelClass) {
        List<Class<?>> lInterfaces = new ArrayList<>();
        for (Class<?> lClass = iModelClass; lClass != null; lClass = lClass.getSuperclass()) {
            Class<? extends AbstractTinaDocumentElementTreeRules> lRulesClass = sRulesClasses.get(lClass);
            if (lRulesClass != null) {
                return lRulesClass;
            }
            lInterfaces.addAll(List.of(lClass.getInterfaces()));
        }
        for (int i = 0; i < lInterfaces.size(); i++) {
            Class<? extends AbstractTinaDocumentElementTreeRules> lRulesClass = sRulesClasses.get(lInterfaces.get(i));
            if (lRulesClass != null) {
                return lRulesClass;
            }
            lInterfaces.addAll(List.of(lInterfaces.get(i).getInterfaces()));
        }
        return null;
    }

    public TinaDocumentTreeNode(TinaDocumentElement iElement) {
        super(iElement);
        fRules = makeRules(iElement);
    }

    public TinaDocumentElement getElement() {
        return (TinaDocumentElement) getUserObject();
    }

    public AbstractTinaDocumentElementTreeRules<TinaDocumentElement> getRules() {
        return fRules;
    }

    @Override
    public String toString() {
        return fRules.getLabel();
    }
}
