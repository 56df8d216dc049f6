/*
 * Converts a PlannerSpecification to a JSON object and back. toJson writes every section under a
 * fixed key, as JSON null when the section is missing, and fromJson reads the same keys and skips
 * null sections. The small helpers at the end keep the two sides symmetric: add picks the JSON
 * type of a value, and get maps absent or null keys to Java null. Values that JSON can't hold
 * directly, such as enums, grating/filters and dither offsets, are written by name or as arrays
 * and rebuilt through the classes the caller passes in.
 */
package edu.belsavel.libmpt.io.planner.specification;

import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterOffset;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.MaskSpecification;
import edu.belsavel.libmpt.planner.specification.MaskingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.libmpt.planner.specification.WavelengthRangeSpecification;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.stream.JsonGenerator;

/**
 * Writes a planner specification as JSON, and reads it back. Angles are in degrees, coordinates
 * are [RA, Dec] in degrees, enums by name, grating/filters by their PRD key (toString).
 */
public class PlannerSpecificationSerializer {

  /**
   * Only the writing side uses this; reading is static and builds a new specification.
   */
  private final PlannerSpecification<?, ?> fSpec;

  public PlannerSpecificationSerializer(PlannerSpecification<?, ?> iSpec) {
    fSpec = iSpec;
  }

  /** Writes the specification, pretty printed, to the stream (left open). */
  public void plannerSpecification(OutputStream iStream) {
    JsonWriter lWriter = Json.createWriterFactory(Map.of(JsonGenerator.PRETTY_PRINTING, true)).createWriter(iStream);
    lWriter.writeObject(toJson());
  }

