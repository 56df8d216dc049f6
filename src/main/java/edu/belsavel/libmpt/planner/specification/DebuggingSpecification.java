package edu.belsavel.libmpt.planner.specification;

/**
 * Developer options: where the planner saves its heat maps (null: not saved).
 */
public class DebuggingSpecification {

  private final String fSaveHeatmapDirectory;

  public DebuggingSpecification(String iSaveHeatmapDirectory) {
    fSaveHeatmapDirectory = iSaveHeatmapDirectory;
  }

  public String getSaveHeatmapDirectory() {
    return fSaveHeatmapDirectory;
  }
}
