package edu.belsavel.siaf.view;

import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A panel showing the apertures of a set of SIAF entries in the V2/V3 plane (see
 * {@link Siaf2DViz}).
 */
public class SiafVizPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public SiafVizPanel(SiafEntries iEntries, SiafEntry iRefEntry, Siaf2DViz.Observotary iObservatory) {
        super(new BorderLayout());
        add(new Siaf2DViz(iEntries, iRefEntry, iObservatory), BorderLayout.CENTER);
    }
}
