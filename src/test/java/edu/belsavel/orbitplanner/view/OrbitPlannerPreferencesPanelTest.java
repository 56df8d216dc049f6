/*
 * Checks that Orbit Planner preferences reach the properties file: a preferences object built on a
 * path reads that file, doApply on the panel or writeProperties saves it, and each check builds a
 * fresh object on the same path so the values come from disk and not from memory. Cancel must put
 * the field back to the last applied value and leave the file unchanged.
 */
package edu.belsavel.orbitplanner.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.orbitplanner.OrbitPlannerPreferences;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Orbit Planner preferences panel: Apply writes the properties file, which a new preferences
 * object reads back; Cancel drops the edits.
 */
class OrbitPlannerPreferencesPanelTest {
    @TempDir
    Path fDir;

    @Test
    void applyWritesThePropertiesFileAndCancelDropsEdits() {
        String lFile = fDir.resolve("op.properties").toString();
        // The panel edits this preferences object, which is bound to the temporary file.
        OrbitPlannerPreferencesPanel lPanel = new OrbitPlannerPreferencesPanel(new OrbitPlannerPreferences(lFile));
        lPanel.fWriteTvDescBox.setSelected(true);
        lPanel.fTransOutputLogTF.setText("/data/trans.log");
        lPanel.fTdfFileTF.setText("/data/visits.tdf");
        lPanel.doApply();

        // A new object reads the file again, so these values are what doApply wrote.
        OrbitPlannerPreferences lRead = new OrbitPlannerPreferences(lFile);
        assertTrue(lRead.getWriteTvDesc());
        assertEquals("/data/trans.log", lRead.getTransOutputLog());
        assertEquals("/data/visits.tdf", lRead.getTdfFile());

        lPanel.fTdfFileTF.setText("/data/other.tdf");
        // doCancel puts the field back to the applied value, and the file still holds it because
        // nothing was applied after the edit.
        lPanel.doCancel();
        assertEquals("/data/visits.tdf", lPanel.fTdfFileTF.getText());
        assertEquals("/data/visits.tdf", new OrbitPlannerPreferences(lFile).getTdfFile());
    }

    /** The Trans error log and connection timeout are written to the file with the others. */
    @Test
    void errorLogAndConnectTimeoutAreSaved() {
        String lFile = fDir.resolve("op.properties").toString();
        OrbitPlannerPreferences lPrefs = new OrbitPlannerPreferences(lFile);
        lPrefs.setTransErrorLog("/data/trans-error.log");
        lPrefs.setTransConnectTimeout(42);
        // Written directly, without a panel, so these two values go through writeProperties alone.
        lPrefs.writeProperties();

        OrbitPlannerPreferences lRead = new OrbitPlannerPreferences(lFile);
        assertEquals("/data/trans-error.log", lRead.getTransErrorLog());
        assertEquals(42, lRead.getTransConnectTimeout());
    }
}
