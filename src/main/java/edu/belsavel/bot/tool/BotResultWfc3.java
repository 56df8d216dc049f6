package edu.belsavel.bot.tool;

import edu.belsavel.bot.brightobjects.BrightObjectTarget;

import java.util.LinkedHashMap;

/**
 * A class to extend the basic BotResult message for some specific WFC3 cases.
 */
public class BotResultWfc3 extends BotResult {

  /**
   * A reason found here gives that priority, and any other reason gives 0, which never replaces a
   * stored result. Okay reasons rank 1, so any exceeded entry (2 or higher) replaces them under
   * the same key.
   */
  protected static LinkedHashMap<String, Integer> fPriorityTable = new LinkedHashMap<String, Integer>();
  static {
    // severe exceed limits, expanded to moderate then minimal
    fPriorityTable.put("Severe Saturation (>3.0X) (Exceeded)", 3);
    fPriorityTable.put("Moderate Saturation (>0.8X) (Exceeded)", 2);
    // exceed limits - Or just one value for all from BotComputationExecutor.getBotResultsFromSeverityLevel
    fPriorityTable.put("Extreme Saturation (Exceeded)", 4);
    fPriorityTable.put("Moderate Saturation (Exceeded)", 3);
    fPriorityTable.put("Minimal Saturation (Exceeded)", 2);
    // safe - all the same priority
    fPriorityTable.put("Minimal Saturation (Okay)", 1);
    fPriorityTable.put("Saturation (Okay)", 1);
  }


  public BotResultWfc3(String iConcernType, String iAperture, 
                       BrightObjectTarget iTarget, String iSignal, String iReason, String iDate) {
    super(iConcernType, iAperture, iTarget, iSignal, iReason, iDate);

    // get the result of the parent and replace if one of the saturation reads
    String sReason = super.getReason();
    // Both okay variants are renamed so they match the "Saturation (Okay)" table entry. The
    // original texts are compared case-insensitively, but the later table lookup is
    // case-sensitive.
    if (sReason.equalsIgnoreCase("Minimal Saturation (Okay)")
        || sReason.equalsIgnoreCase("Moderate Saturation (>0.8X) (Okay)")) {
      super.setReason("Saturation (Okay)");
    }
  }


  // the key leaves out reason and concern, so exceeded and okay results
  // for the same target and configuration share one key
  @Override
  public String getKey() {
    // Every value column except reason and concern goes into the key, joined with ", ".
    StringBuffer sBuffer = new StringBuffer();
    for (int i = 0; i < fValuesArray.length; i++) {
      if (i != COLUMN_REASON && i != COLUMN_CONCERN) {
        if (i > 0) {
          sBuffer.append(", ");
        }
        sBuffer.append(fValuesArray[i]);
      }
    }

    String sKey = sBuffer.toString();

    // 459003 76.699 e-/sec, 16800 e-/sec  Saturation Limit (Exceeded)
    // 459003  0.0 e-/sec, 9.57 e-/sec  Axe Signal Limit (Okay)
    if (sKey.indexOf("459003") > 0) {
      System.out.println("sKey = " + sKey);
    }

    return  sKey;
  }


  // base this on the reason- put the results through the filter of unique cases and issue a rank
  @Override
  public int getPriority() {
    // An exact, case-sensitive lookup of the possibly renamed reason.
    String sReason = super.getReason();
    if (fPriorityTable.containsKey(sReason)) {
      return fPriorityTable.get(sReason);
    }
    return 0;
  }


}
