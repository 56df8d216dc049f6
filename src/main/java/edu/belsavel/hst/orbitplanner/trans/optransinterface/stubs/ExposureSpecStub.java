/*
 * Client-side proxy for ExposureSpec that keeps no fields of its own: every getter and setter
 * becomes one sendRequest call on the inherited Stub, which was given the ORB and object id at
 * construction. Getters pass only the accessor name and turn the untyped reply into the declared
 * type. They do this by cast, by unboxing or, for the two one-dimensional string lists, by copying
 * a List into a new array. Attribute setters pass a one-element value array with a matching
 * one-element tag array, using String, int, boolean, Object or List as tags.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.Stub;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureSpec;

import java.util.List;

/**
 * Client proxy for ExposureSpec. Every accessor forwards under its own method name: getters with
 * no arguments, setters with one value plus a type tag.
 */
public class ExposureSpecStub extends Stub implements ExposureSpec
{
  // Constructors

  public ExposureSpecStub(ORB iOrb, String iObjectId)
  {
    // Both arguments go unchanged to Stub.
    super(iOrb, iObjectId);
  }

  // Implementation of the ExposureSpec interface

  @Override
  public String originalExp()
  {
    // Getters cast the untyped reply, so a reply of another type throws ClassCastException here,
    // in the caller's thread.
    return (String) sendRequest("originalExp");
  }

  /**
   * A null newOriginalExp is still wrapped, giving a one-element array whose only value is null.
   * This stub does not reject it before sending.
   */
  @Override
  public void originalExp(String newOriginalExp)
  {
    // String setters wrap the value in a String array; the tag names the parameter type sent with
    // it and must stay in step with the value array.
    sendRequest("originalExp", new String[] {newOriginalExp}, new String[] {"String"});
  }

  /**
   * Each call goes out as a fresh request, because this stub caches nothing between a setter and a
   * later getter.
   */
  @Override
  public String visitNumber()
  {
    // A null reply passes the String cast and is returned as null. Only a non-null reply of
    // another type throws.
    return (String) sendRequest("visitNumber");
  }

  /**
   * For example, visitNumber("01") sends the values {"01"} with the tags {"String"}, one tag per
   * value.
   */
  @Override
  public void visitNumber(String newVisitNumber)
  {
    sendRequest("visitNumber", new String[] {newVisitNumber}, new String[] {"String"});
  }

  @Override
  public Object timePerExposure()
  {
    // Object-typed attributes return the reply uncast, leaving any type check to the caller.
    return sendRequest("timePerExposure");
  }

  @Override
  public void timePerExposure(Object newTimePerExposure)
  {
    // Tagged Object, so this stub does not fix the value's type.
    sendRequest("timePerExposure", new Object[] {newTimePerExposure}, new String[] {"Object"});
  }

  /**
   * Like the other String attributes, config has no checks of its own here. Any value the caller
   * passes, empty or null included, is forwarded unchanged.
   */
  @Override
  public String config()
  {
    return (String) sendRequest("config");
  }

  @Override
  public void config(String newConfig)
  {
    sendRequest("config", new String[] {newConfig}, new String[] {"String"});
  }

  @Override
  public String opmode()
  {
    return (String) sendRequest("opmode");
  }

  @Override
  public void opmode(String newOpmode)
  {
    sendRequest("opmode", new String[] {newOpmode}, new String[] {"String"});
  }

  /**
   * The List<String> cast is unchecked, so the element type is only tested by toArray. A reply of
   * ["a","b"] yields a two-element array, and an empty List yields a zero-length array. A List
   * holding a non-String element throws ArrayStoreException.
   */
  @Override
  public String[] apertures()
  {
    // The reply must be a non-null List; it is copied into a new String array, and a null reply
    // throws NullPointerException.
    return ((List<String>) sendRequest("apertures")).toArray(new String[0]);
  }

  @Override
  public void apertures(String[] newApertures)
  {
    // The array is wrapped as one argument so it is not spread into several, and is tagged List
    // even though a Java array is sent.
    sendRequest("apertures", new Object[] {newApertures}, new String[] {"List"});
  }

