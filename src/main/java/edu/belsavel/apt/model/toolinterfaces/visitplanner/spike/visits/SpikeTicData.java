/*
 * Holds text data for a visit, written as Lisp-style forms, and a flag that marks whether the data
 * is rigorous; the text is either given to the constructor or generated as an estimate from a
 * SpikeVisit. makeEstimatedTicDataString joins a Tic-Visit form, a Tic-Obset form and one or more
 * Tic-Orbit forms, each built by a private helper that reads visit properties through small
 * null-checking getters. The orbit helper chains the compute methods, feeding pcs time and
 * visibility into max dark utilization, then dark offset, then dark utilization, with gap and
 * visibility read from VisibilityTables by transition efficiency level and declination. Lookups
 * wrapped in try blocks add their diagnostics to a list, and each builder then throws them
 * together in one VpDataUnavailableException.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDataUnavailableException;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;
import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class SpikeTicData {

    // Supporting constants for this class
    private static final int DEFAULT_DARK_UTILIZATION_CVZ_VALUE = 0;
    /**
     * Lisp NIL, written as the dark offset for CVZ or non-dark orbits;
     * computeEstimatedDarkUtilization compares the offset against this exact string to pick its
     * zero branch.
     */
    private static final String DEFAULT_DARK_OFFSET_CVZ_VALUE = "NIL";

    private static final int DEFAULT_MAX_DARK_UTILIZATION_CVZ_VALUE = 0;
    private static final int DEFAULT_DARK_OFFSET_DARK_TIME_VALUE = 0;

    private static final int DEFAULT_PCS_VISIBILITY_CVZ_VALUE = 0;

    private static final int DEFAULT_PCS_GAP_CVZ_VALUE = 0;

    private static final double DEFAULT_PORTION = 1.0;
    private static final int DEFAULT_DATA_VOLUME = 0;
    private static final int DEFAULT_TDRSS_CONTACT_DURATION = 0;
    /**
     * Orbit count that makeEstimatedTicData passes on: with 2, a non-CVZ visit gets orbit forms 1
     * and 2, and a CVZ visit gets a single orbit-1 form that counts both orbits.
     */
    public static final int DEFAULT_NUMBER_OF_ORBITS = 2;

    /**
     * Taken off a default-table visibility lookup; low-sky lookups subtract the 90 on the next
     * line instead.
     */
    private static final int DEFAULT_VISIBILITY_PAD = 120;
    private static final int DEFAULT_LOW_SKY_VISIBILITY_PAD = 90;
    /**
     * Bounds max dark utilization from above, and is also the si-vis utilization of every dark
     * non-CVZ orbit.
     */
    private static final int DEFAULT_SHADOW_TIME = 1920;
    /**
     * Carries its own double quotes so it prints as a quoted string in the orbit form; it is only
     * a starting value, because computeEstimatedLowSky overwrites it in both of its branches.
     */
    private static final String DEFAULT_LOW_SKY_CVZ_VALUE = "\"N\"";
    private static final String LOW_SKY_Y = "\"Y\"";

    private static final String LOW_SKY_N = "\"N\"";

    /**
     * Pcs time for orbit 1; every other orbit number gets the 360 on the next line.
     */
    private static final int DEFAULT_PCS_TIME_FOR_FIRST_ORBITS = 365;
    private static final int DEFAULT_PCS_TIME_FOR_NON_1ST_ORBITS = 360;

    /**
     * Multiplied by the orbit count to size the si-vis utilization of a CVZ orbit form.
     */
    private static final int DEFAULT_SECONDS_PER_ORBIT = 5784;

    /**
     * Quoted like the low-sky values, so the visit form holds a string rather than a number.
     */
    private static final String DEFAULT_SAA_MODEL = "\"05\"";
    /**
     * Written as :proposal-version in every estimated visit form.
     */
    private static final int DEFAULT_PROPOSAL_VERSION = -1;

    // Supporting messages
    private static final String NULL_VISIT_MESSAGE = "Visit must not be null.".intern();

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Member data.
     */
    private String fDataString = null;
    /**
     * Set only by the constructor; everything makeEstimatedTicData builds carries false.
     */
    private boolean fIsRigorous = false;
    /**
     * Platform line separator; it ends every line of the generated forms, so the output text
     * differs between platforms whose separators differ.
     */
    private static final String LS = System.getProperty("line.separator");

    /**
     * Constructor.
     */
    public SpikeTicData(String iDataString, boolean iIsRigorous) {
        // Stored exactly as given, with no parsing or checking, so null is kept as null.
        fDataString = iDataString;
        fIsRigorous = iIsRigorous;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // The next methods compute the estimated orbit statistics.
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String computeEstimatedDarkOffset(boolean iIsCvz, boolean iIsDark, int iPcsTime, int iPcsVisibility,
                                                              int iDarkUtilization) {
        String lDarkOffset = "0";
        // CVZ or non-dark orbits get NIL. Otherwise the result is half the visibility left after
        // dark utilization (integer division), plus one, minus pcs time: visibility 2880,
        // utilization 1920 and pcs time 365 give 960/2 + 1 − 365 = 116, returned as the text
        // "116". Negative results are kept, e.g. 2000, 1635 and 365 give 182 + 1 − 365 = −182.
        if ((iIsCvz) || (!iIsDark)) {
            lDarkOffset = DEFAULT_DARK_OFFSET_CVZ_VALUE;
        } else {
            int lDarkOffsetTime = (iPcsVisibility - iDarkUtilization) / 2;
            lDarkOffsetTime += 1;
            lDarkOffsetTime -= iPcsTime;
            lDarkOffset = "" + lDarkOffsetTime;
        }
        return lDarkOffset;
    }

    /**
     * Receives the offset from computeEstimatedDarkOffset, which is NIL for any CVZ or non-dark
     * orbit, so only dark non-CVZ orbits get the max utilization and all others get 0.
     */
    private static final int computeEstimatedDarkUtilization(boolean iIsCvz, String iDarkOffset, int iMaxDarkUtilization) {
        int lDarkUtilization = DEFAULT_DARK_UTILIZATION_CVZ_VALUE;
        if ((!iIsCvz) && (!DEFAULT_DARK_OFFSET_CVZ_VALUE.equals(iDarkOffset))) {
            lDarkUtilization = iMaxDarkUtilization;
        }
        return lDarkUtilization;
    }

    /**
     * Yields the quoted Y only for a low-sky visit outside the CVZ; a CVZ visit gets N even when
     * its low-sky flag is set.
     */
    private static final String computeEstimatedLowSky(boolean iLowSky, boolean iIsCvz) {
        String lLowSky = DEFAULT_LOW_SKY_CVZ_VALUE;
        if ((iLowSky) && (!iIsCvz)) {
            lLowSky = LOW_SKY_Y;
        } else {
            lLowSky = LOW_SKY_N;
        }
        return lLowSky;
    }

    /**
     * For non-CVZ orbits, visibility beyond the 1920 shadow time is the room left for pcs time,
     * and whatever pcs time exceeds that room is taken off 1920; CVZ orbits get 0.
     */
    private static final int computeEstimatedMaxDarkUtilization(boolean iIsCvz, int iPcsTime, int iPcsVisibility) {
        int lMaxDarkUtilization = DEFAULT_MAX_DARK_UTILIZATION_CVZ_VALUE;
        if (!iIsCvz) {
            // With pcs time 365 and visibility 2880 this is 365 − 960 = −595, clamped to 0, giving
            // 1920; visibility 2000 gives 365 − 80 = 285 and a result of 1635. Only the adjustment
            // is clamped, so visibility 0 gives 2285 and a result of −365.
            int lAdjustmentToShadowTime = (int) (iPcsTime - (1.0 * (iPcsVisibility - DEFAULT_SHADOW_TIME)));
            if (lAdjustmentToShadowTime < 0) {
                lAdjustmentToShadowTime = 0;
            }
            lMaxDarkUtilization = DEFAULT_SHADOW_TIME - lAdjustmentToShadowTime;
        }
        return lMaxDarkUtilization;
    }

    /**
     * CVZ orbits get gap 0 with no lookup. Otherwise the low-sky or default gap table is read with
     * the transition efficiency level as schedulability and the table declination; lookup failures
     * come out as Exception, and the orbit builder turns them into diagnostics.
     */
    private static final int computeEstimatedPcsGap(int iDeclination, int iSchedulability, boolean iIsCvz,
                                                           boolean iIsLowSky) throws Exception {
        int lPcsGap = DEFAULT_PCS_GAP_CVZ_VALUE;
        if (!iIsCvz) {
            if (iIsLowSky) {
                lPcsGap = VisibilityTables.getValue(VisibilityTables.LOW_SKY_GAP_TABLE_NAME, iSchedulability, iDeclination);
            } else {
                lPcsGap = VisibilityTables.getValue(VisibilityTables.DEFAULT_GAP_TABLE_NAME, iSchedulability, iDeclination);
            }
        }
        return lPcsGap;
    }

    /**
     * Orbit 1 gets 365; any other number, including 0 or a negative one, gets 360.
     */
    private static final int computeEstimatedPcsTime(int iOrbitNumber) {
        int lPcsTime = DEFAULT_PCS_TIME_FOR_NON_1ST_ORBITS;
        if (iOrbitNumber == 1) {
            lPcsTime = DEFAULT_PCS_TIME_FOR_FIRST_ORBITS;
        }
        return lPcsTime;
    }

    /**
     * A non-negative iVisibility is returned unchanged, even for CVZ visits, so a value supplied
     * by the caller skips the tables. Only a negative value, such as the −1 from
     * makeEstimatedTicData, starts an estimate.
     */
    public static final int computeEstimatedPcsVisibility(int iDeclination, int iSchedulability, boolean iIsCvz,
                                                          boolean iIsLowSky, int iVisibility) throws Exception {

        int lPcsVisibility = iVisibility;
        if (lPcsVisibility < 0) {
            // CVZ visits are estimated at 0 with no table lookup.
            lPcsVisibility = DEFAULT_PCS_VISIBILITY_CVZ_VALUE;
            if (!iIsCvz) {
                // The pad is taken off the table value: a lookup of 3000 would yield 2910 on the
                // low-sky path and 2880 on the default path.
                if (iIsLowSky) {
                    lPcsVisibility = VisibilityTables.getValue(VisibilityTables.LOW_SKY_VISIBILITY_TABLE_NAME, iSchedulability, iDeclination);
                    lPcsVisibility -= DEFAULT_LOW_SKY_VISIBILITY_PAD;
                } else {
                    lPcsVisibility = VisibilityTables.getValue(VisibilityTables.DEFAULT_VISIBILITY_TABLE_NAME, iSchedulability, iDeclination);
                    lPcsVisibility -= DEFAULT_VISIBILITY_PAD;
                }
            }
        }
        return lPcsVisibility;
    }

    /**
     * CVZ forms cover the whole visit, so the orbit count times 5784 less the larger of gap and
     * pcs time; the gap is 0 for CVZ, so 2 orbits at orbit 1 give 11568 − 365 = 11203. Dark
     * non-CVZ orbits use the fixed 1920, and the rest use visibility less the larger of gap and
     * pcs time, e.g. 2880 − max(400, 365) = 2480.
     */
    private static final int computeEstimatedSiVisUtilitization(boolean iIsCvz, boolean iIsDark, int iNumOrbits,
                                                            int iPcsVisibility, int iPcsTime, int iPcsGap) {
        int lSiVisUtilization = -1;
        if (iIsCvz) {
            lSiVisUtilization = (iNumOrbits * DEFAULT_SECONDS_PER_ORBIT) - Math.max(iPcsGap, iPcsTime);
        } else {
            if (iIsDark) {
                lSiVisUtilization = DEFAULT_SHADOW_TIME;
            } else {
                lSiVisUtilization = iPcsVisibility - Math.max(iPcsGap, iPcsTime);
            }
        }
        return lSiVisUtilization;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the tic data string.
     */
    public final String getDataString() {
        // Returns the text as stored, whether it was passed in directly or built by
        // makeEstimatedTicDataString.
        return fDataString;
    }

    /**
     * Returns the visit's pcs mode.
     * @throws NullPointerException
     * @throws VpDataUnavailableException
     */
    private static final SpikePcsModeValue getPcsMode(SpikeVisit iVisit) throws NullPointerException, VpDataUnavailableException {

        List<Diagnostic> lErrors = new Vector<Diagnostic>();

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        // Retrieve the visit's pcs mode
        SpikePcsModeValue lPcsMode = null;
        try {
            lPcsMode = iVisit.getSpikePcsMode();
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        // If pcsMode came back null, we have a problem
        if (lPcsMode == null) {
            // Also reached when getSpikePcsMode threw, because the mode is then still null; that
            // case yields the getter's own diagnostics plus this null diagnostic.
            lErrors.add(new Diagnostic(iVisit, iVisit, Diagnostic.ERROR, "Invalid " + iVisit.getSpikePcsModePropertyName() + ".", iVisit.getSpikePcsModePropertyName() + " must not be null."));
        }

        if (lErrors.size() > 0) {
            // All collected diagnostics travel in one exception whose message names the pcs mode
            // property.
            throw new VpDataUnavailableException("Could not get " + iVisit.getSpikePcsModePropertyName() + ".", lErrors.toArray(new Diagnostic[0]));
        }

        return lPcsMode;
    }

    /**
     * Returns the visit's proposal.
     * @throws NullPointerException
     * @throws VpDataUnavailableException
     */
    private static final SpikeProposal getProposal(SpikeVisit iVisit) throws NullPointerException, VpDataUnavailableException {

        List<Diagnostic> lErrors = new Vector<Diagnostic>();

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        // Retrieve the visit's spike proposal
        SpikeProposal lProposal = null;
        try {
            lProposal = iVisit.getSpikeProposal();
            // The null check sits inside the try, so it runs only when the getter returned; a
            // getter that throws contributes just its own diagnostics.
            if (lProposal == null) {
                lErrors.add(new Diagnostic(iVisit, iVisit, Diagnostic.ERROR, iVisit.getSpikeProposalPropertyName() + "is invalid.", iVisit.getSpikeProposalPropertyName() + " must not be null."));
            }
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        if (lErrors.size() > 0) {
            throw new VpDataUnavailableException("Could not get " + iVisit.getSpikeProposalPropertyName() + ".", lErrors.toArray(new Diagnostic[0]));
        }

        return lProposal;
    }

    /**
     * Returns the id of the visit's proposal.
     * @throws NullPointerException
     * @throws VpDataUnavailableException
     */
    private static final int getProposalId(SpikeVisit iVisit) throws NullPointerException, VpDataUnavailableException {

        List<Diagnostic> lErrors = new Vector<Diagnostic>();

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        // Retrieve the proposal's id
        int lProposalId = 0;
        try {
            // Failures from getProposal, and from getSpikeId if it throws the same exception, are
            // rethrown with their diagnostics under a message about the proposal id.
            lProposalId = getProposal(iVisit).getSpikeId();
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        if (lErrors.size() > 0) {
            throw new VpDataUnavailableException("Could not get " + iVisit.getSpikeProposalPropertyName() + " id.", lErrors.toArray(new Diagnostic[0]));
        }

        return lProposalId;
    }

    /**
     * Returns the declination used for the visibility table lookups.
     * @throws NullPointerException
     * @throws VpDataUnavailableException
     */
    private static final int getVisibilityTableDeclination(SpikeVisit iVisit) throws NullPointerException, VpDataUnavailableException {

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        // Compute the visibility table declination for this visit, based on it's targets' declination(s)
        int lDeclination = 90;

        // Exceptions from getTargets are not caught here and reach the caller directly.
        SpikeTarget[] lTargets = getTargets(iVisit);
        for (int i = 0; i < lTargets.length; ++i) {
            // Only SpikeFixedTarget entries count; a null entry fails instanceof as well, so it is
            // passed over like a non-fixed target.
            if (!(lTargets[i] instanceof SpikeFixedTarget)) {
                continue;
            }

            SpikeFixedTarget lTarget = (SpikeFixedTarget) lTargets[i];
            if (lTarget == null) {
                throw new VpDataUnavailableException(new Diagnostic(iVisit, iVisit, Diagnostic.ERROR, "A" + iVisit.getSpikeTargetsPropertyName() + " is invalid.", "No" + iVisit.getSpikeTargetsPropertyName() + " may be null."));
            }

            // Cheat here:  we'll just grab the first fixed target's declination
            lDeclination = (int) lTarget.getSpikeJ2000DecDegrees();
            break;
        }

        return lDeclination;
    }

    /**
     * Returns the visit's targets.
     * @throws NullPointerException
     * @throws VpDataUnavailableException
     */
    private static final SpikeTarget[] getTargets(SpikeVisit iVisit) throws NullPointerException, VpDataUnavailableException {

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        // Retrieve the visit's targets
        SpikeTarget[] lTargets = null;
        // An empty array is accepted; only null is rejected below.
        lTargets = iVisit.getSpikeTargets();

        // If targets came back null, we have a problem
        if (lTargets == null) {
            throw new VpDataUnavailableException(new Diagnostic(iVisit, iVisit, Diagnostic.ERROR, iVisit.getSpikeTargetsPropertyName() + " is invalid", iVisit.getSpikeTargetsPropertyName() + " must not be null"));
        }

        return lTargets;
    }

    /**
     * Returns the visit's id.
     * @throws NullPointerException
     * @throws VpDataUnavailableException
     */
    private static final String getVisitId(SpikeVisit iVisit) throws NullPointerException, VpDataUnavailableException {

        List<Diagnostic> lErrors = new Vector<Diagnostic>();

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        // Retrieve the visit's SpikeId
        String lVisitId = null;
        try {
            // As in getProposal, the null check runs only when the getter returned without
            // throwing.
            lVisitId = iVisit.getSpikeId();

            // If visitId came back null, we have a problem...
            if (lVisitId == null) {
                lErrors.add(new Diagnostic(iVisit, iVisit, Diagnostic.ERROR, iVisit.getSpikeIdPropertyName() + " is invalid.", iVisit.getSpikeIdPropertyName() + " must not be null."));
            }

        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        if (lErrors.size() > 0) {
            throw new VpDataUnavailableException("Could not get " + iVisit.getSpikeIdPropertyName() + ".", lErrors.toArray(new Diagnostic[0]));
        }

        return lVisitId;
    }

    /**
     * Returns whether the tic data is rigorous rather than estimated.
     */
    public final boolean isRigorous() {
        return fIsRigorous;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods to generate "estimated" versions of tic data, given a visit, based on
    // sensible defaults
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Makes estimated tic data for the visit.
     * @throws VpDataUnavailableException
     * @throws NullPointerException
     */
    public static final SpikeTicData makeEstimatedTicData(SpikeVisit iVisit) throws NullPointerException, VpDataUnavailableException {
        // Passes visibility −1, so each orbit's visibility is estimated from the tables, uses the
        // default of 2 orbits with no override id, and marks the result as not rigorous.
        return new SpikeTicData(makeEstimatedTicDataString(iVisit, -1, DEFAULT_NUMBER_OF_ORBITS), false);
    }

    public static final String makeEstimatedTicDataString(SpikeVisit iVisit, int iVisibility, int iNumOrbits) {
        // Delegates with no override id and no expansion comment; VpDataUnavailableException can
        // still escape from here, although this overload does not declare it.
        return makeEstimatedTicDataString(iVisit, iVisibility, iNumOrbits, null, false);
    }


    /**
     * Makes the estimated tic data string for the visit.
     * @throws NullPointerException
     * @throws VpDataUnavailableException
     */
    public static final String makeEstimatedTicDataString(SpikeVisit iVisit, int iVisibility, int iNumOrbits,
                                                          String iOverrideID, boolean iForVisitExpansion )
            throws NullPointerException, VpDataUnavailableException {

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        // Each part is tried even after an earlier one fails, so the exception thrown at the end
        // lists the diagnostics of every part.
        List<Diagnostic> lErrors = new Vector<Diagnostic>();

        // If reading CVZ fails, the flag stays false and this call lays the visit out as non-CVZ,
        // but the collected diagnostic still makes the call throw at the end.
        boolean lIsCvz = false;
        try {
            lIsCvz = iVisit.getSpikeCvz();
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        String lEstimatedTicDataString = "";
        try {
            // The "Generated from" comment is added only for visit expansion. Each helper's text
            // already ends in LS, so the extra LS leaves a blank line between forms.
            lEstimatedTicDataString += makeEstimatedTicVisitLispForm(iVisit, iNumOrbits, iOverrideID,
                                            iForVisitExpansion ? ("Generated from: " + iVisit.toString()) : "") + LS;
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        try {
            lEstimatedTicDataString += makeEstimatedTicObsetLispForm(iVisit, iOverrideID) + LS;
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        try {
            // For CVZ, a single orbit-1 form carries the full orbit count. Otherwise orbit 1
            // counts as one orbit, and the loop below adds orbits 2 through iNumOrbits, which adds
            // none when iNumOrbits is 1 or less.
            lEstimatedTicDataString += makeEstimatedTicOrbitLispForm(iVisit, 1, (lIsCvz ? iNumOrbits : 1), iVisibility, iOverrideID) + LS;
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        if (!lIsCvz) {
            for (int i = 2; i <= iNumOrbits; ++i) {
                try {
                    lEstimatedTicDataString += makeEstimatedTicOrbitLispForm(iVisit, i, 1, iVisibility, iOverrideID) + LS;
                } catch (VpDataUnavailableException lException) {
                    lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
                }
            }
        }

        // Any partial text built so far is dropped once any diagnostic exists.
        if (lErrors.size() > 0) {
            throw new VpDataUnavailableException("Could not get estimated tic data string.", lErrors.toArray(new Diagnostic[0]));
        }

        return lEstimatedTicDataString;
    }

    /**
     * Makes the estimated tic obset lisp form for the visit.
     * @return a String representation of estimated tic obset lisp data for this visit
     * @throws NullPointerException if iVisit is null
     * @throws VpDataUnavailableException if some obset metadata is unavailable
     */
    private static final String makeEstimatedTicObsetLispForm(SpikeVisit iVisit, String iOverrideID)
            throws NullPointerException, VpDataUnavailableException {

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        List<Diagnostic> lErrors = new Vector<Diagnostic>();

        String lPcsModeString = null;
        try {
            // The mode's toString is written inside quotes as :pcs-mode.
            lPcsModeString = getPcsMode(iVisit).toString();
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        int lProposalId = 0;
        try {
            lProposalId = getProposalId(iVisit);
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        // An override id replaces the visit's own id, and the visit's id getter is then never
        // called.
        String lVisitId = iOverrideID;
        if (lVisitId == null) {
            try {
                lVisitId = getVisitId(iVisit);
            } catch (VpDataUnavailableException lException) {
                lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
            }
        }

        if (lErrors.size() > 0) {
            throw new VpDataUnavailableException("Could not get estimated tic obset lisp form.", lErrors.toArray(new Diagnostic[0]));
        }

        // The same id fills both :visit-id and :obset-id.
        String lTicObsetLispForm = "(Tic-Obset" + LS + " :proposal-id " + lProposalId + LS + " :visit-id \"" + lVisitId + "\"" + LS + " :obset-id \"" + lVisitId + "\"" + LS + " :pcs-mode \"" + lPcsModeString + "\"" + LS + " )" + LS;

        return lTicObsetLispForm;
    }

    /**
     * Makes the estimated tic orbit lisp form for one orbit of the visit.
     * @throws NullPointerException
     */
    private static String makeEstimatedTicOrbitLispForm(SpikeVisit iVisit, int iOrbitNumber, int iNumOrbits, int iVisibility, String iOverrideID)
            throws NullPointerException {

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        List<Diagnostic> lErrors = new Vector<Diagnostic>();

        // Each failed property read is recorded and leaves its default (false or 0) in place. The
        // computations below still run on those defaults, but the error check before formatting
        // discards their results.
        boolean lIsCvz = false;
        try {
            lIsCvz = iVisit.getSpikeCvz();
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        boolean lIsDark = false;
        try {
            lIsDark = iVisit.getSpikeDark();
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        int lVisibilityDeclination = 0;
        try {
            lVisibilityDeclination = getVisibilityTableDeclination(iVisit);
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        int lTransEfficiencyLevel = 0;
        try {
            // The transition efficiency level is the schedulability argument for both the
            // visibility and the gap lookups.
            lTransEfficiencyLevel = iVisit.getSpikeTransEfficiencyLevel();
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        boolean lIsLowSky = false;
        try {
            lIsLowSky = iVisit.getSpikeLowSky();
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        int lProposalId = 0;
        try {
            lProposalId = getProposalId(iVisit);
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        // Compute the orbit statistics, based on orbit number
        int lPcsTime = computeEstimatedPcsTime(iOrbitNumber);

        int lPcsVisibility = 0;
        try {
            // Lookups may throw any Exception; its message becomes the diagnostic's detail, and
            // visibility stays 0.
            lPcsVisibility = computeEstimatedPcsVisibility(lVisibilityDeclination, lTransEfficiencyLevel, lIsCvz, lIsLowSky, iVisibility);
        } catch (Exception lException) {
            lErrors.add(new Diagnostic(iVisit, iVisit, Diagnostic.ERROR, "Could not compute estimated pcs visibility.", lException.getMessage()));
        }

        // The order matters: max dark utilization needs pcs time and visibility, dark offset needs
        // that max, and dark utilization needs the offset string.
        int lMaxDarkUtilization = computeEstimatedMaxDarkUtilization(lIsCvz, lPcsTime, lPcsVisibility);

        String lDarkOffset = computeEstimatedDarkOffset(lIsCvz, lIsDark, lPcsTime, lPcsVisibility, lMaxDarkUtilization);

        int lDarkUtilization = computeEstimatedDarkUtilization(lIsCvz, lDarkOffset, lMaxDarkUtilization);

        String lLowSky = computeEstimatedLowSky(lIsLowSky, lIsCvz);

        int lPcsGap = 0;
        try {
            lPcsGap = computeEstimatedPcsGap(lVisibilityDeclination, lTransEfficiencyLevel, lIsCvz, lIsLowSky);
        } catch (Exception lException) {
            lErrors.add(new Diagnostic(iVisit, iVisit, Diagnostic.ERROR, "Could not compute estimated pcs gap.", lException.getMessage()));
        }

        // iNumOrbits is the count this form covers: the full count for a CVZ orbit-1 form,
        // otherwise 1.
        int lSiVisUtilization = computeEstimatedSiVisUtilitization(lIsCvz, lIsDark, iNumOrbits, lPcsVisibility, lPcsTime, lPcsGap);

        String lVisitId = iOverrideID;
        if (lVisitId == null) {
            try {
                lVisitId = getVisitId(iVisit);
            } catch (VpDataUnavailableException lException) {
                lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
            }
        }

        // Although this method declares only NullPointerException, this exception reaches
        // makeEstimatedTicDataString, which catches it per orbit.
        if (lErrors.size() > 0) {
            throw new VpDataUnavailableException("Could not make estimated tic orbit lisp form!", lErrors.toArray(new Diagnostic[0]));
        }

        // Lisp truth values: T for CVZ, NIL otherwise.
        String lCvzString = "NIL";
        if (lIsCvz) {
            lCvzString = "T";
        }

        // Dark offset and low sky are written as built: the offset is a number or NIL, and the
        // low-sky text already carries its quotes.
        String lTicOrbitLispForm = "(Tic-Orbit" + LS + " :cvz " + lCvzString + LS + " :proposal-id " + lProposalId + LS + " :visit-id \"" + lVisitId + "\"" + LS + " :orbit-number " + iOrbitNumber + LS + " :pcs-time " + lPcsTime + LS + " :si-vis-utilization " + lSiVisUtilization + LS + " :dark-offset " + lDarkOffset + LS + " :dark-utilization " + lDarkUtilization + LS + " :max-dark-utilization " + lMaxDarkUtilization + LS + " :low-sky " + lLowSky + LS + " :pcs-visibility "
                + lPcsVisibility + LS + " :pcs-gap " + lPcsGap + LS + " )" + LS;

        return lTicOrbitLispForm;
    }

    /**
     * Makes the estimated tic visit lisp form for the visit, prefixed by the given comment.
     * @throws NullPointerException
     * @throws VpDataUnavailableException
     */
    private static final String makeEstimatedTicVisitLispForm(SpikeVisit iVisit, int iNumOrbits, String iOverrideID,
                                                               String iComment)
            throws NullPointerException, VpDataUnavailableException {

        // Format the comment
        if ((iComment == null) || (iComment.isEmpty())){
            iComment = "";
        } else {
            // A "; " follows each line break, and the whole text gets a leading "; " and a
            // trailing LS, so every line becomes a Lisp comment; "a" LS "b" becomes "; a" LS "; b"
            // LS.
            iComment = iComment.replaceAll("" + LS, LS + "; ");
            iComment = "; " + iComment + LS;
        }

        List<Diagnostic> lErrors = new Vector<Diagnostic>();

        // Trap illegal cases
        if (iVisit == null) {
            throw new NullPointerException(NULL_VISIT_MESSAGE);
        }

        int lProposalId = 0;
        try {
            lProposalId = getProposalId(iVisit);
        } catch (VpDataUnavailableException lException) {
            lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
        }

        String lVisitId = iOverrideID;
        if (lVisitId == null) {
            try {
                lVisitId = getVisitId(iVisit);
            } catch (VpDataUnavailableException lException) {
                lErrors.addAll(Arrays.asList(lException.getDiagnostics()));
            }
        }

        if (lErrors.size() > 0) {
            throw new VpDataUnavailableException("Could not make estimated tic visit lisp form!", lErrors.toArray(new Diagnostic[0]));
        }

        double lBrightEarthAngle = 20.0;
        // This read is outside any try, so its failure is thrown directly instead of joining the
        // collected diagnostics; a low-sky visit gets 40.0 rather than 20.0.
        if (iVisit.getSpikeLowSky()) {
            lBrightEarthAngle = 40.0;
        }

        // An override id, when given, replaces the visit's own id
        String lTicVisitLispForm = "(Tic-Visit" + LS + iComment + " :proposal-id " + lProposalId + LS + " :visit-id \"" + lVisitId + "\"" + LS + " :proposal-version " + DEFAULT_PROPOSAL_VERSION + LS
                + " :date \"" + new Date() + "\"" + LS + " :number-of-orbits " + iNumOrbits + LS + " :saa-model " + DEFAULT_SAA_MODEL + LS + " :si-bright-earth-limb-angle " + lBrightEarthAngle + LS
                + " :data-volume " + DEFAULT_DATA_VOLUME + LS + " :tdrss-contact-duration " + DEFAULT_TDRSS_CONTACT_DURATION + LS + " )" + LS;

        // The :date field uses the current time through Date.toString, so two calls for the same
        // visit produce different text.
        return lTicVisitLispForm;
    }

}
