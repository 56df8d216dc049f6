package edu.belsavel.libmpt.planner.specification;

/**
 * A named shutter mask. The mask string is "A" followed by ":index" at each shutter index where
 * availability toggles, in shutter index order.
 */
public class MaskSpecification {

  private final String fName;
  private final String fMask;

  public MaskSpecification(String iName, String iMask) {
    fName = iName;
    fMask = iMask;
  }

  public String getName() {
    return fName;
  }

  public String getMask() {
    return fMask;
  }
}