  @Override
  public String[] spectralElements()
  {
    // Same conversion as apertures: a non-null List of Strings is required.
    return ((List<String>) sendRequest("spectralElements")).toArray(new String[0]);
  }

  /**
   * As with apertures, a null array is still wrapped as the single value rather than failing here.
   */
  @Override
  public void spectralElements(String[] newSpectralElements)
  {
    sendRequest("spectralElements", new Object[] {newSpectralElements}, new String[] {"List"});
  }

  /**
   * The reply is returned as received. A null comes back unchanged, and a numeric reply keeps
   * whatever boxed type it arrived with.
   */
  @Override
  public Object minwave()
  {
    return sendRequest("minwave");
  }

  @Override
  public void minwave(Object newMinwave)
  {
    sendRequest("minwave", new Object[] {newMinwave}, new String[] {"Object"});
  }

  @Override
  public int numbOfExp()
  {
    // Casting Object to int unboxes an Integer reply; null throws NullPointerException and any
    // other boxed type throws ClassCastException.
    return (int) sendRequest("numbOfExp");
  }

  /**
   * For example, numbOfExp(3) sends the values {Integer 3} with the tags {"int"}. The tag names
   * the primitive type while the value itself travels boxed.
   */
  @Override
  public void numbOfExp(int newNumbOfExp)
  {
    // The int is autoboxed into the Object array and tagged int.
    sendRequest("numbOfExp", new Object[] {newNumbOfExp}, new String[] {"int"});
  }

  @Override
  public String cfstatus()
  {
    return (String) sendRequest("cfstatus");
  }

  @Override
  public void cfstatus(String newCfstatus)
  {
    sendRequest("cfstatus", new String[] {newCfstatus}, new String[] {"String"});
  }

  @Override
  public String comments()
  {
    return (String) sendRequest("comments");
  }

  @Override
  public void comments(String newComments)
  {
    sendRequest("comments", new String[] {newComments}, new String[] {"String"});
  }

  /**
   * Reading posTargX and posTargY takes two separate requests, since this stub has no call that
   * fetches the pair together.
   */
  @Override
  public Object posTargX()
  {
    return sendRequest("posTargX");
  }

  /**
   * Any object, null included, is accepted and sent under the Object tag. No type check is made on
   * this side.
   */
  @Override
  public void posTargX(Object newPosTargX)
  {
    sendRequest("posTargX", new Object[] {newPosTargX}, new String[] {"Object"});
  }

  @Override
  public Object posTargY()
  {
    return sendRequest("posTargY");
  }

  @Override
  public void posTargY(Object newPosTargY)
  {
    sendRequest("posTargY", new Object[] {newPosTargY}, new String[] {"Object"});
  }

  @Override
  public String PCSMode()
  {
    return (String) sendRequest("PCSMode");
  }

  @Override
  public void PCSMode(String newPCSMode)
  {
    sendRequest("PCSMode", new String[] {newPCSMode}, new String[] {"String"});
  }

  @Override
  public String SAAContour()
  {
    return (String) sendRequest("SAAContour");
  }

  @Override
  public void SAAContour(String newSAAContour)
  {
    sendRequest("SAAContour", new String[] {newSAAContour}, new String[] {"String"});
  }

  @Override
  public String intAcq()
  {
    return (String) sendRequest("intAcq");
  }

  @Override
  public void intAcq(String newIntAcq)
  {
    sendRequest("intAcq", new String[] {newIntAcq}, new String[] {"String"});
  }

  @Override
  public boolean reqUplink()
  {
    // Same unboxing rule as numbOfExp: the reply must be a non-null Boolean.
    return (boolean) sendRequest("reqUplink");
  }

  @Override
  public void reqUplink(boolean newReqUplink)
  {
    // Boolean setters autobox into the Object array under the tag boolean.
    sendRequest("reqUplink", new Object[] {newReqUplink}, new String[] {"boolean"});
  }

