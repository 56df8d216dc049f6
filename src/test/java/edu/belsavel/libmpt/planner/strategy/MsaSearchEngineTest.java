/*
 * Builds small in-memory catalogs whose sources sit at MSA-frame offsets from CENTER, runs them
 * through a ConcretePlanRule and MptContext.generatePlan, and checks the Plan's drivers, fillers,
 * exposures and shutter states. spec fixes the shared settings: plan name, angle, three-shutter
 * slitlets and two gratings. Each test then overrides the pointing, the search grid or the search
 * parameters. plan maps the catalog names "primaries" and "fillers" to the record catalogs it is
 * given, and waits at most 60 seconds. shutterOf and openShutters read back where a source lands
 * and which shutters are open.
 */
package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.libmpt.MptContext;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.planner.rules.ConcretePlanRule;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.DebuggingSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.shutters.ConfigurationViewWindow;
import edu.belsavel.mptui.view.shutters.ConfigurationWindowManager;

import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.lang.reflect.Field;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Plans from small catalogs through MptContext.generatePlan, as the planner tab's Generate Plan
 * does, and checks that every exposure's open shutters hold its sources.
 */
class MsaSearchEngineTest {

    /**
     * Every catalog's reference pointing and the origin that source() offsets from.
     */
    private static final Coords CENTER = new Coords(Angle.degrees(150.0), Angle.degrees(2.0));
    /**
     * Used both as the plan angle in spec and to turn MSA-frame offsets into sky positions, so
     * source offsets stay aligned with the MSA axes.
     */
    private static final Angle APA = Angle.degrees(30.0);

    @Test
    void gridSearchOpensSlitletsOnPrimariesThenFillers() throws Exception {
        List<Source> lPrimaries = new ArrayList<>();
        List<Source> lFillers = new ArrayList<>();
        // Twelve sources on a 4-column layout. Column lI % 4 gives x = -11.0, -3.7, 3.6 or 10.9
        // and row lI / 4 gives a base y of -9.0, 0.1 or 9.2, plus lI * 0.37, so every y differs.
        // For example, lI = 5 gives x = -3.7 and y = 0.1 + 1.85 = 1.95.
        for (int lI = 0; lI < 12; ++lI) {
            // Weights rise from 10 to 21; ids 1 to 8 become primaries and 9 to 12 fillers.
            Source lSource = source(lI + 1, (lI % 4) * 7.3 - 11.0, (lI / 4) * 9.1 - 9.0 + lI * 0.37, 10 + lI);
            (lI < 8 ? lPrimaries : lFillers).add(lSource);
        }
        // The full catalog is the parent of both subsets, so their getCatalog returns it and their
        // isTopLevelCatalog is false.
        Catalog lCatalog = new Catalog("cat", null, lPrimaries, lFillers);
        Catalog lPrimarySet = new Catalog("primaries", lCatalog, lPrimaries, List.of());
        Catalog lFillerSet = new Catalog("fillers", lCatalog, lFillers, List.of());

        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> lSpec = spec(new PointingSpecification(
                PointingSpecification.PointingMode.GRID_SEARCH, 3, true, PointingSpecification.DitherType.NONE, List.of(), List.of(), false, null, false, null));
        lSpec.setSearchGridSpecification(new SearchGridSpecification(4.0, CENTER, 12.0, 12.0));
        // The mask accepts every shutter, so only geometry and conflicts limit which primaries are
        // placed.
        Plan lPlan = plan(lSpec, i -> true, lPrimarySet, lFillerSet);

        assertEquals("plan 1", lPlan.getName());
        assertEquals(1, lPlan.getConfigs().size());
        PlannedConfiguration lConfig = lPlan.getConfigs().get(0);
        assertFalse(lConfig.getDrivers().isEmpty());
        // Drivers come only from the primary set and fillers only from the filler set.
        assertTrue(lPrimaries.containsAll(lConfig.getDrivers()));
        assertTrue(lFillers.containsAll(lConfig.getFillers()));
        // 3 nods x 2 gratings, each exposure's sources in open shutters.
        assertEquals(6, lConfig.getExposures().size());
        for (PlannedExposure lExposure : lConfig.getExposures()) {
            // Each exposure targets every driver and filler of its configuration, not a subset per
            // nod or grating.
            assertEquals(lConfig.getDrivers().size() + lConfig.getFillers().size(), lExposure.getTargetSet().size());
            for (Source lSource : lExposure.getTargetSet()) {
                // The shutter is looked up per exposure, because that exposure's pointing and APA
                // decide where the source falls; the source name is the failure message.
                assertEquals(ShutterState.OPEN, lConfig.getShutterConfig().getShutterState(shutterOf(lSource, lExposure)), lSource.getName());
            }
        }
        // Three shutters a source; no two slitlets share a row (no multiplexing asked for).
        assertEquals(3 * lExposureTargets(lConfig), openShutters(lConfig.getShutterConfig()).size());
        // The open count equals the count of distinct rows among open shutters only if each open
        // shutter has a row of its own.
        assertEquals(openShutters(lConfig.getShutterConfig()).size(),
                openShutters(lConfig.getShutterConfig()).stream().map(MsaLocation::row).distinct().count());
    }

