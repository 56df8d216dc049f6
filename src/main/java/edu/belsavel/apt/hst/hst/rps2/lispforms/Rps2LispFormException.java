/*
 * Checked exception carrying a message about malformed forms or forms files.
 */
package edu.belsavel.apt.hst.hst.rps2.lispforms;

public class Rps2LispFormException extends Exception {
  public Rps2LispFormException(String iMessage) {
    super(iMessage);
  }
}
