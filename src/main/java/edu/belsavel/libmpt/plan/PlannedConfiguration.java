/*
 * Groups one shutter configuration with its conflict model, its primary and filler sets, and its
 * ordered exposures. The constructor copies the two source sets into insertion-ordered sets, so
 * later changes to the caller's sets do not reach them. The shutter configuration and conflict
 * model are kept as given. addExposure is the only shown place that sets an exposure's
 * back-reference, which PlannedExposure.getContaminants needs.
 */
package edu.belsavel.libmpt.plan;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One shutter configuration of a plan: its open shutters, the primaries (drivers) and fillers it
 * serves, and its exposures.
 */
public class PlannedConfiguration {

  private final ModifiableConfiguration fShutterConfig;
  private final Set<Source> fDrivers;
  private final Set<Source> fFillers;
  private final MsaShutterConflictModel fConflicts;
  private final List<PlannedExposure> fExposures = new ArrayList<>();

  public PlannedConfiguration(ModifiableConfiguration iShutterConfig, Set<? extends Source> iDrivers, Set<? extends Source> iFillers,
      MsaShutterConflictModel iConflicts) {
    fShutterConfig = iShutterConfig;
    // The copies keep the caller's iteration order. A null set throws NullPointerException here.
    fDrivers = new LinkedHashSet<>(iDrivers);
    fFillers = new LinkedHashSet<>(iFillers);
    fConflicts = iConflicts;
  }

  /** Adds the exposure and makes this its configuration. */
  public void addExposure(PlannedExposure iExposure) {
    fExposures.add(iExposure);
    // The back-reference is set after the add. Adding one exposure to two configurations lists it
    // in both but leaves it pointing at the later one.
    iExposure.setConfig(this);
  }

  public List<PlannedExposure> getExposures() {
    return Collections.unmodifiableList(fExposures);
  }

  public Set<? extends Source> getDrivers() {
    // Read-only view of the internal copy, so callers cannot change the primaries.
    return Collections.unmodifiableSet(fDrivers);
  }

  public Set<? extends Source> getFillers() {
    return Collections.unmodifiableSet(fFillers);
  }

  public ModifiableConfiguration getShutterConfig() {
    return fShutterConfig;
  }

  public MsaShutterConflictModel getShutterConflictModel() {
    return fConflicts;
  }
}