    @Test
    void fixedPointingsKeepOutMaskedOffFieldAndConflictingPrimaries() throws Exception {
        Source lMasked = source(1, 5.0, 15.0, 100);
        // 600 arcsec along x; the assertions below show it is placed at neither pointing.
        Source lOffField = source(2, 600.0, 0.0, 100);
        Source lFirst = source(3, -10.0, -20.0, 50);
        // Same y as lFirst, so both would need the same rows; lFirst outweighs it 50 to 40.
        Source lSameRow = source(4, 10.0, -20.0, 40);
        // Far from the others in y, so it fits alongside lFirst.
        Source lOther = source(5, -12.0, 30.0, 30);
        List<Source> lSources = List.of(lMasked, lOffField, lFirst, lSameRow, lOther);
        Catalog lCatalog = new Catalog("cat", null, lSources, List.of());
        Catalog lPrimarySet = new Catalog("primaries", lCatalog, lSources, List.of());

        // Second pointing, offset from CENTER by (0.54, 1.06) in the MSA frame, so sources land at
        // other shutter positions.
        Coords lSecond = FieldAssesmentStrategy.fromMsaFrame(CENTER, APA, new Point2D.Double(0.27 * 2, 0.53 * 2));
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> lSpec = spec(new PointingSpecification(
                PointingSpecification.PointingMode.FIXED_POINTING, 1, false, PointingSpecification.DitherType.NONE, List.of(),
                List.of(CENTER, lSecond), false, null, false, null));
        // Stuck-open shutters allowed, so no row is taken by one.
        lSpec.setSearchParameters(new SearchParametersSpecification(true, false, null, null, null, 1, true, false));
        // The masked source's shutter at the first pointing is unavailable, so it misses one of
        // the two pointings.
        MsaLocation lMaskedShutter = FieldAssesmentStrategy.locate(CENTER, APA, lMasked.position()).orElseThrow().location();
        // The mask rejects only the location whose index equals that shutter's index.
        Plan lPlan = plan(lSpec, i -> i.index() != lMaskedShutter.index(), lPrimarySet, null);

        assertEquals(2, lPlan.getConfigs().size());
        for (PlannedConfiguration lConfig : lPlan.getConfigs()) {
            // Both configurations hold exactly these two drivers, so lMasked, lOffField and
            // lSameRow are placed at neither pointing.
            assertEquals(Set.of(lFirst, lOther), lConfig.getDrivers());
            for (Source lSource : lConfig.getDrivers()) {
                assertEquals(ShutterState.OPEN, lConfig.getShutterConfig().getShutterState(shutterOf(lSource, lConfig.getExposures().get(0))));
            }
        }
    }

