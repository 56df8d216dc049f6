package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

/**
 * A utility class prescribing the enumerated values for a PCS mode (for a SpikeVisit).
 * 
 *
 */
public class SpikePcsModeValue {

  /**
   * The constructor is private, so the four constants below are the only instances, and they can
   * be compared with ==.
   */
  public static final String BOTH_TAG = "BOTH".intern();
  public static final SpikePcsModeValue BOTH = new SpikePcsModeValue(BOTH_TAG);

  public static final String FGS_TAG = "FGS".intern();
  public static final SpikePcsModeValue FGS = new SpikePcsModeValue(FGS_TAG);

  public static final String FHST_TAG = "FHST".intern();
  public static final SpikePcsModeValue FHST = new SpikePcsModeValue(FHST_TAG);

  public static final String GYRO_TAG = "GYRO".intern();
  public static final SpikePcsModeValue GYRO = new SpikePcsModeValue(GYRO_TAG);

  private String fTag = null;

  private SpikePcsModeValue(final String iTag) {
    fTag = iTag;
  }

  /**
   * Get the SpikePcsModeValue associated with the supplied tag.<p>
   * 
   * @param iTypeTag a tag defining a mode
   * @return the associated value
   * @throws Exception if the supplied tag is unknown
   */
  public static final SpikePcsModeValue getValue(final String iTypeTag) throws Exception {

    SpikePcsModeValue lExportValue = null;

    // Matching ignores case, so "fgs" and "FGS" both give FGS. A null or unrecognised tag falls
    // through to a checked Exception naming the tag.
    if (BOTH_TAG.equalsIgnoreCase(iTypeTag)) {
      lExportValue = BOTH;
    } else if (FGS_TAG.equalsIgnoreCase(iTypeTag)) {
      lExportValue = FGS;
    } else if (FHST_TAG.equalsIgnoreCase(iTypeTag)) {
      lExportValue = FHST;
    } else if (GYRO_TAG.equalsIgnoreCase(iTypeTag)) {
      lExportValue = GYRO;
    } else {
      throw (new Exception(iTypeTag + " SpikePcsModeValue tag not recognized."));
    }

    return lExportValue;

  }

  @Override
  public String toString() {
    // The tag is the upper-case form, whatever case was passed to getValue.
    return fTag;
  }

}
