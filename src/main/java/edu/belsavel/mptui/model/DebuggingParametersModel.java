/*
 * Holds two developer options: a directory for saving heatmaps and a flag for always using no
 * guide stars. In developer mode it checks that the directory can be written.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.DebuggingParametersFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaBooleanField;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.io.File;
import java.util.Optional;

/**
 * The debug parameters form provides options for saving off data for debugging purposes.
 */
public class DebuggingParametersModel extends MptUIModelImpl {

  static {
    FormFactory.registerFormBuilder(DebuggingParametersModel.class, new DebuggingParametersFormBuilder());
  }
  
  public static final String SAVE_HEATMAPS_TO = "Save Heatmap Directory";
  public static final String NO_GUIDE_STARS = "Always No Guide Stars";
  
  private final TinaCosiStringField fSaveHeatmapDirectory = new TinaCosiStringField(this, SAVE_HEATMAPS_TO, false);
  private final TinaBooleanField fNoGs = new TinaBooleanField(this, NO_GUIDE_STARS);
  
  public DebuggingParametersModel() {
    addProperty(fSaveHeatmapDirectory);
    addProperty(fNoGs);
    Cosi.completeInitialization(this, DebuggingParametersModel.class);
  }
  
  /**
   * Neither field depends on the context, so both context hooks leave the values as they are.
   */
  @Override
  public void updateOnNullContext() {
  }

  @Override
  public void updateFromContext(MptUIContext iContext) {
  }

  public boolean getNoGuideStars() {
    return fNoGs.getBooleanValue();
  }
  
  public String getSaveHeatmapDirectory() {
    return fSaveHeatmapDirectory.get();
  }

  @CosiConstraint
  private void cosiCheckHeatmapDirectory() {
    // Outside developer mode ensureDiagnostic is not called at all.
    if (SystemProperties.isDeveloperMode()) {
      // A null directory counts as fine. Otherwise the error is needed when File.canWrite is
      // false, which is also the case for a path that does not exist. For example, "/tmp/missing"
      // gives canWrite false, so isNeeded is true and the ERROR diagnostic is set on the field.
      boolean isNeeded = !Optional.ofNullable(getSaveHeatmapDirectory())
          .map(File::new)
          .map(File::canWrite)
          .orElse(true);
      DiagnosticManager
        .ensureDiagnostic(
            fSaveHeatmapDirectory,
            this,
            this,
            Severity.ERROR,
            "The given directory does not exist or is not writeable.",
            null,
            isNeeded);
    }
  }

}