  public JsonObject toJson() {
    JsonObjectBuilder b = Json.createObjectBuilder();
    add(b, "planName", fSpec.getPlanName());
    // Angles are written in degrees; a null angle goes out as JSON null through add.
    add(b, "planAngle", fSpec.getPlanAngle() == null ? null : fSpec.getPlanAngle().inDegrees());
    CandidateSpecification c = fSpec.getCandidates();
    // Every section key is always written, so readers see null rather than a missing key; fromJson
    // relies on this for wavelengthRanges and slitSearch.
    b.add("candidates", c == null ? JsonValue.NULL : obj(o -> {
      add(o, "catalog", c.getCatalog());
      add(o, "primaries", c.getPrimaries());
      add(o, "fillers", c.getFillers());
      add(o, "slitSources", c.getSlitSources());
    }));
    MaskingSpecification m = fSpec.getMaskingSpecification();
    b.add("masking", m == null ? JsonValue.NULL : obj(o -> {
      // The primary and filler masks are nested objects written by mask, or null.
      o.add("primaryMask", mask(m.getPrimaryMask()));
      o.add("fillerMask", mask(m.getFillerMask()));
      // The six flags are written as plain booleans and read back with getBoolean, which throws
      // when a flag is absent.
      o.add("noGapPrimary", m.getNoGapPrimary());
      o.add("noRedCutoffPrimary", m.getNoRedCutoffPrimary());
      o.add("noBlueCutoffPrimary", m.getNoBlueCutoffPrimary());
      o.add("noGapFiller", m.getNoGapFiller());
      o.add("noRedCutoffFiller", m.getNoRedCutoffFiller());
      o.add("noBlueCutoffFiller", m.getNoBlueCutoffFiller());
    }));
    WavelengthRangeSpecification w = fSpec.getWavelengthRangeSpecification();
    if (w == null) {
      b.add("wavelengthRanges", JsonValue.NULL);
    } else {
      JsonArrayBuilder a = Json.createArrayBuilder();
      // The flags keep their positions: the i-th entry of the array becomes the i-th flag on
      // reading, so the length is preserved.
      for (boolean lFlag : w.getRanges()) {
        a.add(lFlag);
      }
      b.add("wavelengthRanges", a);
    }
    SlitletSpecification<?, ?> s = fSpec.getSlitSpecification();
    b.add("slitlet", s == null ? JsonValue.NULL : obj(o -> {
      // Slitlet and sweet spot are written by enum name and come back through Enum.valueOf on the
      // caller's enum classes, so a renamed constant fails to read.
      add(o, "slitlet", name(s.getSlitlet()));
      add(o, "sweetSpot", name(s.getSweetSpot()));
    }));
    PointingSpecification p = fSpec.getPointingSpecification();
    b.add("pointing", p == null ? JsonValue.NULL : obj(o -> {
      add(o, "mode", name(p.getPointingMode()));
      o.add("numberOfNods", p.getNumberOfNods());
      o.add("shouldNod", p.getShouldNod());
      add(o, "ditherType", name(p.getDitherType()));
      JsonArrayBuilder lOffsets = Json.createArrayBuilder();
      // Each dither offset becomes [dispersion, spatial]; for example, an offset of 2 columns and
      // -1 row is written as [2,-1].
      p.getFixedDitherOffsets().forEach(d -> lOffsets.add(Json.createArrayBuilder().add(d.getDispersionOffset()).add(d.getSpatialOffset())));
      o.add("fixedDitherOffsets", lOffsets);
      JsonArrayBuilder lPointings = Json.createArrayBuilder();
      p.getFixedPointings().forEach(lCoords -> lPointings.add(coords(lCoords)));
      o.add("fixedPointings", lPointings);
      o.add("partiallyCompletedPrimaries", p.isPartiallyCompletedPrimaries());
      // The minimum dither point counts can be null and go through add, unlike the booleans beside
      // them.
      add(o, "minPrimaryDitherPoints", p.getMinPrimaryDitherPoints());
      o.add("partiallyCompletedFillers", p.isPartiallyCompletedFillers());
      add(o, "minFillerDitherPoints", p.getMinFillerDitherPoints());
    }));
    GratingSpecification g = fSpec.getGratingSpecification();
    b.add("gratings", g == null ? JsonValue.NULL : obj(o -> {
      o.add("allowContamination", g.getAllowContamination());
      JsonArrayBuilder lGratings = Json.createArrayBuilder();
      // Grating/filters are written by toString, the key that gratingFilter later matches against
      // the enum constants.
      g.getGratings().forEach(gf -> lGratings.add(gf.toString()));
      o.add("gratingFilters", lGratings);
      add(o, "multiplexLimit", g.getMultiplexLimit());
    }));
    SearchGridSpecification sg = fSpec.getSearchGridSpecification();
    b.add("searchGrid", sg == null ? JsonValue.NULL : obj(o -> {
      add(o, "stepSize", sg.getSearchStepSize());
      // The center is a [RA, Dec] pair in degrees, or null when it is not set.
      o.add("center", sg.getSearchAreaCenter() == null ? JsonValue.NULL : coords(sg.getSearchAreaCenter()));
      add(o, "height", sg.getSearchAreaHeight());
      add(o, "width", sg.getSearchAreaWidth());
    }));
    SlitSearchSpecification ss = fSpec.getSlitSearchSpecification();
    if (ss == null) {
      b.add("slitSearch", JsonValue.NULL);
    } else {
      JsonArrayBuilder a = Json.createArrayBuilder();
      // Each slit search pair becomes one object holding its source id, optional coordinates and
      // slit name, in list order.
      ss.getSlitSourcePairs().forEach(pair -> a.add(obj(o -> {
        o.add("sourceId", pair.getSourceId());
        o.add("coords", pair.getCoords() == null ? JsonValue.NULL : coords(pair.getCoords()));
        add(o, "slit", pair.getSlit());
      })));
      b.add("slitSearch", a);
    }
    SearchParametersSpecification sp = fSpec.getSearchParameters();
    b.add("searchParameters", sp == null ? JsonValue.NULL : obj(o -> {
      add(o, "useWeights", sp.getUseWeights());
      add(o, "enableMonteCarlo", sp.getEnableMonteCarlo());
      add(o, "monteCarloShuffles", sp.getMonteCarloShuffles());
      add(o, "spectralOverlapThreshold", sp.getSpectralOverlapThreshold());
      // The overlap map is stored by enum name and rebuilt with MsaShutterOffsetMap.valueOf.
      add(o, "spectralOverlapShutterOffsetMap", name(sp.getSpectralOverlapShutterOffsetMap()));
      add(o, "numberOfConfigurations", sp.getNumberOfConfigurations());
      add(o, "ignoreStuckOpen", sp.getIgnoreStuckOpen());
      add(o, "allowMultiSourceShutters", sp.getAllowMultiSourceShutters());
    }));
    return b.build();
  }

