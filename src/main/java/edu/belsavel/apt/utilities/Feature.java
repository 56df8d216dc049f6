package edu.belsavel.apt.utilities;

import java.util.Optional;

/**
 * Each constant is read from the system property "feature." plus its lower-cased name with "__"
 * turned into ".": ROMAN__TEST__SKIP_OFFSETS reads feature.roman.test.skip_offsets.
 */
public enum Feature {

  ROMAN(true),
  HST(true),
  JWST(true),

  // features without an argument are disabled by default
  HST__DEBUG_VISIT_LEAK,

  JWSTGS,

  NIRISS_SUSCEPTIBILITY(true),
  NIRCAM_SUSCEPTIBILITY(false),

  ROMAN__TEST__SKIP_BORESIGHT_OFFSET,

  ROMAN__TEST__SKIP_OFFSETS,

  ROMAN__TEST__CHANGE_FILENAME,

  TEST__METRICS(true),

  NIRSPEC__FIXED_SLIT_METADATA(true),

  MPT__NO_GUIDE_STARS,
  
  MOSS__TIME_OFFSET(true),
  ;

  private final boolean fDefault;

  private Feature() {
    this(false);
  }

  private Feature(boolean iDefault) {
    // double underscores separate property name elements; they may not lead, trail or be tripled
    assert !this.name().startsWith("__") && !name().endsWith("__") && !name().contains("___");
    fDefault = iDefault;
  }

  /** Get the property name synthesized for this feature. */
  public String propertyName() {
    return "feature." + name().toLowerCase().replace("__", ".");
  }

  /** Test whether or not a feature is enabled. */
  public boolean isEnabled() {
    // An unset property yields the default; any value other than "true", ignoring case, yields
    // false.
    return Optional.ofNullable(System.getProperty(propertyName())).map(Boolean::parseBoolean).orElse(fDefault);
  }

  public void enable(boolean iEnable) {
    // Sets a JVM-wide system property, seen by every later isEnabled call in the process.
    System.setProperty(propertyName(), Boolean.valueOf(iEnable).toString());
  }

  public void enable() {
    enable(true);
  }

  public void disable() {
    enable(false);
  }

  @Override
  public String toString() {
    return propertyName();
  }

  /**
   * Prints each constant's name, property name and current state.
   */
  public static void main(String[] args) {
    System.setProperty("feature.roman.concrete_srs", "true");
    for (Feature lFeature : values()) {
      System.out.println(lFeature.name() + " " + lFeature + " " + lFeature.isEnabled());
    }
  }

}
