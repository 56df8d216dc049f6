package edu.belsavel.tina.controller;

import java.awt.Color;

/**
 * Shared look of export choices: items meant only for engineering use are shown in
 * {@link #ENGINEERING_COLOR}.
 */
public final class TinaExportPane {

    public static final Color ENGINEERING_COLOR = new Color(0x99, 0x33, 0x00);

    private TinaExportPane() {
    }
}