  /**
   * Reads what toJson wrote. The classes say how to rebuild dither offsets (a constructor of two
   * ints: dispersion, spatial), grating/filters, slitlets and sweet spots.
   */
  public static <S extends Enum<S>, T extends Enum<T>> PlannerSpecification<S, T> fromJson(JsonObject iJson,
      Class<? extends ShutterOffset> iOffsetClass, Class<? extends GratingFilter> iGratingFilterClass, Class<S> iSlitletClass,
      Class<T> iSweetSpotClass) {
    PlannerSpecification<S, T> lSpec = new PlannerSpecification<>();
    lSpec.setPlanName(string(iJson, "planName"));
    // Optional scalars are read through get, so an absent key and a JSON null both give null.
    Double lAngle = number(iJson, "planAngle");
    lSpec.setPlanAngle(lAngle == null ? null : Angle.degrees(lAngle));
    JsonObject c = object(iJson, "candidates");
    if (c != null) {
      lSpec.setCandidates(new CandidateSpecification(string(c, "catalog"), string(c, "primaries"), string(c, "fillers"),
          string(c, "slitSources")));
    }
    JsonObject m = object(iJson, "masking");
    if (m != null) {
      MaskingSpecification lMasking = new MaskingSpecification(m.getBoolean("noGapPrimary"), m.getBoolean("noRedCutoffPrimary"),
          m.getBoolean("noBlueCutoffPrimary"), m.getBoolean("noGapFiller"), m.getBoolean("noRedCutoffFiller"),
          m.getBoolean("noBlueCutoffFiller"));
      lMasking.setPrimaryMask(mask(object(m, "primaryMask")));
      lMasking.setFillerMask(mask(object(m, "fillerMask")));
      lSpec.setMaskingSpecification(lMasking);
    }
    // isNull throws on an absent key, so wavelengthRanges must be present even when null; the same
    // holds for slitSearch below.
    if (!iJson.isNull("wavelengthRanges")) {
      JsonArray a = iJson.getJsonArray("wavelengthRanges");
      boolean[] lFlags = new boolean[a.size()];
      for (int i = 0; i < lFlags.length; i++) {
        lFlags[i] = a.getBoolean(i);
      }
      lSpec.setWavelengthRangeSpecification(new WavelengthRangeSpecification(lFlags));
    }
    JsonObject s = object(iJson, "slitlet");
    if (s != null) {
      // Both names are optional; a null one leaves that value null.
      lSpec.setSlitSpecification(new SlitletSpecification<>(enumValue(iSlitletClass, string(s, "slitlet")),
          enumValue(iSweetSpotClass, string(s, "sweetSpot"))));
    }
    JsonObject p = object(iJson, "pointing");
    if (p != null) {
      List<ShutterOffset> lOffsets = new ArrayList<>();
      // fixedDitherOffsets and fixedPointings are required arrays; getJsonArray gives null for a
      // missing one, and the read then fails.
      for (JsonArray lOffset : p.getJsonArray("fixedDitherOffsets").getValuesAs(JsonArray.class)) {
        lOffsets.add(newOffset(iOffsetClass, lOffset.getInt(0), lOffset.getInt(1)));
      }
      List<Coords> lPointings = new ArrayList<>();
      p.getJsonArray("fixedPointings").getValuesAs(JsonArray.class).forEach(a -> lPointings.add(coords(a)));
      // numberOfNods, shouldNod and the two partial-completion flags must be present, while the
      // minimum dither point counts may be null.
      lSpec.setPointingSpecification(new PointingSpecification(
          enumValue(PointingSpecification.PointingMode.class, string(p, "mode")),
          p.getInt("numberOfNods"),
          p.getBoolean("shouldNod"),
          enumValue(PointingSpecification.DitherType.class, string(p, "ditherType")),
          lOffsets,
          lPointings,
          p.getBoolean("partiallyCompletedPrimaries"),
          integer(p, "minPrimaryDitherPoints"),
          p.getBoolean("partiallyCompletedFillers"),
          integer(p, "minFillerDitherPoints")));
    }
    JsonObject g = object(iJson, "gratings");
    if (g != null) {
      List<GratingFilter> lGratings = new ArrayList<>();
      // Each grating/filter key is looked up by gratingFilter, so an unknown key throws
      // IllegalArgumentException.
      g.getJsonArray("gratingFilters").getValuesAs(JsonString.class).forEach(gf -> lGratings.add(gratingFilter(iGratingFilterClass, gf.getString())));
      lSpec.setGratingSpecification(new GratingSpecification(g.getBoolean("allowContamination"), lGratings, integer(g, "multiplexLimit")));
    }
    JsonObject sg = object(iJson, "searchGrid");
    if (sg != null) {
      // stepSize, height and width come back as Double, however they were written.
      lSpec.setSearchGridSpecification(new SearchGridSpecification(number(sg, "stepSize"),
          sg.isNull("center") ? null : coords(sg.getJsonArray("center")), number(sg, "height"), number(sg, "width")));
    }
    if (!iJson.isNull("slitSearch")) {
      List<SlitSearchSpecification.SlitSourcePair> lPairs = new ArrayList<>();
      for (JsonObject lPair : iJson.getJsonArray("slitSearch").getValuesAs(JsonObject.class)) {
        // sourceId is required; a missing one makes getInt throw.
        lPairs.add(new SlitSearchSpecification.SlitSourcePair(lPair.getInt("sourceId"),
            lPair.isNull("coords") ? null : coords(lPair.getJsonArray("coords")), string(lPair, "slit")));
      }
      lSpec.setSlitSearchSpecification(new SlitSearchSpecification(lPairs));
    }
    JsonObject sp = object(iJson, "searchParameters");
    if (sp != null) {
      // A null map name leaves the map unset; an unknown one makes valueOf throw.
      String lMap = string(sp, "spectralOverlapShutterOffsetMap");
      lSpec.setSearchParameters(new SearchParametersSpecification(bool(sp, "useWeights"), bool(sp, "enableMonteCarlo"),
          integer(sp, "monteCarloShuffles"), number(sp, "spectralOverlapThreshold"),
          lMap == null ? null : MsaShutterOffsetMap.valueOf(lMap), integer(sp, "numberOfConfigurations"),
          bool(sp, "ignoreStuckOpen"), bool(sp, "allowMultiSourceShutters")));
    }
    // Sections whose keys held null are not set by this method.
    return lSpec;
  }

