/*
 * Implements Trans by answering requests with fixed or generated results. fullTransSearch needs
 * setOrbitPlannerServer, and normally initializeTrans, to have been called first; it then uses
 * that server to build one visit with one orbit holding a PCS/acquisition block, an exposure of
 * random length, a dump and a diagnostic. autoAdjust reruns that search. The ensure methods return
 * shared or fresh no-state spec objects, or null. setSubexposureProperties, propagate,
 * interruptSearch and the delete, pattern and position-relation calls have empty bodies.
 */
package edu.belsavel.hst.orbitplanner.trans.pseudo.model;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureGroup;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberDump;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposure;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsAcq;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlanner;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerDiagnostic;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerVisit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ParallelSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternLayerSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.PatternSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.SubexposureIdentifier;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetFluxSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.TargetSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.VisitSpec;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.fitModeValue;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.interruptException;

import java.util.List;

public class  TransImpl implements Trans
{
    /**
     * Set only by setOrbitPlannerServer; fullTransSearch dereferences it, so running that search
     * before a server is set throws NullPointerException.
     */
    private OrbitPlanner op;

    /** The visit named by the last initializeTrans; it is the update id of the visits built. */
    private String visitId;

    /**
     * Created once in the constructor and returned by ensureProposalSpec for every key; the three
     * spec fields below work the same way for targets, fluxes and visits.
     */
    private ProposalSpec proposalSpec;

    private TargetSpec targetSpec;

    private TargetFluxSpec targetFluxSpec;

    private VisitSpec visitSpec;