    @Test
    void mosFixedSlitPutsEachSlitSourceOnItsSlit() throws Exception {
        Source lSlitSource = source(7, 40.0, 40.0, 1);
        Source lOtherSlitSource = source(8, -30.0, 60.0, 1);
        Catalog lCatalog = new Catalog("cat", null, List.of(lSlitSource, lOtherSlitSource), List.of());
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> lSpec = spec(new PointingSpecification(
                PointingSpecification.PointingMode.MOS_FS, 1, false, PointingSpecification.DitherType.NONE, List.of(), List.of(), false, null, false, null));
        // Each pair ties a source id and position to a named slit aperture from the SIAF.
        lSpec.setSlitSearchSpecification(new SlitSearchSpecification(List.of(
                new SlitSearchSpecification.SlitSourcePair(7, lSlitSource.position(), "NRS_S200A1_SLIT"),
                new SlitSearchSpecification.SlitSourcePair(8, lOtherSlitSource.position(), "NRS_S1600A1_SLIT"))));
        // Fillers resolve to null, so only the catalog's two sources are candidates.
        Plan lPlan = plan(lSpec, i -> true, lCatalog, null);

        // One configuration per slit-source pair, in the pairs' order; the loop below relies on
        // that order.
        assertEquals(2, lPlan.getConfigs().size());
        List<String> lSlits = List.of("NRS_S200A1_SLIT", "NRS_S1600A1_SLIT");
        List<Source> lSources = List.of(lSlitSource, lOtherSlitSource);
        for (int lI = 0; lI < 2; ++lI) {
            PlannedExposure lExposure = lPlan.getConfigs().get(lI).getExposures().get(0);
            // The source is projected into the MSA frame at the exposure's pointing and orient and
            // compared with the slit center, within 0.01 on both axes.
            MsaPoint lOnMsa = MsaInstrumentModel.getInstance().skyToMsa(lSources.get(lI).position(), lExposure.getPointingAndOrient());
            MsaPoint lSlit = MsaInstrumentModel.getInstance().getSlitCenter(JwstPrdManager.getInstance().getSiaf().getByName(lSlits.get(lI)));
            assertEquals(lSlit.getDispersion(), lOnMsa.getDispersion(), 0.01);
            assertEquals(lSlit.getSpatial(), lOnMsa.getSpatial(), 0.01);
        }
    }

