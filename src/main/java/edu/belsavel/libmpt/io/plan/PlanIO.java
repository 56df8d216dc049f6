/*
 * Turns plans into pretty-printed JSON and back. toJson writes a plan's fields, its planner
 * specification through PlannerSpecificationSerializer, and each configuration with its shutter
 * states, source ids and exposures. readPlan reverses this: it first resolves the catalog among
 * the loaded candidate sets, then rebuilds the configurations and looks up every source id in that
 * catalog's top-level catalog. Reading needs the instrument model to size and index shutter
 * arrays, and the caller's classes to rebuild offsets, grating/filters and enums. Both import
 * methods report every failure as an IOException.
 */
package edu.belsavel.libmpt.io.plan;

import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.libmpt.io.planner.specification.PlannerSpecificationSerializer;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.util.angle.Angle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

/**
 * Writes plans as JSON and reads them back. Sources are written by id and found again in the
 * plan's catalog; shutter configurations list the shutters that are not CLOSED.
 */
public final class PlanIO {

  private PlanIO() {
  }

  public static void exportPlanJson(Plan iPlan, OutputStream iStream) {
    write(toJson(iPlan), iStream);
  }

  /** Writes the plans as a JSON array of what exportPlanJson writes for each. */
  public static void exportPlansJson(List<Plan> iPlans, OutputStream iStream) {
    JsonArrayBuilder lPlans = Json.createArrayBuilder();
    // Each plan is converted on its own, so the array holds full plan objects in list order.
    iPlans.forEach(p -> lPlans.add(toJson(p)));
    write(lPlans.build(), iStream);
  }

  private static void write(JsonValue iJson, OutputStream iStream) {
    // The writer is never closed, so the caller's stream stays open after writing.
    Json.createWriterFactory(Map.of(JsonGenerator.PRETTY_PRINTING, true)).createWriter(iStream).write(iJson);
  }

  private static JsonObject toJson(Plan iPlan) {
    JsonObjectBuilder b = Json.createObjectBuilder();
    putString(b, "name", iPlan.getName());
    b.add("score", iPlan.getScore());
    // A missing APA is written as JSON null, which readPlan turns back into a null angle.
    if (iPlan.getApa() == null) {
      b.addNull("apa");
    } else {
      b.add("apa", iPlan.getApa().inDegrees());
    }
    putString(b, "catalog", iPlan.getCatalog() == null ? null : iPlan.getCatalog().getName());
    // topLevelCatalog is kept so findCatalog can tell apart candidate sets with the same name in
    // different catalogs.
    putString(b, "topLevelCatalog", iPlan.findCatalog() == null ? null : iPlan.findCatalog().getName());
    putString(b, "timingInfo", iPlan.getTimingInfo());
    b.add("plannerSpecification", iPlan.getPlannerSpecification() == null ? JsonValue.NULL
        : new PlannerSpecificationSerializer(iPlan.getPlannerSpecification()).toJson());
    JsonArrayBuilder lConfigs = Json.createArrayBuilder();
    for (PlannedConfiguration lConfig : iPlan.getConfigs()) {
      JsonObjectBuilder c = Json.createObjectBuilder();
      ModifiableConfiguration lShutters = lConfig.getShutterConfig();
      putString(c, "name", lShutters.getName());
      c.add("shutterCount", lShutters.shutters().shutterCount());
      JsonArrayBuilder lStates = Json.createArrayBuilder();
      for (int i = 0; i < lShutters.shutters().shutterCount(); i++) {
        final int lIndex = i;
        ShutterState lState = lShutters.getShutterState(() -> lIndex);
        // Only shutters that are not CLOSED are written, as [index, code] pairs; readPlan starts
        // from an all-CLOSED configuration, so the rest come back CLOSED. For example, shutter 7
        // OPEN and shutter 12 STUCK_CLOSED are written as [[7,"1"],[12,"x"]].
        if (lState != ShutterState.CLOSED) {
          lStates.add(Json.createArrayBuilder().add(i).add(lState.getCode()));
        }
      }
      c.add("shutters", lStates);
      c.add("drivers", ids(lConfig.getDrivers()));
      c.add("fillers", ids(lConfig.getFillers()));
      JsonArrayBuilder lExposures = Json.createArrayBuilder();
      for (PlannedExposure lExp : lConfig.getExposures()) {
        JsonObjectBuilder e = Json.createObjectBuilder();
        putString(e, "name", lExp.getName());
        PointingAndOrient lPointing = lExp.getPointingAndOrient();
        // Exposure RA and Dec are written as the pointing's ra() and dec(); readPlan passes them
        // to the MsaCoords constructor, which takes arcseconds, while the APA is in degrees.
        e.add("ra", lPointing.getPointing().ra());
        e.add("dec", lPointing.getPointing().dec());
        e.add("apa", lPointing.getApa().inDegrees());
        putString(e, "gratingFilter", lExp.getGratingFilter() == null ? null : lExp.getGratingFilter().toString());
        e.add("targets", ids(lExp.getTargetSet()));
        lExposures.add(e);
      }
      c.add("exposures", lExposures);
      lConfigs.add(c);
    }
    b.add("configurations", lConfigs);
    return b.build();
  }

