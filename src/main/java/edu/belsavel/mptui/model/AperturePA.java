package edu.belsavel.mptui.model;

import com.google.common.base.Preconditions;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.utilities.Either;
import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.mptui.view.AperturePaFormBuilder;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiAngleField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.StringUtils;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import org.jdom2.Element;

/**
 * Holds the planned aperture PA and derives theta from it, the pointing and the angle service. The
 * derivation usually runs on a background thread.
 */
public class AperturePA extends AbstractTinaDocumentElement {
    
  static {
    FormFactory.registerFormBuilder(AperturePA.class, new AperturePaFormBuilder<AperturePA>());
  }

  public static final String APERTURE_PA = "Aperture PA";
  public static final String PLANNED = "Planned";
  
  protected final CosiAngleField fPlannedApa = new CosiAngleField(this, APERTURE_PA, true, null, null, AngleUnits.DEGREES);
  private final CosiObject<Angle> fTheta = new CosiObject<Angle>(null) {{ setTest(EquivalenceTest.EQUALITY); }};
  private final CosiObject<Coords> fPointing = new CosiObject<>();
  private final CosiBoolean fComputing = CosiBoolean.make(false);
  private final CosiObject<AngleAvailabilityService> fAngleService = new CosiObject<>(AngleAvailabilityService.DISABLED);
  private final CosiBoolean fPcgError = new CosiBoolean(false);

  public AperturePA(AngleAvailabilityService iService) {
    // A null service is rejected here. DISABLED is only the default until this call replaces it.
    Preconditions.checkNotNull(iService);
    setAngleService(iService);
    
    addProperty(fPlannedApa);

    Cosi.completeInitialization(this, AperturePA.class);
  }

  /**
   * Determines whether the PlannedAperture PA is required or not.  If set to false, the field is
   * made non-editable as well.
   */
  public void setRequired(boolean iRequired) {
    fPlannedApa.setRequired(iRequired);
    fPlannedApa.setEditable(iRequired);
  }
  
  /**
   * @return the {@link CosiAngleField} whose value is the physical aperture PA of the MSA.
   */
  public CosiAngleField getPlannedApaField() {
    return fPlannedApa;
  }

  /**
   * @return the value of the Aperture PA.
   */
  public Optional<Angle> getAperturePA() {
    return Optional.ofNullable(fPlannedApa.get());
  }

  /**
   * @return the value of the Aperture PA as a serializatation string.
   */
  public String getAperturePaAsSerializationString() {
    return fPlannedApa.getValueAsSerializationString();
  }

  /**
   * @param iAperturePA a serialization string to use with the aperture PA.
   */
  public void setAperturePaFromSerializationString(String iAperturePA) {
    fPlannedApa.setValueFromSerializationString(iAperturePA);
  }

  /**
   * Sets the value of the Aperture PA.
   */
  public void setAperturePA(Angle iAperturePA) {
    fPlannedApa.set(iAperturePA);
  }

  /**
   * Sets the value of the theta, the VA, By the given value.
   */
  public void setTheta(Angle iTheta) {
    fTheta.set(iTheta);
  }
  
  /**
   * @return the value of theta, the aperture's VA.
   * This optional result will be empty if the PCG failed or is absent.
   */
  public Optional<Angle> getTheta() {
    return Optional.ofNullable(fTheta.get());    
  }

  /**
   * Sets the value of the pointing, as determined by the pointing setup element.
   */
  public void setPointing(Coords iCoords) {
    fPointing.set(iCoords);
  }
  
  /**
   * @return whether we are actively computing theta.
   */
  public boolean isComputing() {
    return fComputing.get();
  }
  
  public String getTypeName() {
    return null;
  }

  public Element getDomElement() {
    return null;
  }
  
  /**
   * @return the pointing for this aperture, or an empty optional if none.
   */
  private Optional<Coords> getPointing() {
    return Optional.ofNullable(fPointing.get());
  }
  
  @Override
  public String toString() {
    return APERTURE_PA;
  }
  
  /**
   * Also true while a computation is still pending and while no pointing is set, because theta
   * stays empty until a result arrives.
   */
  public boolean thetaFailed() {
    return getAperturePA().isPresent() && !getTheta().isPresent()
        && getAngleService().isEnabled();
  }
  
