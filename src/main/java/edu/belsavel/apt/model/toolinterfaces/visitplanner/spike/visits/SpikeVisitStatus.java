package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

/**
 * This class represents visit statuses, such as "active".
 *
 */
public class SpikeVisitStatus {

    /**
     * Spike identifies that a visit is ready to be executed by the following
     * tag.
     */
    public static final String ACTIVE_TAG = ":active".intern();

    /**
     * The value of an active Spike visit.
     */
    public static final SpikeVisitStatus ACTIVE = new SpikeVisitStatus(ACTIVE_TAG);

    /**
     * Spike identifies that a visit is on hold by the following tag.
     */
    public static final String ON_HOLD_TAG = ":on-hold".intern();

    /**
     * The value of an on-hold Spike visit.
     */
    public static final SpikeVisitStatus ON_HOLD = new SpikeVisitStatus(ON_HOLD_TAG);

    /**
     * Holds the tag, which toString returns unchanged.
     */
    private String fName = null;

    /**
     * The only instances are ACTIVE and ON_HOLD.
     *
     * @param iName
     */
    private SpikeVisitStatus(String iName) {
        // Because the constructor is private, ACTIVE and ON_HOLD are the only instances, so
        // statuses can be compared with ==.
        fName = iName;
    }

    /**
     * This method is used to exportSpike a Spike visit status tag to the
     * corresponding SpikeVisitStatus object. If no match is found, an exception
     * is thrown.
     *
     * @param iSpikeVisitStatusTag
     *            Spike visit status tag to exportSpike to a SpikeVisitStatus
     *            object
     * @return SpikeVisitStatus object representation of the given Spike visit
     *         status tag
     * @throws Exception
     *             if the given Spike visit status is not found to match any
     *             valid tag
     */
    public static final SpikeVisitStatus getSpikeVisitStatus(String iSpikeVisitStatusTag) throws Exception {
        // Matching ignores case but requires the colon, so ":ACTIVE" gives ACTIVE while "active"
        // throws. A null tag matches neither and throws with "null" in the message. toString
        // output maps back to the same instance.
        SpikeVisitStatus lExportSpikeVisitStatus = null;

        if (ACTIVE_TAG.equalsIgnoreCase(iSpikeVisitStatusTag)) {
            lExportSpikeVisitStatus = ACTIVE;
        } else if (ON_HOLD_TAG.equalsIgnoreCase(iSpikeVisitStatusTag)) {
            lExportSpikeVisitStatus = ON_HOLD;
        } else {
            throw new Exception(iSpikeVisitStatusTag + " Spike visit status tag not recognized.");
        }

        return lExportSpikeVisitStatus;
    }

    @Override
    public String toString() {
        return fName;
    }

}
