/*
 * Holds what each tool has in common: its names, the context and controller it is given, and
 * separate enabled and active flags. setContext stores the context and subscribes the tool to it
 * through every listener interface the subclass implements, so context changes reach the subclass
 * without further wiring. The tool's selection is read back from the context by getCurrentContext.
 * Buttons, menus and quit hooks default to nothing.
 */
package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Base of the tools. A subclass names itself in its constructor (fToolName, fToolShortName,
 * fToolTipText) and supplies its view and icon. {@link #setContext} registers the tool with the
 * context for each of the context listener interfaces it implements.
 */
public abstract class AbstractTinaToolController implements TinaToolController {

    protected String fToolName = null;
    protected String fToolShortName = null;
    protected String fToolTipText = null;
    protected TinaContext fContext = null;
    protected TinaController fController = null;
    protected boolean fEnabled = true;
    /**
     * Set only by activate and deactivate; it is independent of fEnabled, so a disabled tool can
     * still report being active.
     */
    private boolean fActive = false;

    @Override
    public int getTinaToolControllerInterfaceVersion() {
        return 1;
    }

    @Override
    public String getToolName() {
        return fToolName;
    }

    @Override
    public String getToolShortName() {
        return fToolShortName;
    }

    @Override
    public String getToolVersion() {
        // Derived from the interface version, giving "1" unless a subclass overrides that method.
        return Integer.toString(getTinaToolControllerInterfaceVersion());
    }

    @Override
    public abstract Icon getToolIcon();

    @Override
    public String getToolTipText() {
        return fToolTipText;
    }

    @Override
    public void setContext(TinaContext iContext) {
        fContext = iContext;
        // Each call adds the tool again to the context's listener lists, which do not reject
        // duplicates. Nothing is removed from an earlier context, so call this once per tool.
        if (this instanceof TinaContextListener lListener) {
            iContext.addTinaContextListener(lListener);
        }
        if (this instanceof TinaAllElementsListener lListener) {
            iContext.addAllElementsListener(lListener);
        }
        if (this instanceof TinaLeadElementListener lListener) {
            iContext.addLeadElementListener(lListener);
        }
        if (this instanceof TinaCurrentDocumentListener lListener) {
            iContext.addCurrentDocumentListener(lListener);
        }
        if (this instanceof TinaInferredContextListener lListener) {
            iContext.addInferredContextListener(lListener);
        }
    }

    @Override
    public TinaContext getContext() {
        return fContext;
    }

    @Override
    public void setTinaController(TinaController iController) {
        fController = iController;
    }

    @Override
    public TinaController getTinaController() {
        return fController;
    }

    @Override
    public JComponent[] getToolButtons() {
        // An empty array rather than null, so callers can always iterate it.
        return new JComponent[0];
    }

    @Override
    public JComponent[] getToolMenus() {
        return new JComponent[0];
    }

    @Override
    public void activate() {
        fActive = true;
    }

    @Override
    public void deactivate() {
        fActive = false;
    }

    @Override
    public boolean isActive() {
        return fActive;
    }

    @Override
    public void setEnabled(boolean iEnabled) {
        fEnabled = iEnabled;
    }

    @Override
    public boolean isEnabled() {
        return fEnabled;
    }

    @Override
    public List<TinaDocumentElement> getCurrentContext() {
        // Null until setContext is called; after that, a fresh copy of the selection in the order
        // it was made.
        return fContext != null ? fContext.getCurrentDocumentElements() : null;
    }

    /**
     * Both quit hooks are empty, so a subclass overrides only the one it needs.
     */
    @Override
    public void tinaWillQuit() {
    }

    @Override
    public void tinaDidQuit() {
    }
}