  /** The constant of the grating/filter enum whose PRD key (toString) is iKey. */
  public static GratingFilter gratingFilter(Class<? extends GratingFilter> iClass, String iKey) {
    // getEnumConstants returns null for a class that isn't an enum, so iClass must be an enum; the
    // first constant whose toString equals the key wins.
    for (GratingFilter lConstant : iClass.getEnumConstants()) {
      if (lConstant.toString().equals(iKey)) {
        return lConstant;
      }
    }
    throw new IllegalArgumentException("Unknown grating/filter: " + iKey);
  }

  private static ShutterOffset newOffset(Class<? extends ShutterOffset> iClass, int iDispersion, int iSpatial) {
    try {
      // getConstructor finds only public constructors, so the offset class needs a public (int,
      // int) one; any reflective failure, including an exception thrown inside the constructor,
      // becomes an IllegalArgumentException.
      return iClass.getConstructor(int.class, int.class).newInstance(iDispersion, iSpatial);
    } catch (ReflectiveOperationException ex) {
      throw new IllegalArgumentException(iClass + " has no (int, int) constructor", ex);
    }
  }

  private static <E extends Enum<E>> E enumValue(Class<E> iClass, String iName) {
    // A null name gives null; an unknown name throws IllegalArgumentException from Enum.valueOf.
    return iName == null ? null : Enum.valueOf(iClass, iName);
  }

