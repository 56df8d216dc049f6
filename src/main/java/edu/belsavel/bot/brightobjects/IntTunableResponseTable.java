package edu.belsavel.bot.brightobjects;

import edu.belsavel.utilities.IntegerVicinityMap;

/**
 * An IntTunableResponseTable provides a mechanism for handling an array of
 * SimpleResponseTables that each have an identical numeric reference parameter but
 * with different values for that parameter.  The same idea as the base class
 * but with an integer as the reference parameter instead of a string.
 */
public class IntTunableResponseTable extends TunableResponseTable {

  /**
   * Keyed by each table's integer value of the tunable parameter. Lookups go through the vicinity
   * map with a search mode, so the key need not match exactly.
   */
  private IntegerVicinityMap fVicinityMap = new IntegerVicinityMap();
  private int fDefaultSearchMode = 0;

  // The search mode says how to deal with the selection of a closest key in
  // the response tables
  public IntTunableResponseTable(SimpleResponseTable[] iTableChoices, String iTunableParameterName, int iDefaultSearchMode) throws Exception {
    super(iTableChoices, iTunableParameterName);

    fDefaultSearchMode = iDefaultSearchMode;

    for (int i = 0; i < iTableChoices.length; i++) {
      Integer lTunableParameterValue = iTableChoices[i].getReferenceParameters().getIntParameterValue(iTunableParameterName);
      // Duplicate parameter values are rejected, so each key maps to exactly one table.
      if (fVicinityMap.keySet().contains(lTunableParameterValue)) {
        throw (new Exception("All tables must have distinct values for the tunable parameter."));
      }
      fVicinityMap.put(lTunableParameterValue, iTableChoices[i]);
    }
  }

  // Given the source's spectral type, the tunable parameter value, and the
  // search mode, return the actual response
  public double getResponse(String iSpectralType, int iIntTunableParameterValue, int iSearchMode) {
    // The search mode is passed straight to IntegerVicinityMap.
    SimpleResponseTable lTable = (SimpleResponseTable) fVicinityMap.get(iIntTunableParameterValue, iSearchMode);
    return (lTable.getResponse(iSpectralType));
  }

  // The generic method - assumes default search mode is desired
  @Override
  public double getResponse(String iSpectralType, Object iTunableParameterValue) {
    double lResponse = Double.NaN;
    // A non-Integer parameter value returns NaN rather than throwing.
    if (iTunableParameterValue instanceof Integer) {
      Integer lIntegerTunableParameter = (Integer) iTunableParameterValue;
      SimpleResponseTable lTable = (SimpleResponseTable) fVicinityMap.get(lIntegerTunableParameter, fDefaultSearchMode);
      lResponse = lTable.getResponse(iSpectralType);
    }
    return (lResponse);
  }
}