  /**
   * A null reply throws NullPointerException while unboxing, so a missing value is never turned
   * into false here.
   */
  @Override
  public boolean RTAnalysis()
  {
    return (boolean) sendRequest("RTAnalysis");
  }

  @Override
  public void RTAnalysis(boolean newRTAnalysis)
  {
    sendRequest("RTAnalysis", new Object[] {newRTAnalysis}, new String[] {"boolean"});
  }

  @Override
  public String format()
  {
    return (String) sendRequest("format");
  }

  @Override
  public void format(String newFormat)
  {
    sendRequest("format", new String[] {newFormat}, new String[] {"String"});
  }

  @Override
  public String GSPair()
  {
    return (String) sendRequest("GSPair");
  }

  @Override
  public void GSPair(String newGSPair)
  {
    sendRequest("GSPair", new String[] {newGSPair}, new String[] {"String"});
  }

  @Override
  public String useOffset()
  {
    return (String) sendRequest("useOffset");
  }

  @Override
  public void useOffset(String newUseOffset)
  {
    sendRequest("useOffset", new String[] {newUseOffset}, new String[] {"String"});
  }

  @Override
  public String saveOffset()
  {
    return (String) sendRequest("saveOffset");
  }

  @Override
  public void saveOffset(String newSaveOffset)
  {
    sendRequest("saveOffset", new String[] {newSaveOffset}, new String[] {"String"});
  }

  @Override
  public boolean shadow()
  {
    return (boolean) sendRequest("shadow");
  }

  @Override
  public void shadow(boolean newShadow)
  {
    sendRequest("shadow", new Object[] {newShadow}, new String[] {"boolean"});
  }

  @Override
  public boolean lowSky()
  {
    return (boolean) sendRequest("lowSky");
  }

  @Override
  public void lowSky(boolean newLowSky)
  {
    sendRequest("lowSky", new Object[] {newLowSky}, new String[] {"boolean"});
  }

  /**
   * Although many neighbouring flags are boolean, this attribute is sent and received as a String.
   * It therefore uses the String cast and tag, and null is allowed both ways.
   */
  @Override
  public String requiresEphemerisCorrection()
  {
    return (String) sendRequest("requiresEphemerisCorrection");
  }

  @Override
  public void requiresEphemerisCorrection(String newRequiresEphemerisCorrection)
  {
    sendRequest("requiresEphemerisCorrection", new String[] {newRequiresEphemerisCorrection}, new String[] {"String"});
  }

  @Override
  public String orientNominal()
  {
    return (String) sendRequest("orientNominal");
  }

  @Override
  public void orientNominal(String newOrientNominal)
  {
    sendRequest("orientNominal", new String[] {newOrientNominal}, new String[] {"String"});
  }

  @Override
  public Object period()
  {
    return sendRequest("period");
  }

  @Override
  public void period(Object newPeriod)
  {
    sendRequest("period", new Object[] {newPeriod}, new String[] {"Object"});
  }

  @Override
  public Object zeroPhase()
  {
    return sendRequest("zeroPhase");
  }

  @Override
  public void zeroPhase(Object newZeroPhase)
  {
    sendRequest("zeroPhase", new Object[] {newZeroPhase}, new String[] {"Object"});
  }

  /**
   * phaseFrom and phaseTo are set and read by separate requests, and this stub never compares the
   * two values.
   */
  @Override
  public Object phaseFrom()
  {
    return sendRequest("phaseFrom");
  }

  @Override
  public void phaseFrom(Object newPhaseFrom)
  {
    sendRequest("phaseFrom", new Object[] {newPhaseFrom}, new String[] {"Object"});
  }

  @Override
  public Object phaseTo()
  {
    return sendRequest("phaseTo");
  }

  @Override
  public void phaseTo(Object newPhaseTo)
  {
    sendRequest("phaseTo", new Object[] {newPhaseTo}, new String[] {"Object"});
  }

  @Override
  public String GSAcqScenario()
  {
    return (String) sendRequest("GSAcqScenario");
  }

  @Override
  public void GSAcqScenario(String newGSAcqScenario)
  {
    sendRequest("GSAcqScenario", new String[] {newGSAcqScenario}, new String[] {"String"});
  }