    public TransImpl()
    {
        super();

        // Each spec object is made once here, so every ensure call for these four kinds returns
        // the identical instance for the life of this TransImpl.
        proposalSpec = new ProposalSpecImpl();
        targetSpec = new TargetSpecImpl();
        targetFluxSpec = new TargetFluxSpecImpl();
        visitSpec = new VisitSpecImpl();
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#fullTransSearch()
     */
    public void fullTransSearch() throws interruptException
    {
        // Create a new OrbitPlannerVisit
        OrbitPlannerVisit opv = op.makeOrbitPlannerVisit("1");
        // Before any initializeTrans call visitId is null, and that null is what the visit
        // receives.
        opv.updateId(visitId);
        // The members below all fall inside this 6000 span: PCS/acquisition from 0 to 390, the
        // exposure from 390, and the dump from 1234 to 1424.
        opv.orbitDuration(6000);
        // Every member below is placed in layer 0 of orbit 1, matching the single layer and single
        // orbit declared here.
        opv.numLayers(1);
        opv.numOrbits(1);

        // Pcs/Acq
        OrbitMemberPcsAcq ompa = opv.makeOrbitMemberPcsAcq();
        ompa.setOrbitNumber(1);
        ompa.setLayer(0);
        ompa.startOffset(0);
        // The exposure below starts at 390, exactly where this 390-long block ends.
        ompa.duration(390);

        // Exposure
        OrbitMemberExposure ome = opv.makeOrbitMemberExposure();
        ome.setOrbitNumber(1);
        ome.setLayer(0);
        ome.startOffset(390);
        // Math.random() lies in [0, 1), and rounding 4000 times it as a float gives 0 to 4000, so
        // the duration is 500 to 4500. For example, 0.25 gives 500 + 1000 = 1500, and the exposure
        // then ends at 390 + 1500 = 1890; the longest ends at 4890, inside the 6000 orbit.
        ome.duration(500 + Math.round(4000 * (float)Math.random()));

        //Dump
        OrbitMemberDump omd = opv.makeOrbitMemberDump();
        omd.setOrbitNumber(1);
        omd.setLayer(0);
        // The dump start is fixed at 1234 and does not move with the random exposure length.
        omd.startOffset(1234);
        omd.duration(190);

        // Orbit Planner Diagnostic
        OrbitPlannerDiagnostic opd = opv.makeOrbitPlannerDiagnostic();
        // Every search attaches this same diagnostic with severity 3 and fixed text, type and
        // explanation.
        opd.setSeverity(3);
        opd.setText("OP Diag");
        opd.setType("OP");
        opd.setExplanation("Really??");
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#propagate()
     */
    public void propagate() throws interruptException
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#autoAdjust(edu.belsavel.hst.orbitplanner.trans.optransinterface.SubexposureIdentifier[], edu.belsavel.hst.orbitplanner.trans.optransinterface.fitModeValue, int, int, int[], boolean)
     */
    public String[] autoAdjust(SubexposureIdentifier[] exposures, fitModeValue fitMode, int precision, int tries, int[] orbits, boolean doSearch) throws interruptException
    {
        // Lays the visit out again, as an adjustment does; the result is the same whatever the
        // arguments are.
        fullTransSearch();
        // A new one-element array is built on each call, so a caller may change it without
        // affecting later results.
        return new String[] {"foo"};
    }

    // List-based variant of autoAdjust
    public List<String> autoAdjust(List exposures, String fitMode, int precision, int tries, List orbits, boolean doSearch) throws interruptException
    {
        // Ignores all its arguments and reruns the same search as the array form.
        fullTransSearch();
        // List.of gives an unmodifiable list, so a caller calling add or set on it gets
        // UnsupportedOperationException.
        return List.of("foo");
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#interruptSearch()
     */
    public void interruptSearch()
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#setSubexposureProperties(java.lang.String, int, int, int, int, double, int, java.lang.String, java.lang.String)
     */
    public void setSubexposureProperties(String expKey, int copyNum, int splitNum, int primaryPatternPos, int secondaryPatternPos, double actualDuration, int orbitNumber, String scanDirection, String aptId)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensureExposureSpec(java.lang.String, java.lang.String)
     */
    public ExposureSpec ensureExposureSpec(String key, String visitKey)
    {
        // Unlike the other ensure methods, this builds a new ExposureSpecImpl on each call, so two
        // calls with the same key return different objects; key and visitKey are ignored.
        return new ExposureSpecImpl();
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#deleteExposureSpec(java.lang.String)
     */
    public void deleteExposureSpec(String key)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#relateExposureSpecToTarget(java.lang.String, java.lang.String, java.lang.String)
     */
    public void relateExposureSpecToTarget(String expSpec, String targname, String internal)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensureProposalSpec(java.lang.String)
     */
    public ProposalSpec ensureProposalSpec(String key)
    {
        // Returns the constructor's instance whatever key is given.
        return proposalSpec;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensureTargetSpec(java.lang.String)
     */
    public TargetSpec ensureTargetSpec(String key)
    {
        // Same shared TargetSpecImpl for every key.
        return targetSpec;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensureTargetFluxSpec(java.lang.String, java.lang.String)
     */
    public TargetFluxSpec ensureTargetFluxSpec(String key, String targetKey)
    {
        // Same shared TargetFluxSpecImpl, whatever key or targetKey is passed.
        return targetFluxSpec;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#deleteTargetFluxSpec(java.lang.String)
     */
    public void deleteTargetFluxSpec(String key)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensureVisitSpec(java.lang.String)
     */
    public VisitSpec ensureVisitSpec(String key)
    {
        // Same shared VisitSpecImpl for every key.
        return visitSpec;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensurePatternLayerSpec(java.lang.String)
     */
    public PatternLayerSpec ensurePatternLayerSpec(String key)
    {
        // Returns null, so callers must check before using the result; ensurePatternSpec,
        // ensureParallelSpec and ensureExposureGroup do the same.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#setPrimaryPattern(java.lang.String, java.lang.String)
     */
    public void setPrimaryPattern(String patternSpecKey, String _primaryKey)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#setSecondaryPattern(java.lang.String, java.lang.String)
     */
    public void setSecondaryPattern(String patternSpecKey, String secondaryKey)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#unsetSecondaryPattern(java.lang.String)
     */
    public void unsetSecondaryPattern(String patternSpecKey)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensurePatternSpec(java.lang.String)
     */
    public PatternSpec ensurePatternSpec(String key)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensureParallelSpec(java.lang.String)
     */
    public ParallelSpec ensureParallelSpec(String key)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#ensureExposureGroup(java.lang.String, int)
     */
    public ExposureGroup ensureExposureGroup(String key, int typeCode)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#deleteExposureGroup(java.lang.String)
     */
    public void deleteExposureGroup(String key)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#unsetSamePosAs(java.lang.String)
     */
    public void unsetSamePosAs(String source)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#setSamePosAs(java.lang.String, java.lang.String)
     */
    public void setSamePosAs(String sourceKey, String destinationKey)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#setAfterBy(java.lang.String, java.lang.Object, java.lang.Object)
     */
    public void setAfterBy(String sourceKey, Object endToStartOffset, Object endToEndOffset)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#initializeTrans(java.lang.String, java.lang.String)
     */
    public void initializeTrans(String prop, String visit)
    {
        // Only the visit is kept, and prop is not stored; a later call replaces the id used by the
        // next fullTransSearch.
        visitId = visit;

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#setOrbitPlannerServer(edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlanner)
     */
    public void setOrbitPlannerServer(OrbitPlanner orbitPlannerServer)
    {
        // Must run before fullTransSearch or autoAdjust, both of which build the visit through
        // this server.
        op = orbitPlannerServer;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#getTransVersion()
     */
    public String getTransVersion()
    {
        // A constant that does not depend on any state.
        return "PseudoTrans 1.0";
    }


    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans#testMethod(java.lang.String)
     */
    public String testMethod(String message)
    {
        // Echoes its argument unchanged, null included.
        return message;
    }

}
