/*
 * Wraps an End-RPS-File form, parsed first by the Form constructor, and extracts its required
 * checksum as a long, rejecting any form where that parameter is missing.
 */
package edu.belsavel.apt.hst.hst.rps2.lispforms;

import edu.belsavel.utilities.lisp.LispList;

public class EndRpsFile extends Form {
  public static final String END_RPS_FILE_SYMBOL = "End-RPS-File".intern();
  public static final String CHECKSUM_PARAMETER_NAME = "checksum".intern();

  /**
   * Checksum value read from the End-RPS-File form; -1 until it is set.
   */
  private long fChecksum = -1;

  public EndRpsFile(LispList iEndRpsFileForm) throws Rps2LispFormException {
    super(iEndRpsFileForm);
    if (!contains(CHECKSUM_PARAMETER_NAME)) {
      throw new Rps2LispFormException("End-RPS-File form must contain the " + CHECKSUM_PARAMETER_NAME + " parameter: " + iEndRpsFileForm);
    }
    // A value that is not a numeral string, such as 12a or a nested list, makes getLongParameter
    // throw instead of returning.
    fChecksum = getLongParameter(CHECKSUM_PARAMETER_NAME);
  }

  public final long getChecksum() {
    return fChecksum;
  }

  public String toString() {
    return
        END_RPS_FILE_SYMBOL + System.getProperty("line.separator") +
        "\t" + " :" + CHECKSUM_PARAMETER_NAME + " " + getChecksum();
  }
}