  /**
   * Reads a plan written by exportPlanJson. Its catalog is looked up among iCandidateSets by name
   * (a candidate set, or the top-level catalog of one); a missing catalog or source, or a file
   * that is not such JSON, gives an IOException. The classes rebuild the planner specification.
   */
  public static <S extends Enum<S>, T extends Enum<T>> Plan importPlan(File iFile, InstrumentModel iModel,
      List<? extends SourceCatalog> iCandidateSets, Class<? extends ShutterOffset> iOffsetClass,
      Class<? extends GratingFilter> iGratingFilterClass, Class<S> iSlitletClass, Class<T> iSweetSpotClass) throws IOException {
    JsonObject lJson;
    // Only parsing errors are caught here; a missing or unreadable file throws its own IOException
    // unchanged.
    try (InputStream lStream = Files.newInputStream(iFile.toPath()); JsonReader lReader = Json.createReader(lStream)) {
      lJson = lReader.readObject();
    } catch (JsonException | ClassCastException ex) {
      throw new IOException(iFile + " is not a plan: " + ex.getMessage(), ex);
    }
    try {
      // Runtime failures while rebuilding, such as a missing key or an unknown shutter code or
      // enum name, are wrapped with the file name; the IOExceptions from findCatalog and sources
      // pass through without it.
      return readPlan(lJson, iModel, iCandidateSets, iOffsetClass, iGratingFilterClass, iSlitletClass, iSweetSpotClass);
    } catch (RuntimeException ex) {
      throw new IOException(iFile + ": " + ex.getMessage(), ex);
    }
  }

  /**
   * Reads the plans written by exportPlansJson, as importPlan reads each; a plan that can't be
   * read gives an IOException.
   */
  public static <S extends Enum<S>, T extends Enum<T>> List<Plan> importPlans(InputStream iStream, InstrumentModel iModel,
      List<? extends SourceCatalog> iCandidateSets, Class<? extends ShutterOffset> iOffsetClass,
      Class<? extends GratingFilter> iGratingFilterClass, Class<S> iSlitletClass, Class<T> iSweetSpotClass) throws IOException {
    List<Plan> lPlans = new ArrayList<>();
    // Closing the JsonReader also closes the caller's stream. One plan that fails stops the whole
    // read, and nothing is returned.
    try (JsonReader lReader = Json.createReader(iStream)) {
      for (JsonObject lPlan : lReader.readArray().getValuesAs(JsonObject.class)) {
        lPlans.add(readPlan(lPlan, iModel, iCandidateSets, iOffsetClass, iGratingFilterClass, iSlitletClass, iSweetSpotClass));
      }
    } catch (JsonException | ClassCastException ex) {
      // ClassCastException is caught first, so a wrongly typed value inside any plan is also
      // reported as "No plans"; other runtime failures keep only their own message.
      throw new IOException("No plans: " + ex.getMessage(), ex);
    } catch (RuntimeException ex) {
      throw new IOException(ex.getMessage(), ex);
    }
    return lPlans;
  }

