/*
 * Exposes a visit through OrbitPlannerVisit by passing each call to an OrbitPlannerVisitOperations
 * delegate. The methods form three groups: paired accessors for the visit's attributes,
 * deleteThis, and factory methods that return new orbit members or a diagnostic. Visits come from
 * OrbitPlanner.makeOrbitPlannerVisit. The member and diagnostic interfaces returned here are the
 * ones OrbitMember_Tie and OrbitPlannerDiagnostic_Tie implement, so a caller obtains a visit, sets
 * its fields, and then makes and fills its members.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.ties;

import edu.belsavel.cobra.Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberDump;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposure;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposureOverhead;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFgsPause;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFom;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberHome;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberLimit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberMovingTargetTracking;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOccultation;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOffsetManeuver;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsAcq;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsReacq;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPointingManeuver;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPrimeReadout;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReadout;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReconfig;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberRtUplink;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberSetup;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberShadowInterval;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberTdrssInterval;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberUnusedVis;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerDiagnostic;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerVisit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerVisitOperations;

/**
 * Tie class that forwards every call to its operations delegate.
 */
public class OrbitPlannerVisit_Tie extends Tie<OrbitPlannerVisitOperations> implements OrbitPlannerVisit {

    /**
     * The delegate is passed to Tie, and every method below reaches it through getDelegate().
     */
    public OrbitPlannerVisit_Tie(OrbitPlannerVisitOperations iDelegate) {
        super(iDelegate);
    }

    /**
     * Each attribute has a no-argument reader and a one-argument writer with the same name, as the
     * interface defines. Both only relay to the delegate.
     */
    @Override
    public String id() {
        return getDelegate().id();
    }

    @Override
    public void id(String newId) {
        getDelegate().id(newId);
    }

    /**
     * updateId is held apart from id: this class neither derives one from the other nor checks
     * that they agree.
     */
    @Override
    public String updateId() {
        return getDelegate().updateId();
    }

    @Override
    public void updateId(String newUpdateId) {
        getDelegate().updateId(newUpdateId);
    }

    /**
     * The int attributes orbitDuration, numOrbits, numLayers and visitTime pass through as given,
     * so zero, negative or large values reach the delegate unchanged.
     */
    @Override
    public int orbitDuration() {
        return getDelegate().orbitDuration();
    }

    @Override
    public void orbitDuration(int newOrbitDuration) {
        getDelegate().orbitDuration(newOrbitDuration);
    }

    @Override
    public int numOrbits() {
        return getDelegate().numOrbits();
    }

    @Override
    public void numOrbits(int newNumOrbits) {
        getDelegate().numOrbits(newNumOrbits);
    }

    @Override
    public int numLayers() {
        return getDelegate().numLayers();
    }

    @Override
    public void numLayers(int newNumLayers) {
        getDelegate().numLayers(newNumLayers);
    }

    @Override
    public int visitTime() {
        return getDelegate().visitTime();
    }

    @Override
    public void visitTime(int newVisitTime) {
        getDelegate().visitTime(newVisitTime);
    }

    /**
     * ticData is an uninterpreted String to this class, and any format rules belong to the
     * delegate.
     */
    @Override
    public String ticData() {
        return getDelegate().ticData();
    }

    @Override
    public void ticData(String newTicData) {
        getDelegate().ticData(newTicData);
    }

    /**
     * The delete request goes only to the delegate. Members and diagnostics made from this visit
     * have their own deleteThis methods, and this tie never calls them.
     */
    @Override
    public void deleteThis() {
        getDelegate().deleteThis();
    }

    /**
     * Each factory from here to the end takes no arguments and returns whatever object the
     * delegate builds, with no tie wrapped around it. A new member's orbit number, offset and
     * duration can be set afterwards through the OrbitMember setters.
     */
    @Override
    public OrbitMemberExposure makeOrbitMemberExposure() {
        return getDelegate().makeOrbitMemberExposure();
    }

