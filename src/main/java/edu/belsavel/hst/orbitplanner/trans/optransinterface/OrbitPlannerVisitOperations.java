/*
 * Gives one visit's callback view as property pairs followed by factories. Each property has a
 * no-argument getter and a one-argument setter with the same name. The make methods each return
 * the remote interface of one orbit member kind, and the last one returns a diagnostic. A caller
 * can therefore build up a visit's contents without casting.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of OrbitPlannerVisit, called back by Trans.
 */
public interface OrbitPlannerVisitOperations
{
    /**
     * Reading id() and writing id(newId) share one name, which is the pattern for every property
     * down to ticData.
     */
    String id();
    void id(String newId);
    String updateId();
    void updateId(String newUpdateId);
    int orbitDuration();
    void orbitDuration(int newOrbitDuration);
    int numOrbits();
    void numOrbits(int newNumOrbits);
    int numLayers();
    void numLayers(int newNumLayers);
    int visitTime();
    void visitTime(int newVisitTime);
    String ticData();
    void ticData(String newTicData);
    void deleteThis();
    /**
     * There is one factory per orbit member kind, each typed to that kind's interface, from
     * exposure down to exposure overhead.
     */
    OrbitMemberExposure makeOrbitMemberExposure();
    OrbitMemberShadowInterval makeOrbitMemberShadowInterval();
    OrbitMemberTdrssInterval makeOrbitMemberTdrssInterval();
    OrbitMemberOccultation makeOrbitMemberOccultation();
    OrbitMemberUnusedVis makeOrbitMemberUnusedVis();
    OrbitMemberPointingManeuver makeOrbitMemberPointingManeuver();
    OrbitMemberFgsPause makeOrbitMemberFgsPause();
    OrbitMemberFom makeOrbitMemberFom();
    OrbitMemberLimit makeOrbitMemberLimit();
    OrbitMemberRtUplink makeOrbitMemberRtUplink();
    OrbitMemberPcsAcq makeOrbitMemberPcsAcq();
    OrbitMemberPcsReacq makeOrbitMemberPcsReacq();
    OrbitMemberReadout makeOrbitMemberReadout();
    OrbitMemberPrimeReadout makeOrbitMemberPrimeReadout();
    OrbitMemberOffsetManeuver makeOrbitMemberOffsetManeuver();
    OrbitMemberMovingTargetTracking makeOrbitMemberMovingTargetTracking();
    OrbitMemberDump makeOrbitMemberDump();
    OrbitMemberReconfig makeOrbitMemberReconfig();
    OrbitMemberSetup makeOrbitMemberSetup();
    OrbitMemberHome makeOrbitMemberHome();
    OrbitMemberExposureOverhead makeOrbitMemberExposureOverhead();
    /**
     * This is the only factory here whose result is not an orbit member.
     */
    OrbitPlannerDiagnostic makeOrbitPlannerDiagnostic();
}