  @Override
  public boolean newAlignment()
  {
    return (boolean) sendRequest("newAlignment");
  }

  @Override
  public void newAlignment(boolean newNewAlignment)
  {
    sendRequest("newAlignment", new Object[] {newNewAlignment}, new String[] {"boolean"});
  }

  @Override
  public boolean newObset()
  {
    return (boolean) sendRequest("newObset");
  }

  @Override
  public void newObset(boolean newNewObset)
  {
    sendRequest("newObset", new Object[] {newNewObset}, new String[] {"boolean"});
  }

  @Override
  public boolean newObsetFullAcq()
  {
    return (boolean) sendRequest("newObsetFullAcq");
  }

  @Override
  public void newObsetFullAcq(boolean newNewObsetFullAcq)
  {
    sendRequest("newObsetFullAcq", new Object[] {newNewObsetFullAcq}, new String[] {"boolean"});
  }

  /**
   * Like other String getters, obsetID returns whatever String the reply carries. Nothing here
   * checks its format.
   */
  @Override
  public String obsetID()
  {
    return (String) sendRequest("obsetID");
  }

  @Override
  public void obsetID(String newObsetID)
  {
    sendRequest("obsetID", new String[] {newObsetID}, new String[] {"String"});
  }

  @Override
  public String endOrbit()
  {
    return (String) sendRequest("endOrbit");
  }

  @Override
  public void endOrbit(String newEndOrbit)
  {
    sendRequest("endOrbit", new String[] {newEndOrbit}, new String[] {"String"});
  }

  @Override
  public Object pointingTol()
  {
    return sendRequest("pointingTol");
  }

  @Override
  public void pointingTol(Object newPointingTol)
  {
    sendRequest("pointingTol", new Object[] {newPointingTol}, new String[] {"Object"});
  }

  @Override
  public Object specComm()
  {
    return sendRequest("specComm");
  }

  @Override
  public void specComm(Object newSpecComm)
  {
    sendRequest("specComm", new Object[] {newSpecComm}, new String[] {"Object"});
  }

  @Override
  public String parallel()
  {
    return (String) sendRequest("parallel");
  }

  @Override
  public void parallel(String newParallel)
  {
    sendRequest("parallel", new String[] {newParallel}, new String[] {"String"});
  }

  /**
   * A null reply passes this cast and is returned as null. This differs from apertures, where a
   * null reply throws NullPointerException.
   */
  @Override
  public String[][] qelogsheet()
  {
    // Unlike the one-dimensional lists, the reply is cast straight to String[][] with no List
    // conversion, so it must already be a two-dimensional String array.
    return (String[][]) sendRequest("qelogsheet");
  }

  @Override
  public void qelogsheet(String[][] newQelogsheet)
  {
    // The whole two-dimensional array travels as one argument tagged List.
    sendRequest("qelogsheet", new Object[] {newQelogsheet}, new String[] {"List"});
  }

  /**
   * The same direct cast as qelogsheet applies: the reply must already be a String[][] or null,
   * and a List reply throws ClassCastException.
   */
  @Override
  public String[][] qesiparm()
  {
    return (String[][]) sendRequest("qesiparm");
  }

  /**
   * The inner arrays are not inspected here, so rows of differing lengths or null rows are sent as
   * given.
   */
  @Override
  public void qesiparm(String[][] newQesiparm)
  {
    sendRequest("qesiparm", new Object[] {newQesiparm}, new String[] {"List"});
  }

  @Override
  public String[][] qasiStates()
  {
    return (String[][]) sendRequest("qasiStates");
  }

  @Override
  public void qasiStates(String[][] newQasiStates)
  {
    sendRequest("qasiStates", new Object[] {newQasiStates}, new String[] {"List"});
  }

  /**
   * minDuration and maxDuration, and likewise the two ratio attributes below, are separate
   * Object-typed requests. This stub never compares a minimum with its maximum.
   */
  @Override
  public Object minDuration()
  {
    return sendRequest("minDuration");
  }

