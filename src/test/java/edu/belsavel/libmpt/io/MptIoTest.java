/*
 * Round-trips MSA planning data through files: a shutter configuration through CSV, and a whole
 * plan with its planner specification through JSON, comparing what is read back with the original.
 * Each test also shows that input that does not fit, a truncated CSV or a plan whose catalog is
 * not offered, is refused with an IOException. Files go into a JUnit temporary directory, and
 * TestCatalog supplies the minimal source catalog a plan needs, with an optional parent.
 */
package edu.belsavel.libmpt.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.locations.MsaShutterOffset;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.libmpt.io.plan.PlanIO;
import edu.belsavel.libmpt.io.planner.specification.PlannerSpecificationSerializer;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.MaskSpecification;
import edu.belsavel.libmpt.planner.specification.MaskingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.libmpt.planner.specification.WavelengthRangeSpecification;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MptIoTest {

  private static final MsaInstrumentModel MODEL = MsaInstrumentModel.getInstance();

  /**
   * JUnit injects a new temporary directory for each test.
   */
  @TempDir
  Path fDir;

  /** A configuration survives CSV export and import; a file of the wrong shape is refused. */
  @Test
  void configurationCsvRoundTrip() throws IOException {
    ModifiableConfiguration lConfig = new ArrayConfiguration("mask A", MODEL.shutterCount());
    lConfig.setShutterState(MODEL.getShutter(1, 1), ShutterState.OPEN);
    // (1, 1) and (columns, rows) are the two corners, so indexing is exercised at both ends; the
    // other two shutters cover the stuck states.
    lConfig.setShutterState(MODEL.getShutter(MODEL.getColumns(), MODEL.getRows()), ShutterState.OPEN);
    lConfig.setShutterState(MODEL.getShutter(200, 400), ShutterState.STUCK_CLOSED);
    lConfig.setShutterState(MODEL.getShutter(17, 3), ShutterState.STUCK_OPEN);
    File lFile = fDir.resolve("mask.csv").toFile();

    ConfigurationIO.exportConfiguration(lConfig, lFile, MODEL);
    ModifiableConfiguration lRead = ConfigurationIO.importConfiguration(lFile, MODEL);

    assertEquals("mask A", lRead.getName());
    // The whole configuration must come back equal, not only the open shutters.
    assertEquals(lConfig, lRead);
    assertEquals(ShutterState.STUCK_OPEN, lRead.getShutterState(MODEL.getShutter(17, 3)));

    List<String> lLines = Files.readAllLines(lFile.toPath());
    // Writing back all lines but the last leaves the file one line short, and import throws rather
    // than returning a partial configuration.
    Files.write(lFile.toPath(), lLines.subList(0, lLines.size() - 1));
    assertThrows(IOException.class, () -> ConfigurationIO.importConfiguration(lFile, MODEL));
  }

  /** A plan with its specification survives JSON export and import; a plan of an unloaded catalog is refused. */
  @Test
  void planJsonRoundTrip() throws IOException {
    TestCatalog lCatalog = new TestCatalog("cat", null, List.of(
        new Source(1, "one", 10, new Coords(Angle.degrees(53.1), Angle.degrees(-27.8)), List.of()),
        new Source(2, "two", 5, new Coords(Angle.degrees(53.101), Angle.degrees(-27.801)), List.of()),
        new Source(3, "three", 1, new Coords(Angle.degrees(53.102), Angle.degrees(-27.802)), List.of())));
    // primaries holds sources 1 and 2 and names cat as its parent, so it is not top level.
    TestCatalog lPrimaries = new TestCatalog("primaries", lCatalog, lCatalog.getSources().subList(0, 2));

    PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> lSpec = new PlannerSpecification<>();
    lSpec.setPlanName("plan 1");
    lSpec.setPlanAngle(Angle.degrees(42.5));
    // Catalogs are referred to by name here, matching the TestCatalog names cat and primaries.
    lSpec.setCandidates(new CandidateSpecification("cat", "primaries", null, null));
    MaskingSpecification lMasking = new MaskingSpecification(true, false, false, false, true, false);
    lMasking.setPrimaryMask(new MaskSpecification("m", "A:5:9"));
    lSpec.setMaskingSpecification(lMasking);
    lSpec.setWavelengthRangeSpecification(new WavelengthRangeSpecification(new boolean[] {true, false, false, false, false, false, true, false, false, false}));
    lSpec.setSlitSpecification(new SlitletSpecification<>(MSA_SLITLET.THREE_SHUTTER, SWEETSPOT_THROUGHPUT.PERCENT_50));
    lSpec.setPointingSpecification(new PointingSpecification(PointingSpecification.PointingMode.GRID_SEARCH, 3, true,
        PointingSpecification.DitherType.FIXED, List.of(new MsaShutterOffset(0, 0), new MsaShutterOffset(5, -1)), List.of(), false, 1, true, null));
    lSpec.setGratingSpecification(new GratingSpecification(false, List.of(GratingFilter.G140M_F100LP, GratingFilter.PRISM_CLEAR), null));
    lSpec.setSearchGridSpecification(new SearchGridSpecification(30.0, new Coords(Angle.degrees(53.1), Angle.degrees(-27.8)), 120.0, 90.0));
    lSpec.setSearchParameters(new SearchParametersSpecification(true, false, 10, 1.0, MsaShutterOffsetMap.GRATINGS, 2, false, null));

    ModifiableConfiguration lShutters = new ArrayConfiguration("config 1", MODEL.shutterCount());
    lShutters.setShutterState(MODEL.getShutter(100, 100), ShutterState.OPEN);
    // The first source set, holding source 1, is what getDrivers returns after the plan is read
    // back.
    PlannedConfiguration lConfig = new PlannedConfiguration(lShutters, Set.of(lCatalog.getSource(1)), Set.of(lCatalog.getSource(3)),
        new MsaShutterConflictModel());
    for (String lName : List.of("e1", "e2")) {
      PlannedExposure lExp = new PlannedExposure();
      lExp.setName(lName);
      lExp.setPointingAndOrient(new PointingAndOrient(new MsaCoords(191160.0, -100080.5), Angle.degrees(42.5)));
      lExp.setGratingFilter(GratingFilter.G140M_F100LP);
      lExp.setTargetSet(Set.of(lCatalog.getSource(1), lCatalog.getSource(3)));
      lConfig.addExposure(lExp);
    }
    Plan lPlan = new Plan();
    lPlan.setName("plan 1");
    lPlan.setApa(Angle.degrees(42.5));
    lPlan.setScore(10.0);
    lPlan.setCatalog(lPrimaries);
    lPlan.setPlannerSpecification(lSpec);
    lPlan.addConfig(lConfig);

    File lFile = fDir.resolve("plan.json").toFile();
    // try-with-resources closes the stream, so the file is complete before it is read.
    try (FileOutputStream lOut = new FileOutputStream(lFile)) {
      PlanIO.exportPlanJson(lPlan, lOut);
    }
    // Import needs the model, the catalogs a plan may refer to, and the classes used to rebuild
    // the typed offsets, grating filters, slitlets and sweet spots.
    Plan lRead = PlanIO.importPlan(lFile, MODEL, List.of(lPrimaries), MsaShutterOffset.class, GratingFilter.class,
        MSA_SLITLET.class, SWEETSPOT_THROUGHPUT.class);

    assertEquals(lPlan.getDescription(), lRead.getDescription());
    // == shows the plan's catalog resolves to the very instance passed in, not a new one.
    assertTrue(lRead.getCatalog() == lPrimaries && lRead.getConfigs().get(0).getShutterConfig().equals(lShutters));
    assertEquals(Set.of(lCatalog.getSource(1)), lRead.getDrivers());
    assertEquals(SWEETSPOT_THROUGHPUT.PERCENT_50, lRead.getPlannerSpecification().getSlitSpecification().getSweetSpot());
    // Exporting both plans and comparing the text covers every serialized field, beyond those
    // asserted one by one.
    assertEquals(json(lPlan), json(lRead));
    // Grating filters are written in their slash form, such as G140M/F100LP.
    assertTrue(specJson(lSpec).contains("\"G140M/F100LP\""));

    // Only a catalog named other is offered, so the plan's catalog primaries cannot be resolved.
    TestCatalog lOther = new TestCatalog("other", null, List.of());
    assertThrows(IOException.class, () -> PlanIO.importPlan(lFile, MODEL, List.of(lOther), MsaShutterOffset.class, GratingFilter.class,
        MSA_SLITLET.class, SWEETSPOT_THROUGHPUT.class));
  }

  /**
   * Exports into memory so two plans can be compared as strings; toString decodes with the
   * platform charset.
   */
  private static String json(Plan iPlan) {
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    PlanIO.exportPlanJson(iPlan, lOut);
    return lOut.toString();
  }

  private static String specJson(PlannerSpecification<?, ?> iSpec) {
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    // Serializes the specification alone, without a plan.
    new PlannerSpecificationSerializer(iSpec).plannerSpecification(lOut);
    return lOut.toString();
  }

  /**
   * Record accessors take the component names, so getName and getSources double as the
   * SourceCatalog methods; a null parent marks a top-level catalog.
   */
  private record TestCatalog(String getName, TestCatalog fParent, List<Source> getSources) implements SourceCatalog {
    @Override
    public SourceCatalog getCatalog() {
      // A child catalog reports its parent; a top-level one reports itself.
      return fParent == null ? this : fParent;
    }

    @Override
    public Set<? extends Source> getCandidates() {
      // Every source is a candidate; Set.copyOf drops duplicates and throws on a null element.
      return Set.copyOf(getSources);
    }

    @Override
    public Source getSource(int iId) {
      // Linear search by id, returning null when no source matches.
      return getSources.stream().filter(s -> s.getId() == iId).findFirst().orElse(null);
    }

    @Override
    public Coords getReferencePointing() {
      // Returns the first source's position; an empty catalog such as other would throw here.
      return getSources.get(0).position();
    }

    @Override
    public boolean isTopLevelCatalog() {
      return fParent == null;
    }
  }
}
