package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A tool plugged into the program. The controller gives it the context and itself
 * ({@link #setContext} first, then {@link #setTinaController}), places its view
 * ({@link #getNewView}), buttons and menus, enables it for the documents it supports, and
 * activates it while its view is the one shown.
 */
public interface TinaToolController extends TinaQuitListener {

    int getTinaToolControllerInterfaceVersion();

    String getToolName();

    String getToolShortName();

    String getToolVersion();

    Icon getToolIcon();

    String getToolTipText();

    void setContext(TinaContext iContext);

    TinaContext getContext();

    void setTinaController(TinaController iController);

    TinaController getTinaController();

    /**
     * Whether the tool works on a document with these types: the observatory name, and markers
     * such as "Approved document" (see {@link AbstractTinaController#getDocumentTypes}).
     */
    boolean isDocumentTypeSupported(List<String> iDocumentTypes);

    /** Buttons for the tool bar. */
    JComponent[] getToolButtons();

    /** Menus (or menu items) for the Tools menu. */
    JComponent[] getToolMenus();

    /** The tool's view; iLocation is the view's place among the tools' views. */
    JComponent getNewView(int iLocation);

    void activate();

    void deactivate();

    boolean isActive();

    void setEnabled(boolean iEnabled);

    boolean isEnabled();

    /** The selected elements the tool works on. */
    List<TinaDocumentElement> getCurrentContext();
}
