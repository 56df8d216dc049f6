package edu.belsavel.hst.apt.io;

import edu.belsavel.hst.apt.model.Phase1Observation;

/**
 * The special scheduling flags a Phase I observation may carry beside its own yes/no fields:
 * SHADOW, LOW-SKY, SAME ORIENT, ORIENT, BETWEEN and AFTER BY. An observation lists them,
 * separated by commas, in its special flags.
 */
public final class Phase1Flags {

    private Phase1Flags() {
    }

    /**
     * Whether the observation lists the flag iFlag. Flags match whole, ignoring case and spaces
     * around them, so "SAME ORIENT" is not "ORIENT".
     */
    public static boolean hasFlag(Phase1Observation iObservation, String iFlag) {
        String lFlags = (iObservation == null) ? null : iObservation.getSpecialFlags();
        if (lFlags == null || iFlag == null) {
            return false;
        }
        for (String lFlag : lFlags.split(",")) {
            if (lFlag.trim().equalsIgnoreCase(iFlag.trim())) {
                return true;
            }
        }
        return false;
    }
}
