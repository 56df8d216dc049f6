/*
 * Forms the remote control surface for a planning session. The ensure methods take a key and
 * return the remote spec for it. The delete and link methods name specs by the same key strings.
 * setOrbitPlannerServer hands over the callback object. The search, propagate and autoAdjust calls
 * declare interruptException, and interruptSearch is a separate call with no result.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote Trans, served by Trans and reached through TransStub.
 */
public interface Trans
{
    String getTransVersion();
    String testMethod(String aString);
    /**
     * The OrbitPlanner passed here carries the operations that Trans calls back, such as
     * printMessage and makeOrbitPlannerVisit.
     */
    void setOrbitPlannerServer(OrbitPlanner op);
    void fullTransSearch() throws interruptException;
    void propagate() throws interruptException;
    String[] autoAdjust(SubexposureIdentifier[] exposures, fitModeValue fitMode, int precision, int tries, int[] orbits, boolean doSearch) throws interruptException;
    void interruptSearch();
    void setSubexposureProperties(String expKey, int copyNum, int splitNum, int primaryPatternPos, int secondaryPatternPos, double actualDuration, int orbitNumber, String scanDirection, String aptId);
    /**
     * Exposure specs and target flux specs are the only ones ensured with a second key naming
     * their owner, the visit or the target.
     */
    ExposureSpec ensureExposureSpec(String key, String visitKey);
    void deleteExposureSpec(String key);
    void relateExposureSpecToTarget(String expSpec, String targname, String internal);
    ProposalSpec ensureProposalSpec(String key);
    TargetSpec ensureTargetSpec(String key);
    TargetFluxSpec ensureTargetFluxSpec(String key, String targetKey);
    void deleteTargetFluxSpec(String key);
    VisitSpec ensureVisitSpec(String key);
    PatternLayerSpec ensurePatternLayerSpec(String key);
    void setPrimaryPattern(String patternSpecKey, String _primaryKey);
    void setSecondaryPattern(String patternSpecKey, String secondaryKey);
    void unsetSecondaryPattern(String patternSpecKey);
    PatternSpec ensurePatternSpec(String key);
    ParallelSpec ensureParallelSpec(String key);
    ExposureGroup ensureExposureGroup(String key, int typeCode);
    void deleteExposureGroup(String key);
    void unsetSamePosAs(String source);
    void setSamePosAs(String sourceKey, String destinationKey);
    /**
     * The two offsets go as Object, so either one can be given without the other's type being
     * fixed here.
     */
    void setAfterBy(String sourceKey, Object endToStartOffset, Object endToEndOffset);
    void initializeTrans(String prop, String visit);
}
