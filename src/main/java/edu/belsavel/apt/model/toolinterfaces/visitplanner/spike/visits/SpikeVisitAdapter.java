/*
 * Abstract visit that keeps each Spike attribute as a named property in the DefaultVpVisit base,
 * through getProperty and setProperty, under a key the caller passes to the constructor. Each
 * typed getter reads its key from a field and casts what getProperty returns. Each setter checks
 * its argument with a static check method, boxes primitives, and stores the value under the same
 * key. The constructor must record every key before it calls any setter, because the setters read
 * their keys from those fields. The prime orbit count and the gyro mode are handled apart from the
 * property store.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.DefaultVpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;

public abstract class SpikeVisitAdapter extends DefaultVpVisit implements SpikeVisit {

    /**
     * Each ...PropertyName field holds the key under which one attribute is stored in the base
     * class's property store. Only the constructor assigns them and this class has no setter for
     * them, so a visit keeps its keys for its whole life.
     */
    private String fAbsoluteOrientsPropertyName = null;

    private String fCvzPropertyName = null;

    private String fDarkPropertyName = null;

    private String fIdPropertyName = null;

    private String fLowSkyPropertyName = null;

    private String fOrientFromNominalPropertyName = null;

    private String fParallelPropertyName = null;

    private String fPhasePropertyName = null;

    private String fPcsModePropertyName = null;

    private String fProposalPropertyName = null;

    private String fProposerWindowsPropertyName = null;

    private String fStatusPropertyName = null;

    private String fTargetsPropertyName = null;

    private String fTicDataPropertyName = null;

    private String fTransEfficiencyLevelPropertyName = null;

    /**
     * Kept in a plain field rather than the property store. It starts at 1 and changes only
     * through setSpikeNumPrimeOrbits.
     */
    private int fPrimeNumOrbits = 1;
    
    public SpikeVisitAdapter(
                             String iId,
                             String iName,
                             SpikeProposal iProposal,
                             SpikeRollRange[] iAbsoluteOrients,
                             boolean iCvz,
                             boolean iDark,
                             boolean iLowSky,
                             SpikeRollRange iOrientFromNominal,
                             boolean iParallel,
                             SpikePcsModeValue iPcsMode,
                             SpikePhase iPhase,
                             SpikeProposerWindow[] iProposerWindows,
                             SpikeVisitStatus iStatus,
                             SpikeTarget[] iTargets,
                             SpikeTicData iTicData,
                             int iTransEfficiencyLevel,
                             Class iPreferredVisitInterface,
                             String iIdPropertyName,
                             String iNamePropertyName,
                             String iProposalPropertyName,
                             String iAbsoluteOrientsPropertyName,
                             String iCvzPropertyName,
                             String iDarkPropertyName,
                             String iLowSkyPropertyName,
                             String iOrientFromNominalPropertyName,
                             String iParallelPropertyName,
                             String iPcsModePropertyName,
                             String iPhasePropertyName,
                             String iProposerWindowsPropertyName,
                             String iStatusPropertyName,
                             String iTargetsPropertyName,
                             String iTicDataPropertyName,
                             String iTransEfficiencyLevelPropertyName,
                             String iPreferredVisitInterfacePropertyName)
            throws IllegalArgumentException {
        // The name and the preferred visit interface, with their keys, are passed to the base
        // constructor; no field in this class holds those two keys.
        super(iName, iPreferredVisitInterface, iNamePropertyName, iPreferredVisitInterfacePropertyName);

        // All keys are recorded before any setter runs. Each setter fetches its key through a
        // getter that reads these fields, so a setter called earlier would pass null as the
        // property name.
        fIdPropertyName = iIdPropertyName;
        fAbsoluteOrientsPropertyName = iAbsoluteOrientsPropertyName;
        fCvzPropertyName = iCvzPropertyName;
        fDarkPropertyName = iDarkPropertyName;
        fLowSkyPropertyName = iLowSkyPropertyName;
        fOrientFromNominalPropertyName = iOrientFromNominalPropertyName;
        fParallelPropertyName = iParallelPropertyName;
        fPcsModePropertyName = iPcsModePropertyName;
        fPhasePropertyName = iPhasePropertyName;
        fProposalPropertyName = iProposalPropertyName;
        fProposerWindowsPropertyName = iProposerWindowsPropertyName;
        fStatusPropertyName = iStatusPropertyName;
        fTargetsPropertyName = iTargetsPropertyName;
        fTicDataPropertyName = iTicDataPropertyName;
        fTransEfficiencyLevelPropertyName = iTransEfficiencyLevelPropertyName;

        // Each setter checks its value, so construction stops with NullPointerException or
        // IllegalArgumentException at the first bad argument in this order. For example, an empty
        // id is reported before an empty targets array or an efficiency level of 101, because
        // setSpikeId runs first.
        setSpikeId(iId);
        setSpikeAbsoluteOrients(iAbsoluteOrients);
        setSpikeCvz(iCvz);
        setSpikeDark(iDark);
        // Orient from nominal, phase and TIC data have no check method, so a null value goes
        // straight to setProperty.
        setSpikeOrientFromNominal(iOrientFromNominal);
        setSpikeParallel(iParallel);
        setSpikePcsMode(iPcsMode);
        setSpikePhase(iPhase);
        setSpikeProposal(iProposal);
        setSpikeProposerWindows(iProposerWindows);
        setSpikeStatus(iStatus);
        setSpikeTargets(iTargets);
        setSpikeLowSky(iLowSky);
        setSpikeTicData(iTicData);
        setSpikeTransEfficiencyLevel(iTransEfficiencyLevel);

    }

    /**
     * This method is used to validate a set of array of SpikeRollRange objects.
     *
     * @param iAbsoluteOrients
     *            the array to validate
     * @throws NullPointerException
     *             if any element of the array is null, or if the whole array is
     *             null
     */
    private static final void checkAbsoluteOrients(SpikeRollRange[] iAbsoluteOrients) {
        // An empty array passes; only a null array or a null element is rejected. For example, {r,
        // null} fails at index 1.
        if (iAbsoluteOrients == null) {
            throw new NullPointerException();
        }

        for (int i = 0; i < iAbsoluteOrients.length; i++) {
            if (iAbsoluteOrients[i] == null) {
                throw new NullPointerException();
            }
        }
    }

    /**
     * An empty string fails with IllegalArgumentException. A null id fails at length() with
     * NullPointerException instead, so null is also rejected, but with a different exception type.
     */
    private static final void checkId(String iId) throws IllegalArgumentException {
        if (iId.length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * This method is used to validate a SpikePcsModeValue object.
     *
     * @param iPcsMode
     *            the SpikePcsModeValue object to validate
     * @throws NullPointerException
     *             if the given SpikePcsModeValue object is null
     */
    private static final void checkPcsMode(SpikePcsModeValue iPcsMode) throws IllegalArgumentException {
        // Only null is rejected; any non-null mode is accepted as given.
        if (iPcsMode == null) {
            throw new NullPointerException();
        }
    }

    /**
     * A non-null proposal is the only condition checked.
     */
    private static final void checkProposal(SpikeProposal iProposal) {
        if (iProposal == null) {
            throw new NullPointerException();
        }
    }

    /**
     * This method is used to validate a set of array of SpikeProposerWindow
     * objects.
     *
     * @param iProposerWindows
     *            the array to validate
     * @throws NullPointerException
     *             if any element of the array is null, or if the whole array is
     *             null
     */
    private static final void checkProposerWindows(SpikeProposerWindow[] iProposerWindows) {
        // Same rule as checkAbsoluteOrients: an empty array is allowed, but a null array or a null
        // element is not.
        if (iProposerWindows == null) {
            throw new NullPointerException();
        }

        for (int i = 0; i < iProposerWindows.length; i++) {
            if (iProposerWindows[i] == null) {
                throw new NullPointerException();
            }
        }
    }

    /**
     * SpikeVisitStatus has a private constructor, so ACTIVE and ON_HOLD are the only non-null
     * values this check can see.
     */
    private static final void checkStatus(SpikeVisitStatus iStatus) {
        if (iStatus == null) {
            throw new NullPointerException();
        }
    }

    /**
     * This method is used to validate the array of SpikeTarget objects
     * associated with this SpikeVisitAdapter object.
     *
     * @param iTargets
     *            the array to validate
     * @throws IllegalArgumentException
     *             if the given array contains fewer than one element
     * @throws NullPointerException
     *             if any element in the given array is null, or if the given
     *             array itself is null
     */
    private static final void checkTargets(SpikeTarget[] iTargets) throws IllegalArgumentException {
        // Unlike the orient and window arrays, at least one target is required. A null array fails
        // earlier, at .length, with NullPointerException rather than IllegalArgumentException.
        if (iTargets.length < 1) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < iTargets.length; i++) {
            if (iTargets[i] == null) {
                throw new NullPointerException();
            }
        }
    }

    private static final void checkTransEfficiencyLevel(int iTransEfficiencyLevel) throws IllegalArgumentException {
        // Both bounds are inclusive: 0 and 100 pass, while -1 and 101 throw.
        if ((iTransEfficiencyLevel < 0) || (iTransEfficiencyLevel > 100)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final SpikeRollRange[] getSpikeAbsoluteOrients() {
        // The cast relies on the value stored by setSpikeAbsoluteOrients, which the constructor
        // always calls. All the object-valued getters below follow the same pattern with their own
        // setters.
        return (SpikeRollRange[]) getProperty(getSpikeAbsoluteOrientsPropertyName());
    }

    @Override
    public final String getSpikeAbsoluteOrientsPropertyName() {
        return fAbsoluteOrientsPropertyName;
    }

    @Override
    public final boolean getSpikeCvz() {
        // Unboxes the Boolean that setSpikeCvz stored with Boolean.valueOf. The constructor sets
        // it, so the property is present before any getter can be called on a built visit.
        return ((Boolean) getProperty(getSpikeCvzPropertyName())).booleanValue();
    }

    @Override
    public final String getSpikeCvzPropertyName() {
        return fCvzPropertyName;
    }

    @Override
    public final boolean getSpikeDark() {
        return ((Boolean) getProperty(getSpikeDarkPropertyName())).booleanValue();
    }

    @Override
    public final String getSpikeDarkPropertyName() {
        return fDarkPropertyName;
    }

    @Override
    public final String getSpikeId() {
        // Returns the id stored by setSpikeId, which after construction is a non-empty string.
        return (String) getProperty(getSpikeIdPropertyName());
    }

    @Override
    public final String getSpikeIdPropertyName() {
        return fIdPropertyName;
    }

    @Override
    public final boolean getSpikeLowSky() {
        return ((Boolean) getProperty(getSpikeLowSkyPropertyName())).booleanValue();
    }

    @Override
    public final String getSpikeLowSkyPropertyName() {
        return fLowSkyPropertyName;
    }

    @Override
    public final SpikeRollRange getSpikeOrientFromNominal() {
        return (SpikeRollRange) getProperty(getSpikeOrientFromNominalPropertyName());
    }

    @Override
    public final String getSpikeOrientFromNominalPropertyName() {
        return fOrientFromNominalPropertyName;
    }

    @Override
    public final boolean getSpikeParallel() {
        return ((Boolean) getProperty(getSpikeParallelPropertyName())).booleanValue();
    }

    @Override
    public final String getSpikeParallelPropertyName() {
        return fParallelPropertyName;
    }

    @Override
    public final SpikePcsModeValue getSpikePcsMode() {
        return (SpikePcsModeValue) getProperty(getSpikePcsModePropertyName());
    }

    @Override
    public final String getSpikePcsModePropertyName() {
        return fPcsModePropertyName;
    }

    @Override
    public final SpikePhase getSpikePhase() {
        return (SpikePhase) getProperty(getSpikePhasePropertyName());
    }

    @Override
    public final String getSpikePhasePropertyName() {
        return fPhasePropertyName;
    }

    @Override
    public final SpikeProposerWindow[] getSpikeProposerWindows() {
        return (SpikeProposerWindow[]) getProperty(getSpikeProposerWindowsPropertyName());
    }

    @Override
    public final String getSpikeProposerWindowsPropertyName() {
        return fProposerWindowsPropertyName;
    }

    @Override
    public final SpikeProposal getSpikeProposal() {
        return (SpikeProposal) getProperty(getSpikeProposalPropertyName());
    }

    @Override
    public final String getSpikeProposalPropertyName() {
        return fProposalPropertyName;
    }

    @Override
    public final SpikeVisitStatus getSpikeStatus() {
        return (SpikeVisitStatus) getProperty(getSpikeStatusPropertyName());
    }

    @Override
    public final String getSpikeStatusPropertyName() {
        return fStatusPropertyName;
    }

    @Override
    public final SpikeTarget[] getSpikeTargets() {
        return (SpikeTarget[]) getProperty(getSpikeTargetsPropertyName());
    }

    @Override
    public final String getSpikeTargetsPropertyName() {
        return fTargetsPropertyName;
    }

    @Override
    public final SpikeTicData getSpikeTicData() {
        return (SpikeTicData) getProperty(getSpikeTicDataPropertyName());
    }

    @Override
    public final String getSpikeTicDataPropertyName() {
        return fTicDataPropertyName;
    }

    /**
     * Unlike the neighbouring getters it is not final, so a subclass can narrow it. Here any TIC
     * data, including null from setSpikeTicData, counts as acceptable.
     */
    @Override
    public boolean isSpikeTicDataAcceptable() {
        return true;
    }

    @Override
    public final int getSpikeTransEfficiencyLevel() {
        // Unboxes the Integer stored by setSpikeTransEfficiencyLevel, so a value written through
        // that setter always lies in 0..100.
        return ((Integer) getProperty(getSpikeTransEfficiencyLevelPropertyName())).intValue();
    }

    @Override
    public final String getSpikeTransEfficiencyLevelPropertyName() {
        return fTransEfficiencyLevelPropertyName;
    }

    // ************************
    // SETTERS
    // ************************

    public final void setSpikeAbsoluteOrients(SpikeRollRange[] iNewAbsoluteOrients) {
        // Every checking setter validates before it calls setProperty. A rejected value throws and
        // leaves the value stored before it unchanged.
        checkAbsoluteOrients(iNewAbsoluteOrients);
        setProperty(getSpikeAbsoluteOrientsPropertyName(), iNewAbsoluteOrients);
    }

    public final void setSpikeCvz(boolean iNewCvz) {
        // Booleans are stored boxed with Boolean.valueOf, which matches the Boolean cast and
        // unboxing in the boolean getters.
        setProperty(getSpikeCvzPropertyName(), Boolean.valueOf(iNewCvz));
    }

    public final void setSpikeDark(boolean iNewDark) {
        setProperty(getSpikeDarkPropertyName(), Boolean.valueOf(iNewDark));
    }

    public final void setSpikeId(String iNewId) throws IllegalArgumentException {
        // The same check as in construction applies, so a later change to an empty id is also
        // refused.
        checkId(iNewId);
        setProperty(getSpikeIdPropertyName(), iNewId);
    }

    public final void setSpikeLowSky(boolean iNewLowSky) {
        setProperty(getSpikeLowSkyPropertyName(), Boolean.valueOf(iNewLowSky));
    }

    public final void setSpikeOrientFromNominal(SpikeRollRange iNewOrientFromNominal) {
        setProperty(getSpikeOrientFromNominalPropertyName(), iNewOrientFromNominal);
    }

    public final void setSpikeParallel(boolean iNewParallel) {
        setProperty(getSpikeParallelPropertyName(), Boolean.valueOf(iNewParallel));
    }

    public final void setSpikePcsMode(SpikePcsModeValue iNewPcsMode) {
        checkPcsMode(iNewPcsMode);
        setProperty(getSpikePcsModePropertyName(), iNewPcsMode);
    }

    public final void setSpikePhase(SpikePhase iNewPhase) {
        setProperty(getSpikePhasePropertyName(), iNewPhase);
    }

    public final void setSpikeProposal(SpikeProposal iNewProposal) {
        checkProposal(iNewProposal);
        setProperty(getSpikeProposalPropertyName(), iNewProposal);
    }

    public final void setSpikeProposerWindows(SpikeProposerWindow[] iNewProposerWindows) {
        checkProposerWindows(iNewProposerWindows);
        setProperty(getSpikeProposerWindowsPropertyName(), iNewProposerWindows);
    }

    public final void setSpikeStatus(SpikeVisitStatus iNewStatus) {
        checkStatus(iNewStatus);
        setProperty(getSpikeStatusPropertyName(), iNewStatus);
    }

    public final void setSpikeTargets(SpikeTarget[] iNewTargets) throws IllegalArgumentException {
        // The at-least-one-target rule holds for later changes too, not only at construction.
        checkTargets(iNewTargets);
        setProperty(getSpikeTargetsPropertyName(), iNewTargets);
    }

    public final void setSpikeTicData(SpikeTicData iNewTicData) {
        setProperty(getSpikeTicDataPropertyName(), iNewTicData);
    }

    /**
     * Sets the iNewTransEfficiencyLevel property. THis value must be between
     * zero and 100, inclusive. If not, an IllegalArgumentException will be
     * thrown.
     *
     * @param iNewTransEfficiencyLevel
     * @throws IllegalArgumentException
     */
    public final void setSpikeTransEfficiencyLevel(int iNewTransEfficiencyLevel) throws IllegalArgumentException {
        checkTransEfficiencyLevel(iNewTransEfficiencyLevel);
        // Stored as an Integer so that getSpikeTransEfficiencyLevel can cast and unbox it. For
        // example, 75 is stored as Integer.valueOf(75) and read back as 75.
        setProperty(getSpikeTransEfficiencyLevelPropertyName(), Integer.valueOf(iNewTransEfficiencyLevel));
    }

    @Override
    public int getSpikeNumPrimeOrbits() {
        return fPrimeNumOrbits;
    }

    public void setSpikeNumPrimeOrbits(int iNumOrbits) {
        // No range check here, unlike the property setters: zero or negative counts are kept as
        // given.
        fPrimeNumOrbits = iNumOrbits;
    }

    /**
     * Public, static and not final, so assigning a new value changes the gyro mode reported by
     * every visit at once. It is never written to the property store.
     */
    public static String DEFAULT_GYRO_MODE = "2G";

    @Override
    public String getSpikeGyroMode() {
        return DEFAULT_GYRO_MODE;
    }

    @Override
    public String getSpikeGyroModePropertyName() {
        // A fixed key rather than one passed to the constructor. getSpikeGyroMode does not look it
        // up, so the key is reported but nothing is stored under it here.
        return "SpikeGyroMode";
    }

    @Override
    public boolean isUnschedulabilityExplained() {
        // Not final, so a subclass may return true; in this class the answer is always false.
        return false;
    }

}
