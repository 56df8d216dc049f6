/*
 * Keeps an ordered on/off choice for each configuration string and uses it to filter result
 * summaries and exposure copies by their config. updateFilter brings the stored names in line with
 * a given list. It turns new names on, drops absent ones, and keeps earlier choices for names that
 * remain.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;

import java.util.LinkedHashMap;
import java.util.Vector;

public class BotConfigFilter {

  /**
   * Insertion order is kept, so getConfigVector lists names in the order they were first added.
   */
  private LinkedHashMap<String, Boolean> fConfigMap = null;

  public BotConfigFilter(Vector<String> iConfigVector) {
    fConfigMap = new LinkedHashMap<String, Boolean>();
    updateFilter(iConfigVector);
  }

  public void setSelected(String sConfigIn, boolean bValueIn) {
    fConfigMap.put(sConfigIn, bValueIn);
  }

  public boolean getSelected(String sConfigIn) {
    // A name not in the map throws NullPointerException when the missing Boolean is unboxed.
    return fConfigMap.get(sConfigIn).booleanValue();
  }

  public Vector<String> getConfigVector() {
    return new Vector<String>(fConfigMap.keySet());
  }

  public void updateFilter(Vector<String> iConfigVector) {
    // Add any config that is in the in Vector but not in the map.
    if (!fConfigMap.keySet().containsAll(iConfigVector)) {

      for (String iConfig : iConfigVector) {
        if (iConfig != null) {
          if (iConfig.length() > 0) {
            if (!fConfigMap.containsKey(iConfig)) {
              fConfigMap.put(iConfig, true);
            }
          }
        }
      }
    }

    // Remove any config that is in the map but not in the in Vector.
    if (!iConfigVector.containsAll(fConfigMap.keySet())) {
      // The keys are copied first, because removing from the map while iterating its own key set
      // would throw ConcurrentModificationException.
      Vector<String> vKeys = new Vector<String>(fConfigMap.keySet());
      for (String sKey : vKeys) {
        if (!iConfigVector.contains(sKey)) {
          fConfigMap.remove(sKey);
        }
      }
    }
  }

  public Vector<BotResultSummary> filterResults(Vector<BotResultSummary> vSummaryIn) {
    Vector<BotResultSummary> vSummaryOut = new Vector<BotResultSummary>();
    // Only summaries whose config is known and selected are kept; an unknown config is dropped
    // rather than passed through.
    for (BotResultSummary summary : vSummaryIn) {
      boolean bAddIt = false;
      String sConfigIn = summary.getExposureParams().getConfig();
      if (fConfigMap.containsKey(sConfigIn)) {
        bAddIt = fConfigMap.get(sConfigIn).booleanValue();
      }
      if (bAddIt) {
        vSummaryOut.add(summary);
      }
    }
    return vSummaryOut;
  }

  public Vector<BotExposureCopy> filterExposures(Vector<BotExposureCopy> vExposuresIn) {
    Vector<BotExposureCopy> vSummaryOut = new Vector<BotExposureCopy>();
    // Exposure copies follow the same rule as summaries, testing the copy's own config string.
    for (BotExposureCopy expCopy : vExposuresIn) {
      boolean bAddIt = false;
      String sConfigIn = expCopy.getConfig();
      if (fConfigMap.containsKey(sConfigIn)) {
        bAddIt = fConfigMap.get(sConfigIn).booleanValue();
      }
      if (bAddIt) {
        vSummaryOut.add(expCopy);
      }
    }
    return vSummaryOut;    
  }

  @Override
  public String toString() {
    return getConfigVector().toString();
  }

  public boolean isEmpty() {
    // True only when no names are held, whether or not any held name is selected.
    return (getConfigVector().size() == 0);
  }
}