    @Override
    public OrbitMemberShadowInterval makeOrbitMemberShadowInterval() {
        return getDelegate().makeOrbitMemberShadowInterval();
    }

    @Override
    public OrbitMemberTdrssInterval makeOrbitMemberTdrssInterval() {
        return getDelegate().makeOrbitMemberTdrssInterval();
    }

    @Override
    public OrbitMemberOccultation makeOrbitMemberOccultation() {
        return getDelegate().makeOrbitMemberOccultation();
    }

    /**
     * The returned type is the interface OrbitMemberUnusedVis_Tie implements, which adds the
     * overrun flag to the common member calls.
     */
    @Override
    public OrbitMemberUnusedVis makeOrbitMemberUnusedVis() {
        return getDelegate().makeOrbitMemberUnusedVis();
    }

    /**
     * Each remaining factory differs only in the member type it returns. The OrbitPlannerVisit
     * interface fixes that set of types, so a new member kind needs a method here as well as in
     * the operations interface.
     */
    @Override
    public OrbitMemberPointingManeuver makeOrbitMemberPointingManeuver() {
        return getDelegate().makeOrbitMemberPointingManeuver();
    }

    @Override
    public OrbitMemberFgsPause makeOrbitMemberFgsPause() {
        return getDelegate().makeOrbitMemberFgsPause();
    }

    @Override
    public OrbitMemberFom makeOrbitMemberFom() {
        return getDelegate().makeOrbitMemberFom();
    }

    @Override
    public OrbitMemberLimit makeOrbitMemberLimit() {
        return getDelegate().makeOrbitMemberLimit();
    }

    @Override
    public OrbitMemberRtUplink makeOrbitMemberRtUplink() {
        return getDelegate().makeOrbitMemberRtUplink();
    }

    @Override
    public OrbitMemberPcsAcq makeOrbitMemberPcsAcq() {
        return getDelegate().makeOrbitMemberPcsAcq();
    }

    @Override
    public OrbitMemberPcsReacq makeOrbitMemberPcsReacq() {
        return getDelegate().makeOrbitMemberPcsReacq();
    }

    @Override
    public OrbitMemberReadout makeOrbitMemberReadout() {
        return getDelegate().makeOrbitMemberReadout();
    }

    @Override
    public OrbitMemberPrimeReadout makeOrbitMemberPrimeReadout() {
        return getDelegate().makeOrbitMemberPrimeReadout();
    }

    @Override
    public OrbitMemberOffsetManeuver makeOrbitMemberOffsetManeuver() {
        return getDelegate().makeOrbitMemberOffsetManeuver();
    }

    @Override
    public OrbitMemberMovingTargetTracking makeOrbitMemberMovingTargetTracking() {
        return getDelegate().makeOrbitMemberMovingTargetTracking();
    }

    @Override
    public OrbitMemberDump makeOrbitMemberDump() {
        return getDelegate().makeOrbitMemberDump();
    }

    @Override
    public OrbitMemberReconfig makeOrbitMemberReconfig() {
        return getDelegate().makeOrbitMemberReconfig();
    }

    @Override
    public OrbitMemberSetup makeOrbitMemberSetup() {
        return getDelegate().makeOrbitMemberSetup();
    }

    @Override
    public OrbitMemberHome makeOrbitMemberHome() {
        return getDelegate().makeOrbitMemberHome();
    }

    /**
     * ExposureOverhead has its own factory, separate from makeOrbitMemberExposure, so the two
     * kinds are created by separate calls.
     */
    @Override
    public OrbitMemberExposureOverhead makeOrbitMemberExposureOverhead() {
        return getDelegate().makeOrbitMemberExposureOverhead();
    }

    /**
     * The only factory whose result is not an orbit member. It returns the diagnostic interface
     * that OrbitPlannerDiagnostic_Tie implements, which is then filled in through its setters.
     */
    @Override
    public OrbitPlannerDiagnostic makeOrbitPlannerDiagnostic() {
        return getDelegate().makeOrbitPlannerDiagnostic();
    }
}
