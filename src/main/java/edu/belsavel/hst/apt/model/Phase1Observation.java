package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.Target;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.util.ArrayList;
import java.util.List;

/**
 * An observation of an HST Phase I proposal, as the review sees it: a target, an instrument with
 * its configurations, modes and spectral elements, the orbits it takes and its scheduling flags.
 */
public class Phase1Observation extends AbstractTinaDocumentElement {

    public static final String TARGET = "Target";
    public static final String INSTRUMENT = "Instrument";
    public static final String INSTRUMENT_PARAMETERS = "Config Mode and Spectral Elements";
    public static final String ORBITS = "Number of Orbits";
    public static final String ITERATIONS = "Number of Iterations";
    public static final String TARGET_OF_OPPORTUNITY = "Target of Opportunity";
    public static final String CARRY_OVER_TOO = "Carry-Over ToO";
    public static final String COORDINATED_PARALLEL = "Coordinated Parallel";
    public static final String PURE_PARALLEL = "Pure Parallel";
    public static final String CVZ = "CVZ";
    public static final String DUPLICATION = "Duplication";
    public static final String RELATIVE_ORIENT_LINK = "Relative Orient Link";
    public static final String NON_INTERRUPTIBLE = "Non-Interruptible Sequential Observations";
    public static final String SPECIAL_FLAGS = "Special Flags";

    public static final String NOT_TOO = "No";

    /**
     * Targets are identified by their names through the UId generator; the targets that may be
     * chosen are supplied later through setLegalTargets.
     */
    private final CosiConstrainedSelection<Target> fTarget = CosiConstrainedSelection.<Target>builder(this, TARGET, true)
            .setUIdGenerator(Target::getName)
            .build();
    /**
     * Only these five instrument names are legal; no initial value is given here, so the getters
     * below allow for a null instrument.
     */
    private final CosiConstrainedSelection<String> fInstrument = CosiConstrainedSelection.<String>builder(this, INSTRUMENT, true)
            .setLegalValues("ACS", "COS", "FGS", "STIS", "WFC3")
            .build();
    /** One entry per configuration, separated by semicolons: "UVIS Imaging F606W; IR Imaging F160W". */
    private final TinaCosiStringField fInstrumentParameters = new TinaCosiStringField(this, INSTRUMENT_PARAMETERS, true);
    /**
     * Lower bound 1 and no upper bound given; iterations use the same limits.
     */
    private final CosiConstrainedInt fOrbits = new CosiConstrainedInt(this, ORBITS, true, 1, null);
    private final CosiConstrainedInt fIterations = new CosiConstrainedInt(this, ITERATIONS, true, 1, null);
    /**
     * Starts as NOT_TOO, which isTargetOfOpportunity treats, like an unset value, as no target of
     * opportunity.
     */
    private final CosiConstrainedSelection<String> fTargetOfOpportunity = CosiConstrainedSelection.<String>builder(this, TARGET_OF_OPPORTUNITY, true)
            .setLegalValues(NOT_TOO, "Yes (Flex Day)", "Yes (Non Disruptive)", "Yes (Disruptive)", "Yes (Ultra Disruptive)")
            .setInitialValue(NOT_TOO)
            .build();
    /**
     * The seven flags from here down are optional booleans, and their getters read them through
     * isSet.
     */
    private final CosiBooleanField fCarryOverToo = new CosiBooleanField(this, CARRY_OVER_TOO, false);
    private final CosiBooleanField fCoordinatedParallel = new CosiBooleanField(this, COORDINATED_PARALLEL, false);
    private final CosiBooleanField fPureParallel = new CosiBooleanField(this, PURE_PARALLEL, false);
    private final CosiBooleanField fCvz = new CosiBooleanField(this, CVZ, false);
    private final CosiBooleanField fDuplication = new CosiBooleanField(this, DUPLICATION, false);
    private final CosiBooleanField fRelativeOrientLink = new CosiBooleanField(this, RELATIVE_ORIENT_LINK, false);
    private final CosiBooleanField fNonInterruptible = new CosiBooleanField(this, NON_INTERRUPTIBLE, false);
    /** Flags of {@code Phase1Flags}, separated by commas: "SHADOW, BETWEEN". */
    private final TinaCosiStringField fSpecialFlags = new TinaCosiStringField(this, SPECIAL_FLAGS, false);

