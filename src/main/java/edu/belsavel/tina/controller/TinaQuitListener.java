package edu.belsavel.tina.controller;

/**
 * Told when the program quits: {@link #tinaWillQuit()} before the window closes,
 * {@link #tinaDidQuit()} after it has closed, just before the process ends.
 */
public interface TinaQuitListener {

    void tinaWillQuit();

    void tinaDidQuit();
}