  private static JsonArray coords(Coords iCoords) {
    return Json.createArrayBuilder().add(iCoords.ra().inDegrees()).add(iCoords.dec().inDegrees()).build();
  }

  private static Coords coords(JsonArray iArray) {
    // The array must hold at least two numbers, RA then Dec, both in degrees.
    return new Coords(Angle.degrees(iArray.getJsonNumber(0).doubleValue()), Angle.degrees(iArray.getJsonNumber(1).doubleValue()));
  }

  private static JsonValue mask(MaskSpecification iMask) {
    return iMask == null ? JsonValue.NULL : obj(o -> {
      add(o, "name", iMask.getName());
      add(o, "mask", iMask.getMask());
    });
  }

  private static MaskSpecification mask(JsonObject iMask) {
    // A mask specification is a name and a mask string, either of which may be null.
    return iMask == null ? null : new MaskSpecification(string(iMask, "name"), string(iMask, "mask"));
  }

  private static String name(Object iValue) {
    // Enums are written by name(), so a custom toString doesn't change the stored key; other
    // values fall back to toString.
    return iValue == null ? null : iValue instanceof Enum<?> e ? e.name() : iValue.toString();
  }

  /**
   * Fills a fresh builder with the given code and builds it, so each section reads as one block.
   */
  private static JsonObject obj(java.util.function.Consumer<JsonObjectBuilder> iFiller) {
    JsonObjectBuilder lBuilder = Json.createObjectBuilder();
    iFiller.accept(lBuilder);
    return lBuilder.build();
  }

  private static void add(JsonObjectBuilder iBuilder, String iKey, Object iValue) {
    // The checks run in order: null, String, Boolean, Integer, then any other Number as a double,
    // so a Long 3 is written as 3.0; a value of any other type throws ClassCastException.
    if (iValue == null) {
      iBuilder.addNull(iKey);
    } else if (iValue instanceof String lString) {
      iBuilder.add(iKey, lString);
    } else if (iValue instanceof Boolean lBoolean) {
      iBuilder.add(iKey, lBoolean);
    } else if (iValue instanceof Integer lInt) {
      iBuilder.add(iKey, lInt);
    } else {
      iBuilder.add(iKey, ((Number) iValue).doubleValue());
    }
  }

  private static <V> V get(JsonObject iObject, String iKey, Function<JsonValue, V> iReader) {
    // Both checks are needed, because isNull alone throws when the key is absent.
    return iObject.containsKey(iKey) && !iObject.isNull(iKey) ? iReader.apply(iObject.get(iKey)) : null;
  }

  public static String string(JsonObject iObject, String iKey) {
    // A value that is not a JSON string makes the cast throw ClassCastException.
    return get(iObject, iKey, v -> ((JsonString) v).getString());
  }

  public static Double number(JsonObject iObject, String iKey) {
    return get(iObject, iKey, v -> ((JsonNumber) v).doubleValue());
  }

  private static Integer integer(JsonObject iObject, String iKey) {
    // intValue drops any fraction, so 2.7 reads as 2.
    return get(iObject, iKey, v -> ((JsonNumber) v).intValue());
  }

  private static Boolean bool(JsonObject iObject, String iKey) {
    // Only JSON true reads as true; any other non-null value, including a number or a string,
    // reads as false.
    return get(iObject, iKey, v -> v == JsonValue.TRUE);
  }

  private static JsonObject object(JsonObject iObject, String iKey) {
    // asJsonObject throws ClassCastException when the value is not an object.
    return get(iObject, iKey, JsonValue::asJsonObject);
  }
}
