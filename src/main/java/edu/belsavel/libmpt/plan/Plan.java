/*
 * Holds a planning result: metadata set through setters, plus an ordered list of configurations
 * that only grows through addConfig. Exposures, primaries and fillers are not stored. Each call to
 * getExposures, getDrivers or getFillers rebuilds them from the configurations, so the result
 * includes every configuration added up to that call. getDescription builds a text report from
 * these derived values. The static arePlansCompatible compares plans by the catalog that
 * findCatalog returns and by APA in degrees.
 */
package edu.belsavel.libmpt.plan;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.planner.NamedMsaObject;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.util.angle.Angle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The result of planning: configurations of open shutters, each with its exposures, all at one
 * aperture position angle on one catalog.
 */
public class Plan implements NamedMsaObject {

  private String fName;
  private double fScore;
  private Angle fApa;
  private SourceCatalog fCatalog;
  private PlannerSpecification<?, ?> fPlannerSpecification;
  /**
   * Starts as an empty string rather than null, so getTimingInfo has a value before any setter
   * runs.
   */
  private String fTimingInfo = "";
  /**
   * Final and appended to only through addConfig, so configuration order is insertion order and
   * the order every derived list follows.
   */
  private final List<PlannedConfiguration> fConfigs = new ArrayList<>();

  public Plan() {
  }

  @Override
  public String getName() {
    return fName;
  }

  public void setName(String iName) {
    fName = iName;
  }

  public double getScore() {
    return fScore;
  }

  public void setScore(double iScore) {
    fScore = iScore;
  }

  public Angle getApa() {
    return fApa;
  }

  public void setApa(Angle iApa) {
    fApa = iApa;
  }

  public SourceCatalog getCatalog() {
    return fCatalog;
  }

  public void setCatalog(SourceCatalog iCatalog) {
    fCatalog = iCatalog;
  }

  /** The top-level catalog of the plan's catalog, or null. */
  public SourceCatalog findCatalog() {
    return fCatalog == null ? null : fCatalog.getCatalog();
  }

  public PlannerSpecification<?, ?> getPlannerSpecification() {
    return fPlannerSpecification;
  }

  public void setPlannerSpecification(PlannerSpecification<?, ?> iPlannerSpecification) {
    fPlannerSpecification = iPlannerSpecification;
  }

  public String getTimingInfo() {
    return fTimingInfo;
  }

  public void setTimingInfo(String iTimingInfo) {
    fTimingInfo = iTimingInfo;
  }

  public void addConfig(PlannedConfiguration iConfig) {
    fConfigs.add(iConfig);
  }

  public List<PlannedConfiguration> getConfigs() {
    // A read-only view, not a copy, so a list fetched earlier still shows configurations added
    // later.
    return Collections.unmodifiableList(fConfigs);
  }

  public List<PlannedExposure> getExposures() {
    // Flattens in configuration order and then exposure order, into a new list. Stream.toList
    // makes that list unmodifiable.
    return fConfigs.stream().flatMap(c -> c.getExposures().stream()).toList();
  }

  /** The primaries of all configurations, each once. */
  public Set<Source> getDrivers() {
    Set<Source> lDrivers = new LinkedHashSet<>();
    // The LinkedHashSet keeps the first occurrence, so a source that drives several configurations
    // appears once, at the position of the first configuration that has it.
    fConfigs.forEach(c -> lDrivers.addAll(c.getDrivers()));
    return lDrivers;
  }

  /** The fillers of all configurations that are not also primaries, each once. */
  public Set<Source> getFillers() {
    Set<Source> lFillers = new LinkedHashSet<>();
    fConfigs.forEach(c -> lFillers.addAll(c.getFillers()));
    // A filler in one configuration that is a primary in another counts only as a primary. For
    // example, configurations A (primary s1, filler s2) and B (primary s2, filler s3) give drivers
    // {s1, s2} and fillers {s3}.
    lFillers.removeAll(getDrivers());
    return lFillers;
  }

  /** A text summary of the plan, its configurations and exposures. */
  public String getDescription() {
    StringBuilder lText = new StringBuilder();
    lText.append("Plan: ").append(fName).append('\n');
    // A missing catalog prints as an empty name, but a null name or APA is appended as the text
    // "null".
    lText.append("Catalog: ").append(fCatalog == null ? "" : fCatalog.getName()).append('\n');
    lText.append("APA: ").append(fApa).append('\n');
    lText.append("Score: ").append(fScore).append('\n');
    // Totals are deduplicated, while the per-configuration counts below are raw. In the A/B
    // example, each configuration shows 1 filler but the total is 1, not 2.
    lText.append("Configurations: ").append(fConfigs.size()).append(", exposures: ").append(getExposures().size())
        .append(", primaries: ").append(getDrivers().size()).append(", fillers: ").append(getFillers().size()).append('\n');
    int lConfigNumber = 1;
    for (PlannedConfiguration lConfig : fConfigs) {
      lText.append("  Configuration ").append(lConfigNumber++).append(": ").append(lConfig.getDrivers().size()).append(" primaries, ")
          .append(lConfig.getFillers().size()).append(" fillers\n");
      for (PlannedExposure lExp : lConfig.getExposures()) {
        lText.append("    ").append(lExp.getName()).append(": ").append(lExp.getPointingAndOrient()).append(", ")
            .append(lExp.getGratingFilter()).append(", ").append(lExp.getTargetSet().size()).append(" targets\n");
      }
    }
    lText.append('\n');
    return lText.toString();
  }

  /**
   * Plans go into one observation together when they share their top-level catalog and APA.
   */
  public static boolean arePlansCompatible(List<Plan> iPlans) {
    // An empty list, or a list of one plan, gives true because zero or one distinct value passes.
    // A null catalog or null APA counts as its own distinct value. APAs are compared by their
    // value in degrees, so two separate Angle objects at the same angle match.
    return iPlans.stream().map(Plan::findCatalog).distinct().count() <= 1
        && iPlans.stream().map(Plan::getApa).map(a -> a == null ? null : a.inDegrees()).distinct().count() <= 1;
  }

  @Override
  public String toString() {
    return Objects.toString(fName);
  }
}
