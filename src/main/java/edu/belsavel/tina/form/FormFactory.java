package edu.belsavel.tina.form;

import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Knows the form builder of each model class and gives the form of an element. Model classes
 * register their builder in a static block; a class without one (nor a superclass or interface
 * with one) gets a default builder that lays out all the element's fields.
 */
public final class FormFactory {

    private static final Map<Class<?>, TinaFormBuilder<?>> sBuilders = new ConcurrentHashMap<>();
    /** The window's default builders, one per element class, so each lays out its form anew. */
    private static final Map<Class<?>, TinaFormBuilder<?>> sDefaultBuilders = new ConcurrentHashMap<>();
    private static TinaContext sContext = null;

    private FormFactory() {
    }

    /** The builder for the models of the class (and its subclasses without a builder of their own). */
    public static void registerFormBuilder(Class<?> iModelClass, TinaFormBuilder<?> iBuilder) {
        sBuilders.put(iModelClass, iBuilder);
    }

    /** The context of the program's window, which the forms' tables use; null before it is set. */
    public static TinaContext getContext() {
        return sContext;
    }

    public static void setContext(TinaContext iContext) {
        sContext = iContext;
    }

    /**
     * The form of the element for the window: its builder's form, laid out for it (an empty
     * panel for null). iPerformer carries out the actions the form asks for.
     */
    @SuppressWarnings("unchecked")
    public static JComponent getForm(TinaDocumentElement iElement, TinaActionPerformer iPerformer) {
        if (iElement == null) {
            return new JPanel();
        }
        TinaFormBuilder<?> lBuilder = findRegisteredBuilder(iElement);
        if (lBuilder == null) {
            lBuilder = sDefaultBuilders.computeIfAbsent(iElement.getClass(), iClass -> new TinaFormBuilder<>());
        }
        JComponent lForm = ((TinaFormBuilder<FormModel>) lBuilder).getForm(iElement, iPerformer);
        lForm.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        return lForm;
    }

    /**
     * The registered builder of the model's class, or of its nearest superclass, or of one of its
     * interfaces; else a new default builder (a nested form gets a builder of its own).
     */
    static TinaFormBuilder<?> getFormBuilder(Object iModel) {
        TinaFormBuilder<?> lBuilder = findRegisteredBuilder(iModel);
        return (lBuilder != null) ? lBuilder : new TinaFormBuilder<>();
    }

    private static TinaFormBuilder<?> findRegisteredBuilder(Object iModel) {
        for (Class<?> lClass = iModel.getClass(); lClass != null; lClass = lClass.getSuperclass()) {
            TinaFormBuilder<?> lBuilder = sBuilders.get(lClass);
            if (lBuilder != null) {
                return lBuilder;
            }
        }
        for (Map.Entry<Class<?>, TinaFormBuilder<?>> lEntry : sBuilders.entrySet()) {
            if (lEntry.getKey().isInterface() && lEntry.getKey().isInstance(iModel)) {
                return lEntry.getValue();
            }
        }
        return null;
    }
}
