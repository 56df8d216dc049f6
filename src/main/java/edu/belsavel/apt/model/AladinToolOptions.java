/*
 * Keeps the Aladin tool's boolean options in memory and tells listeners, each registered for one
 * property name, when a setter changes a value. Each setter saves the old value, stores the new
 * one and only then fires, so a listener that calls the getter during its callback sees the new
 * value.
 */
package edu.belsavel.apt.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The Aladin tool's options. Each setter fires a change named after the property (e.g. "ShowGrid").
 */
public class AladinToolOptions {

    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

    /**
     * Only dragging-moves-target and allowing Aladin garbage collection start on; every other
     * option starts off.
     */
    private boolean fDragChangesTarget = true;
    private boolean fShowExtentVoTables = false;
    private boolean fAllowAladinGC = true;
    private boolean fWriteFovFiles = false;
    private boolean fShowGrid = false;
    private boolean fApplyProperMotion = false;
    private boolean fDebugAladinCommands = false;

    /**
     * Listeners are matched by the exact property string, so a name spelled differently from the
     * one a setter fires (e.g. "showGrid" instead of "ShowGrid") never receives events.
     */
    public void addPropertyChangeListener(String iProperty, PropertyChangeListener iListener) {
        fSupport.addPropertyChangeListener(iProperty, iListener);
    }

    /** Whether dragging a FoV in Aladin moves the target (otherwise it proposes an offset). */
    public boolean getDragChangesTarget() {
        return fDragChangesTarget;
    }

    public void setDragChangesTarget(boolean iValue) {
        boolean lOld = fDragChangesTarget;
        fDragChangesTarget = iValue;
        // PropertyChangeSupport sends no event when the old and new values are equal, so calling
        // the setter with true twice notifies listeners once.
        fSupport.firePropertyChange("DragChangesTarget", lOld, iValue);
    }

    public boolean getShowExtentVoTables() {
        return fShowExtentVoTables;
    }

    public void setShowExtentVoTables(boolean iValue) {
        boolean lOld = fShowExtentVoTables;
        fShowExtentVoTables = iValue;
        fSupport.firePropertyChange("ShowExtentVoTables", lOld, iValue);
    }

    public boolean getAllowAladinGC() {
        return fAllowAladinGC;
    }

    public void setAllowAladinGC(boolean iValue) {
        boolean lOld = fAllowAladinGC;
        fAllowAladinGC = iValue;
        fSupport.firePropertyChange("AllowAladinGC", lOld, iValue);
    }

    public boolean getWriteFovFiles() {
        return fWriteFovFiles;
    }

    public boolean getShowGrid() {
        return fShowGrid;
    }

    public void setShowGrid(boolean iValue) {
        boolean lOld = fShowGrid;
        fShowGrid = iValue;
        fSupport.firePropertyChange("ShowGrid", lOld, iValue);
    }

    public boolean getApplyProperMotion() {
        return fApplyProperMotion;
    }

    public void setApplyProperMotion(boolean iValue) {
        boolean lOld = fApplyProperMotion;
        fApplyProperMotion = iValue;
        fSupport.firePropertyChange("ApplyProperMotion", lOld, iValue);
    }

    public boolean getDebugAladinCommands() {
        return fDebugAladinCommands;
    }

    public void setDebugAladinCommands(boolean iValue) {
        boolean lOld = fDebugAladinCommands;
        fDebugAladinCommands = iValue;
        fSupport.firePropertyChange("DebugAladinCommands", lOld, iValue);
    }
}
