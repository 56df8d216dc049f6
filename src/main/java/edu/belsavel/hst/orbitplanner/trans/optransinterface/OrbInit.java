/*
 * Binds each Trans-side type name to the stub class that the broker uses to represent objects of
 * that type. The mapping is fixed in code: ten name and stub pairs, with no state kept in this
 * class.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

import edu.belsavel.cobra.ORB;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.ExposureGroupStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.ExposureSpecStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.ParallelSpecStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.PatternLayerSpecStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.PatternSpecStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.ProposalSpecStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.TargetFluxSpecStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.TargetSpecStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.TransStub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.VisitSpecStub;

/**
 * Registers the Trans-side remote types with a broker, so references to them arrive as stubs.
 */
public class OrbInit
{
    /**
     * Static and stateless, so one call configures the given broker; what a second call does is up
     * to ORB.registerType.
     */
    public static void registerTypes(ORB iOrb)
    {
        // Each name is the remote type name, and its stub is that name plus Stub, for example
        // "Trans" and TransStub. A new remote type needs its own line here with a matching stub
        // class.
        iOrb.registerType("Trans", TransStub.class);
        iOrb.registerType("ProposalSpec", ProposalSpecStub.class);
        iOrb.registerType("VisitSpec", VisitSpecStub.class);
        iOrb.registerType("TargetSpec", TargetSpecStub.class);
        iOrb.registerType("TargetFluxSpec", TargetFluxSpecStub.class);
        iOrb.registerType("ExposureSpec", ExposureSpecStub.class);
        iOrb.registerType("ParallelSpec", ParallelSpecStub.class);
        iOrb.registerType("PatternSpec", PatternSpecStub.class);
        iOrb.registerType("PatternLayerSpec", PatternLayerSpecStub.class);
        iOrb.registerType("ExposureGroup", ExposureGroupStub.class);
    }
}