  private static <S extends Enum<S>, T extends Enum<T>> Plan readPlan(JsonObject iJson, InstrumentModel iModel,
      List<? extends SourceCatalog> iCandidateSets, Class<? extends ShutterOffset> iOffsetClass,
      Class<? extends GratingFilter> iGratingFilterClass, Class<S> iSlitletClass, Class<T> iSweetSpotClass) throws IOException {
    Plan lPlan = new Plan();
    lPlan.setName(PlannerSpecificationSerializer.string(iJson, "name"));
    lPlan.setScore(iJson.getJsonNumber("score").doubleValue());
    Double lApa = PlannerSpecificationSerializer.number(iJson, "apa");
    lPlan.setApa(lApa == null ? null : Angle.degrees(lApa));
    lPlan.setTimingInfo(PlannerSpecificationSerializer.string(iJson, "timingInfo"));
    // The catalog is resolved before the configurations because every driver, filler and target id
    // is looked up through it.
    SourceCatalog lCatalog = findCatalog(iCandidateSets, PlannerSpecificationSerializer.string(iJson, "catalog"),
        PlannerSpecificationSerializer.string(iJson, "topLevelCatalog"));
    lPlan.setCatalog(lCatalog);
    // isNull throws when the key is absent, so the plannerSpecification key must exist even when
    // its value is null.
    if (!iJson.isNull("plannerSpecification")) {
      lPlan.setPlannerSpecification(PlannerSpecificationSerializer.fromJson(iJson.getJsonObject("plannerSpecification"),
          iOffsetClass, iGratingFilterClass, iSlitletClass, iSweetSpotClass));
    }
    // Source ids are always resolved in the top-level catalog, whichever candidate set the plan
    // names; with no catalog, any id fails in sources.
    SourceCatalog lSources = lCatalog == null ? null : lCatalog.getCatalog();
    for (JsonObject c : iJson.getJsonArray("configurations").getValuesAs(JsonObject.class)) {
      // Each configuration is sized from the model, not from the written shutterCount, and starts
      // all CLOSED.
      ModifiableConfiguration lShutters = new ArrayConfiguration(PlannerSpecificationSerializer.string(c, "name"), iModel.shutterCount());
      for (JsonArray lState : c.getJsonArray("shutters").getValuesAs(JsonArray.class)) {
        lShutters.setShutterState(iModel.getShutter(lState.getInt(0)), ShutterState.fromCode(lState.getString(1)));
      }
      PlannedConfiguration lConfig = new PlannedConfiguration(lShutters, sources(lSources, c.getJsonArray("drivers")),
          sources(lSources, c.getJsonArray("fillers")), new MsaShutterConflictModel());
      for (JsonObject e : c.getJsonArray("exposures").getValuesAs(JsonObject.class)) {
        PlannedExposure lExp = new PlannedExposure();
        lExp.setName(PlannerSpecificationSerializer.string(e, "name"));
        lExp.setPointingAndOrient(new PointingAndOrient(new MsaCoords(e.getJsonNumber("ra").doubleValue(), e.getJsonNumber("dec").doubleValue()),
            Angle.degrees(e.getJsonNumber("apa").doubleValue())));
        String lGratingFilter = PlannerSpecificationSerializer.string(e, "gratingFilter");
        lExp.setGratingFilter(lGratingFilter == null ? null : PlannerSpecificationSerializer.gratingFilter(iGratingFilterClass, lGratingFilter));
        lExp.setTargetSet(sources(lSources, e.getJsonArray("targets")));
        lConfig.addExposure(lExp);
      }
      lPlan.addConfig(lConfig);
    }
    return lPlan;
  }

  private static SourceCatalog findCatalog(List<? extends SourceCatalog> iCandidateSets, String iName, String iTopLevelName) throws IOException {
    // A plan saved without a catalog reads back with none, rather than failing.
    if (iName == null) {
      return null;
    }
    // The first pass wants a candidate set whose own name and top-level catalog name both match;
    // for example, catalog "bright" under top level "field1" only matches a set named "bright"
    // whose catalog is "field1".
    for (SourceCatalog lSet : iCandidateSets) {
      if (lSet.getName().equals(iName) && lSet.getCatalog().getName().equals(iTopLevelName)) {
        return lSet;
      }
    }
    // Failing that, the name is taken as a top-level catalog's name and that catalog is returned,
    // which covers plans made on a whole catalog.
    for (SourceCatalog lSet : iCandidateSets) {
      if (lSet.getCatalog().getName().equals(iName)) {
        return lSet.getCatalog();
      }
    }
    throw new IOException("Catalog " + iName + " is not loaded");
  }

  private static Set<Source> sources(SourceCatalog iCatalog, JsonArray iIds) throws IOException {
    // LinkedHashSet keeps the written id order and drops repeats.
    Set<Source> lSources = new LinkedHashSet<>();
    for (JsonNumber lId : iIds.getValuesAs(JsonNumber.class)) {
      // Ids are read with intValue, and a null catalog is treated like an unknown id.
      Source lSource = iCatalog == null ? null : iCatalog.getSource(lId.intValue());
      if (lSource == null) {
        throw new IOException("Source " + lId + " is not in catalog " + (iCatalog == null ? null : iCatalog.getName()));
      }
      lSources.add(lSource);
    }
    return lSources;
  }

  private static JsonArrayBuilder ids(Collection<? extends Source> iSources) {
    JsonArrayBuilder lIds = Json.createArrayBuilder();
    // Sources are written by id only; their names and positions come from the catalog on reading.
    iSources.forEach(s -> lIds.add(s.getId()));
    return lIds;
  }

  private static void putString(JsonObjectBuilder iBuilder, String iKey, String iValue) {
    // Nulls are written as explicit JSON null so the key is present;
    // PlannerSpecificationSerializer.string reads either a null or an absent key as null.
    if (iValue == null) {
      iBuilder.addNull(iKey);
    } else {
      iBuilder.add(iKey, iValue);
    }
  }
}