    /**
     * Heaviest first, the primary A takes the rows that B and C would need; with Monte-Carlo a
     * shuffled order places B and C instead. D, in A's slitlet, is a contaminant of A's exposure.
     */
    @Test
    void monteCarloShufflesKeepTheBestOrderAndWindowShowsContaminants() throws Exception {
        // One pitch moves a source by one shutter along y.
        double lPitch = FieldAssesmentStrategy.SPATIAL_PITCH;
        // A three-shutter slitlet spans one pitch either side of its source, so A covers -1..+1
        // pitches, B at -2 needs -3..-1 and C at +2 needs +1..+3. Both B and C overlap A.
        Source lA = source(1, -10.0, -20.0, 100);
        Source lB = source(2, -6.0, -20.0 - 2 * lPitch, 2);
        Source lC = source(3, -15.0, -20.0 + 2 * lPitch, 1);
        // At +1 pitch, D lies inside A's span.
        Source lD = source(4, -10.0, -20.0 + lPitch, 0);
        Catalog lCatalog = new Catalog("cat", null, List.of(lA, lB, lC, lD), List.of());
        // D is in the catalog but not among the primaries, so it can only appear as a contaminant.
        Catalog lPrimarySet = new Catalog("primaries", lCatalog, List.of(lA, lB, lC), List.of());
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> lSpec = spec(new PointingSpecification(
                PointingSpecification.PointingMode.FIXED_POINTING, 1, false, PointingSpecification.DitherType.NONE, List.of(),
                List.of(CENTER), false, null, false, null));
        // Only the second argument differs from the next call: false here, true there.
        lSpec.setSearchParameters(new SearchParametersSpecification(false, false, 10, null, null, 1, true, false));
        Plan lPlain = plan(lSpec, i -> true, lPrimarySet, null);
        assertEquals(Set.of(lA), lPlain.getConfigs().get(0).getDrivers());

        lSpec.setSearchParameters(new SearchParametersSpecification(false, true, 10, null, null, 1, true, false));
        assertEquals(Set.of(lB, lC), plan(lSpec, i -> true, lPrimarySet, null).getConfigs().get(0).getDrivers());

        PlannedConfiguration lConfig = lPlain.getConfigs().get(0);
        // The window is opened on the Swing event thread for the plain plan's first exposure.
        MptUIContext lContext = new MptUIContext("test", MsaInstrumentModel.getInstance(), null);
        SwingUtilities.invokeAndWait(() -> ConfigurationWindowManager.getInstance().showViewWindow(lContext, lPlain, lConfig, lConfig.getExposures().get(0)));
        // The window is found by type among the visible windows.
        ConfigurationViewWindow lWindow = (ConfigurationViewWindow) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof ConfigurationViewWindow && w.isVisible()).findFirst().orElseThrow();
        // fContaminantSources is declared on the window's superclass, so reflection looks it up
        // there; setAccessible lifts the access check.
        Field lContaminants = lWindow.getClass().getSuperclass().getDeclaredField("fContaminantSources");
        lContaminants.setAccessible(true);
        assertEquals(Set.of(lD), lContaminants.get(lWindow));
        // Disposing leaves no visible ConfigurationViewWindow behind for a later lookup like the
        // one above.
        SwingUtilities.invokeAndWait(lWindow::dispose);
    }

    /** Two primaries on one row can't share a field: an empty Number of configurations plans a second target set. */
    @Test
    void emptyNumberOfConfigurationsPlansUntilPrimariesRunOut() throws Exception {
        // Same y and 4 arcsec apart in x, so their slitlets would need the same rows.
        List<Source> lPrimaries = List.of(source(1, -10.0, -20.0, 1), source(2, -6.0, -20.0, 1));
        Catalog lCatalog = new Catalog("cat", null, lPrimaries, List.of());
        Catalog lPrimarySet = new Catalog("primaries", lCatalog, lPrimaries, List.of());
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> lSpec = spec(new PointingSpecification(
                PointingSpecification.PointingMode.GRID_SEARCH, 1, false, PointingSpecification.DitherType.NONE, List.of(), List.of(), false, null, false, null));
        lSpec.setSearchGridSpecification(new SearchGridSpecification(4.0, CENTER, 12.0, 12.0));
        // null sits where spec's defaults pass 1.
        lSpec.setSearchParameters(new SearchParametersSpecification(false, false, null, null, null, null, true, false));
        Plan lPlan = plan(lSpec, i -> true, lPrimarySet, null);

        assertEquals(2, lPlan.getConfigs().size());
        // The drivers of the two configurations together are exactly the primaries.
        assertEquals(Set.copyOf(lPrimaries), lPlan.getConfigs().stream().flatMap(c -> c.getDrivers().stream()).collect(Collectors.toSet()));
    }

    /**
     * Chains of three sources in neighbouring rows: the ends (lowest ids, first in the plain order)
     * fit together, the middle one conflicts with both. The shuffles' result is never worse than
     * the plain order's.
     */
    @Test
    void monteCarloNeverPlacesFewerThanThePlainOrder() throws Exception {
        double lPitch = FieldAssesmentStrategy.SPATIAL_PITCH;
        List<Source> lPrimaries = new ArrayList<>();
        for (int lChain = 0; lChain < 8; ++lChain) {
            // Chains start 7 pitches apart. A chain's members sit at 0, +4 and +2 pitches, so
            // their slitlets cover -1..+5 and the next chain starts at +6. Ends at 0 and +4 span
            // -1..1 and 3..5 and fit together; the middle one at +2 spans 1..3 and overlaps both.
            double lY = -45.0 + lChain * 7 * lPitch;
            lPrimaries.add(source(3 * lChain + 1, -12.0, lY, 1));
            lPrimaries.add(source(3 * lChain + 2, -8.0, lY + 4 * lPitch, 1));
            lPrimaries.add(source(3 * lChain + 3, -10.0, lY + 2 * lPitch, 1));
        }
        Catalog lCatalog = new Catalog("cat", null, lPrimaries, List.of());
        Catalog lPrimarySet = new Catalog("primaries", lCatalog, lPrimaries, List.of());
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> lSpec = spec(new PointingSpecification(
                PointingSpecification.PointingMode.FIXED_POINTING, 1, false, PointingSpecification.DitherType.NONE, List.of(),
                List.of(CENTER), false, null, false, null));
        lSpec.setSearchParameters(new SearchParametersSpecification(false, false, null, null, null, 1, true, false));
        int lPlain = plan(lSpec, i -> true, lPrimarySet, null).getConfigs().get(0).getDrivers().size();
        // Shuffled run with 5 where the plain run passes null.
        lSpec.setSearchParameters(new SearchParametersSpecification(false, true, 5, null, null, 1, true, false));
        int lShuffled = plan(lSpec, i -> true, lPrimarySet, null).getConfigs().get(0).getDrivers().size();

        // The failure message shows both driver counts.
        assertTrue(lShuffled >= lPlain, lShuffled + " < " + lPlain);
    }

    /**
     * Each exposure targets every driver and filler, so this is the per-exposure target count.
     */
    private static int lExposureTargets(PlannedConfiguration iConfig) {
        return iConfig.getDrivers().size() + iConfig.getFillers().size();
    }

    private static List<MsaLocation> openShutters(Configuration iConfig) {
        // Scans every MSA location and keeps those whose state is OPEN.
        return MsaLocation.getUniverseStream().filter(l -> iConfig.getShutterState(l) == ShutterState.OPEN).toList();
    }

    private static MsaLocation shutterOf(Source iSource, PlannedExposure iExposure) {
        // orElseThrow fails the test when the source falls on no shutter at that pointing.
        return FieldAssesmentStrategy.locate(iExposure.getPointingAndOrient().getPointing().getCoords(),
                iExposure.getPointingAndOrient().getApa(), iSource.position()).orElseThrow().location();
    }

    /** A source at (x, y) arcsec along the MSA axes from CENTER at the plan angle. */
    private static Source source(int iId, double iX, double iY, long iWeight) {
        // The id also names the source, for example "s7"; the position comes from the offsets in
        // the MSA frame at APA.
        return new Source(iId, "s" + iId, iWeight, FieldAssesmentStrategy.fromMsaFrame(CENTER, APA, new Point2D.Double(iX, iY)), List.of());
    }

    private static PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> spec(PointingSpecification iPointing) {
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> lSpec = new PlannerSpecification<>();
        lSpec.setPlanName("plan 1");
        lSpec.setPlanAngle(APA);
        lSpec.setCandidates(new CandidateSpecification("cat", "primaries", "fillers", null));
        lSpec.setSlitSpecification(new SlitletSpecification<>(MSA_SLITLET.THREE_SHUTTER, SWEETSPOT_THROUGHPUT.PERCENT_0));
        lSpec.setPointingSpecification(iPointing);
        // Two grating/filter pairs, so each nod gives two exposures.
        lSpec.setGratingSpecification(new GratingSpecification(false, List.of(GratingFilter.G140M_F100LP, GratingFilter.G235M_F170LP), null));
        lSpec.setSearchParameters(new SearchParametersSpecification(true, false, null, null, null, 1, false, false));
        return lSpec;
    }

    private static Plan plan(PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> iSpec, Mask iPrimaryMask, Catalog iPrimaries, Catalog iFillers)
            throws Exception {
        // Every check except the primary mask accepts all input. The last lambda returns
        // iPrimaries or iFillers by name and empty for any other name or for a null catalog.
        ConcretePlanRule lRule = new ConcretePlanRule(MsaInstrumentModel.getInstance(), iSpec, new DebuggingSpecification(null),
                GuideStarService.noGuideStars(), iPrimaryMask, i -> true, (r, p) -> true, (s, r, p) -> true,
                (c, n) -> Optional.ofNullable(n.equals("primaries") ? iPrimaries : n.equals("fillers") ? iFillers : null));
        // get times out after 60 seconds; orElseThrow fails if no plan was made.
        return MptContext.newContext(MsaInstrumentModel.getInstance()).generatePlan(lRule, new Reporter())
                .get(60, TimeUnit.SECONDS).orElseThrow();
    }

    /**
     * Components named getName and getSources double as the SourceCatalog accessors.
     */
    private record Catalog(String getName, Catalog parent, List<Source> getSources, List<Source> extra) implements SourceCatalog {
        @Override
        public SourceCatalog getCatalog() {
            // Subsets report their parent; a top catalog reports itself.
            return parent == null ? this : parent;
        }

        @Override
        public Set<? extends Source> getCandidates() {
            // Keeps getSources before extra, in order, and drops duplicates.
            Set<Source> lAll = new LinkedHashSet<>(getSources);
            lAll.addAll(extra);
            return lAll;
        }

        @Override
        public Source getSource(int iId) {
            // Linear search; null when no candidate has the id.
            return getCandidates().stream().filter(s -> s.getId() == iId).findFirst().orElse(null);
        }

        @Override
        public Coords getReferencePointing() {
            return CENTER;
        }

        @Override
        public boolean isTopLevelCatalog() {
            return parent == null;
        }
    }

    /**
     * Records only the current progress and is never canceled, so planning runs to completion.
     */
    private static final class Reporter implements ProgressReporter {
        private double fProgress;

        @Override
        public void next() {
        }

        @Override
        public void next(int iNumberOfCompleted) {
        }

        @Override
        public void setCurrentProgress(double iCurrentProgress) {
            fProgress = iCurrentProgress;
        }

        @Override
        public double getCurrentProgress() {
            return fProgress;
        }

        @Override
        public void done() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public ProgressReporter newReporter(String iMessage, int iMax, double iWeight) {
            // Returns itself, so nested progress also lands in fProgress.
            return this;
        }

        @Override
        public void setMessage(String iMessage) {
        }

        @Override
        public void showMessageDialog(String iMessage) {
        }
    }
}
