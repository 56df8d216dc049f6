/*
 * Computes theta for a pointing and a V3 PA, returning either the angle or the exception that
 * stopped it.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.apt.utilities.Either;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

public interface AngleAvailabilityService {

  /**
   * Reports itself as not enabled and answers every request with a left value of null, never an
   * exception.
   */
  public static final AngleAvailabilityService DISABLED = new AngleAvailabilityService() {

    @Override
    public boolean isEnabled() {
      return false;
    }

    @Override
    public Either<Angle, Exception> calculateTheta(Coords iPointing, Angle iV3PA) {
      return Either.left(null);
    }
    
  };
  
  public boolean isEnabled();
  public Either<Angle, Exception> calculateTheta(Coords iPointing, Angle iV3PA);
  
}
