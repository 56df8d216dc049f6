/*
 * Describes one exposure through setters: name, pointing with APA, grating/filter and target set.
 * Its configuration link is set only from within this package, by
 * PlannedConfiguration.addExposure. getContaminants uses that link and the pointing to find the
 * other catalog sources that land in the configuration's planned-open shutters. The metadata
 * object is created once per exposure, and the same instance is returned each time.
 */
package edu.belsavel.libmpt.plan;

import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One exposure of a planned configuration: a pointing, a grating/filter and the sources it
 * observes.
 */
public class PlannedExposure {

  private String fName;
  private PointingAndOrient fPointingAndOrient;
  private GratingFilter fGratingFilter;
  private Set<Source> fTargetSet = new LinkedHashSet<>();
  private PlannedConfiguration fConfig;
  private final ConfigurationMetaData fMetaData = new ConfigurationMetaData();

  public PlannedExposure() {
  }

  public String getName() {
    return fName;
  }

  public void setName(String iName) {
    fName = iName;
  }

  public PointingAndOrient getPointingAndOrient() {
    return fPointingAndOrient;
  }

  public void setPointingAndOrient(PointingAndOrient iPointingAndOrient) {
    fPointingAndOrient = iPointingAndOrient;
  }

  public GratingFilter getGratingFilter() {
    return fGratingFilter;
  }

  public void setGratingFilter(GratingFilter iGratingFilter) {
    fGratingFilter = iGratingFilter;
  }

  public Set<? extends Source> getTargetSet() {
    // Returns the internal set itself, not a view. A later setTargetSet replaces the set instead
    // of changing one a caller already holds.
    return fTargetSet;
  }

  public void setTargetSet(Set<? extends Source> iTargetSet) {
    // Copies into an insertion-ordered set, so duplicates collapse. A null argument throws
    // NullPointerException.
    fTargetSet = new LinkedHashSet<>(iTargetSet);
  }

  /** Sum of the weights of the target set. */
  public long getTargetSetWeight() {
    // An empty target set gives 0. Weights 3 and 5 give 8.
    return fTargetSet.stream().mapToLong(Source::getWeight).sum();
  }

  /**
   * The sources of iCatalog, other than the target set, in an open shutter of the configuration
   * at this exposure's pointing.
   */
  public Set<Source> getContaminants(SourceCatalog iCatalog) {
    MsaInstrumentModel lMsa = MsaInstrumentModel.getInstance();
    // Returns an empty set when no catalog is given, when the exposure has not been added to a
    // configuration, or when no pointing is set.
    if (iCatalog == null || fConfig == null || fPointingAndOrient == null) {
      return Set.of();
    }
    // Each source outside the target set is mapped from sky to MSA coordinates at this pointing
    // and APA. It counts only when it lands on a valid shutter that the configuration plans open.
    // Collectors.toSet gives no set order.
    return iCatalog.getSources().stream()
        .filter(s -> !fTargetSet.contains(s))
        .filter(s -> {
          MsaLocation lShutter = lMsa.getLocation(lMsa.skyToMsa(s.position(), fPointingAndOrient));
          return lShutter.isValid() && fConfig.getShutterConfig().getShutterState(lShutter).isPlannedOpen();
        })
        .collect(Collectors.toSet());
  }

  public PlannedConfiguration getConfig() {
    return fConfig;
  }

  /**
   * Package-private, so outside code cannot relink an exposure without going through addExposure.
   */
  void setConfig(PlannedConfiguration iConfig) {
    fConfig = iConfig;
  }

  public ConfigurationMetaData getMetaData() {
    return fMetaData;
  }

  @Override
  public String toString() {
    return fName;
  }
}
