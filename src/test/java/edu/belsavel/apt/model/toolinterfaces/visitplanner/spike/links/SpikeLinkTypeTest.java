/*
 * Captures standard output while SpikeLinkType.main runs and checks the three lines it prints,
 * using %n so the expected text matches this platform's line separator.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class SpikeLinkTypeTest {

  @Test
  void mainPrintsTheSpikeKeywords() {
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    PrintStream lOld = System.out;
    System.setOut(new PrintStream(lOut, true));
    try {
      SpikeLinkType.main(new String[0]);
    } finally {
      // Restored in finally so that a failing main still leaves System.out pointing back at the
      // console for later tests.
      System.setOut(lOld);
    }
    assertEquals(String.format("Test%n:after%n:on-hold-for%n"), lOut.toString());
  }
}