  @Override
  public void minDuration(Object newMinDuration)
  {
    sendRequest("minDuration", new Object[] {newMinDuration}, new String[] {"Object"});
  }

  @Override
  public Object maxDuration()
  {
    return sendRequest("maxDuration");
  }

  @Override
  public void maxDuration(Object newMaxDuration)
  {
    sendRequest("maxDuration", new Object[] {newMaxDuration}, new String[] {"Object"});
  }

  @Override
  public Object minDurationRatio()
  {
    return sendRequest("minDurationRatio");
  }

  @Override
  public void minDurationRatio(Object newMinDurationRatio)
  {
    sendRequest("minDurationRatio", new Object[] {newMinDurationRatio}, new String[] {"Object"});
  }

  @Override
  public Object maxDurationRatio()
  {
    return sendRequest("maxDurationRatio");
  }

  @Override
  public void maxDurationRatio(Object newMaxDurationRatio)
  {
    sendRequest("maxDurationRatio", new Object[] {newMaxDurationRatio}, new String[] {"Object"});
  }

  /**
   * Same boolean handling as reqUplink: the reply must be a non-null Boolean, and setting
   * autoboxes under the boolean tag.
   */
  @Override
  public boolean expand()
  {
    return (boolean) sendRequest("expand");
  }

  @Override
  public void expand(boolean newExpand)
  {
    sendRequest("expand", new Object[] {newExpand}, new String[] {"boolean"});
  }

  // SCAN parameters
  @Override
  public Object scanRate()
  {
    return sendRequest("scanRate");
  }

  @Override
  public void scanRate(Object newScanRate)
  {
    sendRequest("scanRate", new Object[] {newScanRate}, new String[] {"Object"});
  }

  @Override
  public Object scanOrient()
  {
    return sendRequest("scanOrient");
  }

  @Override
  public void scanOrient(Object newScanOrient)
  {
    sendRequest("scanOrient", new Object[] {newScanOrient}, new String[] {"Object"});
  }

  /**
   * Unlike the other scan attributes, the direction is typed String, so it is cast on read and
   * tagged String on write.
   */
  @Override
  public String scanDirection()
  {
    return (String) sendRequest("scanDirection");
  }

  @Override
  public void scanDirection(String newScanDirection)
  {
    sendRequest("scanDirection", new String[] {newScanDirection}, new String[] {"String"});
  }

  @Override
  public Object scanLengthOffset()
  {
    return sendRequest("scanLengthOffset");
  }

  @Override
  public void scanLengthOffset(Object newScanLengthOffset)
  {
    sendRequest("scanLengthOffset", new Object[] {newScanLengthOffset}, new String[] {"Object"});
  }

  @Override
  public Object scanWidth()
  {
    return sendRequest("scanWidth");
  }

  @Override
  public void scanWidth(Object newScanWidth)
  {
    sendRequest("scanWidth", new Object[] {newScanWidth}, new String[] {"Object"});
  }

  @Override
  public Object scanWidthOffset()
  {
    return sendRequest("scanWidthOffset");
  }

  @Override
  public void scanWidthOffset(Object newScanWidthOffset)
  {
    sendRequest("scanWidthOffset", new Object[] {newScanWidthOffset}, new String[] {"Object"});
  }

  /**
   * Typed Object, unlike numbOfExp, so a line count here is neither unboxed on read nor tagged int
   * on write.
   */
  @Override
  public Object scanNumberLines()
  {
    return sendRequest("scanNumberLines");
  }

  @Override
  public void scanNumberLines(Object newScanNumberLines)
  {
    sendRequest("scanNumberLines", new Object[] {newScanNumberLines}, new String[] {"Object"});
  }

  /**
   * Unlike the named accessors, the attribute name is chosen by the caller at run time. This stub
   * offers no matching getter to read the value back.
   */
  @Override
  public void setOptionalParameter(String iName, Object iValue)
  {
    // The only two-argument request here: name and value go in one call, with tags String and
    // Object in the same order as the values.
    sendRequest("setOptionalParameter", new Object[] {iName, iValue}, new String[] {"String", "Object"});
  }

}
