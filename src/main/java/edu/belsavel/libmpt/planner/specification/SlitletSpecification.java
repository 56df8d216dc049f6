package edu.belsavel.libmpt.planner.specification;

/**
 * The slitlet (shutters per slit) and the source centering constraint (sweet spot).
 */
public class SlitletSpecification<S, T> {

  private final S fSlitlet;
  private final T fSweetSpot;

  public SlitletSpecification(S iSlitlet, T iSweetSpot) {
    fSlitlet = iSlitlet;
    fSweetSpot = iSweetSpot;
  }

  public S getSlitlet() {
    return fSlitlet;
  }

  public T getSweetSpot() {
    return fSweetSpot;
  }
}