    public Phase1Observation() {
        // Iterations default to 1 before the fields are registered, so getTotalOrbits multiplies
        // by 1 unless the user changes it.
        fIterations.set(1);
        setProperties(fTarget, fInstrument, fInstrumentParameters, fOrbits, fIterations, fTargetOfOpportunity,
                fCarryOverToo, fCoordinatedParallel, fPureParallel, fCvz, fDuplication, fRelativeOrientLink,
                fNonInterruptible, fSpecialFlags);
        Cosi.completeInitialization(this, Phase1Observation.class);
    }

    @Override
    public String getTypeName() {
        return "Observation";
    }

    public Target getTarget_2() {
        return fTarget.get();
    }

    /** Called by the proposal with its targets, the values the target may take. */
    void setLegalTargets(List<Target> iTargets) {
        fTarget.setLegalValues(iTargets);
    }

    public String getInstrument() {
        return fInstrument.get();
    }

    /** The instrument's configurations, modes and spectral elements, one entry each, prefixed with the instrument. */
    public List<String> getInstrParams() {
        List<String> lParameters = new ArrayList<>();
        String lText = fInstrumentParameters.get();
        // With no text the result is an empty list, not null.
        if (lText != null) {
            // Without an instrument the entries carry no prefix; e.g. "WFC3" with "UVIS Imaging
            // F606W; ;IR Imaging F160W" gives "WFC3 UVIS Imaging F606W" and "WFC3 IR Imaging
            // F160W", the blank middle entry being dropped.
            String lPrefix = (getInstrument() == null) ? "" : getInstrument() + " ";
            for (String lEntry : lText.split(";")) {
                if (!lEntry.isBlank()) {
                    lParameters.add(lPrefix + lEntry.trim());
                }
            }
        }
        return lParameters;
    }

    public Integer getNumOrbits() {
        return fOrbits.get();
    }

    public Integer getNumberIterations() {
        return fIterations.get();
    }

    /** Orbits times iterations (one iteration when not given), or null without orbits. */
    public Integer getTotalOrbits() {
        Integer lOrbits = fOrbits.get();
        Integer lIterations = fIterations.get();
        // Orbits decide whether there is a total at all; e.g. 3 orbits with 2 iterations give 6,
        // and 3 orbits with iterations unset give 3.
        if (lOrbits == null) {
            return null;
        }
        return (lIterations == null) ? lOrbits : lOrbits * lIterations;
    }

    /** "No", or the kind of ToO: "Yes (Flex Day)", "Yes (Non Disruptive)", "Yes (Disruptive)" or "Yes (Ultra Disruptive)". */
    public String getTargetOfOpportunity() {
        return fTargetOfOpportunity.get();
    }

    public boolean isTargetOfOpportunity() {
        String lToo = fTargetOfOpportunity.get();
        // Null and "No" both count as no target of opportunity; any of the four "Yes" kinds counts
        // as one.
        return (lToo != null) && !NOT_TOO.equals(lToo);
    }

    public boolean isCarryOverToo() {
        return isSet(fCarryOverToo);
    }

    public boolean getCoordinatedParallel() {
        return isSet(fCoordinatedParallel);
    }

    public boolean getPureParallel() {
        return isSet(fPureParallel);
    }

    public boolean getCVZ() {
        return isSet(fCvz);
    }

    public boolean getDuplication() {
        return isSet(fDuplication);
    }

    public boolean getRelativeOrientLink() {
        return isSet(fRelativeOrientLink);
    }

    public boolean getNonInterruptibleSequentialObservations() {
        return isSet(fNonInterruptible);
    }

    /**
     * Returned as entered, without splitting the text into separate flags.
     */
    public String getSpecialFlags() {
        return fSpecialFlags.get();
    }

    /**
     * An unset flag reads as false, so the boolean getters above never pass a null on.
     */
    private static boolean isSet(CosiBooleanField iField) {
        return Boolean.TRUE.equals(iField.get());
    }

    /** The target's name and the instrument, e.g. "NGC 1275 WFC3". */
    @Override
    public String toString() {
        Target lTarget = getTarget_2();
        // Without a target the type name is used instead, e.g. "Observation WFC3"; without an
        // instrument only the name is shown.
        String lName = (lTarget == null) ? getTypeName() : lTarget.getName();
        return (getInstrument() == null) ? lName : lName + " " + getInstrument();
    }
}
