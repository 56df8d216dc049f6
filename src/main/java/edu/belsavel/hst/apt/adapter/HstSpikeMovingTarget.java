/*
 * Exposes an HST solar system target to the CASM engine with only its Level 1 text, and writes
 * that text to a per-target .moss file in a given folder. Levels 2 and 3 always come back empty,
 * under fixed display names.
 */
package edu.belsavel.hst.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeMovingTarget;
import edu.belsavel.hst.apt.model.HstSolarSystemTarget;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * An HST solar system target as the CASM engine sees it: its Level 1 description; levels 2 and 3
 * are empty.
 */
public class HstSpikeMovingTarget extends HstSpikeTarget<HstSolarSystemTarget> implements SpikeMovingTarget {

    @Override
    public String getSpikeLevel1() {
        return getDelegate().getLevel1();
    }

    @Override
    public String getSpikeLevel1PropertyName() {
        return HstSolarSystemTarget.LEVEL1;
    }

    @Override
    public String getSpikeLevel2() {
        // Always empty, unlike Level 1, which is read from the delegate.
        return "";
    }

    @Override
    public String getSpikeLevel2PropertyName() {
        return "Level 2";
    }

    @Override
    public String getSpikeLevel3() {
        return "";
    }

    @Override
    public String getSpikeLevel3PropertyName() {
        return "Level 3";
    }

    /** Writes {@code <proposal>-<target>.moss} with the target's description for the ephemeris. */
    @Override
    public void writeMossFiles(File iDirectory, String iProposalId) {
        // Characters other than letters, digits, underscore and hyphen in the target id become
        // underscores for the file name only. For example, proposal 12345 with target "Io 1" gives
        // 12345-Io_1.moss. An existing file of that name is overwritten.
        File lFile = new File(iDirectory, iProposalId + "-" + getSpikeId().replaceAll("[^A-Za-z0-9_-]", "_") + ".moss");
        try (PrintWriter lWriter = new PrintWriter(lFile, "UTF-8")) {
            // The file content uses the unchanged target id, not the name-safe form used for the
            // file name.
            lWriter.println("(define-moss-target :target-id \"" + getSpikeId() + "\" :level-1 \"" + getSpikeLevel1() + "\")");
        } catch (IOException lException) {
            // Opening the writer can fail (missing folder, unsupported charset name); such
            // IOExceptions surface as an unchecked IllegalStateException naming the file.
            throw new IllegalStateException("Could not write " + lFile, lException);
        }
    }
}