  @CosiConstraint
  protected void cosiPlannedApaEditable() {
    // This also sets editability, as setRequired does; whichever runs last decides.
    fPlannedApa.setEditable(!isComputing() && hasPointing());
  }
  
  protected boolean hasPointing() {
    return fPointing.get() != null;
  }

  @CosiConstraint
  private void cosiComputeTheta() {
    // When any of the three inputs is missing, theta keeps its previous value rather than being
    // cleared.
    if (getAperturePA().isPresent() && getPointing().isPresent() && getAngleService().isEnabled()) {
      if (AbstractTinaController.isBatchMode() && !SwingUtilities.isEventDispatchThread()) {
        // don't spawn a thread, because we are already in a background thread
        // This is very helpful for testing
        computeTheta();
      } else {
        // Set before submitting so the field is locked while the result is pending. It is cleared
        // on the EDT in the finally block below.
        fComputing.set(true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(this::computeTheta);
        executor.shutdown();
      }
    }
  }

  /**
   * Converts the aperture PA to a V3 PA, then asks the service for theta at the current pointing.
   */
  private void computeTheta() {
    try {
    getAperturePA()
      .map(apa -> MSA.getInstance().apaToV3pa(apa))
      .map(v3pa -> getAngleService().calculateTheta(getPointing().get(), v3pa))
      .ifPresent((Either<Angle, Exception> either) -> {
        // Cleared first so that a successful result removes an error left by an earlier run.
        fPcgError.set(false);
        try {
          // Theta is applied on the EDT. An exception thrown there reaches the catch below wrapped
          // by invokeAndWait, which sets fPcgError.
          SwingUtilities.invokeAndWait(
              () -> {
                try {
                  either.apply(
                      this::setTheta, 
                      (Exception exception) -> { 
                        // this will cause an exception on the EDT so that the fPcgError
                        // handler is notified properly.
                        setTheta(null);
                        throw new RuntimeException(exception);
                      });
                } finally {
                  // Runs on success or failure, so the field never stays locked after a result.
                  fComputing.set(false);                  
                }
              }
            );
        } catch (Exception e) {
          fPcgError.set(true);
          MessageLogger.getInstance().writeStackTrace(MessageLogger.ERROR, e);
        }
      });
    } catch (RuntimeException e) {
      SwingUtilities.invokeLater(() -> fComputing.set(false));
      MessageLogger.getInstance().writeStackTrace(MessageLogger.ERROR, e);
    }
  }
  
  /**
   * A service call that succeeds but yields a null angle leaves fPcgError false. thetaFailed then
   * reports it as missing suitability, not as a PCG failure.
   */
  @CosiConstraint(priority=20)
  private void cosiThetaFailed() {
    // add two diagnostics depending on whether it failed due to the PCG or the DV/A suitability constraint.
    DiagnosticManager.ensureDiagnostic(fPlannedApa, MptDiagnosticText.PCG_DVA_COMPUTATION_FAILED, "", Severity.ERROR, fPcgError.get() && thetaFailed());
    DiagnosticManager.ensureDiagnostic(fPlannedApa, MptDiagnosticText.APA_DOES_NOT_HAVE_SUITABILITY, "", Severity.ERROR, !fPcgError.get() && thetaFailed());
  }
  
  public void setAngleService(AngleAvailabilityService iService) {
    fAngleService.set(iService);
  }
  
  private AngleAvailabilityService getAngleService() {
    return fAngleService.get();
  }

  /**
   * @return the value of theta as a serializatation string.
   */
  public String getThetaAsSerializationString() {
    // Written as the Angle's toString, or an empty string when theta is unset.
    return (fTheta.get() != null) ? fTheta.get().toString() : "";
  }

  /**
   * @param theta a serialization string to use with the theta/VA.
   */
  public void setThetaFromSerializationString(String theta) {
    // Expects "<number> <unit>" separated by a space. Null, empty or single-token input leaves
    // theta unchanged. A non-numeric first token throws NumberFormatException.
    if (!StringUtils.isNullOrEmpty(theta)) {
      String[] thetaSplit = theta.split(" ");
      if (thetaSplit.length > 1) {
        setTheta(new Angle(Double.parseDouble(thetaSplit[0]), AngleUnits.stringToValue(thetaSplit[1])));
      }
    }
  }
  
}
