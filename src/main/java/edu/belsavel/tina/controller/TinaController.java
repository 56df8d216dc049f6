package edu.belsavel.tina.controller;

import java.util.Vector;

/**
 * The program's controller as tools see it: the context, the other tools, and quitting.
 */
public interface TinaController {

    TinaContext getContext();

    /** The registered tools that are instances of iType (e.g. of an interface some tool implements). */
    <T> Vector<T> getToolsOfType(Class<T> iType);

    /** iListener is told before and after the program quits. */
    void addTinaQuitListener(TinaQuitListener iListener);

    /** The program's version, short form (e.g. "2026.1"), as sent to servers. */
    String getApplicationShortVersion();
}
