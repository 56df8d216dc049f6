/*
 * Wraps the RPS-Stamp form that opens a forms file and turns its five required parameters into
 * typed fields. The Form constructor parses the name and colon-prefixed parameters; this
 * constructor then checks that all five are present before converting any, so missing values
 * produce one message listing every required name, while a present but badly typed value fails in
 * its own getter. toString prints the typed values in a fixed order instead of the raw parameter
 * map.
 */
package edu.belsavel.apt.hst.hst.rps2.lispforms;

import edu.belsavel.utilities.lisp.LispList;

public class RpsStamp extends Form {
  public static final String RPS_STAMP_SYMBOL = "RPS-Stamp".intern();
  public static final String ABSOLUTE_TIME_PARAMETER_NAME = "absolute-time".intern();
  public static final String FILE_NAME_PARAMETER_NAME = "file-name".intern();
  public static final String PROPOSAL_PARAMETER_NAME = "proposal".intern();
  public static final String SUB_SYSTEM_PARAMETER_NAME = "sub-system".intern();
  public static final String VERSION_PARAMETER_NAME = "version".intern();
  
  /**
   * These -1 and null defaults never survive construction, because the constructor either sets
   * every field or throws.
   */
  private long fAbsoluteTime = -1;
  private String fFileName = null;
  private int fProposalId = -1;
  private String fSubSystem = null;
  private String fVersion = null;
    
  public RpsStamp(LispList iRpsStampForm) throws Rps2LispFormException {
    super(iRpsStampForm);
    if (
        !contains(ABSOLUTE_TIME_PARAMETER_NAME) ||
        !contains(FILE_NAME_PARAMETER_NAME) ||
        !contains(PROPOSAL_PARAMETER_NAME) ||
        !contains(SUB_SYSTEM_PARAMETER_NAME) ||
        !contains(VERSION_PARAMETER_NAME)
    ) {
      throw new Rps2LispFormException("RPS-Stamp form must contain the parameters: " +
          ABSOLUTE_TIME_PARAMETER_NAME + ", " +
          FILE_NAME_PARAMETER_NAME + ", " +
          PROPOSAL_PARAMETER_NAME + ", " +
          SUB_SYSTEM_PARAMETER_NAME + " and " +
          VERSION_PARAMETER_NAME + ": " +
          iRpsStampForm);
    }
    
    // Extract factual information from the RPS-Stamp.
    fAbsoluteTime = getLongParameter(ABSOLUTE_TIME_PARAMETER_NAME);
    // Form stores symbol and lisp string values as Java strings; any other value type makes
    // getStringParameter throw.
    fFileName = getStringParameter(FILE_NAME_PARAMETER_NAME);
    // Proposal must fit an int: a value such as 3000000000 is a valid long but makes
    // getIntParameter throw.
    fProposalId = getIntParameter(PROPOSAL_PARAMETER_NAME);
    fSubSystem = getStringParameter(SUB_SYSTEM_PARAMETER_NAME);
    fVersion = getStringParameter(VERSION_PARAMETER_NAME);
  }
  
  public final long getAbsoluteTime() {
    return fAbsoluteTime;
  }
  
  public final String getFileName() {
    return fFileName;
  }
  
  public final int getProposalId() {
    return fProposalId;
  }
  
  public final String getSubsystem() {
    return fSubSystem;
  }
  
  public final String getVersion() {
    return fVersion;
  }
  
  public String toString() {    
    return
        RPS_STAMP_SYMBOL + System.getProperty("line.separator") +
        "\t" + " :" + PROPOSAL_PARAMETER_NAME + " " + getProposalId() + System.getProperty("line.separator") +
        "\t" + " :" + ABSOLUTE_TIME_PARAMETER_NAME + " " + getAbsoluteTime() + System.getProperty("line.separator") +
        "\t" + " :" + SUB_SYSTEM_PARAMETER_NAME + " " + getSubsystem() + System.getProperty("line.separator") +
        "\t" + " :" + VERSION_PARAMETER_NAME + " " + getVersion() + System.getProperty("line.separator") +
        "\t" + " :" + FILE_NAME_PARAMETER_NAME + " " + getFileName();
  }
}
