/*
 * Sets two feature properties, runs Feature.main with System.out captured, and checks the line
 * printed for four features: constant name, property name and resulting state. The properties are
 * cleared in finally so no other test sees them.
 */
package edu.belsavel.apt.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class FeatureTest {

  @Test
  void mainPrintsEachFeatureWithItsPropertyAndState() {
    // Upper-case "TRUE" reads as true, and "no" below reads as false, as the expected lines show.
    System.setProperty("feature.mpt.no_guide_stars", "TRUE");
    System.setProperty("feature.hst", "no");
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    PrintStream lOld = System.out;
    System.setOut(new PrintStream(lOut, true));
    try {
      Feature.main(new String[0]);
    } finally {
      System.setOut(lOld);
      System.clearProperty("feature.mpt.no_guide_stars");
      System.clearProperty("feature.hst");
    }
    String lText = lOut.toString();
    assertTrue(lText.contains("MPT__NO_GUIDE_STARS feature.mpt.no_guide_stars true"), lText);
    // Neither of these two properties is set here, so their lines show each feature's default
    // state: false for this one, true for JWST.
    assertTrue(lText.contains("ROMAN__TEST__SKIP_OFFSETS feature.roman.test.skip_offsets false"), lText);
    assertTrue(lText.contains("JWST feature.jwst true"), lText);
    assertTrue(lText.contains("HST feature.hst false"), lText);
  }
}
